/*
 * Built on the server by open(), with slots on the real tray and the eject flag read live through
 * a ContainerData. On the client it is built from the position and name in the open buffer, with a
 * local nine-slot container and a data slot that menu sync fills. The receiver is null on the
 * client, so rename and the eject toggle only act on the server. Slots run tray 0–8, main
 * inventory 9–35, then hotbar 36–44, and quickMoveStack relies on that order.
 */
package com.renvorio.engineeredcomputation.pneumatic.station;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The receiver's screen: the received stacks in a take-only tray and the
 * player's own inventory.
 */
public class ReceivingStationMenu extends AbstractContainerMenu implements NamedStationMenu {

    /**
     * Button id the screen sends through clickMenuButton.
     */
    public static final int TOGGLE_EJECT = 0;

    /**
     * Slots sit one pixel inside this origin, 18 apart; for example column 2, row 1 lands at (99,
     * 73).
     */
    public static final int TRAY_X = 62;
    public static final int TRAY_Y = 54;

    /**
     * The hotbar row sits 58 below this: three rows of 18 plus a 4-pixel gap.
     */
    public static final int INVENTORY_Y = 124;

    private static final int TRAY_SLOTS = ReceivingStationBlockEntity.SLOTS;

    private final BlockPos pos;
    @Nullable
    private final ReceivingStationBlockEntity receiver;
    /**
     * Captured when the menu opens. rename changes the block entity, not this field.
     */
    private final String name;
    private final ContainerData data;

    public ReceivingStationMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the position and then the name, in the same order open() writes them.
        this(id, inventory, buf.readBlockPos(), null, new SimpleContainer(TRAY_SLOTS),
                buf.readUtf(), new SimpleContainerData(1));
    }

    private ReceivingStationMenu(int id, Inventory inventory, BlockPos pos,
                                 @Nullable ReceivingStationBlockEntity receiver,
                                 Container tray, String name, ContainerData data) {
        super(ECMenuTypes.RECEIVING_STATION.get(), id);
        this.pos = pos;
        this.receiver = receiver;
        this.name = name;
        this.data = data;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // mayPlace is false, so players can only take items out of the tray.
                addSlot(new Slot(tray, col + row * 3,
                        TRAY_X + 1 + col * 18, TRAY_Y + 1 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main rows; 0–8 below are the hotbar.
                addSlot(new Slot(inventory, col + row * 9 + 9,
                        8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
        addDataSlots(data);
    }

    public static void open(ServerPlayer player, ReceivingStationBlockEntity receiver) {
        ContainerData data = new ContainerData() {
            @Override
            public int get(int index) {
                // The index is ignored because there is one value. set does nothing, so the flag
                // changes only through setEjecting.
                return receiver.isEjecting() ? 1 : 0;
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        // The buffer writer sends what the client-side constructor reads.
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new ReceivingStationMenu(id, inventory,
                                receiver.getBlockPos(), receiver, receiver.getTray(), receiver.getName(), data),
                        ReceivingStationBlockEntity.TITLE),
                buf -> {
                    buf.writeBlockPos(receiver.getBlockPos());
                    buf.writeUtf(receiver.getName());
                });
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isEjecting() {
        // On the client this value arrives through data-slot sync.
        return data.get(0) != 0;
    }

    @Override
    public void rename(String name) {
        if (receiver != null) receiver.setName(name);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != TOGGLE_EJECT) return false;
        // Any other id returns false. The flipped flag reaches the client through the data slot.
        if (receiver != null) receiver.setEjecting(!receiver.isEjecting());
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Only tray slots shift-click. Player-inventory slots return empty because nothing may be
        // placed in the tray.
        if (index >= TRAY_SLOTS || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // With reverse set, filling starts from slot 44, so the hotbar fills first.
        if (!moveItemStackTo(stack, TRAY_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the receiver is gone or the player is more than 4 blocks beyond
        // reach.
        return player.level().getBlockEntity(pos) instanceof ReceivingStationBlockEntity
                && player.canInteractWithBlock(pos, 4);
    }
}
