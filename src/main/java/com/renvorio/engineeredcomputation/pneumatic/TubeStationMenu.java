/*
 * Carries one station's settings to a player. The server builds it through open, with the live
 * block entity, its card socket and a ContainerData read straight from the station. The client
 * rebuilds it from the buffer open writes, with no station, a blank one-slot container and plain
 * data that the menu's data slots fill in by sync. Only a filtering station gets slots: the card
 * socket, then the player's inventory. Button ids from the screen arrive in m_6366_ and change the
 * station only on the server copy, since the client copy holds no station.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A station's interface: its chosen name and, on a {@code filters()} variant,
 * the filter socket with the whole player inventory beneath it.
 */
public class TubeStationMenu extends AbstractContainerMenu implements NamedStationMenu {

    /**
     * TOGGLE_NEW_ITEMS doubles as the data index of the new-items flag; TOGGLE_FILTER_MODE does
     * not, because data index 1 is the pending count.
     */
    public static final int TOGGLE_NEW_ITEMS = 0;
    public static final int TOGGLE_FILTER_MODE = 1;

    /** Where the filter card slot's frame sits. */
    public static final int FILTER_X = 150;
    public static final int FILTER_Y = 56;

    /** Where the player's own inventory begins. */
    public static final int INVENTORY_Y = 104;

    /**
     * Both open's getter and the client's SimpleContainerData report this size; in open, any index
     * past 1 falls through to the blocking flag.
     */
    private static final int DATA = 3; // takes_new_items, pending_requests, blocking

    private final BlockPos pos;
    /**
     * Null on the client copy, so rename and button clicks change nothing there.
     */
    @Nullable
    private final TubeStationBlockEntity station;
    private final String name;
    private final Component inventoryName;
    private final boolean filters;
    private final Container filterCard;
    private final ContainerData data;

    /**
     * Reads in the exact order open writes: position, name, inventory name, filters flag. A
     * different order would misparse the buffer.
     */
    public TubeStationMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory, buf.m_130135_(), null, buf.m_130277_(), buf.m_130238_(),
                buf.readBoolean(), new SimpleContainer(1), new SimpleContainerData(DATA));
    }

    private TubeStationMenu(int id, Inventory inventory, BlockPos pos, @Nullable TubeStationBlockEntity station,
                            String name, Component inventoryName, boolean filters, Container filterCard,
                            ContainerData data) {
        super(ECMenuTypes.TUBE_STATION.get(), id);
        this.pos = pos;
        this.station = station;
        this.name = name;
        this.inventoryName = inventoryName;
        this.filters = filters;
        this.filterCard = filterCard;
        this.data = data;

        if (filters) {
            // The slot sits one pixel inside the frame at FILTER_X, FILTER_Y, which the screen
            // draws at the slot position minus one. Only filter cards fit, one at a time.
            m_38897_(new Slot(filterCard, 0, FILTER_X + 1, FILTER_Y + 1) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return StationFilter.isCard(stack);
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });

            // Main rows use inventory indices 9 to 35 at y 104, 122 and 140; the hotbar, indices 0
            // to 8, sits 58 below INVENTORY_Y at 162. Menu slot 0 is the socket, 1 to 27 the main
            // rows and 28 to 36 the hotbar.
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 9; column++) {
                    m_38897_(new Slot(inventory, 9 + column + row * 9, 8 + column * 18, INVENTORY_Y + row * 18));
                }
            }
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column, 8 + column * 18, INVENTORY_Y + 58));
            }
        }
        // Registers the three ints for syncing, so the client's plain data mirrors the station's
        // values as they change.
        m_38884_(data);
    }

    public static void open(ServerPlayer player, TubeStationBlockEntity station) {
        ContainerData data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Index 1 is the pending request count, read fresh on each call; any other index
                // past 0 reports the blocking flag.
                return switch (index) {
                    case TOGGLE_NEW_ITEMS -> station.takesNewItems() ? 1 : 0;
                    case 1 -> station.getPendingRequests();
                    default -> station.isBlocking() ? 1 : 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) {
                // Read-only: the values come straight from the station.
            }

            @Override
            public int m_6499_() {
                return DATA;
            }
        };

        // Computed once, so the server menu and the buffer sent to the client carry the same
        // values.
        Component inventoryName = station.inventoryName();
        boolean filters = station.filters();
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inventory, p) -> new TubeStationMenu(id, inventory,
                        station.m_58899_(), station, station.getName(), inventoryName, filters,
                        station.filterContainer(), data),
                        station.m_58900_().m_60734_().m_49954_()),
                buf -> {
                    // Must match the read order in the buffer constructor.
                    buf.m_130064_(station.m_58899_());
                    buf.m_130070_(station.getName());
                    buf.m_130083_(inventoryName);
                    buf.writeBoolean(filters);
                });
    }

    /** The station's own label. */
    @Override
    public String getName() {
        return name;
    }

    /** What the attached inventory calls itself. */
    public Component getInventoryName() {
        return inventoryName;
    }

    /** Whether this station has the filter socket and the inventory beneath it. */
    public boolean filters() {
        return filters;
    }

    /** The socketed filter card, for the screen to render. */
    public ItemStack getFilterCard() {
        return filterCard.m_8020_(0);
    }

    public boolean takesNewItems() {
        return data.m_6413_(TOGGLE_NEW_ITEMS) != 0;
    }

    /** How many requests are still queued at this station. */
    public int getPendingRequests() {
        return data.m_6413_(1);
    }

    /** Whether the filter rejects the card's items rather than accepting only them. */
    public boolean isBlocking() {
        return data.m_6413_(2) != 0;
    }

    @Override
    public void rename(String name) {
        // Only the server copy has a station; on the client this does nothing.
        if (station != null) {
            station.setName(name);
        }
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // A known id returns true even on the client, where station is null. The filter-mode id
        // counts only on a filtering station; otherwise false rejects it.
        if (id == TOGGLE_NEW_ITEMS) {
            if (station != null) {
                station.setTakesNewItems(!station.takesNewItems());
            }
            return true;
        }
        if (id == TOGGLE_FILTER_MODE && filters) {
            if (station != null) {
                station.setBlocking(!station.isBlocking());
            }
            return true;
        }
        return false;
    }

    /**
     * Shift-click moves the card out of its socket into the player's inventory,
     * or moves a card from the player's inventory into the socket; anything else
     * stays put.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Without the filter socket the menu has no slots at all, so nothing can move.
        if (!filters) {
            return ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();

        // From the socket, the card goes to slots 1 onward, filled from the end so the hotbar is
        // tried first. From the player's inventory, only a filter card moves, into slot 0, which
        // holds one.
        boolean moved = index == 0
                ? m_38903_(stack, 1, f_38839_.size(), true)
                : StationFilter.isCard(stack) && m_38903_(stack, 0, 1, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }

        // Clears the slot when everything moved, else just marks it changed after a partial move.
        // The returned copy is the stack as it was before moving.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes once the station block entity is gone or the player can no longer reach
        // within 4 blocks.
        return player.m_9236_().m_7702_(pos) instanceof TubeStationBlockEntity
                && player.canReach(pos, 4.0);
    }
}
