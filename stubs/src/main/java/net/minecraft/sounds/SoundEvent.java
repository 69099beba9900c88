// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, named by its location. Sounds are not played by the stand-in. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
