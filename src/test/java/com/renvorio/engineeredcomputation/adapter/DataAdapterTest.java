/*
 * Drives data adapters through the host script: blocks are placed and used, screen clicks and
 * ticks are played, and the tests read chest slots, network storage, adapter fields and statuses.
 * build sets up a row along z of terminal, cable, adapter and chest, with the adapter facing the
 * chest and an optional disk inserted into the terminal. The tests cover import speed, allow and
 * block filters, the filter slot copying its stack, export, program floppies edited on their
 * screen (including tag entries), era speed limits, full targets, and each status. Every test
 * builds its own world from a fresh script.
 */
package com.renvorio.engineeredcomputation.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECAdapters;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.launcher.HostWorld;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Data adapters between a chest and a network whose storage is a floppy terminal with a disk:
 * import, a filter, export, a program floppy written through its screen, and the status.
 */
class DataAdapterTest {
    /**
     * The chest sits at z -2. The adapter at z -1 faces north toward it, and the cable at z 0 sits
     * behind it and joins the terminal that build places at z 1.
     */
    private static final BlockPos CHEST = new BlockPos(2, 1, -2), ADAPTER = new BlockPos(2, 1, -1),
            CABLE = new BlockPos(2, 1, 0);
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HostScript script = new HostScript(new PrintStream(printed, true));

    /** A terminal with a disk, a cable, a chest and an adapter of the given id facing the chest. */
    private void build(String adapter, boolean disk) {
        // Placement order follows the row: terminal, cable, chest, then the adapter facing north
        // toward the chest.
        run("place 2 1 1 era5_terminal north", "place 2 1 0 network_cable", "place 2 1 -2 minecraft:chest",
                "place 2 1 -1 " + adapter + " north");
        // The disk goes in by a sneaking use at a fixed hit point on the terminal's south face.
        // Sneak is turned off afterwards so that later uses open menus as usual.
        if (disk) run("give floppy_35_cell_1k", "sneak", "use 2 1 1 south 0.3 0.1 0.97", "sneak false");
    }

    private void run(String... lines) {
        for (String line : lines) script.run(line);
    }

    private static Item item(String id) {
        // Only vanilla ids; the minecraft namespace is added here.
        return BuiltInRegistries.f_257033_.get(ResourceLocation.parse("minecraft:" + id));
    }

    private HostWorld.Chest chest(BlockPos pos) {
        // The cast fails if the block entity at pos is not a host chest.
        return (HostWorld.Chest) script.level().m_7702_(pos);
    }

    private int inChest(BlockPos pos, String id) {
        int count = 0;
        // Sums all 27 chest slots, so it counts a type that is spread over several stacks.
        for (int i = 0; i < 27; i++) {
            ItemStack stack = chest(pos).items.getStackInSlot(i);
            if (stack.m_41720_() == item(id)) count += stack.m_41613_();
        }
        return count;
    }

    private long inNetwork(String id) {
        // Finds the network from the cable position, so it reads storage only while that cable is
        // still connected.
        return StorageNetwork.of(script.level(), CABLE).getStorage().getAmount(ItemKey.of(new ItemStack(item(id))));
    }

    private DataAdapterBlockEntity adapter(BlockPos pos) {
        return (DataAdapterBlockEntity) script.level().m_7702_(pos);
    }

    /** Opens the adapter and clicks the first hotbar stack onto its filter slot, then puts it back. */
    private void filterWithHotbar(BlockPos pos, int hotbar) {
        // In the adapter menu, slot 28 plus the hotbar index is that hotbar slot, and slot 0 is
        // the filter. For hotbar 0 the stack is picked up from 28, clicked onto 0, and put back on
        // 28.
        String slot = "click " + (28 + hotbar);
        run("use " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_(), slot, "click 0", slot, "close");
    }

