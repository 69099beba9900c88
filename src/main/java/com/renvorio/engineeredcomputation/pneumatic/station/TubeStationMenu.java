/*
 * Builds a station's menu on both sides: on the server, open hands it the live station, its filter
 * container and a data view that reads the station on every sync, while on the client the buffer
 * constructor rebuilds it with no station and an empty one-slot container and data array that the
 * menu's syncing fills in. The name, facing inventory's name and filter flag are fixed when the
 * menu opens, but the four toggles and the request count follow the station. Button clicks and
 * renames only change a station where one is held, so they take effect on the server.
 */
package com.renvorio.engineeredcomputation.pneumatic.station;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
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
 * A station's menu: its name, the name of the inventory it faces, its toggles
 * and pending request count, and, on stations built to hold one, the filter
 * card slot with the player's inventory.
 */
public class TubeStationMenu extends AbstractContainerMenu implements NamedStationMenu {

    /** Button id: toggles whether the station takes new items. */
    public static final int TOGGLE_NEW_ITEMS = 0;
    /** Button id: toggles the filter's blocking mode. */
    public static final int TOGGLE_FILTER_MODE = 1;
    /** Button id: toggles insert-only. */
    public static final int TOGGLE_INSERT_ONLY = 2;

    // Screen positions of the filter slot and the player inventory
    public static final int FILTER_X = 150;
    public static final int FILTER_Y = 56;
    public static final int INVENTORY_Y = 122;

    /**
     * Four synced ints: takes-new-items, pending request count, blocking and insert-only, read
     * back by index 0 to 3 in the getters below.
     */
    private static final int DATA = 4;

    private final BlockPos pos;
    @Nullable
    private final TubeStationBlockEntity station;
    private final String name;
    private final Component inventoryName;
    private final boolean filters;
    private final Container filterCard;
    private final ContainerData data;


    public TubeStationMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads in exactly the order open writes the buffer (position, name, inventory name,
        // filter flag); changing one side without the other breaks every field after it.
        this(id, inventory, buf.readBlockPos(), null, buf.readUtf(),
                ComponentSerialization.STREAM_CODEC.decode(buf), buf.readBoolean(),
                new SimpleContainer(1), new SimpleContainerData(DATA));
    }

    private TubeStationMenu(int id, Inventory inventory, BlockPos pos, @Nullable TubeStationBlockEntity station,
            String name, Component inventoryName, boolean filters, Container filterCard, ContainerData data) {
        super(ECMenuTypes.TUBE_STATION.get(), id);
        this.pos = pos;
        this.station = station;
        this.name = name;
        this.inventoryName = inventoryName;
        this.filters = filters;
        this.filterCard = filterCard;
        this.data = data;
        // Slot indices: the filter slot is 0, the main inventory rows are 1 to 27, and the hotbar
        // is 28 to 36; a station without a filter has no slots at all. For example, row 1, column
        // 2 uses inventory slot 2 + 9 + 9 = 20 at x = 8 + 36 = 44, y = 122 + 18 = 140.
        if (filters) {
            // The filter card slot: only cards, one at a time.
            addSlot(new Slot(filterCard, 0, FILTER_X + 1, FILTER_Y + 1) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return StationFilter.isCard(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
            // The player's inventory and hotbar
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            // The hotbar sits at y = 122 + 58 = 180, four pixels below where a fourth row at 176
            // would start.
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
        // On the server these slots read the live station; on the client they hold whatever values
        // arrived from the server.
        addDataSlots(data);
    }

    /** Opens this station's menu for the player. */
    public static void open(ServerPlayer player, TubeStationBlockEntity station) {
        // Values are pulled from the station on each read rather than stored; set does nothing
        // because nothing writes through this view, and index 3 falls to the default branch.
        ContainerData data = new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> station.takesNewItems() ? 1 : 0;
                    case 1 -> station.getPendingRequests();
                    case 2 -> station.isBlocking() ? 1 : 0;
                    default -> station.isInsertOnly() ? 1 : 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA;
            }
        };
        // Taken once here, so the menu keeps this name and filter flag even if the facing block or
        // station type changes while it is open.
        Component inventoryName = station.inventoryName();
        boolean filters = station.filters();
        // The menu title is the station block's name; the buffer lambda below must mirror the
        // client constructor's read order.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new TubeStationMenu(id, inventory,
                station.getBlockPos(), station, station.getName(), inventoryName, filters,
                station.filterContainer(), data), station.getBlockState().getBlock().getName()),
                buf -> {
                    buf.writeBlockPos(station.getBlockPos());
                    buf.writeUtf(station.getName());
                    ComponentSerialization.STREAM_CODEC.encode(buf, inventoryName);
                    buf.writeBoolean(filters);
                });
    }

    @Override
    public String getName() {
        return name;
    }

    public Component getInventoryName() {
        return inventoryName;
    }

    /** Whether this station has a filter card slot. */
    public boolean filters() {
        return filters;
    }

    /** The card in the station's filter slot. */
    public ItemStack getFilterCard() {
        return filterCard.getItem(0);
    }

    public boolean takesNewItems() {
        return data.get(0) != 0;
    }

    public int getPendingRequests() {
        return data.get(1);
    }

    public boolean isBlocking() {
        return data.get(2) != 0;
    }

    public boolean isInsertOnly() {
        return data.get(3) != 0;
    }

    @Override
    public void rename(String name) {
        // Only a server-side menu holds a station; setName there strips the name and cuts it to
        // MAX_NAME characters.
        if (station != null)
            station.setName(name);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Each recognised button returns true whether or not a station is held; the two filter
        // buttons are refused on stations without a filter slot.
        if (id == TOGGLE_NEW_ITEMS) {
            if (station != null)
                station.setTakesNewItems(!station.takesNewItems());
            return true;
        }
        if (id == TOGGLE_FILTER_MODE && filters) {
            if (station != null)
                station.setBlocking(!station.isBlocking());
            return true;
        }
        if (id == TOGGLE_INSERT_ONLY && filters) {
            if (station != null)
                station.setInsertOnly(!station.isInsertOnly());
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no filter slot there are no slots, so no index can be moved.
        if (!filters)
            return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;
        // The copy is what gets returned on success; stack itself is changed in place by
        // moveItemStackTo.
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Shift-click: the card goes back to the player, and a card from the
        // player's inventory goes into the filter slot.
        boolean moved = index == 0
                ? moveItemStackTo(stack, 1, slots.size(), true)
                : StationFilter.isCard(stack) && moveItemStackTo(stack, 0, 1, false);
        // Fails for a non-card outside the filter slot, for a full filter slot, or when the player
        // inventory has no room; the reversed range from 1 fills the hotbar first.
        if (!moved)
            return ItemStack.EMPTY;
        // An emptied slot is cleared through setByPlayer; a partly moved stack only marks the slot
        // changed.
        if (stack.isEmpty())
            slot.setByPlayer(ItemStack.EMPTY);
        else
            slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the station's block entity is gone or the player leaves the 4-block
        // reach.
        return player.level().getBlockEntity(pos) instanceof TubeStationBlockEntity
                && player.canInteractWithBlock(pos, 4);
    }
}
