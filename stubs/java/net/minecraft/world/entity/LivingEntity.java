// Stand-in for Minecraft's LivingEntity: 20 health for every kind; effects stay as set.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = getMaxHealth();
    private DamageSource lastDamageSource;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getMaxHealth() { return 20.0F; }

    public float getHealth() { return health; }

    public DamageSource getLastDamageSource() { return lastDamageSource; }

    /**
     * This stub takes the full amount and returns true every time, with no armour, invulnerability
     * or death handling as in Minecraft.
     */
    public boolean hurt(DamageSource source, float amount) {
        health = Math.max(0.0F, health - amount);
        lastDamageSource = source;
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
}
