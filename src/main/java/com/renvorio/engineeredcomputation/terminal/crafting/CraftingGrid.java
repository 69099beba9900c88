package com.renvorio.engineeredcomputation.terminal.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The crafting terminal's 3×3 grid, with a linked flag that decides whether
 * its contents are spilled when the block is removed.
 */
public final class CraftingGrid {

    /** Side of the grid. */
    public static final int WIDTH = 3;

    /**
     * 3 × 3 = 9 slots; GridFillPayload also caps its slot count at this value.
     */
    public static final int SIZE = WIDTH * WIDTH;

    /**
     * Slots hold ItemStack.EMPTY, never null.
     */
    private final NonNullList<ItemStack> slots = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    /** Owner's callback, fired on every change. */
    private final Runnable onChanged;

    /**
     * A new grid starts linked, so it never spills until it is unlinked.
     */
    private boolean linked = true;

    /** Bumped on every change. */
    private int version;

    public CraftingGrid(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /** A grid whose changes notify nobody. */
    static CraftingGrid detached() {
        return new CraftingGrid(() -> { });
    }

    /** Live, mutable backing list. */
    NonNullList<ItemStack> slots() {
        return slots;
    }

    public ItemStack getItem(int slot) {
        return slots.get(slot);
    }

    public boolean isLinked() {
        return linked;
    }

    void setLinked(boolean linked) {
        // Only a real change bumps version and notifies the owner.
        if (this.linked != linked) {
            this.linked = linked;
            changed();
        }
    }

    int version() {
        return version;
    }

    void changed() {
        version++;
        onChanged.run();
    }

    /** Block-break path: an unlinked grid spills anything left. */
    public void dropContents(Level level, BlockPos pos) {
        if (!linked) {
            Containers.dropContents(level, pos, slots);
        }
        // Runs whether or not the grid is linked, so a linked grid's stacks are cleared without
        // being dropped.
        slots.replaceAll(stack -> ItemStack.EMPTY);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("linked", linked);
        // true writes the item list even when every slot is empty.
        ContainerHelper.saveAllItems(tag, slots, true, registries);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Missing key defaults to linked.
        linked = !tag.contains("linked") || tag.getBoolean("linked");
        // Cleared first because loadAllItems only sets the slots saved in the tag; stale stacks
        // would otherwise stay.
        slots.replaceAll(stack -> ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, slots, registries);
    }
}
