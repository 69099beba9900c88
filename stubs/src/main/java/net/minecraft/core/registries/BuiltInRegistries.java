// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's registries; the deferred registers fill these same objects. */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    /** BLOCK */
    public static final Registry<Block> f_256975_ = create(Registries.f_256747_);
    /** ITEM */
    public static final Registry<Item> f_257033_ = create(Registries.f_256913_);
    /** BLOCK_ENTITY_TYPE */
    public static final Registry<BlockEntityType<?>> f_257049_ = create(Registries.f_256922_);
    /** MENU */
    public static final Registry<MenuType<?>> f_256818_ = create(Registries.f_256798_);
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = create(Registries.f_256840_);
    /** CREATIVE_MODE_TAB */
    public static final Registry<CreativeModeTab> f_279662_ = create(Registries.f_279569_);

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        REGISTRIES.put(key.m_135782_(), registry);
        return registry;
    }

    /** The registry behind a registry key (what RegistryAccess and the deferred registers use). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = REGISTRIES.get(key.m_135782_());
        if (registry == null) throw new IllegalArgumentException("No registry " + key.m_135782_());
        return (Registry<T>) registry;
    }

    /** Every registry, in creation order. */
    public static Collection<Registry<?>> all() {
        return Collections.unmodifiableCollection(REGISTRIES.values());
    }
}
