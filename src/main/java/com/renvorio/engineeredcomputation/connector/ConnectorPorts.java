package com.renvorio.engineeredcomputation.connector;

import com.renvorio.engineeredcomputation.pneumatic.autotube.AutotubeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/// Finding, shaping and wrenching the ports of connector blocks.
public final class ConnectorPorts {

    private ConnectorPorts() {}

    /// A block with ports on its faces that a wrench can cut.
    public interface Connector {

        /// Whether the block connects through this face.
        boolean isJoined(BlockState state, Direction side);

        /// The full-length arm out of this face.
        VoxelShape armShape(BlockState state, Direction side);

        /// A short stub standing in for the arm of a face that has been cut.
        VoxelShape capShape(Direction side);

        /// What the block becomes once a face has been cut or spliced.
        BlockState rejoin(Level level, BlockState state, BlockPos pos, Direction side);

        /// Called after a face is cut or spliced, before the block state is rejoined.
        void networkChanged(Level level);

        /// Whether its arms can be cut at all.
        default boolean cuttable(BlockState state) {
            return true;
        }
    }

    /// The port whose shape contains the clicked point, if any.
    @Nullable
    public static Direction portAt(BlockGetter level, BlockPos pos, BlockState state, Vec3 local) {
        // Autotubes keep their ports in the block state and are handled before the Connector
        // check, so they never use the block-entity mask.
        if (state.getBlock() instanceof AutotubeBlock) {
            return AutotubeBlock.portAt(state, local);
        }

        // A connector that cannot be cut reports no port, so wrenching it does nothing.
        if (state.getBlock() instanceof Connector connector && connector.cuttable(state)) {
            for (Direction side : Direction.values()) {
                VoxelShape port = portShape(level, pos, state, side);
                // Only the bounding box of the port shape is tested, grown by 0.001 so that clicks
                // exactly on its surface still count. When boxes overlap, the first direction in
                // Direction order wins.
                if (!port.isEmpty() && port.bounds().inflate(0.001D).contains(local)) {
                    return side;
                }
            }
        }

        return null;
    }

    /// The shape of one port of a block: its arm while it runs, its stub once it has been cut.
    public static VoxelShape portShape(BlockGetter level, BlockPos pos, BlockState state, Direction side) {
        if (state.getBlock() instanceof AutotubeBlock) {
            return AutotubeBlock.portShape(side, state.getValue(AutotubeBlock.PORTS.get(side)));
        }

        if (state.getBlock() instanceof Connector connector) {
            // The cut check comes first: a cut face shows its stub whatever the block state says
            // about joining.
            if (ConnectorBlockEntity.isCut(level, pos, side)) {
                return connector.capShape(side);
            }

            return connector.isJoined(state, side) ? connector.armShape(state, side) : Shapes.empty();
        }

        return Shapes.empty();
    }

    /// The block's shape with the stubs of any cut ports added.
    public static VoxelShape withCaps(VoxelShape shape, BlockGetter level, BlockPos pos, Connector connector) {
        // Skips the loop when nothing is cut.
        if (level.getBlockEntity(pos) instanceof ConnectorBlockEntity entity && entity.getCut() != 0) {
            for (Direction side : Direction.values()) {
                if (entity.isCut(side)) {
                    shape = Shapes.or(shape, connector.capShape(side));
                }
            }
        }

        return shape;
    }

    /// Clears the cut on `side` on the server, unless `neighbourConnects` is set.
    public static void forgetCut(Level level, BlockPos pos, Direction side, boolean neighbourConnects) {
        // Clears the cut only on the server, and only when the face is actually cut.
        if (!neighbourConnects && !level.isClientSide && level.getBlockEntity(pos) instanceof ConnectorBlockEntity entity
                && entity.isCut(side)) {
            entity.setCut(side, false);
            // Connectivity has changed, so cached capabilities at this position must be looked up
            // again.
            level.invalidateCapabilities(pos);
        }
    }

    /// Cuts (or splices) the port under `local` and updates the neighbour on that side.
    public static boolean wrench(Level level, BlockPos pos, Vec3 local) {
        BlockState state = level.getBlockState(pos);

        if (state.getBlock() instanceof AutotubeBlock) {
            return AutotubeBlock.wrench(level, pos, local);
        }

        Direction side = portAt(level, pos, state, local);
        if (side == null || !(state.getBlock() instanceof Connector connector)
                || !(level.getBlockEntity(pos) instanceof ConnectorBlockEntity entity)) {
            return false;
        }

        // The client reports success without acting, so the use counts as handled while the server
        // does the work.
        if (level.isClientSide) return true;

        // Wrenching toggles the face: a running arm gets cut, and a cut face gets spliced.
        boolean cut = !entity.isCut(side);
        entity.setCut(side, cut);
        // The mask is updated and capabilities invalidated before networkChanged and rejoin, so
        // both see the new cut.
        level.invalidateCapabilities(pos);
        connector.networkChanged(level);

        BlockState newState = connector.rejoin(level, state, pos, side);
        // Block states are shared instances, so a reference comparison is enough to detect a
        // change.
        if (newState != state) {
            level.setBlockAndUpdate(pos, newState);
        }

        /// Let the neighbour reshape against this block's new state.
        BlockPos neighbourPos = pos.relative(side);
        BlockState neighbour = level.getBlockState(neighbourPos);
        // The state at pos is read again here because rejoin may have replaced it.
        BlockState neighbourNew = neighbour.updateShape(side.getOpposite(), level.getBlockState(pos), level, neighbourPos, pos);
        if (neighbourNew != neighbour) {
            level.setBlockAndUpdate(neighbourPos, neighbourNew);
        }

        // Cutting plays the close sound and splicing plays the open sound. The null player means
        // the wrencher hears it too.
        level.playSound(null, pos, cut ? SoundEvents.COPPER_TRAPDOOR_CLOSE : SoundEvents.COPPER_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.8F, 1.2F);
        return true;
    }
}
