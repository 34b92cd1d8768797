// Stand-in for Minecraft's Entity; its world is sea below Y = 63.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private int airSupply = 300;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public boolean isUnderWater() { return y < 63; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int airSupply) { this.airSupply = airSupply; }

    /**
     * This stub always succeeds and sets only this side, whereas Minecraft checks whether riding
     * is allowed and adds the rider to the vehicle's passengers.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }

    public DamageSources damageSources() { return level.damageSources(); }
}
