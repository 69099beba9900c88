// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

/** Bakes models by name while another model bakes; the mod only passes it on. */
public interface ModelBaker {
}
