/*
 * Holds a Crafting Computer multiblock's state: eight one-item bays for DIRECT patterns and a
 * queue of up to eight crafting orders. start takes a plan's materials out of network storage and
 * queues an order. Each tick grows every order; when the network is powered, it also removes
 * cancelled orders and returns their materials, then advances the rest oldest first under a shared
 * one-craft budget that a cooldown throttles. tick, use and onDisassemble each cache the level and
 * master position that giveBack and storage() need. Clients see only a working flag and a bitmask
 * of filled bays, while save and load keep the bays, queue and next id.
 */
package com.renvorio.engineeredcomputation.crafting.computer;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.crafting.CraftingPlan;
import com.renvorio.engineeredcomputation.crafting.order.CraftingOrder;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternFloppyItem;
import com.renvorio.engineeredcomputation.era.EraMachine;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockState;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockStateHost;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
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
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CraftingComputerState implements MultiblockState, NetworkMember {

    @Override
    public int powerCost(Level level, BlockPos pos) {
        // A single cost read from config under the key craftingComputer.
        return ECConfig.cost("craftingComputer");
    }

    @Override
    public boolean chargedPerBlock() {
        return false;
    }

    /**
     * One per Pattern bay.
     */
    public static final int PATTERN_SLOTS = 8;

    /**
     * Most orders queued at once.
     */
    public static final int MAX_ORDERS = 8;

    /**
     * Sync keys: whether any order is working, and a bitmask where bit n
     * means bay n is filled.
     */
    public static final String WORKING = "working";
    /**
     * With eight bays, bits 0 to 7 of an int are enough: bays 2 and 5 filled gives 0b100100, which
     * is 36.
     */
    public static final String FILLED = "filled";

    private final MultiblockStateHost host;
    private final ItemStackHandler patterns;
    /**
     * Kept in start order, and tick walks it front to back, so older orders use the budget first.
     */
    private final List<CraftingOrder> orders = new ArrayList<>();
    /**
     * Ids start at 1 and only increase; load clamps a missing or zero value back to 1.
     */
    private int nextId = 1;

    /**
     * Ticks until the next craft may start. See {@link ECConfig#craftingTicks()}.
     */
    private int craftCooldown;

    /**
     * Last working flag pushed to clients, so tick resyncs only when the queue turns empty or
     * non-empty.
     */
    private boolean syncedWorking;

    /**
     * Cached from the last context. While either is null, giveBack does nothing.
     */
    @Nullable
    private Level level;
    @Nullable
    private BlockPos masterPos;

    public CraftingComputerState(MultiblockStateHost host) {
        this.host = host;
        // Any bay change marks the host dirty and resyncs, so the filled bitmask stays current.
        this.patterns = createPatternSlots(() -> {
            host.setChanged();
            host.syncToClient();
        });
    }

    /**
     * The Pattern bays, shared by this state and the menu. Each bay holds a
     * single DIRECT pattern.
     *
     * @param onChanged run whenever a bay's contents change.
     */
    public static ItemStackHandler createPatternSlots(Runnable onChanged) {
        return new ItemStackHandler(PATTERN_SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // pattern(stack) is only read after the item check passes.
                return stack.getItem() instanceof PatternFloppyItem
                        && PatternFloppyItem.pattern(stack).mode() == Pattern.Mode.DIRECT;
            }

            @Override
            public int getSlotLimit(int slot) {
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

    /**
     * The DIRECT patterns held in the bays.
     */
    public List<Pattern> getPatterns() {
        // Empty and non-DIRECT bays are skipped, so the list keeps bay order but can hold fewer
        // than eight.
        List<Pattern> out = new ArrayList<>();
        for (int slot = 0; slot < patterns.getSlots(); slot++) {
            if (PatternFloppyItem.holds(patterns.getStackInSlot(slot), Pattern.Mode.DIRECT)) {
                out.add(PatternFloppyItem.pattern(patterns.getStackInSlot(slot)));
            }
        }
        return out;
    }

    public List<CraftingOrder> getOrders() {
        // A read-only view that the server menu reads live on each sync.
        return Collections.unmodifiableList(orders);
    }

    public boolean hasRoom() {
        return orders.size() < MAX_ORDERS;
    }

    /**
     * Null until the first tick, use or disassembly sets it.
     */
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
     * Reserves the plan's materials and queues it.
     *
     * @return false if the plan is short now or no slot is free.
     */
    public boolean start(CraftingPlan plan, NetworkStorage storage) {
        // Refuses without touching storage when the plan reports itself impossible or eight orders
        // are already queued.
        if (!plan.isPossible() || !hasRoom()) {
            return false;
        }
        Map<ItemKey, Long> taken = new HashMap<>();
        for (Map.Entry<ItemKey, Long> entry : plan.fromStorage().entrySet()) {
            long got = storage.extract(entry.getKey(), entry.getValue(), false);
            // The amount got is recorded before the check, so the rollback returns it too: if all
            // 4 of 4 iron came out but only 1 of 2 gold, both the 4 iron and the 1 gold are
            // inserted back.
            taken.put(entry.getKey(), got);
            if (got < entry.getValue()) {
                // Put back everything taken so far.
                taken.forEach((item, amount) -> storage.insert(item, amount, false));
                return false;
            }
        }
        // The order takes the current id and nextId moves past it; setChanged makes sure the new
        // queue gets saved.
        orders.add(CraftingOrder.of(nextId++, plan));
        host.setChanged();
        return true;
    }

    /**
     * The screen's Cancel button: marks the order cancelled; a later powered
     * tick removes it and hands its materials back.
     *
     * @return whether an order with that id was found.
     */
    public boolean cancel(int id) {
        for (CraftingOrder order : orders) {
            if (order.id() == id) {
                // Only flags the order. Removal and material return wait for a powered server
                // tick, so until then the order stays in the list sent to screens.
                order.cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the order and empties it into the network storage; whatever
     * is left over drops above the computer.
     */
    private void giveBack(CraftingOrder order) {
        if (level == null || masterPos == null) {
            return;
        }
        // Release happens before emptying. Stacks the storage does not take drop at the centre of
        // the master block's top face.
        order.release(level);
        for (ItemStack left : order.empty(storage())) {
            Containers.dropItemStack(level, masterPos.getX() + 0.5,
                    masterPos.getY() + 1, masterPos.getZ() + 0.5, left);
        }
    }

    private NetworkStorage storage() {
        // Looks up the network at the cached master position on every call, so level and masterPos
        // must be set.
        return StorageNetwork.of(level, masterPos).getUsableStorage(level);
    }

    @Override
    public void tick(MultiblockContext ctx) {
        this.level = ctx.level();
        this.masterPos = ctx.masterPos();
        // Every order grows each tick, before the power check below.
        orders.forEach(CraftingOrder::grow);
        // The cooldown counts down every tick, whether or not the network is powered.
        if (this.craftCooldown > 0) {
            this.craftCooldown--;
        }
        // Nothing below runs on the client, with an empty queue or on an unpowered network; in
        // those cases orders only grow.
        if (!this.orders.isEmpty()
                && this.level instanceof ServerLevel serverLevel
                && StorageNetwork.of(level, masterPos).isPowered(level)) {
            // Hand back cancelled orders first.
            for (CraftingOrder order : List.copyOf(orders)) {
                if (order.isCancelled()) {
                    orders.remove(order);
                    giveBack(order);
                }
            }
            NetworkStorage storage = storage();
            // Orders run oldest first and share a budget of one craft, which
            // is zero while the cooldown runs.
            int[] budget = new int[]{this.craftCooldown > 0 ? 0 : 1};
            for (CraftingOrder order : List.copyOf(orders)) {
                // An order whose tick returns true leaves the queue without going through
                // giveBack.
                if (order.tick(serverLevel, storage, budget)) {
                    orders.remove(order);
                }
            }
            // A spent budget arms the cooldown.
            if (budget[0] == 0 && this.craftCooldown <= 0) {
                this.craftCooldown = ECConfig.craftingTicks();
            }
            this.host.setChanged();
        }
        boolean working = !this.orders.isEmpty();
        if (working != this.syncedWorking) {
            this.syncedWorking = working;
            this.host.syncToClient();
        }
    }

    @Override
    public void writeSyncData(CompoundTag tag) {
        // Whether any order is working, and which bays are filled.
        tag.putBoolean(WORKING, !this.orders.isEmpty());
        int filled = 0;
        for (int i = 0; i < this.patterns.getSlots(); i++) {
            if (!this.patterns.getStackInSlot(i).isEmpty()) {
                // Any non-empty bay sets its bit, whether or not it holds a valid pattern.
                filled |= 1 << i;
            }
        }
        tag.putInt(FILLED, filled);
    }

    /**
     * Puts the held pattern into the clicked Pattern bay, if it is empty.
     */
    public static InteractionResult insertIntoBay(MultiblockPartBlockEntity part, Player player,
                                                  InteractionHand hand, Vec3 click) {
        // Part clicks are sent to the master, and only a Crafting Computer master takes part.
        MultiblockPartBlockEntity master = part.getMaster();
        if (master == null || master.getDefinition() != ECMultiblocks.CRAFTING_COMPUTER) {
            return InteractionResult.PASS;
        }
        // bayAt maps the click, converted to template coordinates, to a bay index, or to a
        // negative value when the click misses every bay.
        int slot = EraMachine.CRAFTING_COMPUTER.geometry()
                .bayAt(master.getContext().toTemplatePoint(click));
        if (slot < 0) {
            return InteractionResult.PASS;
        }
        Level level = master.getLevel();
        if (level == null || level.isClientSide) {
            // The client only predicts from the synced bitmask, reporting success for a bay it
            // sees as empty; the server makes the real decision below.
            return (master.getClientSyncData().getInt(FILLED) & (1 << slot)) == 0
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // The server requires an empty bay and a held item that passes the same filter as the menu
        // slots.
        if (master.getState() instanceof CraftingComputerState state
                && state.patterns.getStackInSlot(slot).isEmpty()
                && state.patterns.isItemValid(slot, player.getItemInHand(hand))) {
            state.patterns.setStackInSlot(slot, EraDataCell.takeFromHand(player, hand));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult use(MultiblockContext ctx, Player player, BlockPos posInMultiblock, Vec3 hit) {
        this.level = ctx.level();
        this.masterPos = ctx.masterPos();
        int bay = EraMachine.CRAFTING_COMPUTER.geometry().bayAt(hit);
        // Sneak-use on a filled bay takes its pattern out; any other use opens the menu, including
        // sneak-use on an empty bay or away from the bays.
        if (player.isSecondaryUseActive() && bay >= 0 && !this.patterns.getStackInSlot(bay).isEmpty()) {
            // Sneak-use takes the pattern back out of the bay.
            EraDataCell.giveToHand(player, this.patterns.extractItem(bay, 1, false));
            return InteractionResult.CONSUME;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The master position is written to the buffer so the client constructor can read it
            // back.
            serverPlayer.openMenu(new SimpleMenuProvider(
                            (id, inventory, p) -> new CraftingComputerMenu(id, inventory, this, ctx.masterPos()),
                            ctx.definition().partBlock().getName()),
                    buf -> buf.writeBlockPos(ctx.masterPos()));
        }
        // CONSUME is also returned on the client, where no menu opens.
        return InteractionResult.CONSUME;
    }

    @Override
    public void onDisassemble(MultiblockContext ctx) {
        this.level = ctx.level();
        this.masterPos = ctx.masterPos();
        // Every order, cancelled or not, is returned before the queue is cleared.
        for (CraftingOrder order : List.copyOf(this.orders)) {
            giveBack(order);
        }
        this.orders.clear();
        for (int i = 0; i < this.patterns.getSlots(); i++) {
            ItemStack stack = this.patterns.getStackInSlot(i);
            if (!stack.isEmpty()) {
                // Patterns drop at the master's block corner, and a copy is dropped because the
                // bay is cleared right after.
                Containers.dropItemStack(this.level,
                        this.masterPos.getX(), this.masterPos.getY(), this.masterPos.getZ(), stack.copy());
                this.patterns.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("patterns", this.patterns.serializeNBT(registries));
        ListTag list = new ListTag();
        for (CraftingOrder order : this.orders) {
            list.add(order.save(registries));
        }
        tag.put("orders", list);
        // Saving nextId keeps ids from being reused after a reload.
        tag.putInt("next_id", this.nextId);
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // A tag without patterns leaves the bays as they are, but orders are always replaced, and
        // a missing list leaves the queue empty.
        if (tag.contains("patterns")) {
            this.patterns.deserializeNBT(registries, tag.getCompound("patterns"));
        }
        this.orders.clear();
        for (Tag entry : tag.getList("orders", Tag.TAG_COMPOUND)) {
            this.orders.add(CraftingOrder.load((CompoundTag) entry, registries));
        }
        this.nextId = Math.max(1, tag.getInt("next_id"));
    }
}
