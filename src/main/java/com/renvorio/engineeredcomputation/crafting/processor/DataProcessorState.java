package com.renvorio.engineeredcomputation.crafting.processor;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.crafting.computer.CraftingComputerState;
import com.renvorio.engineeredcomputation.crafting.order.CraftingOrder;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternFloppyItem;
import com.renvorio.engineeredcomputation.crafting.pattern.ProvidedPattern;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockState;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockStateHost;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/// A multiblock holding abstract and send pattern floppies. It pulls the items
/// open orders expect from it out of the block in front of its bottom, queues
/// them, and hands them out to crafts on request.
public class DataProcessorState implements MultiblockState, NetworkMember {

    /**
     * writeSyncData packs one bit per slot into an int, so this must stay at 32 or below.
     */
    public static final int PATTERN_SLOTS = 9;
    /// The most items pulled from the source per tick, and the per tick move
    /// allowance.
    public static final int ITEMS_PER_TICK = 64;
    /// The part that takes items in.
    public static final BlockPos BOTTOM = BlockPos.ZERO;
    /// The top part; the target handler sits in front of it.
    public static final BlockPos TOP = new BlockPos(0, 2, 0);
    public static final String FILLED = "filled";

    /// A flat cost, not charged per block.
    @Override
    public int powerCost(Level level, BlockPos masterPos) {
        return ECConfig.cost("dataProcessor");
    }

    @Override
    public boolean chargedPerBlock() {
        return false;
    }

    private final MultiblockStateHost host;

    /// The floppy bay: one floppy per slot.
    private final ItemStackHandler patterns;

    /// Items that came in because some order expects them from this processor,
    /// waiting to be taken, earliest arrival first.
    private final Map<ItemKey, Long> arrived = new LinkedHashMap<>();

    @Nullable
    private Level level;
    @Nullable
    private BlockPos masterPos;
    @Nullable
    private BlockPos topPos;
    private Direction front = Direction.SOUTH;

    /// The per tick allowance, refilled when the game time rolls over.
    private long allowanceTick = -1;
    private int allowance;
    private long processingUntil;

    public DataProcessorState(MultiblockStateHost host) {
        this.host = host;
        this.patterns = createPatternSlots(() -> {
            host.setChanged();
            host.syncToClient();
        });
    }

    /// The floppy bay: single item slots that accept pattern floppies of any
    /// mode but direct.
    public static ItemStackHandler createPatternSlots(Runnable onChanged) {
        return new ItemStackHandler(PATTERN_SLOTS) {
            @Override
            protected void onContentsChanged(int slot) {
                onChanged.run();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Direct mode floppies are refused. Abstract and send ones are accepted.
                return stack.getItem() instanceof PatternFloppyItem
                        && PatternFloppyItem.pattern(stack).mode() != Pattern.Mode.DIRECT;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }
        };
    }

    /// The data processor state of the multiblock part at this position, or null
    /// when there is none.
    @Nullable
    public static DataProcessorState at(Level level, @Nullable BlockPos partPos) {
        return partPos != null && level.getBlockEntity(partPos) instanceof MultiblockPartBlockEntity part
                && part.getState() instanceof DataProcessorState state ? state : null;
    }

    public ItemStackHandler getPatternSlots() {
        return patterns;
    }

    /// The pattern each held abstract or send floppy carries, by the slot it sits
    /// in. Duplicates aren't folded.
    public Map<Integer, Pattern> getPatterns() {
        Map<Integer, Pattern> patterns = new LinkedHashMap<>();
        for (int slot = 0; slot < this.patterns.getSlots(); slot++) {
            // Slots holding any other floppy or item are skipped, so the map's keys may have gaps.
            if (PatternFloppyItem.holds(this.patterns.getStackInSlot(slot), Pattern.Mode.ABSTRACT)
                    || PatternFloppyItem.holds(this.patterns.getStackInSlot(slot), Pattern.Mode.SEND)) {
                patterns.put(slot, PatternFloppyItem.pattern(this.patterns.getStackInSlot(slot)));
            }
        }
        return patterns;
    }

