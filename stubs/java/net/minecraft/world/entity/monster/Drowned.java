// Stand-in for Minecraft's Drowned.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Extends Zombie in the game.
 */
public class Drowned extends LivingEntity {
    public Drowned(EntityType<?> type, Level level) {
        super(type, level);
    }
}
