package com.renvorio.engineeredcomputation.pneumatic.carrier;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One carrier capsule in flight. Position is computed from time and the path, so no per-tick
 * movement updates are needed; arrival is triggered when the simulation reaches the last index.
 * The carrier is bound to the exact tube path it was routed along - if that route is pinched off
 * mid-flight the carrier spills at the break.
 */
public final class Carrier {
    /**
     * Each path step takes this many ticks. For example, 10 ticks after launch the carrier has
     * reached index 5.
     */
    public static final int TICKS_PER_BLOCK = 2;

    private final long id;
    private ItemStack items;
    /**
     * Packed BlockPos longs. Index 0 is the origin and the last entry is the destination, so the
     * path must not be empty.
     */
    private final long[] path;
    private final long launched;
    /**
     * The highest path index that travel has already checked. It only ever moves forward.
     */
    private int passed;
    private boolean returning;

    Carrier(long id, ItemStack items, long[] path, long launched, int passed) {
        this.id = id;
        this.items = items;
        this.path = path;
        this.launched = launched;
        this.passed = passed;
    }

    static Carrier launch(long id, ItemStack items, List<BlockPos> path, long now) {
        return new Carrier(id, items, path.stream().mapToLong(BlockPos::asLong).toArray(), now, 0);
    }

    public long getId() {
        return id;
    }

    /**
     * Hands out a copy so callers cannot change the route of a carrier in flight.
     */
    long[] getPathLongs() {
        return path.clone();
    }

    public ItemStack getItems() {
        return items;
    }

    void setItems(ItemStack items) {
        this.items = items;
    }

    public List<BlockPos> getPath() {
        return Arrays.stream(path).mapToObj(BlockPos::of).toList();
    }

    public BlockPos getDestination() {
        return BlockPos.of(path[path.length - 1]);
    }

    public long getLaunched() {
        return launched;
    }

    boolean isReturning() {
        return returning;
    }

    void setReturning(boolean returning) {
        this.returning = returning;
    }

    int getPassed() {
        return passed;
    }

    void setPassed(int passed) {
        this.passed = passed;
    }

    BlockPos at(int index) {
        return BlockPos.of(path[index]);
    }

    int lastIndex() {
        return path.length - 1;
    }

    /** Highest path index reached at the given time. */
    int reached(long now) {
        // Example: launched at tick 100, now 107, four-step path (lastIndex 3) gives min(3, 7 / 2)
        // = 3. A time before launch clamps to 0, and a carrier waiting at its destination stays at
        // lastIndex.
        return (int) Math.min(lastIndex(), Math.max(0L, now - launched) / TICKS_PER_BLOCK);
    }

    CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("items", items.saveOptional(registries));
        tag.putLongArray("path", path);
        tag.putLong("launched", launched);
        tag.putInt("passed", passed);
        tag.putLong("id", id);
        // Only written when true; getBoolean on load gives false when the key is absent.
        if (returning) {
            tag.putBoolean("returning", true);
        }
        return tag;
    }

    static Carrier load(CompoundTag tag, HolderLookup.Provider registries) {
        Carrier carrier = new Carrier(tag.getLong("id"),
                ItemStack.parseOptional(registries, tag.getCompound("items")),
                tag.getLongArray("path"),
                tag.getLong("launched"),
                tag.getInt("passed"));
        carrier.returning = tag.getBoolean("returning");
        return carrier;
    }
}
