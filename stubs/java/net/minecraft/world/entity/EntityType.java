// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {
    public static final EntityType<?> PLAYER = new EntityType<>("player", MobCategory.MISC, false);
    public static final EntityType<?> COD = new EntityType<>("cod", MobCategory.WATER_AMBIENT, true);
    public static final EntityType<?> SQUID = new EntityType<>("squid", MobCategory.WATER_CREATURE, true);
    public static final EntityType<?> DROWNED = new EntityType<>("drowned", MobCategory.MONSTER, true);
    public static final EntityType<?> GUARDIAN = new EntityType<>("guardian", MobCategory.MONSTER, true);
    public static final EntityType<?> WARDEN = new EntityType<>("warden", MobCategory.MONSTER, true);
    public static final EntityType<?> OAK_BOAT = new EntityType<>("oak_boat", MobCategory.MISC, false);

    private final MobCategory category;
    private final Holder.Reference<EntityType<?>> holder;

    private EntityType(String name, MobCategory category, boolean ambientSound) {
        this.category = category;
        this.holder = BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), this);
        ResourceLocation sound = ResourceLocation.withDefaultNamespace("entity." + name + ".ambient");
        // Registering an ambient sound is extra to this stub, whereas Minecraft's EntityType
        // registers no sounds.
        if (ambientSound) BuiltInRegistries.SOUND_EVENT.register(sound, new SoundEvent(sound));
    }

    public MobCategory getCategory() { return category; }

    public boolean is(TagKey<EntityType<?>> tag) { return holder.is(tag); }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }
}
