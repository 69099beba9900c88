// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * One registry: values by name and by id, in registration order, and the tags bound to them.
 * Vanilla's registries and Forge's are the same objects here (see BuiltInRegistries, ForgeRegistries).
 */
public class Registry<T> implements IdMap<T>, IForgeRegistry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    /** Adds a value under a new name; names and values are each registered once. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // This stub has no frozen state, so values can be registered at any time; Minecraft's
        // registries refuse new entries once frozen.
        if (registry.byLocation.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.m_135782_());
        }
        if (registry.byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + registry.key.m_135782_() + ": " + id);
        }
        Holder.Reference<V> holder = new Holder.Reference<>(ResourceKey.m_135785_(registry.key, id), value);
        registry.byLocation.put(id, holder);
        registry.byValue.put(value, holder);
        registry.byId.add(holder);
        return value;
    }

    /** The host's side: binds a tag (as data packs do) to these registered values. */
    public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        // This method does not exist in Minecraft. Tags only grow here: each call adds values and
        // never removes earlier ones. A value that is already in the tag is skipped, so binding it
        // twice still leaves one entry in the set.
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (T value : values) {
            Holder.Reference<T> holder = byValue.get(value);
            if (holder == null) throw new IllegalArgumentException("Not registered in " + key.m_135782_() + ": " + value);
            if (holder.tags.add(tag)) set.contents.add(holder);
        }
    }

    @Override
    public ResourceKey<Registry<T>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    @Override
    public T getValue(ResourceLocation id) {
        return get(id);
    }

    /** getOptional */
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    /** wrapAsHolder: the registered value's reference, or a direct holder for an unregistered one. */
    public Holder<T> m_263177_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.m_205709_(value);
    }

    /** holderByNameCodec: a registered value as its name. */
    public Codec<Holder<T>> m_206110_() {
        return Codec.STRING.comapFlatMap(text -> {
            Holder.Reference<T> holder;
            try {
                holder = byLocation.get(ResourceLocation.parse(text));
            } catch (RuntimeException e) {
                holder = null;
            }
            return holder != null ? DataResult.success(holder)
                    : DataResult.error(() -> "Unknown registry key in " + key.m_135782_() + ": " + text);
        }, holder -> {
            Holder.Reference<T> registered = byValue.get(holder.m_203334_());
            if (registered == null) throw new IllegalStateException("Unregistered holder in " + key.m_135782_() + ": " + holder);
            return registered.m_205785_().m_135782_().toString();
        });
    }

    /** asLookup */
    public HolderGetter<T> m_255303_() {
        return id -> {
            if (!id.m_211136_().equals(key.m_135782_())) return Optional.empty();
            return Optional.ofNullable(byLocation.get(id.m_135782_()));
        };
    }

    /** getTag */
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** getTagNames */
    public Stream<TagKey<T>> m_203613_() {
        return tags.keySet().stream();
    }

    @Override
    public int m_7447_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? -1 : byId.indexOf(holder);
    }

    @Override
    public T m_7942_(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).m_203334_() : null;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::m_203334_).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
