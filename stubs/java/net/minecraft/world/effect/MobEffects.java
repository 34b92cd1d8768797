// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final Holder<MobEffect> CONFUSION = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.withDefaultNamespace("nausea")).orElseThrow();
    public static final Holder<MobEffect> POISON = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.withDefaultNamespace("poison")).orElseThrow();
}
