// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks the mod uses (the host registers them under minecraft:). */
public class Blocks {
    public static final Block f_50016_ = new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().air());
}
