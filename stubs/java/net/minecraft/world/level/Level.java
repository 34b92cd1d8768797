// Stand-in for Minecraft's Level: one biome; a client level prints the sounds it plays.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final boolean clientSide;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources(registryAccess);
    private long gameTime;

    public Level(ResourceKey<Level> dimension, Holder<Biome> biome, boolean clientSide) {
        this.dimension = dimension;
        this.biome = biome;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public long getGameTime() { return gameTime; }

    public void tickTime() { gameTime++; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() { return damageSources; }

    // As in the game, listeners of PlayLevelSoundEvent may change the volume or cancel the sound.
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The player argument is ignored, and listeners can change only the volume here, while the
        // game also takes sound, source and pitch from the event.
        PlayLevelSoundEvent.AtPosition event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, volume));
        if (!event.isCanceled()) playLocalSound(x, y, z, sound, source, event.getNewVolume(), pitch, false);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // distanceDelay is ignored, unlike the game's client, which delays distant sounds.
        if (clientSide) System.out.printf("  sound %s at y %.0f, volume %.2f%n", sound.location(), y, volume);
    }
}
