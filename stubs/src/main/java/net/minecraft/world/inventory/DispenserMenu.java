// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A 3x3 container above the player's inventory: slots 0-8 the container, 9-35 inventory, 36-44 hotbar. */
public class DispenserMenu extends AbstractContainerMenu {
    private final Container dispenser;

    public DispenserMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(9));
    }

    public DispenserMenu(int containerId, Inventory inventory, Container container) {
        // Unlike the game's constructor, this one neither checks that the container has at least 9
        // slots nor calls its startOpen, and the stub has no removed override calling stopOpen.
        super(MenuType.f_39959_, containerId);
        this.dispenser = container;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                m_38897_(new Slot(container, column + row * 3, 62 + column * 18, 17 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return dispenser.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved = index < 9 ? m_38903_(stack, 9, 45, true) : m_38903_(stack, 0, 9, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        if (stack.m_41613_() == original.m_41613_()) {
            return ItemStack.f_41583_;
        }
        slot.m_142406_(player, stack);
        return original;
    }
}
