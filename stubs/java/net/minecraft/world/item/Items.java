// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("air", 0);
    public static final Item IRON_BOOTS = new Item("iron_boots", 195);
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet", 363);
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate", 528);
    public static final Item DIAMOND_LEGGINGS = new Item("diamond_leggings", 495);
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots", 429);
}
