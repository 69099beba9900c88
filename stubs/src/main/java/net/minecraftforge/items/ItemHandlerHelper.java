// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.items;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Offers the stack to each slot in turn; returns what is left. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.m_41619_()) {
            return stack;
        }
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }
        return stack;
    }

    /** Same item and same tag. */
    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || !ItemStack.m_41656_(a, b) || a.m_41782_() != b.m_41782_()) {
            return false;
        }
        return !a.m_41782_() || Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** Like canItemStacksStack, and the item stacks at all. */
    public static boolean canItemStacksStackRelaxed(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_() || a.m_41720_() != b.m_41720_() || !a.m_41753_()) {
            return false;
        }
        return a.m_41782_() == b.m_41782_() && (!a.m_41782_() || Objects.equals(a.m_41783_(), b.m_41783_()));
    }

    public static ItemStack copyStackWithSize(ItemStack stack, int size) {
        if (size == 0) {
            return ItemStack.f_41583_;
        }
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }

    /** Tops up stacks of the same item first, then fills empty slots; returns what is left. */
    public static ItemStack insertItemStacked(@Nullable IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) {
            return stack;
        }
        if (!stack.m_41753_()) {
            return insertItem(inventory, stack, simulate);
        }
        int size = inventory.getSlots();
        for (int i = 0; i < size; i++) {
            if (canItemStacksStackRelaxed(inventory.getStackInSlot(i), stack)) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.m_41619_()) {
                    break;
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = 0; i < size; i++) {
                if (inventory.getStackInSlot(i).m_41619_()) {
                    stack = inventory.insertItem(i, stack, simulate);
                    if (stack.m_41619_()) {
                        break;
                    }
                }
            }
        }
        return stack;
    }
}
