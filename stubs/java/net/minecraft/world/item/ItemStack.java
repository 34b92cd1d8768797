// Stand-in for Minecraft's ItemStack: empty once its damage reaches its max.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;
    private int damage;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() { return item == Items.AIR || damage >= item.getMaxDamage() && isDamageableItem(); }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    public boolean isDamageableItem() { return item.getMaxDamage() > 0; }

    public int getDamageValue() { return damage; }

    /**
     * Adds the damage as given, ignoring the entity, the slot and the Unbreaking enchantment that
     * Minecraft applies.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) { damage += amount; }
}
