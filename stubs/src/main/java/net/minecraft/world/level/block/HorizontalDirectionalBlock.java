// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A block facing one of the four horizontal directions. */
public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ =
            DirectionProperty.m_61546_("facing", direction -> direction.m_122434_() != Direction.Axis.Y);

    protected HorizontalDirectionalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61138_(f_54117_) ? state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_))) : state;
    }
}
