package com.renvorio.engineeredcomputation.catalogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.pneumatic.ReceivingStationBlockEntity;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.TeletypeBlockEntity;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The card catalogue from the start: a tube station on a chest of iron, tubes to a receiving
 * station (home) with a teletype beside it, a second station on a chest of gold, a far receiving
 * station, and a punchcard vault on the tubes.
 */
class CatalogueJobsTest {
    private static final BlockPos TELETYPE = new BlockPos(1, 1, 1);
    private static final BlockPos FAR = new BlockPos(4, 1, 3);

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HostScript script = new HostScript(new PrintStream(printed, true));

    CatalogueJobsTest() {
        run("place 0 1 5 minecraft:chest", "place 0 1 4 tube_station south", "place 0 1 3 pneumatic_tube",
                "place 0 1 2 pneumatic_tube", "place 0 1 1 receiving_station south", "place 1 1 1 era1_terminal south",
                "place -3 1 3 minecraft:chest", "place -2 1 3 tube_station west", "place -1 1 3 pneumatic_tube",
                "place 1 1 3 pneumatic_tube", "place 2 1 3 pneumatic_tube", "place 3 1 3 pneumatic_tube",
                "place 4 1 3 receiving_station west",
                "give minecraft:iron_ingot 40", "use 0 1 5", "click 54 0 shift", "close",
                "give minecraft:gold_ingot 10", "use -3 1 3", "click 54 0 shift", "close",
                // Two blanks in hotbar slot 0: the first punched card lands in 1, the second in 0.
                "give catalogue_card 2", "use 0 1 4", "use -2 1 3");
    }

    @Test
    void punchedCardHoldsTheStationsLabelAndContents() {
        CatalogueCard card = CatalogueCardItem.card(hotbar(1));
        assertNotNull(card, printed.toString());
        assertEquals(new BlockPos(0, 1, 4), card.station().m_122646_());
        assertEquals("Chest", card.label().getString());
        assertEquals(40, card.tally().totalCount());
        assertEquals(new BlockPos(-2, 1, 3), CatalogueCardItem.card(hotbar(0)).station().m_122646_());
    }

    @Test
    void cardsAreFiledInADeckThroughItsScreen() {
        fileCards();
        assertEquals(2, CardDeckItem.deck(hotbar(2)).size(), printed.toString());
        assertTrue(hotbar(0).m_41619_() && hotbar(1).m_41619_());
        assertTrue(printed.toString().contains("] 2 / 8"), printed.toString());
    }

    @Test
    void teletypeListsTheTallyAndMarksWhatCannotReachTheOutlet() {
        catalogue();
        run("use 1 1 1", "tick 1", "screen show 155 40");
        TerminalMenu menu = (TerminalMenu) Minecraft.m_91087_().f_91074_.f_36096_;
        assertEquals(40L, menu.getClientContents().get(key("minecraft:iron_ingot")), printed.toString());
        assertEquals(10L, menu.getClientContents().get(key("minecraft:gold_ingot")));
        // The gold's station was cut off the tubes: its card still tallies it, but nothing can fetch it.
        assertTrue(menu.isUnreachableOnClient(key("minecraft:gold_ingot")));
        assertFalse(menu.isUnreachableOnClient(key("minecraft:iron_ingot")));
        assertTrue(printed.toString().contains("Cannot reach the chosen outlet"), printed.toString());
    }

    @Test
    void slipIsDeliveredByTubeToThePickedOutlet() {
        catalogue();
        // The outlet picker opens on the outlet label; its second row is the far receiving station
        // (the screen drops the closed picker when it next draws).
        run("use 1 1 1", "tick 1", "screen click 205 162", "screen click 160 200", "screen show",
                "screen click 173 40 0", "screen click 155 40 1", "tick 1", "button 2", "tick 60");
        TeletypeBlockEntity teletype = (TeletypeBlockEntity) script.level().m_7702_(TELETYPE);
        assertEquals(FAR, teletype.getOutlet(), printed.toString());
        ReceivingStationBlockEntity far = (ReceivingStationBlockEntity) script.level().m_7702_(FAR);
        assertEquals("40 minecraft:iron_ingot", far.getTray().m_8020_(0).toString(), printed.toString());
        // The unreachable gold was asked of no station and stays on the slip.
        assertEquals(List.of(new RequestSlip.Line(key("minecraft:gold_ingot"), 1)), teletype.getSlip().lines());
    }

