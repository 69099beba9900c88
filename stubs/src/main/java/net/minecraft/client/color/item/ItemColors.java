// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The registered item tint handlers. */
public class ItemColors {
    private final Map<Item, ItemColor> handlers = new HashMap<>();

    public void register(ItemColor handler, ItemLike... items) {
        for (ItemLike item : items) handlers.put(item.m_5456_(), handler);
    }

    /** The tint of a stack's faces with the index, -1 when the item has no handler. */
    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor handler = handlers.get(stack.m_41720_());
        return handler == null ? -1 : handler.m_92671_(stack, tintIndex);
    }
}
