package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.EraMachine;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockState;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockStateHost;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.storage.EraDataCell;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The crafting computer multiblock's state: its bay of DIRECT pattern floppies (placed through the
 * menu or inserted straight into a bay) plus the crafting orders it is running.
 *
 * <p>Orders take their ingredients from the storage network when they start and advance while the
 * network is powered, sharing a fixed craft budget each tick. Orders are bounded and cancellable;
 * pattern slots and orders are saved in the master's NBT.
 */
public class CraftingComputerState implements MultiblockState, NetworkMember {
    /**
     * The FILLED sync value keeps one bit per slot in an int, so this count must stay at 31 or
     * below.
     */
    public static final int PATTERN_SLOTS = 8;
    public static final int MAX_ORDERS = 8;
    /** Crafts shared by all of this machine's orders each tick. */
    public static final int CRAFTS_PER_TICK = 2;

    /** Client sync data keys. */
    public static final String WORKING = "working";
    /**
     * Bit i is set when pattern slot i is non-empty, for example slots 0 and 2 filled gives 0b101
     * = 5.
     */
    public static final String FILLED = "filled";

    private final MultiblockStateHost host;
    private final ItemStackHandler patterns;
    private final List<CraftingOrder> orders = new ArrayList<>();
    /**
     * Ids start at 1 and only go up. The counter is saved with the orders, so ids are not reused
     * after a reload.
     */
    private int nextId = 1;
    private boolean syncedWorking;
    /** Cached machine context for methods not handed one (drop points, network lookups). */
    @Nullable private Level level;
    @Nullable private BlockPos masterPos;

    @Override
    public int powerCost(Level level, BlockPos masterPos) {
        return ECConfig.cost("craftingComputer");
    }

    /** The power cost is flat, not per block. */
    @Override
    public boolean chargedPerBlock() {
        return false;
    }

    public CraftingComputerState(MultiblockStateHost host) {
        this.host = host;
        // Every slot change is saved and pushed to the client, so the FILLED bits reach the client
        // as soon as a floppy is added or removed.
        this.patterns = createPatternSlots(() -> {
            host.m_6596_();
            host.syncToClient();
        });
    }

