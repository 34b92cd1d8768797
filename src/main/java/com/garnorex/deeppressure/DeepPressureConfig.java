/*
 * Defines the server-side rules for where underwater pressure applies and how hard it hits, as one
 * NeoForge config spec built in a static initializer. The Server constructor lays out three nested
 * sections: toggles and numeric limits under "server", biome and dimension allow and deny lists
 * under "server.filtering", and the zone table with armor, vehicle and mob ratings under
 * "server.pressure_zones". Zones and ratings are stored as raw strings whose layout is given only
 * in the config comments, and the list validators check only that each element is a String.
 */
package com.garnorex.deeppressure;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class DeepPressureConfig {
    public static final ModConfigSpec SERVER_SPEC;
    public static final Server SERVER;

    static {
        // As on the client side, the Server constructor has to run on this builder before build()
        // so its definitions end up in SERVER_SPEC.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SERVER = new Server(builder);
        SERVER_SPEC = builder.build();
    }

    public static class Server {
        public final ModConfigSpec.BooleanValue globalPressure;
        public final ModConfigSpec.BooleanValue globalDimensions;
        public final ModConfigSpec.BooleanValue globalAirCompression;
        public final ModConfigSpec.BooleanValue globalSuitDegradation;
        public final ModConfigSpec.IntValue degradationFrequency;
        public final ModConfigSpec.DoubleValue bendsDepthThreshold;
        public final ModConfigSpec.DoubleValue pressureBottomY;

        public final ModConfigSpec.ConfigValue<List<? extends String>> biomeWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> biomeBlacklist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> dimensionWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> dimensionBlacklist;

        /**
         * Each zone is one comma-separated string; the rating lists below link item or entity IDs
         * to a zone by the zoneId text before the '='.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> pressureZones;
        public final ModConfigSpec.ConfigValue<List<? extends String>> armorRatings;
        public final ModConfigSpec.ConfigValue<List<? extends String>> vehicleRatings;
        public final ModConfigSpec.ConfigValue<List<? extends String>> mobRatings;

        public Server(ModConfigSpec.Builder builder) {
            builder.comment("Server-side Pressure & Balance Settings").push("server");

            globalPressure = builder
                    .comment("Enable pressure in all biomes globally")
                    .define("globalPressure", false);

            globalDimensions = builder
                    .comment("Enable pressure in all dimensions globally")
                    .define("globalDimensions", false);

            globalAirCompression = builder
                    .comment("Enable accelerated air loss in deep zones")
                    .define("globalAirCompression", true);

            globalSuitDegradation = builder
                    .comment("Enable durability damage to diving gear")
                    .define("globalSuitDegradation", true);

            // Counted in game ticks: at the standard 20 ticks per second the default 100 is 5
            // seconds, and the allowed 1 to 1200 span is 0.05 to 60 seconds.
            degradationFrequency = builder
                    .comment("Ticks between durability loss")
                    .defineInRange("degradationFrequency", 100, 1, 1200);

            // Accepts any Y from -64 to 320; the default 32 sits between the default zone tops of
            // 48 and 16.
            bendsDepthThreshold = builder
                    .comment("Y level threshold for decompression sickness")
                    .defineInRange("bendsDepthThreshold", 32.0, -64.0, 320.0);

            // Limited to -128 through 0, so this floor can never be set above Y 0; the default -64
            // lies 16 blocks below the deepest default zone top of -48.
            pressureBottomY = builder
                    .comment("Maximum depth Y level for damage scaling")
                    .defineInRange("pressureBottomY", -64.0, -128.0, 0.0);

            // Opens the "filtering" subsection; the pop below returns to "server", so
            // pressure_zones becomes its sibling rather than its child.
            builder.push("filtering");
            // Defaults cover only the four deep ocean biome variants; each of the four filter
            // lists may be left empty.
            biomeWhitelist = builder.comment("Biomes where pressure applies")
                    .defineListAllowEmpty("biomeWhitelist", List.of("minecraft:deep_ocean", "minecraft:deep_lukewarm_ocean", "minecraft:deep_cold_ocean", "minecraft:deep_frozen_ocean"), () -> "", obj -> obj instanceof String);
            biomeBlacklist = builder.comment("Biomes excluded from pressure")
                    .defineListAllowEmpty("biomeBlacklist", List.of(), () -> "", obj -> obj instanceof String);
            // The default dimension whitelist holds only the overworld, while the blacklist starts
            // empty.
            dimensionWhitelist = builder.comment("Dimensions where pressure applies")
                    .defineListAllowEmpty("dimensionWhitelist", List.of("minecraft:overworld"), () -> "", obj -> obj instanceof String);
            dimensionBlacklist = builder.comment("Dimensions excluded from pressure")
                    .defineListAllowEmpty("dimensionBlacklist", List.of(), () -> "", obj -> obj instanceof String);
            builder.pop();

            // Everything from here to the first pop below, including the armor, vehicle and mob
            // ratings, lives under pressure_zones.
            builder.push("pressure_zones");
            // Default zones go deeper down the list, with tops 32 blocks apart (48, 16, -16, -48).
            // Read by the format line, "16, 1, 1, 0.05, 1.0, zone2, minecraft:slowness:0" gives a
            // top at Y 16, 1 extra air loss, 1 durability damage, 5% damage with a 1.0 minimum, ID
            // zone2 and Slowness at amplifier 0; several effects are joined with '|', and zone1
            // uses none in the effects slot.
            pressureZones = builder.comment(
                    "Format: topY, extraAirLoss, durabilityDamage, damagePercentage, minDamage, zoneId, [effect1:amp|effect2:amp]",
                    "Example: 48, 0, 0, 0.0, 0.0, zone1, none"
            ).defineListAllowEmpty("pressureZones",
                            List.of(
                                    "48, 0, 0, 0.0, 0.0, zone1, none",
                                    "16, 1, 1, 0.05, 1.0, zone2, minecraft:slowness:0",
                                    "-16, 2, 2, 0.10, 2.0, zone3, minecraft:slowness:1|minecraft:mining_fatigue:0",
                                    "-48, 4, 3, 0.20, 4.0, zone4, minecraft:slowness:2|minecraft:mining_fatigue:1|minecraft:weakness:0"
                            ),
                            () -> "", obj -> obj instanceof String);

            // Items link to zones by the zoneId text; the defaults step through leather and
            // chainmail, gold and iron, diamond, then netherite plus the turtle helmet.
            armorRatings = builder.comment(
                    "Format: zoneId = modid:item1, modid:item2"
            ).defineListAllowEmpty("armorRatings",
                            List.of(
                                    "zone1 = minecraft:leather_helmet, minecraft:leather_chestplate, minecraft:leather_leggings, minecraft:leather_boots, minecraft:chainmail_helmet, minecraft:chainmail_chestplate, minecraft:chainmail_leggings, minecraft:chainmail_boots",
                                    "zone2 = minecraft:golden_helmet, minecraft:golden_chestplate, minecraft:golden_leggings, minecraft:golden_boots, minecraft:iron_helmet, minecraft:iron_chestplate, minecraft:iron_leggings, minecraft:iron_boots",
                                    "zone3 = minecraft:diamond_helmet, minecraft:diamond_chestplate, minecraft:diamond_leggings, minecraft:diamond_boots",
                                    "zone4 = minecraft:netherite_helmet, minecraft:netherite_chestplate, minecraft:netherite_leggings, minecraft:netherite_boots, minecraft:turtle_helmet"
                            ),
                            () -> "", obj -> obj instanceof String);

            // Only zone1 has default vehicles, covering every boat and raft type; the other three
            // entries keep their zone IDs with nothing after the '=', so those zones list no
            // vehicles.
            vehicleRatings = builder.comment(
                    "Format: zoneId = modid:entity1, modid:entity2"
            ).defineListAllowEmpty("vehicleRatings",
                            List.of(
                                    "zone1 = minecraft:oak_boat, minecraft:spruce_boat, minecraft:birch_boat, minecraft:jungle_boat, minecraft:acacia_boat, minecraft:dark_oak_boat, minecraft:mangrove_boat, minecraft:cherry_boat, minecraft:bamboo_raft, minecraft:oak_chest_boat, minecraft:spruce_chest_boat, minecraft:birch_chest_boat, minecraft:jungle_chest_boat, minecraft:acacia_chest_boat, minecraft:dark_oak_chest_boat, minecraft:mangrove_chest_boat, minecraft:cherry_chest_boat, minecraft:bamboo_chest_raft",
                                    "zone2 = ",
                                    "zone3 = ",
                                    "zone4 = "
                            ),
                            () -> "", obj -> obj instanceof String);

            // Same zoneId = entity layout as vehicleRatings, with defaults ranging from passive
            // animals in zone1 to boss mobs such as the warden, wither and ender dragon in zone4.
            mobRatings = builder.comment(
                    "Format: zoneId = modid:entity1, modid:entity2"
            ).defineListAllowEmpty("mobRatings",
                            List.of(
                                    "zone1 = minecraft:cod, minecraft:salmon, minecraft:pufferfish, minecraft:tropical_fish, minecraft:chicken, minecraft:cow, minecraft:pig, minecraft:sheep, minecraft:rabbit, minecraft:bat, minecraft:cat, minecraft:dog, minecraft:parrot, minecraft:fox, minecraft:bee, minecraft:allay, minecraft:camel, minecraft:armadillo, minecraft:goat, minecraft:wolf, minecraft:ocelot, minecraft:sniffer, minecraft:horse, minecraft:donkey, minecraft:mule, minecraft:llama, minecraft:spider, minecraft:cave_spider, minecraft:creeper, minecraft:piglin, minecraft:piglin_brute, minecraft:hoglin, minecraft:ghast, minecraft:strider",
                                    "zone2 = minecraft:squid, minecraft:glow_squid, minecraft:dolphin, minecraft:turtle, minecraft:frog, minecraft:tadpole, minecraft:axolotl, minecraft:allay, minecraft:trader_llama, minecraft:witch, minecraft:panda, minecraft:polar_bear, minecraft:ravager, minecraft:evoker, minecraft:vindicator, minecraft:pillager, minecraft:illusioner",
                                    "zone3 = minecraft:drowned, minecraft:guardian, minecraft:zombie, minecraft:skeleton, minecraft:stray, minecraft:bogged, minecraft:husk, minecraft:phantom, minecraft:enderman, minecraft:endermite, minecraft:silverfish, minecraft:slime, minecraft:magma_cube, minecraft:zombified_piglin, minecraft:zoglin, minecraft:blaze, minecraft:wither_skeleton, minecraft:breeze",
                                    "zone4 = minecraft:elder_guardian, minecraft:warden, minecraft:wither, minecraft:ender_dragon, minecraft:shulker"
                            ),
                            () -> "", obj -> obj instanceof String);

            // Closes pressure_zones; this must happen before the server section is closed below so
            // that the push and pop pairs balance.
            builder.pop();
            builder.pop(); // End of server category
        }
    }
}
