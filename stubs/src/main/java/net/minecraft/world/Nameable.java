// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public interface Nameable {
    /** getName */
    Component m_7755_();

    /** hasCustomName */
    default boolean m_8077_() {
        return m_7770_() != null;
    }

    /** getDisplayName */
    default Component m_5446_() {
        return m_7755_();
    }

    /** getCustomName */
    @Nullable
    default Component m_7770_() {
        return null;
    }
}