    /** Bay-part slots accept only DIRECT pattern floppies, one programmed floppy per bay. */
    public static ItemStackHandler createPatternSlots(Runnable onChanged) {
        return new ItemStackHandler(PATTERN_SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return stack.m_41720_() instanceof PatternFloppyItem
                        && PatternFloppyItem.pattern(stack).mode() == Pattern.Mode.DIRECT;
            }

            @Override
            public int getSlotLimit(int slot) {
                // One floppy per bay, even if the stack could hold more.
                return 1;
            }

            @Override
            protected void onContentsChanged(int slot) {
                onChanged.run();
            }
        };
    }

    public ItemStackHandler getPatternSlots() {
        return patterns;
    }

    /** The programmed, held patterns. */
    public List<Pattern> getPatterns() {
        var held = new ArrayList<Pattern>();
        for (int i = 0; i < patterns.getSlots(); i++) {
            // Slots are checked again here because setStackInSlot and deserializeNBT on an
            // ItemStackHandler do not call isItemValid.
            if (PatternFloppyItem.holds(patterns.getStackInSlot(i), Pattern.Mode.DIRECT)) {
                held.add(PatternFloppyItem.pattern(patterns.getStackInSlot(i)));
            }
        }
        return held;
    }

    public List<CraftingOrder> getOrders() {
        // This is a read-only view of the live list, so it changes as orders start, finish or are
        // cancelled.
        return Collections.unmodifiableList(orders);
    }

    public boolean hasRoom() {
        return orders.size() < MAX_ORDERS;
    }

    /** Where this machine's master sits; null until the machine has been ticked or used. */
    @Nullable
    public BlockPos getMasterPos() {
        return masterPos;
    }

    @Override
    @Nullable
    public CraftingComputerState getCraftingComputer() {
        return this;
    }

    /**
     * Starts the plan, pulling its ingredients from storage. Returns false, taking nothing, if the
     * plan is impossible, there is no room for another order, or not all ingredients can be extracted.
     */
    boolean start(CraftingPlan plan, NetworkStorage storage) {
        // These checks come before any extraction, so a refused plan leaves storage untouched.
        if (!plan.isPossible() || !hasRoom()) {
            return false;
        }
        Map<ItemKey, Long> taken = new HashMap<>();
        for (var needed : plan.fromStorage().entrySet()) {
            long got = storage.extract(needed.getKey(), needed.getValue(), false);
            // The count is recorded before the shortfall check, so the rollback also returns the
            // partial amount of the item that ran short.
            taken.put(needed.getKey(), got);
            if (got < needed.getValue()) {
                // Half a kitting isn't a craft. Put it back.
                taken.forEach((key, count) -> storage.insert(key, count, false));
                return false;
            }
        }
        // The post-increment hands out ids 1, 2, 3 and so on.
        orders.add(CraftingOrder.of(nextId++, plan));
        host.m_6596_();
        return true;
    }

    /** Marks an order cancelled by id; it is unwound on the next powered tick. */
    public boolean cancel(int id) {
        for (CraftingOrder order : orders) {
            if (order.id() == id) {
                // This only sets a flag. Returning the contents needs the level and the network
                // storage, so the order is unwound in tick.
                order.cancel();
                return true;
            }
        }
        return false;
    }

    /** Empties an order back into the network, spilling what doesn't fit above the master. */
    private void giveBack(CraftingOrder order) {
        // Without a cached level and master position there is nowhere to return items to. In that
        // case the order is not emptied.
        if (level == null || masterPos == null) {
            return;
        }
        for (ItemStack spilled : order.empty(storage())) {
            // Overflow is dropped centred one block above the master.
            Containers.m_18992_(
                    level, masterPos.m_123341_() + 0.5, masterPos.m_123342_() + 1, masterPos.m_123343_() + 0.5, spilled);
        }
    }

    private NetworkStorage storage() {
        return StorageNetwork.of(level, masterPos).getUsableStorage(level);
    }

    @Override
    public void tick(MultiblockContext ctx) {
        // The context is cached first so that giveBack and storage() can use it within this tick.
        level = ctx.level();
        masterPos = ctx.masterPos();
        // Orders, including cancelled ones, only move on the server while the network is powered.
        // An unpowered machine keeps its orders as they are.
        if (!orders.isEmpty() && level instanceof ServerLevel server
                && StorageNetwork.of(level, masterPos).isPowered(level)) {
            // Cancelled orders unwind here, where the storage is.
            for (CraftingOrder order : List.copyOf(orders)) {
                if (order.isCancelled()) {
                    orders.remove(order);
                    giveBack(order);
                }
            }
            NetworkStorage storage = storage();
            // The budget is held in an array so each order's tick can use it up and pass on what
            // is left. Earlier orders in the list draw from it first: with a budget of 2, the
            // first order may take both crafts and later orders wait for the next tick.
            int[] budget = {CRAFTS_PER_TICK};
            for (CraftingOrder order : List.copyOf(orders)) {
                // A true result means the order is finished and leaves the list.
                if (order.tick(server, storage, budget)) {
                    orders.remove(order);
                }
            }
            host.m_6596_();
        }
        // This runs on every tick, powered or not, so the client model stays in step with whether
        // orders exist.
        syncWorkingFlag();
    }

    /** Re-syncs the machine model's state to the client when a live order starts or finishes. */
    private void syncWorkingFlag() {
        boolean working = !orders.isEmpty();
        // A packet is sent only when the flag flips, not on every tick.
        if (working != syncedWorking) {
            syncedWorking = working;
            host.syncToClient();
        }
    }

    @Override
    public void writeSyncData(CompoundTag tag) {
        tag.m_128379_(WORKING, !orders.isEmpty());
        int filled = 0;
        for (int i = 0; i < patterns.getSlots(); i++) {
            if (!patterns.getStackInSlot(i).m_41619_()) {
                filled |= 1 << i;
            }
        }
        tag.m_128405_(FILLED, filled);
    }

    /**
     * Inserting a pattern floppy straight into the bay block: the hit bay takes the floppy if
     * empty and it's a DIRECT pattern. On the server the floppy moves; on the client a hit on an
     * empty bay reports success.
     */
    public static InteractionResult insertIntoBay(
            MultiblockPartBlockEntity part, Player player, InteractionHand hand, Vec3 hitLocation) {
        MultiblockPartBlockEntity master = part.getMaster();
        if (master == null || master.getDefinition() != ECMultiblocks.CRAFTING_COMPUTER) {
            return InteractionResult.PASS;
        }
        // The hit is converted to a template point, and a negative bay means the hit missed every
        // bay.
        int bay = EraMachine.CRAFTING_COMPUTER.geometry().bayAt(master.getContext().toTemplatePoint(hitLocation));
        if (bay < 0) {
            return InteractionResult.PASS;
        }
        Level level = master.m_58904_();
        // The client cannot see the slots, so it guesses from the synced FILLED bits and reports
        // success only if that bay's bit is clear.
        if (level == null || level.f_46443_) {
            return (master.getClientSyncData().m_128451_(FILLED) & (1 << bay)) == 0
                    ? InteractionResult.SUCCESS
                    : InteractionResult.PASS;
        }
        if (!(master.getState() instanceof CraftingComputerState state)) {
            return InteractionResult.PASS;
        }
        // The bay must be empty and the held item must pass the same DIRECT-floppy check as the
        // menu.
        if (!state.patterns.getStackInSlot(bay).m_41619_()
                || !state.patterns.isItemValid(bay, player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // setStackInSlot fires onContentsChanged, which saves the change and syncs the new FILLED
        // bits.
        state.patterns.setStackInSlot(bay, EraDataCell.takeFromHand(player, hand));
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult use(MultiblockContext ctx, Player player, BlockPos posInMultiblock, Vec3 hitLocation) {
        this.level = ctx.level();
        this.masterPos = ctx.masterPos();
        int bay = EraMachine.CRAFTING_COMPUTER.geometry().bayAt(hitLocation);
        // With player.m_36341_() and a filled hit bay, the floppy is taken out into the main hand
        // instead of opening the menu.
        if (player.m_36341_() && bay >= 0 && !patterns.getStackInSlot(bay).m_41619_()) {
            EraDataCell.giveToHand(player, patterns.extractItem(bay, 1, false));
            return InteractionResult.CONSUME;
        }
        // The menu only opens on the server. Both sides still return CONSUME.
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(
                    serverPlayer,
                    new SimpleMenuProvider(
                            (id, inventory, p) -> new CraftingComputerMenu(id, inventory, this, ctx.masterPos()),
                            ctx.definition().partBlock().m_49954_()),
                    buffer -> buffer.m_130064_(ctx.masterPos()));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void onDisassemble(MultiblockContext ctx) {
        this.level = ctx.level();
        this.masterPos = ctx.masterPos();
        // Orders are returned before the list is cleared, so kitted ingredients are not lost when
        // the machine breaks.
        for (CraftingOrder order : List.copyOf(orders)) {
            giveBack(order);
        }
        orders.clear();
        for (int i = 0; i < patterns.getSlots(); i++) {
            ItemStack floppy = patterns.getStackInSlot(i);
            if (!floppy.m_41619_()) {
                // A copy is dropped and the slot is cleared afterwards, so the floppy is dropped
                // only once.
                Containers.m_18992_(
                        level,
                        masterPos.m_123341_(),
                        masterPos.m_123342_(),
                        masterPos.m_123343_(),
                        floppy.m_41777_());
                patterns.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void save(CompoundTag tag) {
        tag.m_128365_("patterns", patterns.serializeNBT());
        ListTag orderList = new ListTag();
        for (CraftingOrder order : orders) {
            orderList.add(order.save());
        }
        tag.m_128365_("orders", orderList);
        tag.m_128405_("next_id", nextId);
    }

    @Override
    public void load(CompoundTag tag) {
        // If there is no patterns tag, the slots keep their current contents.
        if (tag.m_128441_("patterns")) {
            patterns.deserializeNBT(tag.m_128469_("patterns"));
        }
        orders.clear();
        // 10 is the NBT compound tag type, so entries of any other type are skipped.
        for (Tag element : tag.m_128437_("orders", 10)) {
            orders.add(CraftingOrder.load((CompoundTag) element));
        }
        // A missing next_id reads as 0. It is raised to 1 so ids keep starting at 1.
        nextId = Math.max(1, tag.m_128451_("next_id"));
    }
}
