/*
 * Runs the data processor multiblock: it holds up to nine abstract pattern floppies and collects
 * the items that crafting orders expect from this master position. Items arrive in two ways,
 * pulled each tick from the inventory beside the master on the front side or inserted through the
 * bottom part's handler, and are counted in the arrived map until take() removes them. target()
 * exposes the inventory beside the top part. The level, positions and front side are cached by
 * locate; located() fills them lazily from the host's context, and tick, use and onDisassemble
 * refresh them. save and load persist both the pattern slots and the arrived counts.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.ECConfig;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class DataProcessorState implements MultiblockState, NetworkMember {

	/**
	 * The screen uses this count to pick pattern slots for its hint, and writeSyncData packs one
	 * bit per slot, so nine bits.
	 */
	public static final int PATTERN_SLOTS = 9;
	/**
	 * This caps both the items pulled per tick and the allowance that takeMove hands out each
	 * tick.
	 */
	public static final int ITEMS_PER_TICK = 64;
	/**
	 * The bottom part, at the structure origin, is the only part that exposes the input handler.
	 */
	public static final BlockPos BOTTOM = BlockPos.f_121853_;
	/**
	 * Two blocks above the origin; locate resolves it to topPos, and target() reads the inventory
	 * beside that position.
	 */
	public static final BlockPos TOP = new BlockPos(0, 2, 0);

	/**
	 * Sync key for the bitmask of filled pattern slots.
	 */
	public static final String FILLED = "filled";

	private final MultiblockStateHost host;
	private final ItemStackHandler patterns;

	@Override
	public int powerCost(Level level, BlockPos partPos) {
		return ECConfig.cost("dataProcessor");
	}

	@Override
	public boolean chargedPerBlock() {
		return false;
	}

	/**
	 * Counts of received items per key, in insertion order, so take() serves keys in the order
	 * they first arrived; a key is dropped once its count is taken down to zero.
	 */
	private final Map<ItemKey, Long> arrived = new LinkedHashMap<>();

	@Nullable
	private Level level;
	@Nullable
	private BlockPos masterPos;
	@Nullable
	private BlockPos topPos;
	// The side the processor reads from and delivers to, rotated with the structure's facing.
	private Direction front = Direction.SOUTH;

	/**
	 * Starts at -1 so the first refill always fills, because the tick that refill compares against
	 * is never negative.
	 */
	private long allowanceTick = -1;
	private int allowance;

	/**
	 * status reports PROCESSING while the game time is below this value.
	 */
	private long processingUntil;

	public DataProcessorState(MultiblockStateHost host) {
		this.host = host;
		// Every pattern slot change marks the host dirty and syncs it to the client, so the filled
		// bitmask stays current.
		this.patterns = createPatternSlots(() -> {
			host.m_6596_();
			host.syncToClient();
		});
	}

	/**
	 * The slots accept only pattern floppies whose pattern is in ABSTRACT mode, and at most one
	 * item per slot.
	 */
	public static ItemStackHandler createPatternSlots(Runnable onChanged) {
		return new ItemStackHandler(PATTERN_SLOTS) {
			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				return stack.m_41720_() instanceof PatternFloppyItem
						&& PatternFloppyItem.pattern(stack).mode() == Pattern.Mode.ABSTRACT;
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

	/**
	 * The processor behind any multiblock part, when the part hosts one.
	 */
	@Nullable
	public static DataProcessorState at(Level level, @Nullable BlockPos posInMultiblock) {
		// Returns null when the position is null, when no multiblock part is there, or when the
		// part's state is not a processor.
		return posInMultiblock != null && level.m_7702_(posInMultiblock) instanceof MultiblockPartBlockEntity part
				&& part.getState() instanceof DataProcessorState processor ? processor : null;
	}

	public ItemStackHandler getPatternSlots() {
		return patterns;
	}

	/**
	 * Rebuilt on each call, in slot order, with only the slots that hold an abstract pattern.
	 */
	public Map<Integer, Pattern> getPatterns() {
		Map<Integer, Pattern> held = new LinkedHashMap<>();
		for (int slot = 0; slot < patterns.getSlots(); slot++) {
			if (PatternFloppyItem.holds(patterns.getStackInSlot(slot), Pattern.Mode.ABSTRACT)) {
				held.put(slot, PatternFloppyItem.pattern(patterns.getStackInSlot(slot)));
			}
		}
		return held;
	}

	public boolean runs(Pattern pattern) {
		// Matches through containsValue, so by the pattern's equals.
		return getPatterns().containsValue(pattern);
	}

	@Nullable
	public BlockPos getMasterPos() {
		located();
		return masterPos;
	}

	/**
	 * Callers get false while the host has no context yet; they then return null, 0 or
	 * SERVICE_UNAVAILABLE.
	 */
	private boolean located() {
		if (level == null) {
			MultiblockContext ctx = host.context();
			if (ctx != null) {
				locate(ctx);
			}
		}
		return level != null;
	}

	@Override
	@Nullable
	public DataProcessorState getDataProcessor() {
		return this;
	}

	@Nullable
	public IItemHandler target() {
		// Looks for the inventory beside the top part; source() looks beside the master part.
		return !located() ? null : handlerFacing(topPos);
	}

	@Nullable
	private IItemHandler source() {
		return !located() ? null : handlerFacing(masterPos);
	}

	@Nullable
	private IItemHandler handlerFacing(BlockPos pos) {
		// The neighbour is one step from pos towards front, and its item handler is requested for
		// the side given by front.m_122424_().
		BlockEntity facing = level.m_7702_(pos.m_121945_(front));
		return facing == null ? null
				: facing.getCapability(ForgeCapabilities.ITEM_HANDLER, front.m_122424_()).orElse(null);
	}

	/**
	 * Claims this tick's movement allowance; once claimed, later calls in the
	 * same tick get nothing.
	 */
	public int takeMove(int atLeast) {
		// Example: allowance 64 and atLeast 10 gives 64; atLeast 100 gives 100; any further call
		// in the same tick gives 0.
		refill();
		if (allowance <= 0) {
			return 0;
		}
		int moved = Math.max(allowance, atLeast);
		allowance = 0;
		return moved;
	}

	private void refill() {
		// While unlocated, the tick is taken as 0, so only one allowance is handed out until the
		// processor is located.
		long now = located() ? level.m_46467_() : 0;
		if (now != allowanceTick) {
			allowanceTick = now;
			allowance = ITEMS_PER_TICK;
		}
	}

	public void markProcessing() {
		if (level != null) {
			// This does not call located(), so it does nothing before the first locate; once
			// located, PROCESSING lasts for two ticks.
			processingUntil = level.m_46467_() + 2;
		}
	}

	/**
	 * Removes up to max of the arrived items that match, and returns them.
	 */
	public Map<ItemKey, Long> take(Predicate<ItemKey> matches, long max) {
		Map<ItemKey, Long> taken = new LinkedHashMap<>();
		// Iterates over a copy so arrived can be changed inside the loop. Example: arrived {A:10,
		// B:5}, max 12, both matching: A gives 10 and is removed, B gives 2 and 3 remain.
		for (var entry : List.copyOf(arrived.entrySet())) {
			if (max <= 0) {
				break;
			}
			if (!matches.test(entry.getKey())) {
				continue;
			}
			long count = Math.min(max, entry.getValue());
			taken.put(entry.getKey(), count);
			max -= count;
			if (count == entry.getValue()) {
				arrived.remove(entry.getKey());
			} else {
				arrived.put(entry.getKey(), entry.getValue() - count);
			}
		}
		// The host is marked dirty only when something was actually taken.
		if (!taken.isEmpty()) {
			host.m_6596_();
		}
		return taken;
	}

	/**
	 * Adds up what every crafting computer's orders expect from this master position for the key,
	 * then subtracts what has already arrived, never going below 0; for example, 32 expected and
	 * 20 arrived gives 12. The one-element array lets the lambda add to the running sum.
	 */
	long room(ItemKey key) {
		if (!located()) {
			return 0;
		}
		long[] waiting = {0};
		for (CraftingComputerState computer : StorageNetwork.of(level, masterPos).getCraftingComputers()) {
			for (CraftingOrder order : computer.getOrders()) {
				order.expectFrom(masterPos, (matches, count) -> {
					if (matches.test(key)) {
						waiting[0] += count;
					}
				});
			}
		}
		return Math.max(0, waiting[0] - arrived.getOrDefault(key, 0L));
	}

	private long receive(ItemKey key, long count, boolean simulate) {
		// Accepts only up to the room left; a simulated call changes nothing.
		long taken = Math.min(count, room(key));
		if (taken > 0 && !simulate) {
			arrived.merge(key, taken, Long::sum);
			host.m_6596_();
		}
		return taken;
	}

	/**
	 * The checks run in this order: unlocated, unpowered, no crafting computers, a missing
	 * neighbouring inventory on either side, and finally the processing window.
	 */
	public StatusCode status() {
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
		return level.m_46467_() < processingUntil ? StatusCode.PROCESSING : StatusCode.OK;
	}

	private void locate(MultiblockContext ctx) {
		level = ctx.level();
		masterPos = ctx.masterPos();
		topPos = ctx.toAbsolute(TOP);
		// The front is SOUTH rotated by the structure's facing.
		front = MultiblockOrientation.rotationFor(ctx.facing()).m_55954_(Direction.SOUTH);
	}

	@Override
	public void writeSyncData(CompoundTag tag) {
		// Example: slots 0 and 2 filled give 0b101, which is 5.
		int filled = 0;
		for (int slot = 0; slot < patterns.getSlots(); slot++) {
			if (!patterns.getStackInSlot(slot).m_41619_()) {
				filled |= 1 << slot;
			}
		}
		tag.m_128405_(FILLED, filled);
	}

	@Override
	public void tick(MultiblockContext ctx) {
		// Relocating on every tick keeps the positions and front side in step with the structure.
		locate(ctx);
		IItemHandler source = source();
		if (source == null || !StorageNetwork.of(level, masterPos).isPowered(level)) {
			return;
		}
		int left = ITEMS_PER_TICK;
		// Each pull is limited to the smallest of the room, the remaining budget and the stack
		// size; for example, room 10, budget 64 and a stack of 32 pulls 10.
		for (int slot = 0; slot < source.getSlots() && left > 0; slot++) {
			ItemStack stack = source.getStackInSlot(slot);
			if (stack.m_41619_()) {
				continue;
			}
			long room = room(ItemKey.of(stack));
			if (room <= 0) {
				continue;
			}
			ItemStack pulled = source.extractItem(slot, (int) Math.min(Math.min(room, left), stack.m_41613_()), false);
			if (!pulled.m_41619_()) {
				// Counts what the extraction actually returned, which can be less than was asked
				// for.
				arrived.merge(ItemKey.of(pulled), (long) pulled.m_41613_(), Long::sum);
				left -= pulled.m_41613_();
				host.m_6596_();
			}
		}
	}

	@Nullable
	@Override
	public IItemHandler getItemHandler(BlockPos posInMultiblock, @Nullable Direction side) {
		// Any side of the bottom part exposes the handler; every other part exposes none.
		return posInMultiblock.equals(BOTTOM) ? input : null;
	}

	/**
	 * A single insert-only slot that always reports no stack and gives nothing on extraction;
	 * inserts are capped by room(), so a stack of 40 with room 25 returns a copy of 15.
	 */
	private final IItemHandler input = new IItemHandler() {
		@Override
		public int getSlots() {
			return 1;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return ItemStack.f_41583_;
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			if (stack.m_41619_()) {
				return stack;
			}
			long taken = receive(ItemKey.of(stack), stack.m_41613_(), simulate);
			return taken == 0 ? stack : stack.m_255036_(stack.m_41613_() - (int) taken);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			return ItemStack.f_41583_;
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
	public InteractionResult use(MultiblockContext ctx, Player player, BlockPos posInMultiblock, Vec3 hit) {
		// The menu opens only for a server player, with the master position written to its buffer;
		// every caller gets CONSUME.
		locate(ctx);
		if (player instanceof ServerPlayer serverPlayer) {
			NetworkHooks.openScreen(serverPlayer,
					new SimpleMenuProvider((id, inventory, p) ->
							new DataProcessorMenu(id, inventory, this, ctx.masterPos()),
							ctx.definition().partBlock().m_49954_()),
					buf -> buf.m_130064_(ctx.masterPos()));
		}
		return InteractionResult.CONSUME;
	}

	@Override
	public void onDisassemble(MultiblockContext ctx) {
		locate(ctx);
		BlockPos pos = ctx.masterPos();
		// Pattern floppies are dropped as copies at the master position, and their slots are then
		// emptied.
		for (int slot = 0; slot < patterns.getSlots(); slot++) {
			ItemStack stack = patterns.getStackInSlot(slot);
			if (!stack.m_41619_()) {
				Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack.m_41777_());
				patterns.setStackInSlot(slot, ItemStack.f_41583_);
			}
		}
		NetworkStorage storage = StorageNetwork.of(level, pos).getUsableStorage(level);
		arrived.forEach((key, count) -> {
			// What network storage will not take is dropped in stacks no larger than the item's
			// maximum; for example, 150 with a maximum of 64 drops 64, 64 and 22.
			long left = count - storage.insert(key, count, false);
			while (left > 0) {
				int stack = (int) Math.min(left, key.getMaxStackSize());
				Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), key.toStack(stack));
				left -= stack;
			}
		});
		// Cleared so the same items cannot be inserted or dropped a second time.
		arrived.clear();
	}

	@Override
	public void save(CompoundTag tag) {
		tag.m_128365_("patterns", patterns.serializeNBT());
		ListTag list = new ListTag();
		arrived.forEach((key, count) -> {
			CompoundTag entry = new CompoundTag();
			// Each entry stores the item as a single-item stack plus a separate long count,
			// because counts can exceed a stack's size.
			entry.m_128365_("item", key.toStack(1).m_41739_(new CompoundTag()));
			entry.m_128356_("count", count);
			list.add(entry);
		});
		tag.m_128365_("arrived", list);
	}

	@Override
	public void load(CompoundTag tag) {
		if (tag.m_128441_("patterns")) {
			patterns.deserializeNBT(tag.m_128469_("patterns"));
		}
		// Cleared before reading, so the loaded entries replace any current counts instead of
		// adding to them.
		arrived.clear();
		// 10: list of compound tags
		for (Tag entry : tag.m_128437_("arrived", 10)) {
			CompoundTag compound = (CompoundTag) entry;
			ItemStack stack = ItemStack.m_41712_(compound.m_128469_("item"));
			// Entries whose item reads back as an empty stack are skipped; a repeated item merges
			// its counts.
			if (!stack.m_41619_()) {
				arrived.merge(ItemKey.of(stack), compound.m_128454_("count"), Long::sum);
			}
		}
	}

	List<ProvidedPattern> provided() {
		List<ProvidedPattern> provided = new ArrayList<>();
		// Yields one ProvidedPattern per held abstract pattern, tied to the master position and
		// slot; the list is empty while unlocated.
		if (located()) {
			getPatterns().forEach((slot, pattern) ->
					provided.add(ProvidedPattern.abstractAt(pattern, masterPos, slot)));
		}
		return provided;
	}
}
