// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

/** A texture in an atlas; the mod only passes these on to sprite getters. */
public class Material {
}
