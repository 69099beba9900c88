// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.protocol;

/** A game packet handled by a listener of type T. */
public interface Packet<T> {
}
