/*
 * Runs pneumatic tube deliveries in a scripted host world and checks where the items end up. The
 * constructor builds a base line of blocks: a chest, a tube station, three tubes and a receiving
 * station with its own chest. Each test then adds blocks, sends requests or launches carriers,
 * advances ticks and reads block entities, the carrier list and chest counts. Script output goes
 * into printed, and that log is passed as the message of several assertions so a failure shows
 * what the world printed.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.launcher.HostWorld;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.junit.jupiter.api.Test;

/**
 * Pneumatic tubes from the start: a tube station with a chest behind its hatch, three tubes (the
 * middle one windowed), a receiving station with a chest in front of it.
 */
class TubeJobsTest {
    /**
     * The station faces west toward the chest at 0 1 2, and the receiver delivers into the chest
     * at 5 1 3. ADVANCED is only built by the filter-card test.
     */
    private static final BlockPos STATION = new BlockPos(1, 1, 2);
    private static final BlockPos RECEIVER = new BlockPos(5, 1, 2);
    private static final BlockPos ADVANCED = new BlockPos(4, 1, -1);

    /**
     * The PrintStream below auto-flushes, so this buffer is up to date whenever an assertion
     * message reads it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HostScript script = new HostScript(new PrintStream(printed, true));

    /**
     * JUnit makes a new instance for each test method, so every test starts from a new script and
     * this same scene.
     */
    TubeJobsTest() {
        run("place 0 1 2 minecraft:chest", "place 1 1 2 tube_station west", "place 2 1 2 pneumatic_tube",
                "place 3 1 2 windowed_pneumatic_tube", "place 4 1 2 pneumatic_tube",
                "place 5 1 2 receiving_station north", "place 5 1 3 minecraft:chest");
    }

    @Test
    void namedDeliveryArrivesInTheFarChestAcrossAReload() {
        // The shift-click moves the 20 iron from the hotbar into the source chest. The receiving
        // station's screen then names it Mail Room, and the 30 ticks leave time for that to settle
        // before the name is looked up.
        run("give minecraft:iron_ingot 20", "use 0 1 2", "click 54 0 shift", "close",
                "use 5 1 2", "screen click 200 57", "screen type Mail Room", "screen click 300 72", "close", "tick 30");
        // The catalogue desk aims a request at a receiving station by its name.
        BlockPos named = TubeNetwork.of(level(), STATION).getEnds().stream()
                .filter(end -> level().m_7702_(end) instanceof ReceivingStationBlockEntity rx
                        && rx.getName().equals("Mail Room"))
                .findFirst().orElseThrow();
        // Taking 12 of the 20 ingots leaves the 8 that are checked at the end.
        assertTrue(station(STATION).request(ItemKey.of(stack("minecraft:iron_ingot", 1)), 12, named));
        // The reload comes 3 ticks after the request, while the carrier is still in the tubes. The
        // next two assertions show that the flight survives on the server and on the client.
        run("tick 3", "reload");
        assertEquals(1, TubeCarriers.of(level()).getCarriers().size(), printed.toString());
        assertEquals(1, CarrierFlights.all().size(), "the client's snapshot after joining");
        run("tick 10");
        // 10 more ticks after the reload are enough for the carrier to arrive.
        assertEquals(12, count(new BlockPos(5, 1, 3), "minecraft:iron_ingot"), printed.toString());
        assertEquals(8, count(new BlockPos(0, 1, 2), "minecraft:iron_ingot"));
        assertTrue(CarrierFlights.all().isEmpty());
    }

