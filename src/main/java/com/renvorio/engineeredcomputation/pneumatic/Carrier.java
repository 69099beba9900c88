package com.renvorio.engineeredcomputation.pneumatic;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One carrier in flight: an item stack following a path of tube positions at
 * {@link #TICKS_PER_BLOCK} ticks per block.
 *
 * <p>Progress is <em>computed</em> from the launch time, not ticked.
 */
public final class Carrier {
	/**
	 * Example with reached: launched at 100, a read at 107 gives (107 - 100) / 2 = 3 cells passed.
	 */
	public static final int TICKS_PER_BLOCK = 2;

	private final long id;
	private ItemStack items;
	/**
	 * Positions packed with m_121878_ and unpacked with BlockPos.m_122022_; never replaced after
	 * construction.
	 */
	private final long[] path;
	private final long launched;
	private int passed;

	Carrier(long id, ItemStack items, long[] path, long launched, int passed) {
		this.id = id;
		this.items = items;
		this.path = path;
		this.launched = launched;
		this.passed = passed;
	}

	/**
	 * Creates a new carrier launched at {@code now}.
	 */
	static Carrier launch(long id, ItemStack items, List<BlockPos> path, long now) {
		return new Carrier(id, items, path.stream().mapToLong(BlockPos::m_121878_).toArray(), now, 0);
	}

	public long getId() {
		return id;
	}

	/**
	 * A copy of the packed path positions, in send order.
	 */
	long[] getPathLongs() {
		// A clone, so callers can't change this carrier's path.
		return path.clone();
	}

	public ItemStack getItems() {
		return items;
	}

	void setItems(ItemStack items) {
		this.items = items;
	}

	/**
	 * The tube cells this carrier passes through, in send order.
	 */
	public List<BlockPos> getPath() {
		return Arrays.stream(path).mapToObj(BlockPos::m_122022_).toList();
	}

	/**
	 * The last position on the path.
	 */
	public BlockPos getDestination() {
		// Requires a non-empty path; an empty one throws.
		return BlockPos.m_122022_(path[path.length - 1]);
	}

	public long getLaunched() {
		return launched;
	}

	/**
	 * Number of path cells already handled for this carrier.
	 */
	int getPassed() {
		return passed;
	}

	void setPassed(int passed) {
		this.passed = passed;
	}

	BlockPos at(int index) {
		return BlockPos.m_122022_(path[index]);
	}

	int lastIndex() {
		return path.length - 1;
	}

	/**
	 * How many path cells this carrier has passed at {@code now} (capped at the end).
	 */
	int reached(long now) {
		// A time before launch counts as 0; the result never exceeds lastIndex. Example: 5 cells,
		// launched 100: at 105 gives 2, at 120 gives 10 capped to 4.
		return (int) Math.min(lastIndex(), Math.max(0, now - launched) / TICKS_PER_BLOCK);
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128365_("items", items.m_41739_(new CompoundTag()));
		tag.m_128388_("path", path);
		tag.m_128356_("launched", launched);
		tag.m_128405_("passed", passed);
		tag.m_128356_("id", id);
		return tag;
	}

	static Carrier load(CompoundTag tag) {
		// Keys must match those written by save.
		return new Carrier(tag.m_128454_("id"), ItemStack.m_41712_(tag.m_128469_("items")),
				tag.m_128467_("path"), tag.m_128454_("launched"), tag.m_128451_("passed"));
	}
}
