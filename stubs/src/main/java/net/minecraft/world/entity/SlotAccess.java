// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.function.Supplier;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;

/** A place holding one stack that can be read and replaced (e.g. the menu's carried stack). */
public interface SlotAccess {
    /** get */
    ItemStack m_142196_();

    /** set: false when the place refuses the stack. */
    boolean m_142104_(ItemStack stack);

    static SlotAccess of(Supplier<ItemStack> getter, Consumer<ItemStack> setter) {
        return new SlotAccess() {
            @Override
            public ItemStack m_142196_() {
                return getter.get();
            }

            @Override
            public boolean m_142104_(ItemStack stack) {
                setter.accept(stack);
                return true;
            }
        };
    }
}
