// Stand-in for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);

    static {
        // Only these five effects are registered here, whereas the game's registry holds every
        // vanilla effect.
        for (String effect : List.of("slowness", "mining_fatigue", "weakness", "nausea", "poison")) {
            MOB_EFFECT.register(ResourceLocation.withDefaultNamespace(effect), new MobEffect());
        }
    }
}
