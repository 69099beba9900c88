/*
 * Holds a teletype's request slip and its chosen outlet position, and saves both to the block's
 * tag. Slip edits and outlet changes go through the same callback that `setOutlet` invokes after
 * storing.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.catalogue.RequestSlip;
import com.renvorio.engineeredcomputation.registration.ECTerminals;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A teletype remembers its request slip and the outlet it delivers to.
 */
public class TeletypeBlockEntity extends BlockEntity {

    /**
     * The slip calls this entity's save-marking method whenever it changes, so edits made through
     * `getSlip()` are persisted.
     */
    private final RequestSlip slip = new RequestSlip(this::m_6596_);

    /** The outlet this teletype delivers to, or null if none is chosen. */
    @Nullable
    private BlockPos outlet;

    public TeletypeBlockEntity(BlockPos pos, BlockState state) {
        super(ECTerminals.TELETYPE.get(), pos, state);
    }

    public RequestSlip getSlip() {
        return slip;
    }

    @Nullable
    public BlockPos getOutlet() {
        return outlet;
    }

    public void setOutlet(@Nullable BlockPos outlet) {
        // Passing null clears the choice.
        this.outlet = outlet == null ? null : outlet.m_7949_();
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // If encoding fails, no "slip" key is written. On load, a missing or unparseable key then
        // yields an empty slip.
        RequestSlip.CODEC.encodeStart(NbtOps.f_128958_, slip.lines())
                .result().ifPresent(encoded -> tag.m_128365_("slip", encoded));
        if (outlet != null) {
            // The position is stored as a single long and written only when an outlet is chosen.
            tag.m_128356_("outlet", outlet.m_121878_());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        Optional.ofNullable(tag.m_128423_("slip"))
                .flatMap(encoded -> RequestSlip.CODEC.parse(NbtOps.f_128958_, encoded)
                        .result())
                .ifPresentOrElse(slip::set, () -> slip.set(List.of()));
        // A missing "outlet" key reads back as null, matching the save side.
        outlet = tag.m_128441_("outlet") ? BlockPos.m_122022_(tag.m_128454_("outlet")) : null;
    }
}