    @Test
    void eachWheelNotchOverTheOutletStepsOneOutlet() {
        catalogue();
        // Two outlets, home first: two quick notches from home step to the far station and back.
        run("use 1 1 1", "tick 1", "screen scroll 205 162 -1");
        TeletypeBlockEntity teletype = (TeletypeBlockEntity) script.level().m_7702_(TELETYPE);
        assertEquals(FAR, teletype.getOutlet(), printed.toString());
        run("screen scroll 205 162 -1");
        assertNull(teletype.getOutlet());
    }

    @Test
    void filterCardSetFromAnItemDecoratesIt() {
        // In the inventory: the carried card right-clicked onto stone takes it as its filter.
        run("give filter_card", "give minecraft:stone", "click 29 0", "click 30 1", "click 29 0");
        ItemStack card = hotbar(2);
        assertEquals(item("minecraft:stone"), FilterCardItem.filter(card).item().orElseThrow().m_203334_(), printed.toString());
        assertEquals(1, hotbar(3).m_41613_(), "the template stays");
        GuiGraphics graphics = new GuiGraphics();
        graphics.m_280370_(Minecraft.m_91087_().f_91062_, card, 0, 0);
        assertEquals(List.of(new GuiGraphics.DrawnItem(new ItemStack(item("minecraft:stone")), 8, 8)).toString(),
                graphics.drawnItems().toString());
    }

    @Test
    void programDeckFillsWithFilterCardsUpToItsCapacity() {
        run("give program_deck", "give filter_card 9", "give minecraft:stone", "select 2",
                // In the deck's screen: the cards take stone as filter, then all nine are filed.
                "use 0 3 0", "click 38 0", "click 39 1", "click 38 0", "click 38 0 shift", "close");
        assertEquals(8, ProgramDeckItem.filters(hotbar(2)).size(), printed.toString());
        assertEquals(item("minecraft:stone"), ProgramDeckItem.filters(hotbar(2)).get(7).item().orElseThrow().m_203334_());
        assertEquals(1, hotbar(3).m_41613_(), "the ninth card finds no room");
        // The full deck right-clicked onto the ninth card in the inventory refuses it too.
        run("click 29 0", "click 30 1", "click 29 0");
        assertEquals(8, ProgramDeckItem.filters(hotbar(2)).size());
        assertEquals(1, hotbar(3).m_41613_());
    }

    /** Both cards filed through the deck's screen (deck in hotbar slot 2, cards at menu slots 35, 36). */
    private void fileCards() {
        run("give card_deck_8", "select 2", "use 0 3 0", "click 35 0 shift", "click 36 0 shift", "screen show", "close");
    }

    /** The deck goes into the vault, and the gold's station is cut off the tubes. */
    private void catalogue() {
        fileCards();
        for (int[] at : new int[][] {{0, 0, 0}, {0, 0, 1}, {0, 1, 0}, {0, 1, 1}, {0, 2, 0}, {1, 0, 0}, {1, 0, 1},
                {1, 1, 0}, {1, 1, 1}, {1, 2, 0}, {2, 0, 0}, {2, 0, 1}, {2, 1, 0}, {2, 1, 1}}) {
            run("place " + (2 + at[0]) + " " + (1 + at[1]) + " " + (4 + at[2]) + " era1_casing");
        }
        run("give assembly_wrench", "select 0", "use 3 1 5 south", "use 3 1 4 north", "click 33 0 shift", "close",
                "break -1 1 3", "tick 20");
    }

    private void run(String... lines) {
        for (String line : lines) script.run(line);
    }

    private ItemStack hotbar(int slot) {
        return script.player().m_150109_().m_8020_(slot);
    }

    private static Item item(String id) {
        return BuiltInRegistries.f_257033_.get(ResourceLocation.parse(id));
    }

    private static ItemKey key(String id) {
        return ItemKey.of(new ItemStack(item(id)));
    }
}
