// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
