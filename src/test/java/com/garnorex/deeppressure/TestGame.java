/*
 * Lets tests drive the mod without a game. It registers the handler classes on NeoForge's game bus
 * once, loads the mod from a settings folder with optional text edits, builds levels, places
 * entities, posts one tick's events and captures printed output. Every helper works on global
 * state (the game bus and the mod's static settings), so a later load replaces whatever an earlier
 * one set.
 */
package com.garnorex.deeppressure;

import com.garnorex.deeppressure.client.ClientFogHandler;
import com.garnorex.deeppressure.client.ClientSoundHandler;
import com.garnorex.deeppressure.event.PressureHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Plays the game's part for the tests, as the example does.
public class TestGame {
    static {
        // Registration happens once, when the class first loads, not on every load. Reloading the
        // mod therefore leaves the handlers as they are.
        for (Class<?> handler : List.of(PressureHandler.class, ClientSoundHandler.class, ClientFogHandler.class)) NeoForge.EVENT_BUS.register(handler);
    }

    // Loads the mod with its settings files in the folder, after applying each regular expression and replacement pair to them.
    public static IEventBus load(Path configDir, String... replacements) throws IOException {
        IEventBus modBus = BusBuilder.builder().build();
        new DeepPressure(modBus, new ModContainer(DeepPressure.MODID, configDir));
        // With no edits, the single construction both writes any missing files and reads them.
        if (replacements.length == 0) return modBus;
        // Both files get every pair, so a pattern that appears in only one file changes only that
        // file.
        for (String side : List.of("server", "client")) {
            Path file = configDir.resolve("deeppressure-" + side + ".toml");
            String text = Files.readString(file);
            // Patterns are regular expressions and replacements go through replaceAll. Brackets
            // must be escaped, as in \\[\\], and $ or a backslash in a replacement is special. An
            // odd number of strings fails with an index error on the last pattern.
            for (int i = 0; i < replacements.length; i += 2) text = text.replaceAll(replacements[i], replacements[i + 1]);
            Files.writeString(file, text);
        }
        // A second construction reads the edited files into the settings.
        return load(configDir);
    }

    @SafeVarargs
    public static Level level(ResourceKey<Level> dimension, String biomeId, boolean clientSide, TagKey<Biome>... tags) {
        Holder.Reference<Biome> biome = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(biomeId)), new Biome());
        biome.bindTags(List.of(tags));
        return new Level(dimension, biome, clientSide);
    }

    /**
     * Puts the entity at x 0, z 0 and returns it, so it can be created and placed in one
     * expression.
     */
    public static <T extends Entity> T at(T entity, double y) {
        entity.setPos(0, y, 0);
        return entity;
    }

    /**
     * Runs one game tick in the order the handlers need: the server tick first clears protection
     * marks, then each entity tick runs. Only after that does the level's game time advance, so
     * all entities are handled at the same time.
     */
    public static void tick(Level level, Entity... entities) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        for (Entity entity : entities) NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        level.tickTime();
    }

    // What the stand-in and the logger print while it runs.
    public static String output(Runnable run) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // After setOut, System.out is already the capturing stream, so anything the logger prints
        // to the error stream lands in the same buffer.
        System.setErr(System.out);
        try {
            run.run();
        } finally {
            // Restoring in finally keeps a failing run from leaving the streams redirected for
            // later tests.
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }
}
