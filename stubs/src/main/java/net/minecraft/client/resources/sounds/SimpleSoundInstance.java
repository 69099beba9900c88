// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A plain sound instance. */
public class SimpleSoundInstance implements SoundInstance {
    private SimpleSoundInstance() {
    }

    /** A UI sound at the given pitch. */
    public static SimpleSoundInstance m_263171_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance();
    }
}
