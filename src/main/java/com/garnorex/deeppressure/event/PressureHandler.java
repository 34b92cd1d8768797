/*
 * Applies server-side depth pressure to living entities. Each entity tick passes through filters
 * (client side, creative or spectator, players marked protected, not underwater, disallowed
 * dimension or biome, guardians and drowned). It then finds the deepest configured zone the entity
 * has reached and applies, in order: ascent sickness for players, extra air loss, armor wear,
 * periodic zone effects, and gradient damage for anyone without a full rated suit. Zone and rating
 * lists are parsed lazily from server config into static caches and rebuilt only when a config
 * list changes. Other code can exempt a player for the current tick through the protection set,
 * which is emptied at the start of every server tick.
 */
package com.garnorex.deeppressure.event;

import com.garnorex.deeppressure.DeepPressureConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "deeppressure")
public class PressureHandler {

    /**
     * The set is cleared in ServerTickEvent.Pre. A mark counts only if it is made before that
     * player's entity tick in the same server tick; a later mark is wiped before it is ever read.
     */
    private static final Set<UUID> PROTECTED_PLAYERS_THIS_TICK = new HashSet<>();
    /**
     * Holds each player's Y, sampled every 40 ticks. The entry is dropped whenever the player is
     * protected, leaves the water or leaves a pressure environment, so the ascent check starts
     * fresh.
     */
    private static final Map<UUID, Double> previousYLevels = new HashMap<>();

