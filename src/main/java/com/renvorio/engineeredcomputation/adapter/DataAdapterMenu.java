package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The filter slot, two numbers with step buttons, power and filter-mode
 * switches, and the player's inventory.
 * <p>
 * Values travel as synced {@link ContainerData} slots and buttons as menu
 * clicks, which only the server applies.
 * </p>
 */
public class DataAdapterMenu extends AbstractContainerMenu {

    /** Index of the filter slot. */
    public static final int FILTER_SLOT = 0;

    /** Inventory rows, then hotbar. */
    private static final int INVENTORY_SLOTS = 36;

    // Pixel positions shared with the screen.
    public static final int FILTER_X = 17;
    public static final int FILTER_Y = 25;
    public static final int INVENTORY_Y = 88;

    // Button ids. Big steps are the regular id plus BIG; the toggles come
    // after every step.
    public static final int ITEMS_DOWN = 0;
    public static final int ITEMS_UP = 1;
    public static final int TICKS_DOWN = 2;
    public static final int TICKS_UP = 3;
    public static final int BIG = 4;
    public static final int TOGGLE_POWER = 8;
    public static final int TOGGLE_FILTER_MODE = 9;

    // Big step sizes.
    private static final int BIG_ITEMS = 8;
    private static final int BIG_TICKS = 10;

    private final BlockPos pos;
    private final Player player;
    /** Null only on the client. */
    @Nullable
    private final DataAdapterBlockEntity adapter;
    private final Container filter;
    private final ContainerData data;