    @Test
    void importMovesTheChestIntoTheNetworkOverTicks() {
        build("era3_data_importer", true);
        chest(CHEST).items.setStackInSlot(0, new ItemStack(item("iron_ingot"), 20));
        // The assertions fit 8 items per move with 5 ticks between moves. Moves land on ticks 1, 6
        // and 11, taking the chest from 20 to 12, then 4, then 0.
        run("tick 1");
        assertEquals(12, inChest(CHEST, "iron_ingot"));
        assertEquals(8, inNetwork("iron_ingot"));
        run("tick 4");
        assertEquals(12, inChest(CHEST, "iron_ingot"), "a tape adapter waits 5 ticks between moves");
        run("tick 1", "tick 5");
        assertEquals(0, inChest(CHEST, "iron_ingot"));
        assertEquals(20, inNetwork("iron_ingot"));
    }

    @Test
    void aFilterLetsOnlyMatchesIn() {
        build("era5_data_importer", true);
        run("give minecraft:gold_ingot 1");
        filterWithHotbar(ADAPTER, 0);
        chest(CHEST).items.setStackInSlot(0, new ItemStack(item("iron_ingot"), 5));
        chest(CHEST).items.setStackInSlot(1, new ItemStack(item("gold_ingot"), 5));
        run("tick 1");
        // Iron stays in the chest because gold is the only type the filter allows.
        assertEquals(5, inChest(CHEST, "iron_ingot"));
        assertEquals(5, inNetwork("gold_ingot"));
        // Blocking inverts it: now everything but gold comes in.
        run("use 2 1 -1", "button " + DataAdapterMenu.TOGGLE_FILTER_MODE, "close", "tick 1");
        // Blocking takes effect on the next tick, and the iron left in the chest comes in.
        assertEquals(5, inNetwork("iron_ingot"));
    }

    @Test
    void collectingAllOntoTheCursorLeavesTheCopiedFilter() {
        // No disk is needed, because only the menu's slots are used.
        build("era5_data_importer", false);
        run("give minecraft:gold_ingot 2", "use 2 1 -1", "click 28", "click 0");
        AbstractContainerMenu menu = script.player().f_36096_;
        // A PICKUP_ALL click collects matching stacks onto the cursor. Both ingots come back, so
        // the filter slot holds a copy, and that copy stays.
        menu.m_150399_(28, 0, ClickType.PICKUP_ALL, script.player());
        assertEquals(2, menu.m_142621_().m_41613_());
        assertEquals(item("gold_ingot"), adapter(ADAPTER).filterContainer().m_8020_(0).m_41720_());
    }

    @Test
    void exportFillsTheChestFromTheNetwork() {
        build("era5_data_importer", true);
        chest(CHEST).items.setStackInSlot(0, new ItemStack(item("gold_ingot"), 30));
        // The exporter at x 3 faces east into the new chest at x 4 and touches the cable at x 2.
        // The first tick has already imported all 30 gold.
        run("tick 1", "place 4 1 0 minecraft:chest", "place 3 1 0 era2_data_exporter east", "give minecraft:gold_ingot 1");
        filterWithHotbar(new BlockPos(3, 1, 0), 0);
        run("tick 20");
        // 20 ticks at one item per 10 ticks moves 2, so 30 becomes 28 in the network.
        assertEquals(2, inChest(new BlockPos(4, 1, 0), "gold_ingot"), "a drum exporter moves one item every 10 ticks");
        assertEquals(28, inNetwork("gold_ingot"));
    }

    @Test
    void aProgramWrittenOnItsScreenSteersTheAdapter() {
        build("era5_data_importer", true);
        // The screen's click on entry 0 with iron carried reaches the server as a ProgramEditPayload.
        run("give program_floppy", "give minecraft:iron_ingot 1", "use 0 5 0", "click 28", "screen click 165 77",
                "click 28", "close");
        ItemStack floppy = script.player().m_150109_().m_8020_(0);
        assertEquals(item("iron_ingot"), ProgramFloppyItem.program(floppy).get(0).item().orElseThrow().m_203334_());
        // Back in the adapter menu, slot 28 is hotbar 0, the edited floppy, and clicking slot 0
        // places it as the filter.
        run("use 2 1 -1", "click 28", "click 0", "close");
        assertTrue(AdapterFilter.isProgram(adapter(ADAPTER).getFilter()));
        chest(CHEST).items.setStackInSlot(0, new ItemStack(item("gold_ingot"), 4));
        chest(CHEST).items.setStackInSlot(1, new ItemStack(item("iron_ingot"), 4));
        run("tick 1");
        assertEquals(4, inNetwork("iron_ingot"));
        // The program names only iron, so the gold stays in the chest.
        assertEquals(4, inChest(CHEST, "gold_ingot"));
    }

