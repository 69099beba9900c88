// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Looks registered values up by key (a registry's {@code m_255303_()}). */
public interface HolderGetter<T> {
    /** get */
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);

    /** getOrThrow */
    default Holder.Reference<T> m_255043_(ResourceKey<T> key) {
        return m_254902_(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }
}
