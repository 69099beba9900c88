// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The saved data of one level, by name. Instead of files, the whole store saves to one
 * CompoundTag ({name: {data: ...}}) and loads back from it; loaded entries are turned into
 * objects by the load function given on first access, as the game does with its files.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored = new LinkedHashMap<>();

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T existing = m_164858_(load, name);
        if (existing != null) return existing;
        T created = create.get();
        m_164855_(name, created);
        return created;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        CompoundTag tag = stored.remove(name);
        if (tag == null) return null;
        T loaded = load.apply(tag.m_128469_("data"));
        cache.put(name, loaded);
        return loaded;
    }

    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
        stored.remove(name);
    }

    /** Stand-in for saving to disk: every entry's data under its name; marks them clean. */
    public CompoundTag saveToTag() {
        CompoundTag root = new CompoundTag();
        stored.forEach(root::m_128365_);
        cache.forEach((name, data) -> {
            CompoundTag file = new CompoundTag();
            file.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128365_(name, file);
            data.m_77760_(false);
        });
        return root;
    }

    /** Stand-in for loading from disk: replaces the store's contents with the saved entries. */
    public void loadFromTag(CompoundTag root) {
        cache.clear();
        stored.clear();
        for (String name : root.m_128431_()) stored.put(name, root.m_128469_(name));
    }
}
