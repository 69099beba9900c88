// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** The holders of a tag. */
public interface HolderSet<T> {
    /** size */
    int m_203632_();

    /** stream */
    Stream<Holder<T>> m_203614_();

    /** contains */
    boolean m_203333_(Holder<T> holder);

    /** get: the holder at the index. */
    Holder<T> m_203662_(int index);

    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        final List<Holder<T>> contents = new ArrayList<>();

        Named(TagKey<T> key) {
            this.key = key;
        }

        /** key */
        public TagKey<T> m_205839_() {
            return key;
        }

        @Override
        public int m_203632_() {
            return contents.size();
        }

        @Override
        public Stream<Holder<T>> m_203614_() {
            return contents.stream();
        }

        @Override
        public boolean m_203333_(Holder<T> holder) {
            return contents.contains(holder);
        }

        @Override
        public Holder<T> m_203662_(int index) {
            return contents.get(index);
        }
    }
}
