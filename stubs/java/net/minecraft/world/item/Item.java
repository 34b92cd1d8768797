// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final int maxDamage;
    private final Holder.Reference<Item> holder;

    Item(String name, int maxDamage) {
        this.maxDamage = maxDamage;
        // Registers itself; the game registers items outside the constructor.
        this.holder = BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), this);
    }

    public int getMaxDamage() { return maxDamage; }

    public Holder.Reference<Item> builtInRegistryHolder() { return holder; }
}
