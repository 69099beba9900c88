// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A block with one connection flag per direction. */
public class PipeBlock extends Block {
    public static final Map<Direction, BooleanProperty> f_55154_;

    static {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) map.put(direction, BooleanProperty.m_61465_(direction.m_7912_()));
        f_55154_ = Collections.unmodifiableMap(map);
    }

    public PipeBlock(float apothem, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
