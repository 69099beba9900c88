package com.renvorio.engineeredcomputation.terminal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A 3x3 crafting grid held independently of any menu. Linked (the default)
 * means its contents are disposable; an unlinked grid is dropped as items
 * when the block is removed instead of being deleted.
 */
public final class CraftingGrid {

    /** Grid width in slots (3x3); size is derived. */
    public static final int WIDTH = 3;
    public static final int SIZE = WIDTH * WIDTH;

    /**
     * Always exactly SIZE slots, indexed 0 to 8; empty slots hold the empty stack, never null.
     */
    private final NonNullList<ItemStack> slots = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
    private final Runnable onChanged; // change hook; never invoked during load
    private boolean linked = true;
    /** Stamp bumped on every {@link #changed()} - a cheap change-detect for the menu. */
    private int version;

    public CraftingGrid(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /** A grid with no change hook. */
    static CraftingGrid detached() {
        return new CraftingGrid(() -> {});
    }

    NonNullList<ItemStack> slots() {
        return slots;
    }

    public ItemStack getItem(int index) {
        return slots.get(index);
    }

    public boolean isLinked() {
        return linked;
    }

    void setLinked(boolean linked) {
        // Setting the same value is a no-op: no version bump and no hook call.
        if (this.linked == linked) return;
        this.linked = linked;
        changed();
    }

    /** Change-detect stamp: two reads equal iff no change was signalled in between. */
    int version() {
        return version;
    }

    /** One choke point for change notification: bumps the stamp and runs the hook. */
    void changed() {
        // Bumped before the hook runs, so the hook already sees the new stamp.
        version++;
        onChanged.run();
    }

    /**
     * An unlinked grid spills its items at the block; a linked grid's
     * contents are simply cleared.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (!linked) {
            Containers.m_19010_(level, pos, slots);
        }
        // Cleared in both cases, so the items cannot be spilled twice or saved again.
        slots.replaceAll(stack -> ItemStack.f_41583_);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("linked", linked);
        ContainerHelper.m_18976_(tag, slots, true);
        return tag;
    }

    public void load(CompoundTag tag) {
        // A tag without "linked" loads as linked, matching the default.
        linked = !tag.m_128441_("linked") || tag.m_128471_("linked");
        // Cleared first, because slots absent from the tag would otherwise keep their old items.
        slots.replaceAll(stack -> ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, slots);
    }
}
