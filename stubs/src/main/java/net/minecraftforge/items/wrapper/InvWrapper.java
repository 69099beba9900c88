// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

/** A vanilla container seen as an item handler. */
public class InvWrapper implements IItemHandlerModifiable {
    /**
     * Unlike Forge's InvWrapper, this stub does not override equals and hashCode, so two wrappers
     * around the same container are not equal here.
     */
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.m_8020_(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack here = inv.m_8020_(slot);
        if (!here.m_41619_()) {
            if (here.m_41613_() >= Math.min(here.m_41741_(), getSlotLimit(slot))
                    || !ItemHandlerHelper.canItemStacksStack(stack, here)
                    || !inv.m_7013_(slot, stack)) {
                return stack;
            }
            int room = Math.min(stack.m_41741_(), getSlotLimit(slot)) - here.m_41613_();
            if (stack.m_41613_() <= room) {
                if (!simulate) {
                    ItemStack merged = stack.m_41777_();
                    merged.m_41769_(here.m_41613_());
                    inv.m_6836_(slot, merged);
                    inv.m_6596_();
                }
                return ItemStack.f_41583_;
            }
            ItemStack left = stack.m_41777_();
            if (!simulate) {
                ItemStack merged = left.m_41620_(room);
                merged.m_41769_(here.m_41613_());
                inv.m_6836_(slot, merged);
                inv.m_6596_();
            } else {
                left.m_41774_(room);
            }
            return left;
        }
        if (!inv.m_7013_(slot, stack)) {
            return stack;
        }
        int room = Math.min(stack.m_41741_(), getSlotLimit(slot));
        if (room < stack.m_41613_()) {
            ItemStack left = stack.m_41777_();
            if (!simulate) {
                inv.m_6836_(slot, left.m_41620_(room));
                inv.m_6596_();
            } else {
                left.m_41774_(room);
            }
            return left;
        }
        if (!simulate) {
            inv.m_6836_(slot, stack);
            inv.m_6596_();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) {
            return ItemStack.f_41583_;
        }
        ItemStack here = inv.m_8020_(slot);
        if (here.m_41619_()) {
            return ItemStack.f_41583_;
        }
        if (simulate) {
            return here.m_41613_() < amount ? here.m_41777_() : ItemHandlerHelper.copyStackWithSize(here, amount);
        }
        int taken = Math.min(here.m_41613_(), amount);
        ItemStack out = inv.m_7407_(slot, taken);
        inv.m_6596_();
        return out;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.m_6836_(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.m_7013_(slot, stack);
    }

    public Container getInv() {
        return inv;
    }
}
