/*
 * Scales underwater fog on the client: while the local player exists, is under water and the
 * custom-fog client option is on, both handlers apply the same factor from
 * ClientSoundHandler.getDepthScale, one to the fog's far distance and one to each fog colour
 * channel. When any of these conditions fails, the handler returns and leaves its event unchanged.
 */
package com.garnorex.deeppressure.client;

import com.garnorex.deeppressure.DeepPressureClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "deeppressure", value = Dist.CLIENT)
public class ClientFogHandler {

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        LocalPlayer player = Minecraft.getInstance().player;

        if (player == null || !player.isUnderWater()) return;
        if (!DeepPressureClientConfig.CLIENT.enableCustomFog.get()) return;

        event.scaleFarPlaneDistance(ClientSoundHandler.getDepthScale(player));
        // NeoForge only applies a changed fog when the event is cancelled.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        LocalPlayer player = Minecraft.getInstance().player;

        if (player == null || !player.isUnderWater()) return;
        if (!DeepPressureClientConfig.CLIENT.enableCustomFog.get()) return;

        float scale = ClientSoundHandler.getDepthScale(player);
        // Each channel gets the same factor, so a scale of 0.5 turns red 0.4 into 0.2 and keeps
        // the colour's hue.
        event.setRed(event.getRed() * scale);
        event.setGreen(event.getGreen() * scale);
        event.setBlue(event.getBlue() * scale);
    }
}
