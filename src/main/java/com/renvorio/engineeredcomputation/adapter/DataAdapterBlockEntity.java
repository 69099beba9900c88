package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.network.NetworkCableBlock;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECAdapters;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * One filter slot, a throttle, and a pause of <b>ticks</b> between transfers.
 * <p>
 * The network is looked up fresh on every transfer and never cached.
 */
public class DataAdapterBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Passes the container's change notice on to the block entity, so edits through the menu slot
     * reach it too.
     */
    private final SimpleContainer filter = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            DataAdapterBlockEntity.this.m_6596_();
        }
    };

    private final AdapterSpeed speed;
    private int items;
    private int ticks;
    /**
     * Counts down once per server tick; a transfer runs when it reaches zero or below, then it
     * restarts at ticks.
     */
    private int cooldown;
    /** last thing that happened; read by the screen through the container data */
    private AdapterStatus status = AdapterStatus.SERVICE_UNAVAILABLE; // shown until the first transfer

    /**
     * Must match the indices read below (0 to 4); the client menu sizes its data copy with it.
     */
    static final int DATA_COUNT = 5;

    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> status.ordinal();
                case 1 -> items;
                case 2 -> ticks;
                case 3 -> enabled ? 1 : 0;
                // Index 4, and anything above it, reads as the blocking flag.
                default -> blocking ? 1 : 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Changes go through the menu's buttons, never the slot.
        }

        @Override
        public int m_6499_() {
            return DATA_COUNT;
        }
    };

    public DataAdapterBlockEntity(BlockPos pos, BlockState state) {
        super(ECAdapters.BLOCK_ENTITY.get(), pos, state);
        // Throws for a punchcard-era state, since that era has no speed.
        speed = speedOf(state);
        items = speed.items();
        ticks = speed.ticks();
    }

    /** The speed of the adapter's era; throws if that era has none. */
    static AdapterSpeed speedOf(BlockState state) {
        return AdapterSpeed.of(((DataAdapterBlock) state.m_60734_()).getEra()).orElseThrow();
    }

    private DataAdapterBlock block() {
        return (DataAdapterBlock) m_58900_().m_60734_();
    }

    // Filter

    public ItemStack getFilter() {
        return filter.m_8020_(0);
    }

    public void setFilter(ItemStack stack) {
        filter.m_6836_(0, stack);
    }

    SimpleContainer filterContainer() {
        return filter;
    }

    // Throttle

    public int getItems() {
        return items;
    }

    public int getTicks() {
        return ticks;
    }

    /** Clamps both numbers to what this adapter's speed allows. */
    public void setSpeed(int items, int ticks) {
        this.items = speed.clampItems(items);
        this.ticks = speed.clampTicks(ticks);
        // Shortening the pause also shortens a wait already under way, so the new pause takes
        // effect at once.
        this.cooldown = Math.min(cooldown, this.ticks);
        m_6596_();
    }

    // Switch

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    /** Player-owned on/off switch. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // With cooldown at 0, the next server tick runs a transfer, so the status catches up with
        // the switch right away.
        this.cooldown = 0;
        m_6596_();
    }

    // Filter mode

    private boolean blocking;

    /** Unchecked means the filter lets through only what matches it. */
    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
        // Same as the switch: the next tick transfers under the new mode.
        this.cooldown = 0;
        m_6596_();
    }

    public AdapterStatus getStatus() {
        return status;
    }

    ContainerData data() {
        return data;
    }

    void tickServer() {
        // Pre-decrement: with ticks of 10, a transfer runs on every 10th call; a cooldown of 0 or
        // below runs at once.
        if (--cooldown > 0) return;
        cooldown = ticks;

        status = enabled ? transfer() : AdapterStatus.OFF;
        boolean lit = status == AdapterStatus.OK;
        // The block state is only written when the lit flag changes, not on every transfer.
        if (m_58900_().m_61143_(DataAdapterBlock.ACTIVE) != lit) {
            f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(DataAdapterBlock.ACTIVE, lit), 3);
        }
    }

    /**
     * One transfer, and the reason it didn't go further.
     * Only a move that carried something says {@code OK}.
     */
    public AdapterStatus transfer() {
        // The adapter faces its inventory; the cable must sit on the opposite side.
        Direction facing = m_58900_().m_61143_(DataAdapterBlock.f_52588_);

        // No cable behind the adapter.
        if (!(f_58857_.m_8055_(f_58858_.m_121945_(facing.m_122424_())).m_60734_() instanceof NetworkCableBlock)) {
            return AdapterStatus.SERVICE_UNAVAILABLE;
        }

        BlockEntity facingEntity = f_58857_.m_7702_(f_58858_.m_121945_(facing));
        // The inventory is asked for from its side that faces the adapter.
        IItemHandler target = facingEntity == null ? null
                : facingEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, facing.m_122424_()).orElse(null);
        if (target == null) {
            return AdapterStatus.SERVICE_UNAVAILABLE;
        }

        StorageNetwork network = StorageNetwork.of(f_58857_, f_58858_);
        // Only the first failing check is reported, in this order: size, era conflict, power, then
        // storage.
        if (network.isTooLarge()) return AdapterStatus.CONTENT_TOO_LARGE;
        if (!network.getConflictingEras().isEmpty()) return AdapterStatus.CONFLICT;
        if (!network.isPowered(f_58857_)) return AdapterStatus.PAYMENT_REQUIRED;
        NetworkStorage storage = network.getStorage();
        // No storage: blame a missing processor if some era lacks one.
        if (storage.getCells().isEmpty()) {
            return network.getErasWithoutProcessor().isEmpty() ? AdapterStatus.SERVICE_UNAVAILABLE : AdapterStatus.NO_PROCESSOR;
        }

        // A program filter on an era that cannot use programs.
        if (AdapterFilter.isProgram(getFilter()) && !AdapterFilter.takesPrograms(block().getEra())) {
            return AdapterStatus.NOT_FOUND;
        }

        AdapterFilter match = new AdapterFilter(getFilter(), blocking);
        return block().getKind() == AdapterKind.EXPORTER
                ? export(storage, target, match)
                : importFrom(target, storage, match);
    }

    /** Moves allowed items from the network into {@code target}. */
    private AdapterStatus export(NetworkStorage storage, IItemHandler target, AdapterFilter match) {
        // A snapshot of the counts. HashMap order is unspecified, so with a small budget, which
        // items move first is not fixed.
        Map<ItemKey, Long> stored = new HashMap<>();
        storage.collect(stored);

        int budget = items;
        boolean found = false;
        for (Map.Entry<ItemKey, Long> entry : stored.entrySet()) {
            ItemKey key = entry.getKey();
            // Once the budget is spent the rest are skipped, so found only reflects entries
            // checked before that.
            if (budget == 0 || !match.allows(key.displayStack())) continue;
            found = true;

            // Capped by the budget, so the int cast cannot overflow even for stored counts beyond
            // int range.
            int want = (int) Math.min(budget, entry.getValue());
            while (want > 0) {
                // Example: 40 wanted of an item that stacks to 16 goes in chunks of 16, 16, then
                // 8.
                int chunk = Math.min(want, key.getMaxStackSize());
                // Room is asked before anything is taken, so a full target
                // loses no items.
                int fits = chunk - ItemHandlerHelper.insertItemStacked(target, key.toStack(chunk), true).m_41613_();
                int taken = fits == 0 ? 0 : (int) storage.extract(key, fits, false);
                if (taken == 0) break; // no room, or nothing left to take

                // Whatever the target refuses goes back into storage.
                ItemStack left = ItemHandlerHelper.insertItemStacked(target, key.toStack(taken), false);
                if (!left.m_41619_()) {
                    storage.insert(key, left.m_41613_(), false);
                }

                // Only what stayed in the target is charged to the budget and to want.
                int moved = taken - left.m_41613_();
                budget -= moved;
                want -= moved;
                if (moved < chunk) break; // the target is full
            }
        }

        // OK if anything moved. Otherwise INSUFFICIENT_STORAGE means an allowed item existed but
        // the target took none; NOT_FOUND means nothing was allowed.
        if (budget < items) return AdapterStatus.OK;
        return found ? AdapterStatus.INSUFFICIENT_STORAGE : AdapterStatus.NOT_FOUND;
    }

    /** Moves allowed items from {@code source} into the network. */
    private AdapterStatus importFrom(IItemHandler source, NetworkStorage storage, AdapterFilter match) {
        // An empty filter lets every item in, whatever the blocking mode.
        boolean everything = match.isEmpty();
        int budget = items;
        boolean found = false;
        // Stops at the first slot after the budget runs out.
        for (int slot = 0; slot < source.getSlots() && budget > 0; slot++) {
            ItemStack stack = source.getStackInSlot(slot);
            if (stack.m_41619_() || !everything && !match.allows(stack)) continue;

            // Simulate first, then take only what storage has room for.
            ItemStack offered = source.extractItem(slot, Math.min(budget, stack.m_41613_()), true);
            if (offered.m_41619_()) continue;
            // Set before the room check, so a full network yields INSUFFICIENT_STORAGE rather than
            // NOT_FOUND.
            found = true;

            ItemKey key = ItemKey.of(offered);
            // Simulated insert: how many of the offered items storage would accept.
            int fits = (int) storage.insert(key, offered.m_41613_(), true);
            if (fits == 0) continue;

            ItemStack taken = source.extractItem(slot, fits, false);
            int stored = (int) storage.insert(key, taken.m_41613_(), false);
            // Whatever storage turns down after the real extract is put back into the same slot.
            if (stored < taken.m_41613_()) {
                source.insertItem(slot, key.toStack(taken.m_41613_() - stored), false);
            }
            budget -= stored;
        }

        if (budget < items) return AdapterStatus.OK;
        return found ? AdapterStatus.INSUFFICIENT_STORAGE : AdapterStatus.NOT_FOUND;
    }

    // Menu

    @Override
    public Component m_5446_() {
        return m_58900_().m_60734_().m_49954_();
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new DataAdapterMenu(containerId, inventory, this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty filter writes no key; loading reads a missing key as an empty slot.
        if (!getFilter().m_41619_()) {
            tag.m_128365_("filter", getFilter().m_41739_(new CompoundTag()));
        }
        tag.m_128405_("items", items);
        tag.m_128405_("ticks", ticks);
        tag.m_128379_("enabled", enabled);
        tag.m_128379_("blocking", blocking);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        filter.m_6836_(0, tag.m_128441_("filter") ? ItemStack.m_41712_(tag.m_128469_("filter")) : ItemStack.f_41583_);
        // Saved speeds are clamped to this adapter's limits; missing ones
        // fall back to its defaults.
        setSpeed(tag.m_128441_("items") ? tag.m_128451_("items") : speed.items(),
                tag.m_128441_("ticks") ? tag.m_128451_("ticks") : speed.ticks());
        // A missing enabled key loads as on; a missing blocking key loads as not blocking.
        enabled = !tag.m_128441_("enabled") || tag.m_128471_("enabled");
        blocking = tag.m_128471_("blocking");
    }
}
