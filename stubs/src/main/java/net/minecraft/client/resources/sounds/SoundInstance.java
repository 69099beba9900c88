// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.sounds;

/** A sound to play on the client; sounds are not played by the stand-in. */
public interface SoundInstance {
}