    /// Whether one of the held floppies carries this pattern.
    public boolean runs(Pattern pattern) {
        return getPatterns().containsValue(pattern);
    }

    @Nullable
    public BlockPos getMasterPos() {
        located();
        return masterPos;
    }

    private boolean located() {
        // The position is set up lazily from the host's context. This stays false until a context
        // is available.
        if (level == null) {
            MultiblockContext context = host.context();
            if (context != null) {
                locate(context);
            }
        }
        return level != null;
    }

    @Override
    @Nullable
    public DataProcessorState getDataProcessor() {
        return this;
    }

    /// The item handler in front of the top, or null when not located or
    /// nothing's exposed there.
    @Nullable
    public IItemHandler target() {
        // The capability is asked for on the neighbour's face that looks back at this part.
        return !located() ? null : level.getCapability(Capabilities.ItemHandler.BLOCK, topPos.relative(front),
                front.getOpposite());
    }

    /// The item handler in front of the bottom, where items are pulled from.
    @Nullable
    private IItemHandler source() {
        return !located() ? null : level.getCapability(Capabilities.ItemHandler.BLOCK, masterPos.relative(front),
                front.getOpposite());
    }

    /// Takes this tick's whole allowance, at least `needed`, or nothing when it
    /// was already taken this tick.
    public int takeMove(int needed) {
        refill();
        if (allowance <= 0) {
            return 0;
        }

        // Grants the larger of the allowance and the request, so a request above the allowance
        // still goes through whole. With 64 left, asking for 100 gives 100 and asking for 10 gives
        // 64. Either way the allowance drops to zero, so a second call in the same tick returns 0.
        int granted = Math.max(allowance, needed);
        allowance = 0;
        return granted;
    }

    private void refill() {
        // An unlocated processor reads time 0. Because allowanceTick starts at -1, the very first
        // call still refills.
        long time = located() ? level.getGameTime() : 0;
        if (time != allowanceTick) {
            allowanceTick = time;
            allowance = ITEMS_PER_TICK;
        }
    }

    /// Notes that a craft is running this tick, for the status question's
    /// sake.
    public void markProcessing() {
        if (level != null) {
            // Adding 2 keeps PROCESSING through the following tick. A mark at tick 100 reads as
            // processing at 100 and 101 and as OK from 102.
            processingUntil = level.getGameTime() + 2;
        }
    }

    /// Takes up to `max` matching items off the queue, earliest arrival first.
    public Map<ItemKey, Long> take(Predicate<ItemKey> wanted, long max) {
        Map<ItemKey, Long> taken = new LinkedHashMap<>();
        // The loop runs over a copy because a full take removes the entry from the queue. A
        // partial take re-puts an existing key, which keeps its place in the LinkedHashMap, so the
        // arrival order holds.
        for (Map.Entry<ItemKey, Long> have : List.copyOf(arrived.entrySet())) {
            if (max <= 0) {
                break;
            }
            if (!wanted.test(have.getKey())) {
                continue;
            }
            long amount = Math.min(max, have.getValue());
            taken.put(have.getKey(), amount);
            max -= amount;
            if (amount == have.getValue()) {
                arrived.remove(have.getKey());
            } else {
                arrived.put(have.getKey(), have.getValue() - amount);
            }
        }
        if (!taken.isEmpty()) {
            host.setChanged();
        }
        return taken;
    }

