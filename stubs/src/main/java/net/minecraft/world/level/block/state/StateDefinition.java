// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** The properties of an owner and every state they allow, in a fixed order. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    protected StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> propertiesByName) {
        this.owner = owner;
        this.propertiesByName = Collections.unmodifiableMap(new TreeMap<>(propertiesByName));
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : this.propertiesByName.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.m_6908_()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> table = new HashMap<>();
        List<S> all = new ArrayList<>(combos.size());
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            S state = factory.create(owner, combo);
            state.setTable(table);
            table.put(state.m_61148_(), state);
            all.add(state);
        }
        this.states = Collections.unmodifiableList(all);
    }

    public List<S> m_61056_() {
        return states;
    }

    public S m_61090_() {
        return states.get(0);
    }

    @Nullable
    public Property<?> m_61081_(String name) {
        return propertiesByName.get(name);
    }

    @Override
    public String toString() {
        return "StateDefinition{block=" + owner + ", properties=" + propertiesByName.keySet() + "}";
    }

    /** Builds a state for the given owner and values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                // Only duplicate names and fewer than two values are rejected here; the game's
                // builder also throws on property and value names that are not lowercase letters,
                // digits and underscores.
                if (properties.containsKey(property.m_61708_())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.m_61708_());
                }
                if (property.m_6908_().size() <= 1) {
                    throw new IllegalArgumentException(owner + " property " + property.m_61708_() + " has fewer than 2 values");
                }
                properties.put(property.m_61708_(), property);
            }
            return this;
        }

        /**
         * The defaultState function is ignored in this stub; the game's builder keeps it for the
         * state codec.
         */
        public StateDefinition<O, S> m_61101_(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, factory, properties);
        }
    }
}
