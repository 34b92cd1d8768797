/*
 * Tests the client-side handlers, all driven by the depth of the client player: mob ambient sounds
 * played as hallucinations, fog that closes in and darkens, and level sounds turned down. That
 * player is Minecraft's single shared instance. playerAt sets it, and it is cleared after each
 * test along with the settings, which are reloaded from defaults. Settings edits come after the
 * player is placed, since reloading changes only the settings.
 */
package com.garnorex.deeppressure.client;

import static com.garnorex.deeppressure.TestGame.at;
import static com.garnorex.deeppressure.TestGame.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnorex.deeppressure.TestGame;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientHandlersTest {
    @TempDir
    Path dir;
    /**
     * Both levels use the same untagged deep ocean biome, one on each side. The server level shows
     * which client effects are skipped there.
     */
    Level client = TestGame.level(Level.OVERWORLD, "minecraft:deep_ocean", true), server = TestGame.level(Level.OVERWORLD, "minecraft:deep_ocean", false);

    @BeforeEach
    void loadDefaults() throws IOException {
        load(dir);
    }

    @AfterEach
    void restoreDefaults() throws IOException {
        Minecraft.getInstance().player = null;
        load(dir.resolve("defaults"));
    }

    private void playerAt(double y) {
        Minecraft.getInstance().player = at(new LocalPlayer(client), y);
    }

    // The mobs heard over 12,000 level ticks, about 20 hallucinations.
    private static Set<String> hallucinatedMobs(Level level) {
        // Captures output while posting the level ticks, then keeps the mob part of each printed
        // id of the form entity.<mob>.ambient, so entity.guardian.ambient yields guardian. Repeats
        // collapse into the set.
        String printed = TestGame.output(() -> {
            for (int tick = 0; tick < 12000; tick++) NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        });
        return Pattern.compile("entity\\.(\\w+)\\.ambient").matcher(printed).results().map(sound -> sound.group(1)).collect(Collectors.toSet());
    }

    private static ViewportEvent.RenderFog fog() {
        // The vanilla far plane is 96. The asserts treat the handler's distance as applying only
        // when the event comes back canceled.
        return NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(96.0F));
    }

    private static ViewportEvent.ComputeFogColor colour() {
        // Scaling shows in this colour: at y -16 the red 0.3 becomes 0.1 and the blue 0.9 becomes
        // 0.3, a third of each.
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(0.3F, 0.6F, 0.9F));
    }

    private static float volume(Level level) {
        // Posts a sound of volume 1 on the level and returns the volume the handlers leave on the
        // event.
        return NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(level, 1.0F)).getNewVolume();
    }

    @Test
    void hallucinationsPlayAquaticMobsFromTheStartZoneDown() throws IOException {
        // With the default start zone, y -16 hallucinates and y -15 does not.
        playerAt(-16);
        Set<String> mobs = hallucinatedMobs(client);
        assertFalse(mobs.isEmpty());
        // Every mob heard must come from the aquatic set, because filterAquaticMobsOnly is on by
        // default.
        assertTrue(Set.of("cod", "squid", "drowned", "guardian").containsAll(mobs));
        assertTrue(hallucinatedMobs(server).isEmpty());
        playerAt(-15);
        assertTrue(hallucinatedMobs(client).isEmpty());
        playerAt(-40);
        // The player stays at -40 across the reload, so only the switch explains the silence.
        load(dir, "enableHallucinations = true", "enableHallucinations = false");
        assertTrue(hallucinatedMobs(client).isEmpty());
    }

    @Test
    void unfilteredHallucinationsTakeTheWhitelistLessTheBlacklist() throws IOException {
        playerAt(-40);
        // The aquatic filter is turned off and the empty lists are filled. Guardian is on both
        // lists and is not heard, while warden is only on the whitelist and is heard.
        load(dir, "filterAquaticMobsOnly = true", "filterAquaticMobsOnly = false", "hallucinationMobWhitelist = \\[\\]", "hallucinationMobWhitelist = [\"minecraft:warden\", \"minecraft:guardian\"]",
                "hallucinationMobBlacklist = \\[\\]", "hallucinationMobBlacklist = [\"minecraft:guardian\"]");
        assertEquals(Set.of("warden"), hallucinatedMobs(client));
    }

    @Test
    void fogClosesInAndDarkensWithDepthUnderWater() throws IOException {
        playerAt(-16);
        ViewportEvent.RenderFog fog = fog();
        ViewportEvent.ComputeFogColor colour = colour();
        assertTrue(fog.isCanceled());
        // At y -16 the distance is 32, and at y 16 it is 48: 16 blocks of fog gained over 32
        // blocks of height.
        assertEquals(32.0F, fog.getFarPlaneDistance(), 1e-4);
        assertEquals(0.1F, colour.getRed(), 1e-4);
        assertEquals(0.3F, colour.getBlue(), 1e-4);
        playerAt(16);
        assertEquals(48.0F, fog().getFarPlaneDistance(), 1e-4);
        // y 70 counts as out of the water, so both events are left alone.
        playerAt(70);
        assertFalse(fog().isCanceled());
        assertEquals(0.3F, colour().getRed());
        playerAt(-16);
        load(dir, "enableCustomFog = true", "enableCustomFog = false");
        assertFalse(fog().isCanceled());
        assertEquals(0.3F, colour().getRed());
    }

    @Test
    void levelSoundsOnTheClientAreMuffledWithDepthUnderWater() throws IOException {
        playerAt(-16);
        // At -16 the volume falls to a third, the same factor as the fog colour at that height.
        // The server level is not muffled.
        assertEquals(1.0F / 3, volume(client), 1e-4);
        assertEquals(1.0F, volume(server));
        playerAt(70);
        assertEquals(1.0F, volume(client));
        playerAt(-16);
        load(dir, "enableAudioMuffling = true", "enableAudioMuffling = false");
        assertEquals(1.0F, volume(client));
    }
}
