// Stand-in for Minecraft's WaterAnimal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Skips PathfinderMob, the game's superclass.
 */
public class WaterAnimal extends LivingEntity {
    public WaterAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
