/*
 * Tests how the pressure handler treats entities ticked in a server-side deep ocean. It covers who
 * is pressured, which levels count, the zone list, air loss, armour wear, crush damage and the
 * bends. It also covers what spares mobs, riders, suits and protected players. The handler acts at
 * some game times and not others: times 0, 20, 40 and 80 count in these tests and time 1 does not.
 * So the first tick of a fresh level counts, and later checks call skipTo first. Settings and tags
 * are global, so every edit is undone by reloading defaults or by unbinding tags in finally.
 */
package com.garnorex.deeppressure.event;

import static com.garnorex.deeppressure.TestGame.at;
import static com.garnorex.deeppressure.TestGame.level;
import static com.garnorex.deeppressure.TestGame.load;
import static com.garnorex.deeppressure.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PressureHandlerTest {
    @TempDir
    Path dir;
    /**
     * JUnit builds a new instance for each test, so every test gets its own ocean whose game time
     * starts fresh.
     */
    Level ocean = level(Level.OVERWORLD, "minecraft:deep_ocean", false, BiomeTags.IS_OCEAN, BiomeTags.IS_DEEP_OCEAN);

    @BeforeEach
    void loadDefaults() throws IOException {
        load(dir);
    }

    @AfterEach
    void restoreDefaults() throws IOException {
        load(dir.resolve("defaults"));
    }

    private Player diver(double y) {
        // A survival player, the only game mode the handler presses.
        return at(new Player(ocean, GameType.SURVIVAL), y);
    }

    private LivingEntity squid(double y) {
        return at(new WaterAnimal(EntityType.SQUID, ocean), y);
    }

    private static List<String> effects(LivingEntity entity) {
        // Each effect prints as its path and amplifier, as in slowness 1.
        return entity.getActiveEffects().stream().map(Object::toString).toList();
    }

    private static boolean untouched(LivingEntity entity) {
        // A fresh entity here has 20 health, 300 air and no effects, so any change shows the
        // handler acted.
        return entity.getHealth() == 20.0F && entity.getAirSupply() == 300 && entity.getActiveEffects().isEmpty();
    }

    private static boolean pressed(Level level) {
        // y -20 is deep enough for the default zones. Because only fresh levels are passed in,
        // their first tick counts.
        Player player = at(new Player(level, GameType.SURVIVAL), -20);
        tick(level, player);
        return !untouched(player);
    }

    /**
     * Calls tickTime until the level reaches the given game time, without posting events, to land
     * on the next tick the handler acts on.
     */
    private void skipTo(long gameTime) {
        while (ocean.getGameTime() < gameTime) ocean.tickTime();
    }

    /**
     * Builds a tag in the mod's deeppressure namespace, such as zone4_rated for items or
     * zone4_resistant for entity types.
     */
    private static <T> TagKey<T> modTag(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, String name) {
        return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath("deeppressure", name));
    }

    @Test
    void pressureAppliesOnlyToSurvivalPlayersUnderWaterOnTheServer() {
        Player survival = diver(-20), dry = diver(100);
        Player creative = at(new Player(ocean, GameType.CREATIVE), -20), spectator = at(new Player(ocean, GameType.SPECTATOR), -20);
        Player client = at(new Player(level(Level.OVERWORLD, "minecraft:deep_ocean", true), GameType.SURVIVAL), -20);
        // One tick on five players. Only the survival player at -20 on the server level changes: y
        // 100 is out of the water, creative and spectator are exempt, and the client-side player
        // is skipped.
        tick(ocean, survival, dry, creative, spectator, client);
        assertFalse(untouched(survival));
        for (Player spared : List.of(dry, creative, spectator, client)) assertTrue(untouched(spared));
    }

    @Test
    void blacklistsComeBeforeWhitelistsGlobalSwitchesOceanTagsAndNames() throws IOException {
        ResourceKey<Level> nether = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
        // Defaults in order: the nether is not pressured even in a deep ocean biome; an overworld
        // biome with an ocean tag is; an untagged biome from another namespace is, by its name;
        // and plains are not.
        assertFalse(pressed(level(nether, "minecraft:deep_ocean", false)));
        assertTrue(pressed(level(Level.OVERWORLD, "minecraft:warm_sea", false, BiomeTags.IS_OCEAN)));
        assertTrue(pressed(level(Level.OVERWORLD, "somemod:mariana_trench", false)));
        assertFalse(pressed(level(Level.OVERWORLD, "minecraft:plains", false)));
        // With both global switches on, even nether plains are pressured.
        load(dir, "globalDimensions = false", "globalDimensions = true", "globalPressure = false", "globalPressure = true");
        assertTrue(pressed(level(nether, "minecraft:plains", false)));
        // The blacklists then win over those switches. The blacklisted nether stays clear, and so
        // does the deep ocean level itself.
        load(dir, "dimensionBlacklist = \\[\\]", "dimensionBlacklist = [\"minecraft:the_nether\"]", "biomeBlacklist = \\[\\]", "biomeBlacklist = [\"minecraft:deep_ocean\"]");
        assertFalse(pressed(level(nether, "minecraft:plains", false)));
        assertFalse(pressed(ocean));
    }

    @Test
    void theZoneEffectsAreGivenEveryTwentyTicksForAHundredTicks() {
        Player first = diver(-20), next = diver(-20);
        tick(ocean, first);
        tick(ocean, next);
        // first is ticked at game time 0 and gets slowness at amplifier 1 and mining fatigue at 0,
        // each lasting 100 ticks. next is ticked at time 1 and gets nothing.
        assertEquals(List.of("slowness 1", "mining_fatigue 0"), effects(first));
        assertTrue(first.getActiveEffects().stream().allMatch(effect -> effect.duration() == 100));
        assertTrue(next.getActiveEffects().isEmpty());
    }

    @Test
    void aChangedZoneListIsParsedAgainSkippingMalformedEntriesAndSortedByTop() throws IOException {
        // Ticking once with the default list means the handler has already read it, so the checks
        // below show that the edited list is read again.
        tick(ocean, diver(-20));
        // Five entries, out of order: a zone at -16 taking 5 air with slowness 3, a one-word
        // entry, one with a non-numeric top, a zone at 48 with no effects, and one at 16 with an
        // unknown effect name. The bad entries and the bad effect are dropped and the rest are
        // sorted by top. So -20 falls in deep (air 300 to 295), 0 in mid, and 30 in top.
        load(dir, "pressureZones = \\[.*\\]", "pressureZones = [\"-16, 5, 0, 0.0, 0.0, deep, slowness:3\", \"broken\", \"x, 0, 0, 0.0, 0.0, bad, none\", "
                + "\"48, 0, 0, 0.0, 0.0, top, none\", \"16, 0, 0, 0.0, 0.0, mid, minecraft:weakness:1|nonsense\"]");
        // The tick above left game time at 1, so this moves on to the next tick the handler acts
        // on.
        skipTo(20);
        Player deep = diver(-20), mid = diver(0), top = diver(30);
        tick(ocean, deep, mid, top);
        assertEquals(List.of("slowness 3"), effects(deep));
        assertEquals(295, deep.getAirSupply());
        assertEquals(List.of("weakness 1"), effects(mid));
        assertTrue(untouched(top));
    }

    @Test
    void airLossOfTheZoneStopsAtMinusTwentyAndCanBeTurnedOff() throws IOException {
        Player diver = diver(-20), drowning = diver(-20);
        drowning.setAirSupply(-19);
        // Default air loss at y -20 is 2: the diver goes from 300 to 298. Drowning at -19 would
        // reach -21 but stops at -20.
        tick(ocean, diver, drowning);
        load(dir, "globalAirCompression = true", "globalAirCompression = false");
        tick(ocean, diver);
        assertEquals(298, diver.getAirSupply());
        assertEquals(-20, drowning.getAirSupply());
    }

    @Test
    void armourRatedForTheZoneOrDeeperWearsEveryDegradationFrequencyTicks() throws IOException {
        // Each wears a diamond helmet, rated to zone3, and iron boots, rated to zone2.
        Player zone3 = diver(-20), zone2 = diver(0);
        for (Player player : List.of(zone3, zone2)) {
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
            player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        }
        tick(ocean, zone3, zone2);
        tick(ocean, zone3, zone2);
        // The helmet is rated for both heights and wears 2 at zone3 and 1 at zone2. The boots,
        // rated only to zone2, take no wear at zone3.
        assertEquals(2, zone3.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        assertEquals(0, zone3.getItemBySlot(EquipmentSlot.FEET).getDamageValue());
        assertEquals(1, zone2.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        load(dir, "globalSuitDegradation = true", "globalSuitDegradation = false");
        // Time 100 is the next multiple of the default degradation frequency of 100, so wear would
        // be due here if the switch were still on.
        skipTo(100);
        tick(ocean, zone3);
        assertEquals(2, zone3.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
    }

    @Test
    void crushDamageFollowsTheGradientAndImplodesInTheDeepestZone() {
        Player atZone2Top = diver(16), deepest = diver(-56), belowBottom = diver(-100), between = diver(-56);
        LivingEntity squid = squid(-56);
        // Damage grows with depth and keeps growing past the deepest zone: 2 as drowning at y 16,
        // 10 as implosion at -56, and 12 at -100. The squid at -56 takes 5.
        tick(ocean, atZone2Top, deepest, belowBottom, squid);
        // between is ticked at time 1 and so takes nothing, though it stands at -56.
        tick(ocean, between);
        assertEquals(18.0F, atZone2Top.getHealth(), 1e-4);
        assertEquals("drown", atZone2Top.getLastDamageSource().type().msgId());
        assertEquals(10.0F, deepest.getHealth(), 1e-4);
        assertEquals("deeppressure.implosion", deepest.getLastDamageSource().type().msgId());
        assertEquals(8.0F, belowBottom.getHealth(), 1e-4);
        assertEquals(15.0F, squid.getHealth(), 1e-4);
        assertEquals(20.0F, between.getHealth());
    }

    @Test
    void risingThirtyBlocksWithinFortyTicksFromBelowTheThresholdGivesTheBends() {
        // Between the ticks at times 0 and 40, fast rises 30 blocks, from -10 to 20, and gets the
        // bends. slow rises only 29. high also rises 30 but starts at 32.5, above where the bends
        // can begin, so that threshold lies between -10 and 32.5.
        Player fast = diver(-10), slow = diver(-10), high = diver(32.5);
        tick(ocean, fast, slow, high);
        skipTo(40);
        fast.setPos(0, 20, 0);
        slow.setPos(0, 19, 0);
        high.setPos(0, 62.5, 0);
        tick(ocean, fast, slow, high);
        assertTrue(effects(fast).containsAll(List.of("nausea 1", "poison 0")));
        // The bends effects at amplifier 1 last 300 ticks.
        assertTrue(fast.getActiveEffects().stream().filter(effect -> effect.amplifier() == 1).allMatch(effect -> effect.duration() == 300));
        assertFalse(effects(slow).contains("nausea 1"));
        assertFalse(effects(high).contains("nausea 1"));
    }

    @Test
    void mobsRatedOrTaggedForTheirZoneOrDeeperAndGuardiansAndDrownedAreSpared() throws IOException {
        LivingEntity rated = squid(0), unrated = squid(-20);
        LivingEntity guardian = at(new Guardian(EntityType.GUARDIAN, ocean), -56), drowned = at(new Drowned(EntityType.DROWNED, ocean), -56);
        // The squid's default rating covers y 0 but not -20. Below it, the squid gets the zone
        // effects, loses 2 air and takes 2.25 damage. Guardian and drowned are spared even at -56.
        tick(ocean, rated, unrated, guardian, drowned);
        for (LivingEntity spared : List.of(rated, guardian, drowned)) assertTrue(untouched(spared));
        assertEquals(List.of("slowness 1", "mining_fatigue 0"), effects(unrated));
        assertEquals(298, unrated.getAirSupply());
        assertEquals(17.75F, unrated.getHealth(), 1e-4);

        // Tag bindings live on shared built-in holders, so they are cleared in finally for the
        // other tests. The immune tag spares a cod at -56, and zone4_resistant spares a squid at
        // -20.
        EntityType.COD.builtInRegistryHolder().bindTags(List.of(PressureHandler.IMMUNE_MOBS_TAG));
        EntityType.SQUID.builtInRegistryHolder().bindTags(List.of(modTag(Registries.ENTITY_TYPE, "zone4_resistant")));
        try {
            LivingEntity immune = at(new WaterAnimal(EntityType.COD, ocean), -56), resistant = squid(-20);
            tick(ocean, immune, resistant);
            assertTrue(untouched(immune) && untouched(resistant));
        } finally {
            EntityType.COD.builtInRegistryHolder().bindTags(List.of());
            EntityType.SQUID.builtInRegistryHolder().bindTags(List.of());
        }

        // With no mob ratings at all, a squid at 30 is still untouched, so that height needs no
        // rating. One at 0 is now pressured.
        load(dir, "mobRatings = \\[.*\\]", "mobRatings = []");
        skipTo(40);
        LivingEntity firstZone = squid(30), secondZone = squid(0);
        tick(ocean, firstZone, secondZone);
        assertTrue(untouched(firstZone));
        assertFalse(untouched(secondZone));
    }

    @Test
    void aVehicleRatedForTheZoneOrDeeperSparesItsRiderButNotTheBends() throws IOException {
        load(dir, "vehicleRatings = \\[.*\\]", "vehicleRatings = [\"zone3 = minecraft:oak_boat\"]");
        Player zone2 = diver(0), zone4 = diver(-56);
        zone2.startRiding(new Entity(EntityType.OAK_BOAT, ocean));
        zone4.startRiding(new Entity(EntityType.OAK_BOAT, ocean));
        // The boat is rated to zone3, so its rider at 0 is spared but the rider at -56 is not.
        tick(ocean, zone2, zone4);
        assertTrue(untouched(zone2));
        assertFalse(untouched(zone4));
        skipTo(40);
        zone2.setPos(0, 30, 0);
        // The spared rider still gets the bends after rising 30 blocks between times 0 and 40.
        tick(ocean, zone2);
        assertTrue(effects(zone2).contains("nausea 1"));
    }

    @Test
    void aFullSuitRatedForTheZoneOrDeeperByListOrTagStopsCrushDamage() {
        // All four pieces are diamond, which is rated to zone3 by default. The suit protects at y
        // 0 but not at -56 until each piece is tagged zone4_rated.
        Map<EquipmentSlot, Item> suit = Map.of(EquipmentSlot.HEAD, Items.DIAMOND_HELMET, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE,
                EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS, EquipmentSlot.FEET, Items.DIAMOND_BOOTS);
        Player zone2 = diver(0), zone4 = diver(-56), tagged = diver(-56);
        for (Player player : List.of(zone2, zone4, tagged)) suit.forEach((slot, item) -> player.setItemSlot(slot, new ItemStack(item)));
        tick(ocean, zone2, zone4);
        assertEquals(20.0F, zone2.getHealth());
        assertTrue(zone4.getHealth() < 20.0F);
        suit.values().forEach(item -> item.builtInRegistryHolder().bindTags(List.of(modTag(Registries.ITEM, "zone4_rated"))));
        try {
            skipTo(40);
            tick(ocean, tagged);
            assertEquals(20.0F, tagged.getHealth());
        } finally {
            suit.values().forEach(item -> item.builtInRegistryHolder().bindTags(List.of()));
        }
    }

    @Test
    void aProtectedPlayerIsSparedUntilTheNextServerTickAndLosesItsBendsTracking() {
        Player byPlayer = diver(-20), byUuid = diver(-20);
        // One player is marked by object and one by UUID. Posting only entity ticks keeps them
        // untouched. The next full tick, whose server tick clears the marks, still runs at game
        // time 0 and presses byPlayer.
        PressureHandler.markPlayerProtectedThisTick(byPlayer);
        PressureHandler.markPlayerProtectedThisTick(byUuid.getUUID());
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(byPlayer));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(byUuid));
        assertTrue(untouched(byPlayer) && untouched(byUuid));
        tick(ocean, byPlayer, byUuid);
        assertFalse(untouched(byPlayer));

        // At time 40, byUuid, still at -20, is protected, which drops its tracked height. Had that
        // tick recorded -20, rising to 20 by time 80 would be 40 blocks in 40 ticks and give the
        // bends, but it gets none.
        skipTo(40);
        PressureHandler.markPlayerProtectedThisTick(byUuid);
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(byUuid));
        skipTo(80);
        byUuid.setPos(0, 20, 0);
        tick(ocean, byUuid);
        assertFalse(effects(byUuid).contains("nausea 1"));
    }
}
