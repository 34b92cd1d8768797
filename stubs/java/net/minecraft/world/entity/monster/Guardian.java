// Stand-in for Minecraft's Guardian.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Extends Monster in the game.
 */
public class Guardian extends LivingEntity {
    public Guardian(EntityType<?> type, Level level) {
        super(type, level);
    }
}
