package com.renvorio.engineeredcomputation.era;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/// The geometry of a drive, in its template orientation.
///
/// Positions are keyed like the template map, relative to the multiblock's origin.
///
/// - Terminal zones are the faces a player interacts with.
/// - Storage zones are the parts of the drive that hold its storage.
/// - Bay zones are the spots where disks are placed and taken, one per slot.
/// - Ports are the block faces that connect to the data network.
public record EraDriveGeometry(
        BlockPos size,
        BlockPos master,
        BlockPos trigger,
        Map<BlockPos, VoxelShape> shapes,
        List<AABB> terminalZones,
        List<AABB> storageZones,
        List<AABB> bayZones,
        List<NetworkPort> ports
) {

    /**
     * Zones are tested with this margin of 1/64 block, 0.015625. A hit point sits exactly on a
     * face, and the margin keeps such points in the zone.
     */
    private static final double ZONE_TOLERANCE = 1.0 / 64.0;

    public VoxelShape shapeAt(BlockPos posInMultiblock) {
        // Positions absent from the map do not fail; they fall back to the shape from
        // Shapes.m_83144_().
        return shapes.getOrDefault(posInMultiblock, Shapes.m_83144_());
    }

    /// Whether a world-space point lies in a terminal zone.
    public boolean isTerminal(Vec3 point) {
        return inAny(terminalZones, point);
    }

    /// Whether a world-space point lies in a storage zone.
    public boolean isStorage(Vec3 point) {
        return inAny(storageZones, point);
    }

    /// The slot whose bay a world-space point touches, or -1.
    public int bayAt(Vec3 point) {
        // The list index is the slot number. Where grown zones overlap, the lower slot wins.
        for (int i = 0; i < bayZones.size(); i++) {
            if (bayZones.get(i).m_82400_(ZONE_TOLERANCE).m_82390_(point)) {
                return i;
            }
        }
        return -1;
    }

    /// The filled bay that the ray from the eye to the hit enters first; with none, the bay the
    /// hit point touches.
    public int bayAt(Vec3 eye, Vec3 hit, IntPredicate filled) {
        // Only bays the predicate reports as filled are raycast. The entry point nearest the eye
        // wins. The comparison is strict, so a tie keeps the lower slot.
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < bayZones.size(); i++) {
            if (!filled.test(i)) {
                continue;
            }
            Optional<Vec3> entry = bayZones.get(i).m_82400_(ZONE_TOLERANCE).m_82371_(eye, hit);
            if (entry.isPresent() && entry.get().m_82557_(eye) < bestDistance) {
                best = i;
                bestDistance = entry.get().m_82557_(eye);
            }
        }
        // The fallback ignores the predicate, so it can return an empty bay, or -1.
        return best >= 0 ? best : bayAt(hit);
    }

    /// Whether any storage zone reaches into the block at a position of the multiblock.
    public boolean hasStorageAt(BlockPos posInMultiblock) {
        AABB block = new AABB(posInMultiblock).m_82406_(ZONE_TOLERANCE);
        for (AABB zone : storageZones) {
            if (zone.m_82381_(block)) {
                return true;
            }
        }
        return false;
    }

    /// Whether a network cable can attach at this block on this face.
    public boolean connectsOn(BlockPos posInMultiblock, Direction templateSide) {
        // Sides are in template orientation, so a caller must turn a world side back before
        // asking. With an empty port list, every face of every position connects, even outside the
        // multiblock.
        if (ports.isEmpty()) {
            // With no declared ports, any face connects.
            return true;
        }
        for (NetworkPort port : ports) {
            if (port.pos().equals(posInMultiblock) && port.side() == templateSide) {
                return true;
            }
        }
        return false;
    }

    private static boolean inAny(List<AABB> zones, Vec3 point) {
        for (AABB zone : zones) {
            if (zone.m_82400_(ZONE_TOLERANCE).m_82390_(point)) {
                return true;
            }
        }
        return false;
    }
}
