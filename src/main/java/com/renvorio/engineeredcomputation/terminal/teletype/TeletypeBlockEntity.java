/*
 * Keeps a teletype's saved state: a request slip, a one-slot container for a filter card, an
 * optional outlet position and a hide-locked flag. Every way of changing that state calls
 * setChanged, so the chunk gets saved: the slip through its callback, the card through the
 * container override, and the outlet and flag through their setters. saveAdditional writes only
 * values that differ from their defaults. loadAdditional sets every field, and fills in the
 * default for any absent key, so a load replaces the whole state instead of merging into it.
 */
package com.renvorio.engineeredcomputation.terminal.teletype;

import com.renvorio.engineeredcomputation.catalogue.RequestSlip;
import com.renvorio.engineeredcomputation.registration.ECTerminals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The teletype's block state: its {@link RequestSlip}, the filter card, the chosen outlet
 * and whether locked items are hidden.
 */
public class TeletypeBlockEntity extends BlockEntity {

    /**
     * The slip is given setChanged as its callback, so it can mark this block entity dirty without
     * the menu reaching into the block entity.
     */
    private final RequestSlip slip = new RequestSlip(this::setChanged);
    // Holds the filter card; any change marks the block entity dirty.
    private final SimpleContainer card = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            TeletypeBlockEntity.this.setChanged();
        }
    };
    // The outlet requests are sent to. Null means the desk's default outlet.
    @Nullable
    private BlockPos outlet;
    private boolean hidesLocked;

    public TeletypeBlockEntity(BlockPos pos, BlockState state) {
        super(ECTerminals.TELETYPE.get(), pos, state);
    }

    public RequestSlip getSlip() {
        return slip;
    }

    public SimpleContainer cardContainer() {
        return card;
    }

    public ItemStack getCard() {
        return card.getItem(0);
    }

    public @Nullable BlockPos getOutlet() {
        return outlet;
    }

    public boolean hidesLocked() {
        return hidesLocked;
    }

    public void setHidesLocked(boolean hidesLocked) {
        this.hidesLocked = hidesLocked;
        setChanged();
    }

    /** Where the next request goes. Null is the desk's default outlet. */
    public void setOutlet(@Nullable BlockPos outlet) {
        // A mutable position passed in could later be moved by the caller, so immutable() is
        // stored instead.
        this.outlet = outlet == null ? null : outlet.immutable();
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // If encoding fails, result() is empty and no slip key is written; that loads back as an
        // empty slip.
        RequestSlip.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), slip.lines())
                .result().ifPresent(encoded -> tag.put("slip", encoded));
        // Stored as BlockPos.asLong; an absent key means the default outlet.
        if (outlet != null) tag.putLong("outlet", outlet.asLong());
        // Only true is written, since a missing key reads back as false.
        if (hidesLocked) tag.putBoolean("hides_locked", true);
        // An empty card is not written; loading a missing card gives ItemStack.EMPTY.
        if (!getCard().isEmpty()) tag.put("card", getCard().save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or unparseable slip tag clears the slip rather than leaving the lines it held
        // before the load.
        java.util.Optional.ofNullable(tag.get("slip"))
                .flatMap(encoded -> RequestSlip.CODEC.parse(
                        registries.createSerializationContext(NbtOps.INSTANCE), encoded).result())
                .ifPresentOrElse(slip::set, () -> slip.set(java.util.List.of()));
        // The absent case is set explicitly so that an outlet from before the load is not kept.
        outlet = tag.contains("outlet") ? BlockPos.of(tag.getLong("outlet")) : null;
        hidesLocked = tag.getBoolean("hides_locked");
        // parseOptional returns an empty stack for an empty tag or one that fails to parse.
        card.setItem(0, tag.contains("card") ? ItemStack.parseOptional(registries, tag.getCompound("card")) : ItemStack.EMPTY);
    }
}
