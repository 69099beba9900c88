// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, showing one index of a container at a position on the screen. */
public class Slot {
    private final int slot;
    /** container */
    public final Container f_40218_;
    /** index: the slot's place in its menu (set by addSlot). */
    public int f_40219_;
    /** x */
    public final int f_40220_;
    /** y */
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getContainerSlot: the index in the container this slot shows. */
    public int m_150661_() {
        return slot;
    }

    /** onQuickCraft: called with the stack before and after a shift-click craft. */
    public void m_40234_(ItemStack after, ItemStack before) {
        int made = before.m_41613_() - after.m_41613_();
        if (made > 0) {
            m_7169_(before, made);
        }
    }

    /** onQuickCraft(stack, amount) */
    protected void m_7169_(ItemStack stack, int amount) {
    }

    /** onSwapCraft */
    protected void m_6405_(int amount) {
    }

    /** checkTakeAchievements */
    protected void m_5845_(ItemStack stack) {
    }

    /** onTake */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** setByPlayer */
    public void m_269060_(ItemStack stack) {
        m_5852_(stack);
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    /** getMaxStackSize(ItemStack) */
    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    /** remove: splits amount off the slot's stack. */
    public ItemStack m_6201_(int amount) {
        return f_40218_.m_7407_(slot, amount);
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** isActive */
    public boolean m_6659_() {
        return true;
    }

    /** tryRemove: takes up to min(count, limit) out, if the player may. */
    public Optional<ItemStack> m_150641_(int count, int limit, Player player) {
        if (!m_8010_(player)) {
            return Optional.empty();
        }
        if (!m_150651_(player) && limit < m_7993_().m_41613_()) {
            return Optional.empty();
        }
        ItemStack taken = m_6201_(Math.min(count, limit));
        if (taken.m_41619_()) {
            return Optional.empty();
        }
        if (m_7993_().m_41619_()) {
            m_269060_(ItemStack.f_41583_);
        }
        return Optional.of(taken);
    }

    /** safeTake: tryRemove, then onTake. */
    public ItemStack m_150647_(int count, int limit, Player player) {
        Optional<ItemStack> taken = m_150641_(count, limit, player);
        taken.ifPresent(stack -> m_142406_(player, stack));
        return taken.orElse(ItemStack.f_41583_);
    }

    /** safeInsert: puts as much of the stack in as fits; returns the rest. */
    public ItemStack m_150659_(ItemStack stack) {
        return m_150656_(stack, stack.m_41613_());
    }

    /** safeInsert, at most increment items. */
    public ItemStack m_150656_(ItemStack stack, int increment) {
        if (stack.m_41619_() || !m_5857_(stack)) {
            return stack;
        }
        ItemStack here = m_7993_();
        int moved = Math.min(Math.min(increment, stack.m_41613_()), m_5866_(stack) - here.m_41613_());
        if (moved <= 0) {
            return stack;
        }
        if (here.m_41619_()) {
            m_269060_(stack.m_41620_(moved));
        } else if (ItemStack.m_150942_(here, stack)) {
            stack.m_41774_(moved);
            here.m_41769_(moved);
            m_269060_(here);
        }
        return stack;
    }

    /** allowModification: the player may both take and put here. */
    public boolean m_150651_(Player player) {
        return m_8010_(player) && m_5857_(m_7993_());
    }

    @Override
    public String toString() {
        return "Slot[" + f_40219_ + "] " + m_7993_();
    }
}