    @Test
    void advancedStationTakesOnlyWhatItsFilterCardAllowsAndBouncesTheRest() {
        // The tubes at 4 1 1 and 4 1 0 branch north from the tube at 4 1 2 to the advanced
        // station, which has its chest at 4 1 -2 beyond it.
        run("place 4 1 1 pneumatic_tube", "place 4 1 0 pneumatic_tube", "place 4 1 -2 minecraft:chest",
                "place 4 1 -1 advanced_tube_station north", "give filter_card", "give minecraft:stone",
                // In the station's menu: stone right-clicked onto the card sets its filter; the card goes in the socket.
                "use 4 1 -1", "click 29 0", "click 28 1", "click 29 0", "click 28 0 shift", "close");
        assertTrue(station(ADVANCED).filters());
        // A deposit from the receiving station, launched as the catalogue desk launches it.
        List<BlockPos> path = TubeNetwork.of(level(), RECEIVER).route(RECEIVER, ADVANCED);
        TubeCarriers.of(level()).launch(level(), stack("minecraft:stone", 2), path);
        TubeCarriers.of(level()).launch(level(), stack("minecraft:gold_ingot", 3), path);
        // 18 ticks cover the trip out and the gold's trip back to the receiver's tray.
        run("tick 18");
        assertEquals(2, count(new BlockPos(4, 1, -2), "minecraft:stone"));
        assertEquals(0, count(new BlockPos(4, 1, -2), "minecraft:gold_ingot"));
        assertEquals("3 minecraft:gold_ingot", receiver().getTray().m_8020_(0).toString(), "bounced home");
        // Button 1 switches the card to blocking, so the stone filter now excludes instead of
        // admits, and the resent gold gets in.
        run("use 4 1 -1", "button 1", "close");
        TubeCarriers.of(level()).launch(level(), stack("minecraft:gold_ingot", 3), path);
        run("tick 9");
        assertEquals(3, count(new BlockPos(4, 1, -2), "minecraft:gold_ingot"), "blocking lets all but stone in");
    }

    @Test
    void windowedTubeTakesADyeAndATubeIsCoveredAndUncovered() {
        // The hotbar holds the dye in slot 0, stone in slot 1 and the wrench in slot 2. The dye is
        // used on the windowed tube and then on the plain tube. A sneaking use with stone then
        // covers the plain tube.
        run("give minecraft:red_dye", "give minecraft:stone", "give assembly_wrench",
                "use 3 1 2", "use 2 1 2", "select 1", "sneak", "use 2 1 2");
        assertEquals(PneumaticTubeBlock.tintOf(net.minecraft.world.item.DyeColor.RED),
                level().m_8055_(new BlockPos(3, 1, 2)).m_61143_(PneumaticTubeBlock.TINT));
        assertEquals(0, level().m_8055_(new BlockPos(2, 1, 2)).m_61143_(PneumaticTubeBlock.TINT), "plain tubes take no dye");
        assertTrue(level().m_8055_(new BlockPos(2, 1, 2)).m_60713_(ECPneumatics.COVERED_TUBE.get()), printed.toString());
        // The five positions are the station, the three tubes and the receiver.
        assertEquals(5, TubeNetwork.of(level(), STATION).route(STATION, RECEIVER).size(), "covered tubes still carry");
        // Removed other than by a player, it drops what its loot table lists (the bare tube) and its cover.
        BlockPos covered = new BlockPos(2, 1, 2);
        // The loot parameters carry only the block entity and no player or tool, which is the case
        // described above.
        assertEquals("[1 engineered_computation:pneumatic_tube, 1 minecraft:stone]", level().m_8055_(covered).m_287290_(
                new LootParams.Builder(level()).m_287289_(LootContextParams.f_81462_, level().m_7702_(covered))).toString());
        // A plain use with the wrench (slot 2) strips the cover, and the stone lands back in slot
        // 1, the slot it came from.
        run("sneak false", "select 2", "use 2 1 2");
        assertTrue(level().m_8055_(new BlockPos(2, 1, 2)).m_60713_(ECPneumatics.TUBE.get()));
        assertEquals("1 minecraft:stone", script.player().m_150109_().m_8020_(1).toString(), "the wrench hands the cover back");
    }

    @Test
    void routesRunThroughTubesOnlyNeverThroughAnotherEndOrStraightBetweenTwoEnds() {
        // One extra receiving station touches the tube station directly. A second one sits past
        // RECEIVER, joined to it by one tube.
        run("place 1 1 3 receiving_station west", "place 6 1 2 pneumatic_tube", "place 7 1 2 receiving_station north");
        TubeNetwork network = TubeNetwork.of(level(), STATION);
        assertEquals(List.of(STATION, new BlockPos(2, 1, 2), new BlockPos(3, 1, 2), new BlockPos(4, 1, 2), RECEIVER),
                network.route(STATION, RECEIVER));
        assertTrue(network.route(STATION, new BlockPos(1, 1, 3)).isEmpty(), "touching ends have no route");
        assertTrue(network.route(STATION, new BlockPos(7, 1, 2)).isEmpty(), "no route through another end");
        assertFalse(station(STATION).request(ItemKey.of(stack("minecraft:iron_ingot", 1)), 1, new BlockPos(7, 1, 2)));
    }

