// Deep Pressure's example start: it plays the game's part on the stand-in (stubs/), as the README tells.
import com.garnorex.deeppressure.DeepPressure;
import com.garnorex.deeppressure.DeepPressureClient;
import com.garnorex.deeppressure.client.ClientFogHandler;
import com.garnorex.deeppressure.client.ClientSoundHandler;
import com.garnorex.deeppressure.event.PressureHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Sends one simulated dive through the mod's handlers for 161 ticks, posting the same events the
 * game would, and prints the state of four entities and the client's fog every 40 ticks.
 */
public class DeepPressureExample {
    public static void main(String[] args) {
        IEventBus modBus = BusBuilder.builder().build();
        // Constructing the mod loads its settings from deeppressure-server.toml and
        // deeppressure-client.toml in a config folder relative to the working directory. When the
        // files are missing, it writes them with defaults.
        new DeepPressure(modBus, new ModContainer(DeepPressure.MODID, Path.of("config")));
        modBus.register(DeepPressureClient.class);
        // The handler classes go on the game bus before any setup or tick event is posted, so none
        // of the events below reaches an empty bus.
        for (Class<?> handler : List.of(PressureHandler.class, ClientSoundHandler.class, ClientFogHandler.class)) NeoForge.EVENT_BUS.register(handler);
        // Setup runs only after construction has loaded the settings. Common setup is where the
        // mod logs its start message.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());

        // The ocean tags are enough to put an overworld level under pressure with default
        // settings.
        Holder.Reference<Biome> deepOcean = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("deep_ocean")), new Biome());
        deepOcean.bindTags(List.of(BiomeTags.IS_OCEAN, BiomeTags.IS_DEEP_OCEAN));
        // Both levels share the biome. Pressure is applied only on the non-client level, while
        // hallucinations and sound muffling act only on the client one.
        Level server = new Level(Level.OVERWORLD, deepOcean, false), client = new Level(Level.OVERWORLD, deepOcean, true);
        LocalPlayer clientPlayer = new LocalPlayer(client);
        // The client handlers take depth from this shared player, so it is moved in step with the
        // diver below.
        Minecraft.getInstance().player = clientPlayer;

        // Diamond is rated down to zone3 and iron boots to zone2: a full suit down to zone2 only.
        Player diver = new Player(server, GameType.SURVIVAL);
        Map.of(EquipmentSlot.HEAD, Items.DIAMOND_HELMET, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE, EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS,
                EquipmentSlot.FEET, Items.IRON_BOOTS).forEach((slot, item) -> diver.setItemSlot(slot, new ItemStack(item)));
        // The warden is a plain LivingEntity of that type. Drowned, like guardians, are spared
        // pressure.
        List<LivingEntity> entities = List.of(diver, new WaterAnimal(EntityType.SQUID, server), new LivingEntity(EntityType.WARDEN, server), new Drowned(EntityType.DROWNED, server));
        // Indices 1 to 3 stay put: the squid at y -30, and the warden and drowned at -56, where a
        // diver takes implosion damage by default.
        for (int i = 1; i < 4; i++) entities.get(i).setPos(0, i == 1 ? -30 : -56, 0);

        for (int tick = 0; tick <= 160; tick++) {
            // The diver sinks one block a tick from y 60 at tick 0 to -60 at tick 120, then rises
            // two a tick. For example, tick 140 gives -60 + 2 * 20 = -20 and tick 160 gives 20.
            // That rise of 80 blocks in 40 ticks is well past the 30 blocks within 40 ticks that
            // brings on the bends.
            double y = tick <= 120 ? 60 - tick : -60 + 2 * (tick - 120);
            diver.setPos(0, y, 0);
            clientPlayer.setPos(0, y, 0);
            // The server tick goes first because it clears any marks set through
            // PressureHandler.markPlayerProtectedThisTick. Each entity tick then applies pressure.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
            entities.forEach(entity -> NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity)));
            // Level ticks drive the hallucinations, which play only on the client level.
            for (Level level : List.of(server, client)) NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
            // The vanilla fog under a deep ocean, as the renderer hands it to NeoForge.
            ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(96.0F));
            // This dark blue vanilla colour is scaled down with depth by the fog handler.
            ViewportEvent.ComputeFogColor colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(0.02F, 0.02F, 0.2F));
            // Prints at ticks 0, 40, 80, 120 and 160, which puts the player at y 60, 20, -20, -60
            // and 20.
            if (tick % 40 == 0) {
                System.out.println("tick " + tick);
                entities.forEach(entity -> System.out.println(describe(entity)));
                System.out.printf("  client at y %.0f: fog distance %.1f, colour %.3f %.3f %.3f%n", y,
                        fog.isCanceled() ? fog.getFarPlaneDistance() : 96.0F, colour.getRed(), colour.getGreen(), colour.getBlue());
                // Plays a hostile sound four blocks under the client player, the kind of client
                // level sound whose volume is lowered under water. orElseThrow ends the run if the
                // sound id is not registered.
                client.playSound(null, 0, y - 4, 0, BuiltInRegistries.SOUND_EVENT.getOptional(ResourceLocation.withDefaultNamespace("entity.guardian.ambient")).orElseThrow(), SoundSource.HOSTILE, 1.0F, 1.0F);
            }
            // Game time advances only after all of the tick's events, so every handler in one tick
            // sees the same time. The pressure handler acts on a 20-tick rhythm of this time.
            server.tickTime();
            client.tickTime();
        }
    }

    /**
     * Builds one printed row per entity: type path, height, health, air and effects, followed by
     * the last damage type and each worn item's damage against its maximum.
     */
    private static String describe(LivingEntity entity) {
        String line = String.format("  %-8s y %4.0f  health %4.1f  air %3d  effects %s", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath(),
                entity.getY(), entity.getHealth(), entity.getAirSupply(), entity.getActiveEffects());
        // Only entities that have been hurt have a last damage source. Its message id, such as
        // drown or deeppressure.implosion, tells which kind of crush hit.
        if (entity.getLastDamageSource() != null) line += "  hurt by " + entity.getLastDamageSource().type().msgId();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack armor = entity.getItemBySlot(slot);
            // Empty slots are skipped, so a mob with no gear adds nothing here.
            if (!armor.isEmpty()) line += "  " + BuiltInRegistries.ITEM.getKey(armor.getItem()).getPath() + " " + armor.getDamageValue() + "/" + armor.getItem().getMaxDamage();
        }
        return line;
    }
}
