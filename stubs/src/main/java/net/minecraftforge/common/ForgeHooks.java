// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.common;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** The Forge hooks the mod calls. */
public final class ForgeHooks {
    private static final ThreadLocal<Player> CRAFTING_PLAYER = new ThreadLocal<>();

    private ForgeHooks() {
    }

    /** The player crafting right now (read by crafting remainders and events), or null. */
    public static void setCraftingPlayer(@Nullable Player player) {
        CRAFTING_PLAYER.set(player);
    }
}
