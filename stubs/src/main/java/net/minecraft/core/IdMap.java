// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

/** Values with network ids (a registry); FriendlyByteBuf writes and reads values by these ids. */
public interface IdMap<T> extends Iterable<T> {
    /** getId: the value's id, or -1 when it has none. */
    int m_7447_(T value);

    /** byId: the value with the id, or null. */
    T m_7942_(int id);
}
