// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Counts of the items a container holds (what the recipe book asks). */
public class StackedContents {
    public final Map<Item, Integer> contents = new LinkedHashMap<>();

    /** accountStack */
    public void m_36466_(ItemStack stack) {
        if (!stack.m_41619_()) {
            contents.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
        }
    }
}
