// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays client sounds; the stand-in plays none. */
public class SoundManager {
    /** play */
    public void m_120367_(SoundInstance sound) {
    }
}