    @Test
    void theFloppyBeingEditedIsLockedAndNoOtherSlot() {
        // Stone lands in hotbar 0, paper in hotbar 1 and the floppy in hotbar 2, which select 2
        // makes the held stack.
        run("give minecraft:stone 2", "give minecraft:paper", "give program_floppy", "select 2", "use 0 3 0",
                // Menu slot 29 is hotbar 2, the held floppy; slot 2 is inventory 11, where stone is put and taken back.
                "click 29", "click 27", "click 2", "click 2");
        // The click on slot 29 must leave the held floppy in place. The printed output is shown if
        // it does not.
        assertEquals(ECAdapters.PROGRAM_FLOPPY.get(), script.player().m_150109_().m_8020_(2).m_41720_(), printed.toString());
        // The stone taken back from slot 2 ends up on the cursor, so the other slots still move
        // items as usual.
        assertEquals(item("stone"), Minecraft.m_91087_().f_91074_.f_36096_.m_142621_().m_41720_());
    }

    @Test
    void aTagEntryLetsInEveryItemOfTheTag() {
        build("era5_data_importer", true);
        // An empty-handed click on entry 0 opens its tag field; Enter sets the typed tag.
        run("give program_floppy", "use 0 5 0", "screen click 165 77", "screen type #forge:ingots", "screen key enter",
                "close", "use 2 1 -1", "click 28", "click 0", "close");
        String[] ids = {"iron_ingot", "gold_ingot", "redstone"};
        for (int i = 0; i < ids.length; i++) chest(CHEST).items.setStackInSlot(i, new ItemStack(item(ids[i]), 4));
        run("tick 1");
        assertEquals(4, inNetwork("iron_ingot"));
        assertEquals(4, inNetwork("gold_ingot"));
        // Redstone is the one item here that the tag does not admit, so it stays in the chest.
        assertEquals(4, inChest(CHEST, "redstone"));
    }

    @Test
    void eraSpeedsAndTheirLimits() {
        assertTrue(ECAdapters.of(ComputerEra.PUNCHCARD).isEmpty(), "punch cards have no adapters");
        assertEquals(new AdapterSpeed(64, 1), AdapterSpeed.of(ComputerEra.FLOPPY).orElseThrow());
        build("era2_data_importer", true);
        // The menu's steps stop at the era's limits: one item at most, ten ticks at least, 200 at most.
        run("use 2 1 -1", "button " + DataAdapterMenu.ITEMS_UP, "button " + DataAdapterMenu.TICKS_DOWN);
        assertEquals(1, adapter(ADAPTER).getItems());
        assertEquals(10, adapter(ADAPTER).getTicks());
        // Twenty big steps up go past the slowest setting, and the value stays capped at
        // SLOWEST_TICKS.
        for (int i = 0; i < 20; i++) run("button " + (DataAdapterMenu.TICKS_UP + DataAdapterMenu.BIG));
        assertEquals(AdapterSpeed.SLOWEST_TICKS, adapter(ADAPTER).getTicks());
    }

    @Test
    void filterMatching() {
        ItemStack iron = new ItemStack(item("iron_ingot")), gold = new ItemStack(item("gold_ingot"));
        ItemStack program = new ItemStack(ECAdapters.PROGRAM_FLOPPY.get());
        assertTrue(new AdapterFilter(program, false).isEmpty(), "a blank program is no filter");
        // The only entry is gold, at index 4, so entries need not start at index 0 to count.
        ProgramFloppyItem.setProgram(program, Program.EMPTY.with(4, ProgramEntry.of(gold)));
        AdapterFilter allow = new AdapterFilter(program, false), block = new AdapterFilter(program, true);
        assertTrue(allow.allows(gold) && !allow.allows(iron));
        assertTrue(!block.allows(gold) && block.allows(iron));
        // An empty filter matches nothing: an exporter then moves nothing, or everything when blocking.
        assertTrue(!new AdapterFilter(ItemStack.f_41583_, false).allows(iron));
        assertTrue(new AdapterFilter(ItemStack.f_41583_, true).allows(iron));
        // The program floppy is rejected for the disk era and accepted for the floppy era. The
        // last status check relies on this.
        assertTrue(!AdapterFilter.accepts(program, ComputerEra.DISK) && AdapterFilter.accepts(program, ComputerEra.FLOPPY));
    }

