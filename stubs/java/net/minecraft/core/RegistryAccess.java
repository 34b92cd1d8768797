// Stand-in for Minecraft's RegistryAccess: damage types read from data/<namespace>/damage_type/<name>.json.
package net.minecraft.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    private final Registry<DamageType> damageTypes = new Registry<>(Registries.DAMAGE_TYPE) {
        @Override
        public Holder.Reference<DamageType> getHolderOrThrow(ResourceKey<DamageType> entry) {
            ResourceLocation id = entry.location();
            // This stub fills the registry on first lookup from a JSON file on the classpath,
            // whereas Minecraft loads damage types from data packs before any lookup.
            if (getHolder(id).isEmpty()) {
                String file = "data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
                try (InputStream in = RegistryAccess.class.getClassLoader().getResourceAsStream(file)) {
                    if (in != null) register(id, new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), DamageType.class));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return super.getHolderOrThrow(entry);
        }
    };

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        // Only the damage-type registry exists in this stub.
        if (!key.equals(Registries.DAMAGE_TYPE)) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<E>) damageTypes;
    }
}
