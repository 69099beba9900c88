// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The menu a player has open when no other is: slots 0-26 the main inventory, 27-35 the
 * hotbar, 36 the offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    /** BLOCK_ATLAS */
    public static final ResourceLocation f_39692_ = ResourceLocation.parse("minecraft:textures/atlas/blocks.png");

    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
        m_38897_(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved = index < 27 ? m_38903_(stack, 27, 36, false)
                : index < 36 ? m_38903_(stack, 0, 27, false)
                : m_38903_(stack, 0, 36, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        slot.m_142406_(player, stack);
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        return player == owner;
    }
}
