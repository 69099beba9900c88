// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registered value by name; it resolves once its registry event has registered the value. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    @Override
    public T get() {
        T resolved = resolve();
        if (resolved == null) throw new NullPointerException("Registry Object not present: " + id);
        return resolved;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null) {
            value = (T) BuiltInRegistries.registry((ResourceKey<Registry<Object>>) (ResourceKey<?>) registryKey).get(id);
        }
        return value;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