    @Test
    void aBrokenTubeSpillsTheCarrierThereAndDropsRequestsThatCanNoLongerBeRouted() {
        // Both requests draw from the same 20 ingots.
        run("give minecraft:iron_ingot 20", "use 0 1 2", "click 54 0 shift", "close");
        ItemKey iron = ItemKey.of(stack("minecraft:iron_ingot", 1));
        assertTrue(station(STATION).request(iron, 5, RECEIVER));
        assertTrue(station(STATION).request(iron, 5, RECEIVER));
        // The break removes the last tube before the receiver, 3 ticks after launch, so the first
        // carrier is still in flight.
        run("tick 3", "break 4 1 2", "tick 12");
        assertTrue(TubeCarriers.of(level()).getCarriers().isEmpty());
        // 4.5 and 2.5 are the centre of the block at x 4, z 2, where the broken tube stood.
        assertTrue(level().drops().stream().anyMatch(drop -> drop.x() == 4.5 && drop.z() == 2.5
                && drop.stack().toString().equals("5 minecraft:iron_ingot")), "spilt where the tube was");
        assertEquals(0, station(STATION).getPendingRequests(), "the second request was dropped");
        // 20 minus the 5 that spilled is 15, so the dropped second request never took its 5.
        assertEquals(15, count(new BlockPos(0, 1, 2), "minecraft:iron_ingot"), "and took nothing");
        assertFalse(station(STATION).request(iron, 5, RECEIVER));
    }

    @Test
    void aCarrierHoldsOneStackAndTheStationLaunchesOneEveryElevenTicks() {
        // The 70 iron fills hotbar 0 with 64 and hotbar 1 with 6. Slots 54 and 55 are those two in
        // the chest menu, so both shift into the chest.
        run("give minecraft:iron_ingot 70", "use 0 1 2", "click 54 0 shift", "click 55 0 shift", "close");
        assertTrue(station(STATION).request(ItemKey.of(stack("minecraft:iron_ingot", 1)), 70, RECEIVER));
        run("tick 1");
        // 70 is asked for, but one carrier holds at most one stack of 64.
        assertEquals(List.of("64 minecraft:iron_ingot"), cargo());
        run("tick 10");
        // 70 minus 64 leaves 6 still waiting in the source chest.
        assertEquals(6, count(new BlockPos(0, 1, 2), "minecraft:iron_ingot"));
        run("tick 1");
        // On the eleventh tick after the first launch the second carrier leaves with the rest. The
        // first carrier is no longer in the list at this point.
        assertEquals(List.of("6 minecraft:iron_ingot"), cargo());
    }

    private List<String> cargo() {
        // Each carrier becomes its items' string, in the order getCarriers returns them, so
        // assertions compare plain text.
        return TubeCarriers.of(level()).getCarriers().stream().map(carrier -> carrier.getItems().toString()).toList();
    }

    private void run(String... lines) {
        // Lines run one after another, and later commands act on the state the earlier ones left.
        for (String line : lines) {
            script.run(line);
        }
    }

    private ServerLevel level() {
        return script.level();
    }

    private TubeStationBlockEntity station(BlockPos pos) {
        return (TubeStationBlockEntity) level().m_7702_(pos);
    }

    private ReceivingStationBlockEntity receiver() {
        return (ReceivingStationBlockEntity) level().m_7702_(RECEIVER);
    }

    /**
     * Counts are summed across every slot, so a type split over several stacks counts once in
     * total. The position must hold a chest, or the cast fails.
     */
    private int count(BlockPos chest, String id) {
        HostWorld.Chest entity = (HostWorld.Chest) level().m_7702_(chest);
        int count = 0;
        for (int slot = 0; slot < entity.items.getSlots(); slot++) {
            ItemStack stack = entity.items.getStackInSlot(slot);
            if (stack.m_41720_() == item(id)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    private static Item item(String id) {
        // An unknown id throws NoSuchElementException here, which fails the test at the lookup.
        return BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.parse(id)).orElseThrow();
    }
}
