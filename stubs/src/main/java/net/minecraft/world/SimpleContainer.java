// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.f_19147_ = NonNullList.m_122780_(stacks.length, ItemStack.f_41583_);
        for (int i = 0; i < stacks.length; i++) {
            f_19147_.set(i, stacks[i]);
        }
    }

    /** addListener: called on every setChanged. */
    public void m_19164_(ContainerListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < f_19147_.size() ? f_19147_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack taken = ContainerHelper.m_18969_(f_19147_, slot, count);
        if (!taken.m_41619_()) {
            m_6596_();
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = f_19147_.get(slot);
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        f_19147_.set(slot, ItemStack.f_41583_);
        return stack;
    }

    /** addItem: merges into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack left = stack.m_41777_();
        for (int i = 0; i < size && !left.m_41619_(); i++) {
            ItemStack here = m_8020_(i);
            if (ItemStack.m_150942_(here, left)) {
                int room = Math.min(m_6893_(), here.m_41741_()) - here.m_41613_();
                int moved = Math.min(room, left.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    left.m_41774_(moved);
                    m_6596_();
                }
            }
        }
        for (int i = 0; i < size && !left.m_41619_(); i++) {
            if (m_8020_(i).m_41619_()) {
                m_6836_(i, left.m_41777_());
                left.m_41764_(0);
            }
        }
        return left.m_41619_() ? ItemStack.f_41583_ : left;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
    }

    @Override
    public int m_6643_() {
        return size;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : f_19147_) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_6596_() {
        if (listeners != null) {
            // The stub notifies listeners from a snapshot of the list, so a listener added or
            // removed during notification does not change this round; the game's SimpleContainer
            // loops over the live list instead.
            for (ContainerListener listener : List.copyOf(listeners)) {
                listener.m_5757_(this);
            }
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < f_19147_.size(); i++) {
            f_19147_.set(i, ItemStack.f_41583_);
        }
        m_6596_();
    }

    /** fromTag: adds every saved stack back (as addItem does). */
    public void m_7797_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) {
                m_19173_(stack);
            }
        }
    }

    /** createTag: the non-empty stacks, in slot order. */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) {
            ItemStack stack = m_8020_(i);
            if (!stack.m_41619_()) {
                list.add(stack.m_41739_(new CompoundTag()));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // In this stub the text lists every slot, empty ones included; the game's SimpleContainer
        // filters out empty stacks before printing.
        return f_19147_.toString();
    }
}
