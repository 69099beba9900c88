// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block state property with a fixed, ordered set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return clazz;
    }

    /** All values, in their natural order. */
    public abstract Collection<T> m_6908_();

    /** The serialized name of a value. */
    public abstract String m_6940_(T value);

    /** Parses a serialized value name. */
    public abstract Optional<T> m_6215_(String value);

    @Override
    public String toString() {
        return name;
    }
}
