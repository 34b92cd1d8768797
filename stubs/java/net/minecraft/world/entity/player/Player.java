// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /**
     * Fixed here; a real player's game mode can change.
     */
    private final GameType gameType;

    public Player(Level level, GameType gameType) {
        super(EntityType.PLAYER, level);
        this.gameType = gameType;
    }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
}