    /// How much more of this item could come in: what the network's orders
    /// expect from this processor, less what has already arrived.
    long room(ItemKey type) {
        if (!located()) {
            return 0;
        }

        // This is a one element array so the lambda can add to it. Every order of every crafting
        // computer on the network counts.
        long[] expected = new long[]{0};
        for (CraftingComputerState computer : StorageNetwork.of(level, masterPos).getCraftingComputers()) {
            for (CraftingOrder order : computer.getOrders()) {
                order.expectFrom(masterPos, (wanted, amount) -> {
                    if (wanted.test(type)) {
                        expected[0] += amount;
                    }
                });
            }
        }
        // The result is clamped at zero for when more has arrived than the orders still expect.
        // With expectations of 10 and 5 and 12 arrived, the room is 3.
        return Math.max(0, expected[0] - arrived.getOrDefault(type, 0L));
    }

    private long receive(ItemKey type, long amount, boolean simulate) {
        long accepted = Math.min(amount, room(type));
        // A simulated receive reports the amount but leaves the queue untouched.
        if (accepted > 0 && !simulate) {
            arrived.merge(type, accepted, Long::sum);
            host.setChanged();
        }
        return accepted;
    }

    /// Processing whenever a craft was marked in the last two ticks, so the state
    /// doesn't strobe with every item that moves.
    public StatusCode status() {
        // Checks run in order and the first failure wins. An unpowered network reports
        // PAYMENT_REQUIRED even when the handlers are missing too.
        if (!located()) {
            return StatusCode.SERVICE_UNAVAILABLE;
        }
        if (!StorageNetwork.of(level, masterPos).isPowered(level)) {
            return StatusCode.PAYMENT_REQUIRED;
        }
        if (StorageNetwork.of(level, masterPos).getCraftingComputers().isEmpty()) {
            return StatusCode.FAILED_DEPENDENCY;
        }
        if (target() == null || source() == null) {
            return StatusCode.SERVICE_UNAVAILABLE;
        }

        return level.getGameTime() < processingUntil ? StatusCode.PROCESSING : StatusCode.OK;
    }

    private void locate(MultiblockContext context) {
        level = context.level();
        masterPos = context.masterPos();
        topPos = context.toAbsolute(TOP);
        // The front is south turned by the multiblock's facing. Both source and target are looked
        // up in front of it.
        front = MultiblockOrientation.rotationFor(context.facing()).rotate(Direction.SOUTH);
    }

    @Override
    public void writeSyncData(CompoundTag tag) {
        // Presence only, not the floppies themselves: one bit per filled slot.
        int filled = 0;
        for (int slot = 0; slot < patterns.getSlots(); slot++) {
            if (!patterns.getStackInSlot(slot).isEmpty()) {
                // Slots 0 and 3 filled give 0b1001, that is 9.
                filled |= 1 << slot;
            }
        }
        tag.putInt(FILLED, filled);
    }

    @Override
    public void tick(MultiblockContext context) {
        // The position is refreshed every tick from the context, so fields set up lazily can't go
        // stale after the structure moves.
        locate(context);
        IItemHandler from = source();
        if (from == null || !StorageNetwork.of(level, masterPos).isPowered(level)) {
            return;
        }

        int moved = 0;
        // The tick's pull is capped across all slots, not per slot. This budget is separate from
        // the allowance handed out by takeMove.
        for (int slot = 0; slot < from.getSlots() && moved < ITEMS_PER_TICK; slot++) {
            ItemStack stack = from.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // Room is checked again for each slot. Since arrived grows after each extraction, a
            // second stack of the same item sees less room.
            long allowed = room(ItemKey.of(stack));
            if (allowed <= 0) {
                continue;
            }
            // The amount is the least of the room, the budget left this tick and the stack size.
            // That keeps it within ITEMS_PER_TICK, so the int cast cannot overflow.
            ItemStack took = from.extractItem(slot, (int) Math.min(Math.min(allowed, ITEMS_PER_TICK - moved),
                    stack.getCount()), false);
            if (!took.isEmpty()) {
                arrived.merge(ItemKey.of(took), (long) took.getCount(), Long::sum);
                moved += took.getCount();
                host.setChanged();
            }
        }
    }

