/*
 * Checks three things: that the mod is found through its metadata, that loading it writes a server
 * and a client TOML settings file, and that common setup logs a start message. It also checks that
 * settings read back from edited files keep valid values, while bad ones fall back to defaults.
 * The settings live in static holders such as DeepPressureConfig.SERVER. Each test therefore loads
 * the mod into its own temporary folder and undoes its edits afterwards.
 */
package com.garnorex.deeppressure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeepPressureTest {
    @TempDir
    Path dir;

    @AfterEach
    void restoreDefaults() throws Exception {
        // A subfolder with no files yet gets fresh defaults written and read, which resets the
        // static settings for the tests that follow.
        TestGame.load(dir.resolve("defaults"));
    }

    @Test
    void neoForgeFindsTheModWhichRegistersItsSettingsAndLogsOnCommonSetup() throws Exception {
        Config metadata = new TomlParser().parse(DeepPressure.class.getResource("/META-INF/neoforge.mods.toml"));
        assertEquals(DeepPressure.MODID, metadata.<List<Config>>get("mods").get(0).get("modId"));
        IEventBus modBus = TestGame.load(dir);
        assertTrue(Files.exists(dir.resolve("deeppressure-server.toml")) && Files.exists(dir.resolve("deeppressure-client.toml")));
        assertTrue(TestGame.output(() -> modBus.post(new FMLCommonSetupEvent())).contains("Deep Pressure Mod Initialized!"));
    }

    @Test
    void settingsFilesAreWrittenWithDefaultsAndReadBackWithBadValuesFallingBack() throws Exception {
        TestGame.load(dir);
        assertTrue(Files.readString(dir.resolve("deeppressure-server.toml")).contains("#Enable accelerated air loss in deep zones\n\tglobalAirCompression = true"));
        // Three before-and-after pairs: the air switch gets another valid value, the frequency
        // gets a string, and the start zone gets 11.
        TestGame.load(dir, "globalAirCompression = true", "globalAirCompression = false", "degradationFrequency = 100", "degradationFrequency = \"often\"",
                "hallucinationStartZone = 2", "hallucinationStartZone = 11");
        // Only the valid edit sticks. The wrongly typed frequency and the rejected zone are read
        // back as their defaults, 100 and 2.
        assertEquals(false, DeepPressureConfig.SERVER.globalAirCompression.get());
        assertEquals(100, DeepPressureConfig.SERVER.degradationFrequency.get());
        assertEquals(2, DeepPressureClientConfig.CLIENT.hallucinationStartZone.get());
    }
}
