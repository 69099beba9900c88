// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A value, as a registry hands it out: registered values come as {@link Reference}s that know their key and tags. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is: whether the value is in the tag. */
    boolean m_203656_(TagKey<T> tag);

    /** tags: the tags the value is in. */
    default Stream<TagKey<T>> m_203616_() {
        return Stream.empty();
    }

    /** direct: a holder of a value outside any registry. */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return false;
        }
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() {
            return key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
