// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The host is a client with its integrated server. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
