// Stand-in for NeoForge's PlayLevelSoundEvent.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayLevelSoundEvent extends Event implements ICancellableEvent {
    private final Level level;
    private float newVolume;

    protected PlayLevelSoundEvent(Level level, float volume) {
        this.level = level;
        this.newVolume = volume;
    }

    public Level getLevel() { return level; }

    public float getNewVolume() { return newVolume; }

    public void setNewVolume(float newVolume) { this.newVolume = newVolume; }

    /**
     * Carries no position or sound here, unlike NeoForge's AtPosition.
     */
    public static class AtPosition extends PlayLevelSoundEvent {
        public AtPosition(Level level, float volume) {
            super(level, volume);
        }
    }
}
