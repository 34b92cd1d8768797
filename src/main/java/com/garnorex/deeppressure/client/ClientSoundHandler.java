/*
 * Adds client-side underwater audio: while the local player is submerged at or below a configured
 * depth, each level tick has a 1-in-600 roll to play the ambient sound of a randomly picked entity
 * type near the player. Separately, every positional sound played while the player is submerged
 * has its volume scaled down by depth. Both handlers read the client config on each call, so
 * toggles take effect immediately, and they share one Random.
 */
package com.garnorex.deeppressure.client;

import com.garnorex.deeppressure.DeepPressureClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "deeppressure", value = Dist.CLIENT)
public class ClientSoundHandler {
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public static void onClientTick(LevelTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null || !player.isUnderWater() || !event.getLevel().isClientSide()) return;
        if (!DeepPressureClientConfig.CLIENT.enableHallucinations.get()) return;

        // Each zone is 32 blocks below Y 48: zone 0 gives a threshold of 48, zone 1 gives 16 and
        // zone 2 gives -16.
        int startZone = DeepPressureClientConfig.CLIENT.hallucinationStartZone.get();
        double currentY = player.getY();
        double startThresholdY = 48 - (startZone * 32.0);

        if (currentY <= startThresholdY) {
            // A 1-in-600 chance per tick event keeps the sounds rare. The costly registry scan
            // below runs only when this roll succeeds.
            if (RANDOM.nextInt(600) == 0) {
                SoundEvent chosenSound = getValidHallucinationSound();
                if (chosenSound != null) {
                    // The sound is placed up to 5 blocks away horizontally and 2 blocks
                    // vertically, at volume 0.4 with pitch 0.6 to 1.0. The final false plays it
                    // without distance delay.
                    player.level().playLocalSound(
                            player.getX() + (RANDOM.nextDouble() * 10.0 - 5.0),
                            player.getY() + (RANDOM.nextDouble() * 4.0 - 2.0),
                            player.getZ() + (RANDOM.nextDouble() * 10.0 - 5.0),
                            chosenSound, SoundSource.AMBIENT, 0.4f, 0.6f + (RANDOM.nextFloat() * 0.4f), false
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlayLevelSoundEvent.AtPosition event) {
        LocalPlayer player = Minecraft.getInstance().player;

        if (player == null || !player.isUnderWater() || !event.getLevel().isClientSide()) return;
        if (!DeepPressureClientConfig.CLIENT.enableAudioMuffling.get()) return;

        // The scale multiplies any volume already set by other listeners. For example, at Y -16,
        // two zones below 48, the volume is cut to a third.
        event.setNewVolume(event.getNewVolume() * getDepthScale(player));
    }

    // 1 at the first zone's top (Y = 48), 1/2 one zone (32 blocks) below it, 1/3 two zones below, and so on.
    static float getDepthScale(LocalPlayer player) {
        // The clamp keeps the scale at 1 above Y 48, so the volume is never raised.
        double zonesBelowTop = Math.max(0.0, (48 - player.getY()) / 32.0);
        return (float) (1.0 / (1.0 + zonesBelowTop));
    }

    private static SoundEvent getValidHallucinationSound() {
        boolean aquaticOnly = DeepPressureClientConfig.CLIENT.filterAquaticMobsOnly.get();
        List<? extends String> whitelist = DeepPressureClientConfig.CLIENT.hallucinationMobWhitelist.get();
        List<? extends String> blacklist = DeepPressureClientConfig.CLIENT.hallucinationMobBlacklist.get();

        List<SoundEvent> candidatePool = new ArrayList<>();

        // The candidate pool is rebuilt from the full entity registry on every call, so config
        // edits apply without any caching.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            String idStr = id.toString();

            // The blacklist wins over the whitelist. An empty whitelist admits every entity type.
            if (!blacklist.isEmpty() && blacklist.contains(idStr)) continue;
            if (!whitelist.isEmpty() && !whitelist.contains(idStr)) continue;

            // The substring checks also catch modded ids containing these words, whatever their
            // mob category.
            boolean isAquatic = type.getCategory() == MobCategory.WATER_CREATURE
                    || type.getCategory() == MobCategory.WATER_AMBIENT
                    || idStr.contains("drowned")
                    || idStr.contains("guardian");

            if (aquaticOnly && !isAquatic) continue;

            // "minecraft:drowned" maps to the "minecraft:entity.drowned.ambient" sound event.
            BuiltInRegistries.SOUND_EVENT.getOptional(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entity." + id.getPath() + ".ambient"))
                    .ifPresent(candidatePool::add);
        }

        // Returning null means nothing qualified, and the caller then simply plays nothing.
        if (candidatePool.isEmpty()) return null;
        return candidatePool.get(RANDOM.nextInt(candidatePool.size()));
    }
}