    public static final ResourceKey<DamageType> IMPLOSION_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("deeppressure", "implosion"));
    public static final TagKey<EntityType<?>> IMMUNE_MOBS_TAG = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("deeppressure", "immune_mobs"));

    /**
     * These are snapshots of the last parsed config lists. Null forces a parse on the first entity
     * tick.
     */
    private static List<String> lastZoneConfig = null;
    private static List<String> lastArmorConfig = null;
    private static List<String> lastVehicleConfig = null;
    private static List<String> lastMobConfig = null;
    
    /**
     * Kept sorted by topY in descending order, so index 0 is the shallowest zone. The zone lookup
     * and the damage gradient both depend on this order.
     */
    private static final List<ZoneData> activeZones = new ArrayList<>();
    /**
     * Each map goes from a zone id to the registry ids rated for that zone, parsed from
     * "zone=id1,id2" entries.
     */
    private static final Map<String, Set<String>> configArmorMap = new HashMap<>();
    private static final Map<String, Set<String>> configVehicleMap = new HashMap<>();
    private static final Map<String, Set<String>> configMobMap = new HashMap<>();

    public static void markPlayerProtectedThisTick(Player player) {
        if (player != null) PROTECTED_PLAYERS_THIS_TICK.add(player.getUUID());
    }

    public static void markPlayerProtectedThisTick(UUID playerUuid) {
        if (playerUuid != null) PROTECTED_PLAYERS_THIS_TICK.add(playerUuid);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        PROTECTED_PLAYERS_THIS_TICK.clear();
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        Level level = entity.level();
        if (level.isClientSide()) return;

        boolean isPlayer = entity instanceof Player;

        if (isPlayer) {
            Player player = (Player) entity;
            if (player.isCreative() || player.isSpectator()) return;
            // A protected player skips every effect and loses ascent tracking, so no sickness can
            // fire from a rise made while protected.
            if (PROTECTED_PLAYERS_THIS_TICK.contains(player.getUUID())) {
                previousYLevels.remove(player.getUUID());
                return;
            }
        }

        // Refreshed before any zone check, because activeZones stays empty until the first parse.
        updateConfigsIfNeeded();
        if (activeZones.isEmpty()) return;

        if (!entity.isUnderWater() || !isValidPressureEnvironment(level, entity.blockPosition())) {
            if (isPlayer) previousYLevels.remove(entity.getUUID());
            return;
        }

        if (entity instanceof Guardian || entity instanceof Drowned) {
            // Guardians and drowned are adapted to the deep and skip all pressure effects.
            return;
        }

        double currentY = entity.getY();
        boolean isTwoSecondTick = level.getGameTime() % 40 == 0L;

        int currentZoneIndex = -1;
        // The loop keeps the last match, which is the deepest zone whose top is at or above the
        // entity. With tops 0, -32 and -64 and Y -40, the index is 1. Above every top, it stays
        // -1.
        for (int i = 0; i < activeZones.size(); i++) {
            if (currentY <= activeZones.get(i).topY) {
                currentZoneIndex = i;
            }
        }

        // For mobs, isMobProtected returns true at index -1, so only players continue above the
        // first zone.
        if (!isPlayer && isMobProtected(entity, currentZoneIndex)) return;

        boolean inProtectedVehicle = false;
        // An entity that is riding nothing is its own root vehicle, so its own type id is checked
        // against the vehicle ratings.
        if (entity.getRootVehicle() != null) {
            String vehicleId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getRootVehicle().getType()).toString();
            if (isVehicleProtected(vehicleId, currentZoneIndex)) {
                inProtectedVehicle = true;
            }
        }

        // This runs before the vehicle return, so players in protected vehicles can still get sick
        // on ascent. Example: with a threshold of -20, a last sample of -60 and a current Y of
        // -25, the 35-block rise meets the 30-block limit and gives 300 ticks of nausea (amplifier
        // 1) and poison.
        if (isTwoSecondTick && isPlayer) {
            double bendsThreshold = DeepPressureConfig.SERVER.bendsDepthThreshold.get();

            if (previousYLevels.containsKey(entity.getUUID())) {
                double oldY = previousYLevels.get(entity.getUUID());
                if (oldY < bendsThreshold && currentY >= oldY + 30.0) {
                    entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 300, 1, false, true, true));
                    entity.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0, false, true, true));
                }
            }
            previousYLevels.put(entity.getUUID(), currentY);
        }

        if (inProtectedVehicle) return;

        // At index -1 none of these apply, but the damage check below still runs.
        if (currentZoneIndex >= 0) {
            applyAirCompression(entity, currentZoneIndex);
            applySuitDegradation(entity, currentZoneIndex, level.getGameTime());

            // Runs every 20 ticks with 100-tick effects, so effects are refreshed well before they
            // expire.
            if (level.getGameTime() % 20L == 0L) {
                applyZoneEffects(entity, currentZoneIndex);
            }
        }

        // Each humanoid armor slot must hold an item rated for the current zone or a deeper one.
        // At index -1, any non-empty armor counts. One empty or unrated slot is enough to fail.
        boolean hasFullSuit = true;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack armor = entity.getItemBySlot(slot);
                if (armor.isEmpty() || !isArmorProtected(armor, currentZoneIndex)) {
                    hasFullSuit = false;
                    break;
                }
            }
        }
        
        // Damage depends only on Y; calculateGradientDamage returns zero above the first zone's
        // top.
        if (isTwoSecondTick && !hasFullSuit) {
            DamageResult damageResult = calculateGradientDamage(currentY);
            float damageToDeal;

            // Players take a share of max health plus a flat amount: 20 max health at 0.1 plus 1
            // gives 3. Mobs take only the flat amount.
            if (isPlayer) damageToDeal = (float) (entity.getMaxHealth() * damageResult.damagePct + damageResult.minDamage);
            else damageToDeal = (float) damageResult.minDamage;

            if (damageToDeal > 0.0F) {
                // The deepest zone uses the mod's implosion damage type, and the lookup throws if
                // that type is not registered. Shallower zones use drowning damage.
                if (currentZoneIndex == activeZones.size() - 1) {
                    DamageSource implosionSource = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(IMPLOSION_DAMAGE));
                    entity.hurt(implosionSource, damageToDeal);
                } else {
                    entity.hurt(entity.damageSources().drown(), damageToDeal);
                }
            }
        }
    }

    private static boolean isMobProtected(LivingEntity entity, int currentZoneIndex) {
        // At index -1 the mob is above all zones, so it is treated as protected.
        if (currentZoneIndex < 0) return true;

        EntityType<?> type = entity.getType();

        if (type.is(IMMUNE_MOBS_TAG)) return true;

        String mobId = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        
        // A rating for the current zone or any deeper zone protects the mob, since surviving
        // deeper implies surviving here. This applies to both config ids and the per-zone entity
        // tag.
        for (int i = currentZoneIndex; i < activeZones.size(); i++) {
            ZoneData zone = activeZones.get(i);

            Set<String> ratedMobs = configMobMap.get(zone.zoneId);
            if (ratedMobs != null && ratedMobs.contains(mobId)) return true;

            if (type.is(zone.mobTag)) return true;
        }

        // As a fallback, plain water animals are safe only in the first zone.
        return entity instanceof WaterAnimal && currentZoneIndex <= 0; 
    }

    private static boolean isVehicleProtected(String vehicleId, int currentZoneIndex) {
        // A vehicle rating also counts for every shallower zone, the same way as mob and armor
        // ratings.
        if (currentZoneIndex < 0) return true;
        for (int i = currentZoneIndex; i < activeZones.size(); i++) {
            ZoneData zone = activeZones.get(i);
            Set<String> ratedVehicles = configVehicleMap.get(zone.zoneId);
            if (ratedVehicles != null && ratedVehicles.contains(vehicleId)) return true;
        }
        return false;
    }

    private static boolean isArmorProtected(ItemStack armor, int currentZoneIndex) {
        // An item is rated if it is listed in the config for this or any deeper zone, or carries
        // that zone's "<zoneId>_rated" item tag.
        if (currentZoneIndex < 0) return true;
        String itemRegistryName = BuiltInRegistries.ITEM.getKey(armor.getItem()).toString();
        for (int i = currentZoneIndex; i < activeZones.size(); i++) {
            ZoneData zone = activeZones.get(i);
            Set<String> ratedItems = configArmorMap.get(zone.zoneId);
            if (ratedItems != null && ratedItems.contains(itemRegistryName)) return true;
            if (armor.is(zone.tag)) return true;
        }
        return false;
    }

    private static void applyAirCompression(LivingEntity entity, int zoneIndex) {
        if (!DeepPressureConfig.SERVER.globalAirCompression.get()) return;
        int extraAirLoss = activeZones.get(zoneIndex).airLoss;
        if (extraAirLoss > 0) {
            int currentAir = entity.getAirSupply();
            // This loss comes on top of the normal underwater air drain and is floored at -20. For
            // example, an airLoss of 2 removes 2 extra air per tick until the floor is reached.
            entity.setAirSupply(Math.max(-20, currentAir - extraAirLoss));
        }
    }

    private static void applySuitDegradation(LivingEntity entity, int zoneIndex, long gameTime) {
        if (!DeepPressureConfig.SERVER.globalSuitDegradation.get()) return;
        int freq = DeepPressureConfig.SERVER.degradationFrequency.get();
        // Wear happens only on game ticks divisible by the configured frequency, not on every
        // tick.
        if (gameTime % freq != 0L) return;
        
        int damageAmount = activeZones.get(zoneIndex).durabilityDamage;
        if (damageAmount <= 0) return;

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack armor = entity.getItemBySlot(slot);
                // Only rated pieces wear down; unrated armor is left untouched here.
                if (!armor.isEmpty() && armor.isDamageableItem() && isArmorProtected(armor, zoneIndex)) {
                    armor.hurtAndBreak(damageAmount, entity, slot);
                }
            }
        }
    }

    private static void applyZoneEffects(LivingEntity entity, int zoneIndex) {
        ZoneData zone = activeZones.get(zoneIndex);
        for (ConfigEffect effect : zone.effects) {
            // Effects last 100 ticks, are not ambient, show no particles and show an icon.
            entity.addEffect(new MobEffectInstance(effect.holder, 100, effect.amplifier, false, false, true));
        }
    }

    private static DamageResult calculateGradientDamage(double y) {
        // At or above the shallowest zone's top there is no pressure damage.
        if (activeZones.isEmpty() || y > activeZones.get(0).topY) return new DamageResult(0.0, 0.0);

        double topBoundary = activeZones.get(0).topY;
        double topPct = 0.0, topMin = 0.0;

        // The walk goes from shallow to deep. Once y is above a zone's top, values are
        // interpolated between the previous zone's values and this zone's values. Example: a top
        // of 0 at 0.1 and a top of -64 at 0.3, with y at -32, gives 0.2.
        for (ZoneData zone : activeZones) {
            if (y > zone.topY) {
                double pct = interpolate(y, topBoundary, zone.topY, topPct, zone.damagePct);
                double min = interpolate(y, topBoundary, zone.topY, topMin, zone.minDamage);
                return new DamageResult(pct, min);
            }
            topBoundary = zone.topY;
            topPct = zone.damagePct;
            topMin = zone.minDamage;
        }

        // Below the deepest top, damage keeps rising until it reaches 1.5 times the deepest zone's
        // values at pressureBottomY, and stays there further down. Example: a top of -64 at 0.3
        // and a bottom of -128, with y at -96, gives 0.375.
        double bottomY = DeepPressureConfig.SERVER.pressureBottomY.get();
        double pct = interpolate(y, topBoundary, bottomY, topPct, topPct * 1.5);
        double min = interpolate(y, topBoundary, bottomY, topMin, topMin * 1.5);
        return new DamageResult(pct, min);
    }

    private static double interpolate(double currentY, double topY, double bottomY, double minPct, double maxPct) {
        // Progress is 0 at topY and 1 at bottomY, and is clamped so values never go past either
        // end.
        double progress = (topY - currentY) / (topY - bottomY);
        progress = Math.max(0.0, Math.min(1.0, progress)); 
        return minPct + (progress * (maxPct - minPct));
    }

    private static boolean isValidPressureEnvironment(Level level, BlockPos pos) {
        String dimensionId = level.dimension().location().toString();
        // The dimension blacklist overrides both the global flag and the whitelist.
        if (DeepPressureConfig.SERVER.dimensionBlacklist.get().contains(dimensionId)) return false;
        boolean isDimensionAllowed = DeepPressureConfig.SERVER.globalDimensions.get() || DeepPressureConfig.SERVER.dimensionWhitelist.get().contains(dimensionId);
        if (!isDimensionAllowed) return false;

        Holder<Biome> biomeHolder = level.getBiome(pos);
        Optional<ResourceKey<Biome>> biomeKey = biomeHolder.unwrapKey();
        // A biome with no registry key never counts as a pressure environment.
        if (biomeKey.isEmpty()) return false;

        String biomeId = biomeKey.get().location().toString();
        if (DeepPressureConfig.SERVER.biomeBlacklist.get().contains(biomeId)) return false;
        // The biome blacklist is checked before the global flag, so it still excludes biomes when
        // pressure is global.
        if (DeepPressureConfig.SERVER.globalPressure.get()) return true;
        if (DeepPressureConfig.SERVER.biomeWhitelist.get().contains(biomeId)) return true;
        if (biomeHolder.is(BiomeTags.IS_OCEAN) || biomeHolder.is(BiomeTags.IS_DEEP_OCEAN)) return true;

        // A name-based fallback catches modded water biomes that lack the ocean tags.
        String path = biomeKey.get().location().getPath().toLowerCase(Locale.ROOT);
        return path.contains("ocean") || path.contains("abyss") || path.contains("trench");
    }

    @SuppressWarnings("null")
    private static void updateConfigsIfNeeded() {
        List<? extends String> currentZoneList = DeepPressureConfig.SERVER.pressureZones.get();
        List<? extends String> currentArmorList = DeepPressureConfig.SERVER.armorRatings.get();
        List<? extends String> currentVehicleList = DeepPressureConfig.SERVER.vehicleRatings.get();
        List<? extends String> currentMobList = DeepPressureConfig.SERVER.mobRatings.get();
        
        // The cached snapshot is compared by list equality, so the parse reruns only when the zone
        // list actually changes.
        if (lastZoneConfig == null || !lastZoneConfig.equals(currentZoneList)) {
            activeZones.clear();
            for (String entry : currentZoneList) {
                try {
                    // The entry format is "topY,airLoss,durDmg,dmgPct,minDmg,zoneId[,effects]".
                    // For example, "-32,2,1,0.05,1.0,z1,slowness:0" adds slowness at amplifier 0
                    // under the minecraft namespace.
                    String[] parts = entry.split(",");
                    if (parts.length >= 6) { 
                        int topY = Integer.parseInt(parts[0].trim());
                        int airLoss = Integer.parseInt(parts[1].trim());
                        int durDmg = Integer.parseInt(parts[2].trim());
                        double dmgPct = Double.parseDouble(parts[3].trim());
                        double minDmg = Double.parseDouble(parts[4].trim());
                        String zoneId = parts[5].trim();
                        
                        List<ConfigEffect> effects = new ArrayList<>();
                        if (parts.length >= 7) {
                            String effectsStr = parts[6].trim();
                            if (!effectsStr.equalsIgnoreCase("none") && !effectsStr.isEmpty()) {
                                for (String pair : effectsStr.split("\\|")) {
                                    pair = pair.trim();
                                    // Splitting at the last colon keeps namespaced ids such as
                                    // "mod:effect:1" intact.
                                    int lastColon = pair.lastIndexOf(':');
                                    if (lastColon != -1) {
                                        String effId = pair.substring(0, lastColon).trim();
                                        if (!effId.contains(":")) effId = "minecraft:" + effId;
                                        try {
                                            int amp = Integer.parseInt(pair.substring(lastColon + 1).trim());
                                            ResourceLocation location = ResourceLocation.parse(effId);
                                            Optional<Holder.Reference<MobEffect>> opt = BuiltInRegistries.MOB_EFFECT.getHolder(location);
                                            // An unknown effect id is dropped silently, while the
                                            // other effects are still added.
                                            opt.ifPresent(holder -> effects.add(new ConfigEffect(holder, amp)));
                                        } catch (NumberFormatException ignored) {}
                                    }
                                }
                            }
                        }
                        activeZones.add(new ZoneData(topY, airLoss, durDmg, dmgPct, minDmg, zoneId, effects));
                    }
                } catch (Exception ignored) {}
            }
            // The descending sort by topY is what the zone index loop and the damage gradient rely
            // on.
            activeZones.sort((z1, z2) -> Integer.compare(z2.topY, z1.topY));
            // A copy is stored so that later comparisons check contents rather than the live
            // config list.
            lastZoneConfig = new ArrayList<>(currentZoneList);
        }

        if (lastArmorConfig == null || !lastArmorConfig.equals(currentArmorList)) {
            configArmorMap.clear();
            for (String entry : currentArmorList) {
                // Entries with no '=' or more than one are skipped. A second entry for the same
                // zone replaces the first.
                String[] parts = entry.split("=");
                if (parts.length == 2) {
                    String zoneId = parts[0].trim();
                    Set<String> items = new HashSet<>();
                    for (String itemStr : parts[1].split(",")) items.add(itemStr.trim());
                    configArmorMap.put(zoneId, items);
                }
            }
            lastArmorConfig = new ArrayList<>(currentArmorList);
        }

        if (lastVehicleConfig == null || !lastVehicleConfig.equals(currentVehicleList)) {
            configVehicleMap.clear();
            for (String entry : currentVehicleList) {
                String[] parts = entry.split("=");
                if (parts.length == 2) {
                    String zoneId = parts[0].trim();
                    Set<String> vehicles = new HashSet<>();
                    for (String vStr : parts[1].split(",")) vehicles.add(vStr.trim());
                    configVehicleMap.put(zoneId, vehicles);
                }
            }
            lastVehicleConfig = new ArrayList<>(currentVehicleList);
        }

        if (lastMobConfig == null || !lastMobConfig.equals(currentMobList)) {
            configMobMap.clear();
            for (String entry : currentMobList) {
                String[] parts = entry.split("=");
                if (parts.length == 2) {
                    String zoneId = parts[0].trim();
                    Set<String> mobs = new HashSet<>();
                    for (String mStr : parts[1].split(",")) mobs.add(mStr.trim());
                    configMobMap.put(zoneId, mobs);
                }
            }
            lastMobConfig = new ArrayList<>(currentMobList);
        }
    }

    /**
     * Holds damagePct, a fraction of max health, and minDamage, a flat amount. Both come from the
     * gradient.
     */
    private static class DamageResult {
        public final double damagePct; public final double minDamage;
        public DamageResult(double damagePct, double minDamage) {
            this.damagePct = damagePct; this.minDamage = minDamage;
        }
    }

    private static class ConfigEffect {
        public final Holder<MobEffect> holder;
        public final int amplifier;
        
        public ConfigEffect(Holder<MobEffect> holder, int amplifier) {
            this.holder = holder; this.amplifier = amplifier;
        }
    }

    /**
     * One parsed zone. topY is its upper boundary, airLoss is extra air removed per tick,
     * durabilityDamage is wear per degradation tick, and effects are refreshed every 20 ticks.
     */
    private static class ZoneData {
        public final int topY; 
        public final int airLoss;
        public final int durabilityDamage;
        public final double damagePct; 
        public final double minDamage; 
        public final String zoneId;
        public final TagKey<Item> tag;
        public final TagKey<EntityType<?>> mobTag;
        public final List<ConfigEffect> effects;

        public ZoneData(int topY, int airLoss, int durabilityDamage, double damagePct, double minDamage, String zoneId, List<ConfigEffect> effects) {
            this.topY = topY; 
            this.airLoss = airLoss;
            this.durabilityDamage = durabilityDamage;
            this.damagePct = damagePct; 
            this.minDamage = minDamage; 
            this.zoneId = zoneId;
            this.effects = effects;
            // Both tags come from the zone id: items tagged "<zoneId>_rated" count as armor for
            // the zone, and entity types tagged "<zoneId>_resistant" are immune to it.
            this.tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("deeppressure", zoneId + "_rated"));
            this.mobTag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("deeppressure", zoneId + "_resistant"));
        }
    }
}
