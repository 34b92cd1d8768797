package com.garnorex.deeppressure;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

// This class will not load on dedicated servers. Accessing client-side code from
// here is okay.
@EventBusSubscriber(modid = DeepPressure.MODID, value = Dist.CLIENT)
public class DeepPressureClient {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // No-op
    }
}