    @Test
    void aFullTargetLosesNothing() {
        build("era5_data_importer", true);
        // Export into a chest whose every slot is full: nothing leaves the network.
        chest(CHEST).items.setStackInSlot(0, new ItemStack(item("gold_ingot"), 10));
        run("tick 1", "place 4 1 0 minecraft:chest", "place 3 1 0 era5_data_exporter east", "give minecraft:gold_ingot 1");
        for (int i = 0; i < 27; i++) chest(new BlockPos(4, 1, 0)).items.setStackInSlot(i, new ItemStack(item("stone"), 64));
        filterWithHotbar(new BlockPos(3, 1, 0), 0);
        run("tick 1");
        assertEquals(AdapterStatus.INSUFFICIENT_STORAGE, adapter(new BlockPos(3, 1, 0)).getStatus());
        // All 10 gold stay in the network when the target has no room.
        assertEquals(10, inNetwork("gold_ingot"));
        // Import into a full disk (four types at most): the fifth type stays in the chest.
        for (String id : new String[] {"iron_ingot", "copper_ingot", "redstone", "paper"}) {
            chest(CHEST).items.setStackInSlot(0, new ItemStack(item(id), 3));
            run("tick 1");
        }
        assertEquals(AdapterStatus.INSUFFICIENT_STORAGE, adapter(ADAPTER).getStatus());
        assertEquals(3, inChest(CHEST, "paper"));
        assertEquals(0, inNetwork("paper"));
    }

    @Test
    void statusTellsWhyNothingMoves() {
        build("era5_data_importer", false);
        run("tick 1");
        assertEquals(AdapterStatus.SERVICE_UNAVAILABLE, adapter(ADAPTER).getStatus(), "no storage on the network");
        run("give floppy_35_cell_1k", "sneak", "use 2 1 1 south 0.3 0.1 0.97", "sneak false", "tick 1");
        assertEquals(AdapterStatus.NOT_FOUND, adapter(ADAPTER).getStatus(), "an empty chest");
        chest(CHEST).items.setStackInSlot(0, new ItemStack(item("iron_ingot"), 2));
        run("tick 1");
        assertEquals(AdapterStatus.OK, adapter(ADAPTER).getStatus());
        // TOGGLE_POWER switches the adapter off. The next tick sends OFF to the open menu's
        // status.
        run("use 2 1 -1", "button " + DataAdapterMenu.TOGGLE_POWER, "tick 1");
        assertEquals(AdapterStatus.OFF, ((DataAdapterMenu) Minecraft.m_91087_().f_91074_.f_36096_).getStatus(),
                "the screen's copy of the status");
        // The second toggle turns the adapter back on before the chest is broken, so the later
        // statuses do not report OFF.
        run("button " + DataAdapterMenu.TOGGLE_POWER, "close", "break 2 1 -2", "tick 1");
        assertEquals(AdapterStatus.SERVICE_UNAVAILABLE, adapter(ADAPTER).getStatus(), "no inventory in front");
        run("place 2 1 -2 minecraft:chest", "break 2 1 0", "tick 1");
        assertEquals(AdapterStatus.SERVICE_UNAVAILABLE, adapter(ADAPTER).getStatus(), "no cable behind");
        // A program floppy in a disk-era adapter is a program it cannot run.
        run("place 2 1 0 network_cable", "place 3 1 0 era4_data_importer east", "place 4 1 0 minecraft:chest");
        // The program floppy is set directly, without going through the menu, and the status test
        // below depends on it.
        adapter(new BlockPos(3, 1, 0)).setFilter(new ItemStack(ECAdapters.PROGRAM_FLOPPY.get()));
        run("tick 1");
        assertEquals(AdapterStatus.NOT_FOUND, adapter(new BlockPos(3, 1, 0)).getStatus());
    }
}
