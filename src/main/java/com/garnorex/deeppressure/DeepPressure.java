/*
 * Entry point the loader constructs for the "deeppressure" mod: it registers the server and client
 * configuration specs with the mod container and subscribes a common-setup listener that only
 * logs. Reading each SPEC field runs that config class's static initializer, so both specs are
 * fully built before they are registered.
 */
package com.garnorex.deeppressure;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(DeepPressure.MODID)
public class DeepPressure {
    public static final String MODID = "deeppressure";
    // Direct reference to a slf4j logger
    private static final Logger LOGGER = LogUtils.getLogger();

    // Constructor for mod loading
    public DeepPressure(IEventBus modEventBus, ModContainer modContainer) {
        // Register custom configuration specs
        modContainer.registerConfig(ModConfig.Type.SERVER, DeepPressureConfig.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, DeepPressureClientConfig.CLIENT_SPEC);

        // Register mod lifecycle event listeners
        modEventBus.addListener(this::commonSetup);
    }

    /**
     * Runs once in the common setup phase through the listener added in the constructor.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Deep Pressure Mod Initialized!");
    }
}
