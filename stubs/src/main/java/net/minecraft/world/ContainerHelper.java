// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** removeItem: splits count off the stack at index. */
    public static ItemStack m_18969_(List<ItemStack> stacks, int index, int count) {
        return index >= 0 && index < stacks.size() && !stacks.get(index).m_41619_() && count > 0
                ? stacks.get(index).m_41620_(count)
                : ItemStack.f_41583_;
    }

    /** takeItem: empties the index and returns its stack. */
    public static ItemStack m_18966_(List<ItemStack> stacks, int index) {
        return index >= 0 && index < stacks.size() ? stacks.set(index, ItemStack.f_41583_) : ItemStack.f_41583_;
    }

    /** saveAllItems */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> stacks) {
        return m_18976_(tag, stacks, true);
    }

    /** saveAllItems: "Items" lists the non-empty stacks with their "Slot". */
    public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> stacks, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("Slot", i);
                stack.m_41739_(entry);
                list.add(entry);
            }
        }
        if (!list.isEmpty() || alwaysPutTag) {
            tag.m_128365_("Items", list);
        }
        return tag;
    }

    /** loadAllItems: puts each saved stack back at its "Slot". */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> stacks) {
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) {
                stacks.set(slot, ItemStack.m_41712_(entry));
            }
        }
    }
}