    /** Client side: the slot and values start empty until synced. */
    public DataAdapterMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, buf.m_130135_(), null,
                new SimpleContainer(1), new SimpleContainerData(DataAdapterBlockEntity.DATA_COUNT));
    }

    /** Server side: everything is a live view of the block entity. */
    DataAdapterMenu(int containerId, Inventory inventory, DataAdapterBlockEntity adapter) {
        this(containerId, inventory, adapter.m_58899_(), adapter,
                adapter.filterContainer(), adapter.data());
    }

    private DataAdapterMenu(int containerId, Inventory inventory, BlockPos pos,
                            @Nullable DataAdapterBlockEntity adapter, Container filter, ContainerData data) {
        super(ECMenuTypes.DATA_ADAPTER.get(), containerId);
        this.pos = pos;
        this.player = inventory.f_35978_;
        this.adapter = adapter;
        this.filter = filter;
        this.data = data;

        // The slot's limit is 1, so the filter never holds more than one item.
        m_38897_(new Slot(filter, FILTER_SLOT, FILTER_X + 1, FILTER_Y + 1) {
            @Override
            public int m_6641_() {
                return 1;
            }

            @Override
            public boolean m_8010_(Player player) {
                // A copied filter is not a real item, so collect-all must not take it.
                return AdapterFilter.isProgram(m_7993_());
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory starts at index 9. Rows are 18 px apart; the hotbar (indices 0 to
                // 8) sits 58 px below the first row: three rows plus a 4 px gap.
                m_38897_(new Slot(inventory, column + row * 9 + 9,
                        8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, INVENTORY_Y + 58));
        }

        // Registers the data slots so the server's values reach the client's copy.
        m_38884_(data);
    }

    // Menu

    public BlockPos getPos() {
        return pos;
    }

    /** The adapter block at the menu's position, or null if it is gone. */
    public @Nullable DataAdapterBlock block() {
        BlockState state = player.m_9236_().m_8055_(pos);
        return state.m_60734_() instanceof DataAdapterBlock block ? block : null;
    }

    public AdapterStatus getStatus() {
        AdapterStatus[] statuses = AdapterStatus.values();
        // Clamped, so a stray ordinal shows the first or last status instead of throwing.
        return statuses[Math.max(0, Math.min(statuses.length - 1, data.m_6413_(0)))];
    }

    public int itemsPerMove() {
        return data.m_6413_(1);
    }

    public int ticksBetween() {
        return data.m_6413_(2);
    }

    /** Whether programs mean anything at this tier. */
    public boolean takesPrograms() {
        DataAdapterBlock block = block();
        return block != null && AdapterFilter.takesPrograms(block.getEra());
    }

    /** Whether {@code floppy} can go into the filter slot here. */
    public boolean accepts(ItemStack floppy) {
        DataAdapterBlock block = block();
        return block != null && AdapterFilter.accepts(floppy, block.getEra());
    }

    /** What the filter slot holds. */
    public ItemStack getFilter() {
        return filter.m_8020_(FILTER_SLOT);
    }

    public boolean isBlocking() {
        return data.m_6413_(4) != 0;
    }

    public boolean isEnabled() {
        return data.m_6413_(3) != 0;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // The filter slot handles clicks itself: an ordinary item leaves a
        // one-item copy as the filter, while a program floppy really moves in.
        if (slotId != FILTER_SLOT) {
            super.m_150399_(slotId, button, clickType, player);
            return;
        }

        ItemStack current = filter.m_8020_(FILTER_SLOT);
        ItemStack carried = m_142621_();
        boolean holdsProgram = AdapterFilter.isProgram(current);

        // Shift-click moves a program back into the inventory and clears a
        // copied filter.
        if (clickType == ClickType.QUICK_MOVE) {
            // Targets slots 1 to INVENTORY_SLOTS, the player inventory. A program is cleared from
            // the filter only when that move reports success, so it is never lost.
            if (holdsProgram && m_38903_(current.m_41777_(), 1, INVENTORY_SLOTS + 1, true)) {
                filter.m_6836_(FILTER_SLOT, ItemStack.f_41583_);
            } else if (!holdsProgram) {
                // A copied filter just disappears.
                filter.m_6836_(FILTER_SLOT, ItemStack.f_41583_);
            }
            return;
        }

        // Only plain pickups are handled; other click types on the filter slot do nothing.
        if (clickType != ClickType.PICKUP) return;

        // Empty cursor: a program goes to the cursor, and a copied filter is simply cleared.
        if (carried.m_41619_()) {
            if (holdsProgram) {
                m_142503_(current);
            }
            filter.m_6836_(FILTER_SLOT, ItemStack.f_41583_);
        } else if (AdapterFilter.isProgram(carried)) {
            // One floppy from the cursor moves into the slot.
            if (!accepts(carried)) return;
            filter.m_6836_(FILTER_SLOT, carried.m_41620_(1));
            if (holdsProgram) { // the swap tail: old floppy out, new one in
                // If that used up the cursor stack, the old floppy takes the cursor's place.
                // Otherwise it is offered to the inventory, with a fallback when that fails.
                if (carried.m_41619_()) {
                    m_142503_(current);
                } else if (!player.m_150109_().m_36054_(current)) {
                    player.m_36176_(current, false);
                }
            }
        } else if (!holdsProgram) {
            // A plain item clicked onto a program does nothing; the floppy has to come out first.
            filter.m_6836_(FILTER_SLOT, carried.m_255036_(1));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Clicks on the filter slot are handled above.
        if (index == FILTER_SLOT) return ItemStack.f_41583_;

        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.m_7993_();
        // A shift-click from the inventory only copies one plain item as the filter. A program is
        // the one thing actually moved, and only into an empty or copied slot.
        if (stack.m_41619_() || AdapterFilter.isProgram(filter.m_8020_(FILTER_SLOT))) {
            // Nothing to place, or a program already fills the slot.
        } else if (AdapterFilter.isProgram(stack)) {
            if (!accepts(stack)) return ItemStack.f_41583_;
            filter.m_6836_(FILTER_SLOT, stack.m_41620_(1));
            slot.m_6654_();
        } else {
            filter.m_6836_(FILTER_SLOT, stack.m_255036_(1));
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // On the client this returns true without changing anything; only the server's menu holds
        // the adapter.
        if (adapter == null) return true; // client side; the server applies it

        if (id == TOGGLE_POWER) {
            adapter.setEnabled(!adapter.isEnabled());
            return true;
        }
        if (id == TOGGLE_FILTER_MODE) {
            adapter.setBlocking(!adapter.isBlocking());
            return true;
        }

        // Ids 0 to 3 are small steps and 4 to 7 big ones; id % BIG picks which value and which
        // way. Example: 7 raises ticks by 10.
        boolean big = id >= BIG;
        switch (id % BIG) {
            case ITEMS_DOWN:
                // setSpeed clamps, so stepping past either end stops at the limit.
                adapter.setSpeed(adapter.getItems() - (big ? BIG_ITEMS : 1), adapter.getTicks());
                break;
            case ITEMS_UP:
                adapter.setSpeed(adapter.getItems() + (big ? BIG_ITEMS : 1), adapter.getTicks());
                break;
            case TICKS_DOWN:
                adapter.setSpeed(adapter.getItems(), adapter.getTicks() - (big ? BIG_TICKS : 1));
                break;
            case TICKS_UP:
                adapter.setSpeed(adapter.getItems(), adapter.getTicks() + (big ? BIG_TICKS : 1));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays open only while the block is still an adapter and the player is within
        // reach distance 4.
        return player.m_9236_().m_8055_(pos).m_60734_() instanceof DataAdapterBlock && player.canReach(pos, 4.0);
    }
}