    /// Only the bottom takes items, and only what open orders expect from this
    /// processor. Nothing can be extracted.
    @Override
    @Nullable
    public IItemHandler getItemHandler(BlockPos posInMultiblock, @Nullable Direction side) {
        // The other parts expose no item handler at all.
        return posInMultiblock.equals(BOTTOM) ? input : null;
    }

    private final IItemHandler input = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // The queue is never exposed. Neighbours always see an empty slot and can't extract
            // anything.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) {
                return stack;
            }
            long accepted = receive(ItemKey.of(stack), stack.getCount(), simulate);
            // The unaccepted part is handed back as the remainder. The cast is in range because
            // accepted never exceeds the stack count.
            return accepted == 0 ? stack : stack.copyWithCount(stack.getCount() - (int) accepted);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    };

    @Override
    public InteractionResult use(MultiblockContext context, Player player, BlockPos posInMultiblock, Vec3 hit) {
        locate(context);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new DataProcessorMenu(id, inv, this, context.masterPos()),
                    context.definition().partBlock().getName()), buf -> buf.writeBlockPos(context.masterPos()));
        }
        // CONSUME is returned on both sides, but the menu is opened only for a server player.
        return InteractionResult.CONSUME;
    }

    @Override
    public void onDisassemble(MultiblockContext context) {
        locate(context);
        // The floppies drop at the master; queued items go back into the
        // network's storage, and whatever doesn't fit drops too.
        BlockPos near = context.masterPos();
        for (int slot = 0; slot < patterns.getSlots(); slot++) {
            ItemStack stack = patterns.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                // A copy is dropped before the slot is cleared so the dropped entity doesn't share
                // the stack the handler is emptying.
                Containers.dropItemStack(level, near.getX(), near.getY(), near.getZ(), stack.copy());
                patterns.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        NetworkStorage storage = StorageNetwork.of(level, near).getUsableStorage(level);
        arrived.forEach((type, amount) -> {
            long left = amount - storage.insert(type, amount, false);
            while (left > 0) {
                // Overflow drops in stacks no larger than the item's max size. For example, 150
                // left with a max of 64 drops 64, 64 and 22.
                int size = (int) Math.min(left, type.getMaxStackSize());
                Containers.dropItemStack(level, near.getX(), near.getY(), near.getZ(), type.toStack(size));
                left -= size;
            }
        });
        // The queue is emptied so nothing can be handed out or returned twice.
        arrived.clear();
    }

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("patterns", patterns.serializeNBT(registries));
        ListTag stock = new ListTag();
        arrived.forEach((type, amount) -> {
            CompoundTag entry = new CompoundTag();
            // Only the item's identity is stored, as a one item stack. The count goes beside it as
            // a long, since a queued amount can exceed any stack size.
            entry.put("item", type.toStack(1).save(registries));
            entry.putLong("count", amount);
            stock.add(entry);
        });
        tag.put("arrived", stock);
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("patterns")) {
            patterns.deserializeNBT(registries, tag.getCompound("patterns"));
        }

        // The queue is always reset, even when the tag has no "arrived" list. Entries that fail to
        // parse are dropped, and repeated items are summed.
        arrived.clear();
        for (Tag entry : tag.getList("arrived", Tag.TAG_COMPOUND)) {
            CompoundTag held = (CompoundTag) entry;
            ItemStack.parse(registries, held.getCompound("item"))
                    .ifPresent(type -> arrived.merge(ItemKey.of(type), held.getLong("count"), Long::sum));
        }
    }

    public List<ProvidedPattern> provided() {
        List<ProvidedPattern> provided = new ArrayList<>();
        // An unlocated processor provides no patterns.
        if (!located()) {
            return provided;
        }
        getPatterns().forEach((slot, pattern) -> provided.add(
                ProvidedPattern.abstractAt(pattern, masterPos, slot)));
        return provided;
    }
}
