// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.common.util;

/** A supplier that never returns null. */
@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
