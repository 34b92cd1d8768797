// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registering an id twice replaces the entry here, whereas Minecraft's registry rejects a
     * duplicate key and any addition once frozen.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        ids.put(value, id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        return holder;
    }

    public ResourceLocation getKey(T value) { return ids.get(value); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<T> getOptional(ResourceLocation id) { return getHolder(id).map(Holder::value); }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entry) {
        return getHolder(entry.location()).orElseThrow(() -> new IllegalStateException("Missing key: " + entry));
    }

    public Iterator<T> iterator() { return byId.values().stream().map(Holder::value).iterator(); }
}
