package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.pneumatic.TubeMember;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * The custom NeoForge block capabilities of the mod: how cables find
 * {@link NetworkMember}s and tubes find {@link TubeMember}s next to them.
 * Both are sided; the side may be null.
 */
public final class ECCapabilities {

    /**
     * Queried per block position and side. A provider returns null to refuse a side, and a null
     * side asks about the block as a whole.
     */
    public static final BlockCapability<NetworkMember, @Nullable Direction> NETWORK_MEMBER =
            BlockCapability.createSided(
                    ResourceLocation.fromNamespaceAndPath("engineered_computation", "network_member"),
                    NetworkMember.class);

    /**
     * Shares NETWORK_MEMBER's shape but has its own id, so a block can join a tube line without
     * joining the cable network.
     */
    public static final BlockCapability<TubeMember, @Nullable Direction> TUBE_MEMBER =
            BlockCapability.createSided(
                    ResourceLocation.fromNamespaceAndPath("engineered_computation", "tube_member"),
                    TubeMember.class);

    private ECCapabilities() {}
}
