/*
 * Defines the client-side settings for depth fog, sound muffling and ambient hallucination sounds
 * as one NeoForge config spec. A static initializer passes a single builder through the Client
 * constructor, which defines every value inside a "client" section, and then builds the spec from
 * it. The Client instance keeps the typed handles used to read those values.
 */
package com.garnorex.deeppressure;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class DeepPressureClientConfig {
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // Client has to be constructed before build() is called, because build() only captures the
        // values already defined on this builder.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        CLIENT = new Client(builder);
        CLIENT_SPEC = builder.build();
    }

    public static class Client {
        public final ModConfigSpec.BooleanValue enableCustomFog;
        public final ModConfigSpec.BooleanValue enableAudioMuffling;
        public final ModConfigSpec.BooleanValue enableHallucinations;
        public final ModConfigSpec.IntValue hallucinationStartZone; // 0-indexed: 0 = Zone 1, 1 = Zone 2, etc.
        public final ModConfigSpec.BooleanValue filterAquaticMobsOnly;
        public final ModConfigSpec.ConfigValue<List<? extends String>> hallucinationMobWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> hallucinationMobBlacklist;

        public Client(ModConfigSpec.Builder builder) {
            builder.comment("Client-side Visual & Audio Settings").push("client");

            enableCustomFog = builder
                    .comment("If true, depth-based fog scaling/darkening will be applied underwater.")
                    .define("enableCustomFog", true);

            enableAudioMuffling = builder
                    .comment("If true, muffles sounds based on underwater depth.")
                    .define("enableAudioMuffling", true);

            enableHallucinations = builder
                    .comment("If true, plays ambient auditory hallucinations when deep underwater.")
                    .define("enableHallucinations", true);

            // defineInRange limits the stored value to 0 through 10; the default 2 points at the
            // third entry in the server's zone list.
            hallucinationStartZone = builder
                    .comment("The 0-indexed pressure zone at which hallucinations begin (0 = Zone 1, 1 = Zone 2, 2 = Zone 3, etc.).")
                    .defineInRange("hallucinationStartZone", 2, 0, 10);

            filterAquaticMobsOnly = builder
                    .comment("If true, hallucinations will only play sounds from aquatic mobs (Guardians, Drowned, Dolphins, etc.). If false, any hostile/ambient mob sounds can play.")
                    .define("filterAquaticMobsOnly", true);

            // Both mob lists may be empty, and the validator only checks that each element is a
            // String, so entries are not checked to be well-formed entity IDs here; the ""
            // supplier gives the value for a newly added element.
            hallucinationMobWhitelist = builder
                    .comment("List of specific mob entity IDs allowed for hallucination sounds (e.g. ['minecraft:zombie', 'minecraft:elder_guardian']). If empty, all valid mobs are allowed.")
                    .defineListAllowEmpty("hallucinationMobWhitelist", List.of(), () -> "", obj -> obj instanceof String);

            hallucinationMobBlacklist = builder
                    .comment("List of mob entity IDs forbidden from playing as hallucinations.")
                    .defineListAllowEmpty("hallucinationMobBlacklist", List.of(), () -> "", obj -> obj instanceof String);

            // Closes the "client" section opened at the top of the constructor; each push needs a
            // matching pop before build() runs.
            builder.pop();
        }
    }
}
