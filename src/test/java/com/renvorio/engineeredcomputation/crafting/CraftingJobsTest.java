/*
 * Plays the crafting features as script lines fed to a HostScript, then checks the outcome through
 * the storage network, the crafting computer's state, chests and the player's inventory. Each test
 * that crafts calls network() first, which builds the workstation, terminal and computer, encodes
 * the stick floppy and leaves the terminal open. order() then sets an amount in the order popup,
 * and a later "screen click 205 195" with a tick confirms it. All counts follow from 16 planks
 * stocked and a pattern turning 2 planks into 4 sticks.
 */
package com.renvorio.engineeredcomputation.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.GridFillPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.launcher.HostWorld;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.junit.jupiter.api.Test;

/** The crafting jobs from the start, as a player plays them (see examples/crafting.txt). */
class CraftingJobsTest {
    /**
     * The terminal's block, from which stored() finds the network.
     */
    private static final BlockPos TERMINAL = new BlockPos(-1, 1, -1);
    /**
     * A block of the crafting computer that computer() reads; the ORDERING and cancel scripts use
     * it too.
     */
    private static final BlockPos COMPUTER = new BlockPos(-3, 1, -2);
    /** The plank-to-stick floppy, encoded through its screen. */
    private static final String PATTERN = """
            give pattern_floppy
            give minecraft:oak_planks 16
            select 1
            use 0 6 0
            click 29
            screen click 185 62
            screen click 185 80
            click 29
            close
            """;
    /** Into the computer's first bay, planks into the network, the terminal left open. */
    private static final String ORDERING = """
            use -3 1 -2 north
            click 36
            click 0
            close
            use -1 1 -1 north
            tick
            click 29
            screen click 155 48
            tick
            """;

    /** The data processor, formed with the wrench (hotbar 0), its first bay given the floppy in hotbar 1. */
    private static final String PROCESSOR = """
            place 1 1 -2 processor_casing
            place 1 2 -2 processor_casing
            place 1 3 -2 processor_casing
            place 0 1 -2 network_cable
            place 2 1 -2 minecraft:chest
            place 2 3 -2 minecraft:chest
            select 0
            use 1 1 -2 east
            use 1 2 -2 east
            click 37
            click 0
            close
            """;

    /**
     * Collects everything the script prints; order() and the tag popup test reset it before
     * "screen show" so that only the screen's text is left.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HostScript script = new HostScript(new PrintStream(printed, true));

    @Test
    void patternFloppyEncodesACraftingRecipeThroughItsScreen() {
        // The wrench is given first so that the floppy lands in hotbar slot 1, where PATTERN
        // selects it and where this test reads it back, just as it does in network().
        play("give assembly_wrench\n" + PATTERN);
        Pattern pattern = PatternFloppyItem.pattern(script.player().m_150109_().m_8020_(1));
        assertEquals(Pattern.Mode.DIRECT, pattern.mode());
        assertEquals(java.util.Map.of(key("oak_planks"), 2L), pattern.inputTotals());
        assertTrue(ItemStack.m_41728_(new ItemStack(item("stick"), 4), pattern.output(0)));
    }

    @Test
    void orderIsPlannedPlacedAndCrafted() {
        network();
        // 8 sticks at 4 per run is 2 runs, so 4 planks are used.
        String plan = order(8);
        assertTrue(plan.contains("crafts 8") && plan.contains("uses 4") && plan.contains("200 OK"), plan);
        play("screen click 205 195\ntick");
        // 16 planks less the 4 used leaves 12.
        assertEquals(8, stored("stick"));
        assertEquals(12, stored("oak_planks"));
        assertTrue(computer().getOrders().isEmpty());
    }

    @Test
    void orderBeyondTheStockShowsWhatIsMissing() {
        network();
        // 40 sticks needs 10 runs, or 20 planks, against 16 stocked: 4 are missing and all 16 are
        // used.
        String plan = order(40);
        assertTrue(plan.contains("4 missing, uses 16") && plan.contains("404 Not Found"), plan);
        // Confirming a plan that is not possible starts no order and takes no planks.
        play("screen click 205 195\ntick");
        assertTrue(computer().getOrders().isEmpty());
        assertEquals(16, stored("oak_planks"));
    }

    @Test
    void cancelledOrderGivesItsIngredientsBack() {
        network();
        // 20 sticks is 5 runs, which set aside 10 of the 16 planks, leaving the 6 checked below.
        order(20);
        // One tick crafts two of the five runs; the jobs panel then cancels the order.
        play("screen click 205 195\ntick\nscreen click 321 15");
        assertEquals(1, computer().getOrders().size());
        assertEquals(6, stored("oak_planks"));
        // The two finished runs used 4 planks and made 8 sticks; cancelling returns the 6 planks
        // that were not used, so 6 + 6 = 12.
        play("screen click 322 50\ntick");
        assertTrue(computer().getOrders().isEmpty());
        assertEquals(12, stored("oak_planks"));
        assertEquals(8, stored("stick"));
    }

    @Test
    void aPatternShiftClickedOutOfItsBayEmptiesTheBay() {
        network();
        play("close\nuse -3 1 -2 north\nclick 0 0 shift\nclose");
        // Reads the block through the client's level, so this checks the bay state that was synced
        // to the client, not the server's.
        MultiblockPartBlockEntity shown = (MultiblockPartBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(COMPUTER);
        assertEquals(0, shown.getMaster().getClientSyncData().m_128451_(CraftingComputerState.FILLED));
    }

    @Test
    void craftingGridCraftsFromTheNetwork() {
        network();
        // Linked: the planks taken up set two filters, the result takes its planks from the network.
        play("screen click 152 45\nclick 37\nclick 40\nscreen click 152 45\ntick\nclick 36\ntick");
        assertTrue(ItemStack.m_41728_(new ItemStack(item("stick"), 4), script.player().f_36096_.m_142621_()));
        // One set of 2 planks was taken from the network's 16.
        assertEquals(14, stored("oak_planks"));
        // Unlinked, a recipe transfer fills the grid with as many sets as the network holds.
        play("screen click 152 45\nscreen click 302 130");
        ItemStack planks = new ItemStack(item("oak_planks"));
        // Sends the fill a recipe transfer would send, for the open menu's container id: planks in
        // the first and fourth cells, the other two empty, with the final true asking for as many
        // sets as possible.
        ECPayloads.sendToServer(new GridFillPayload(Minecraft.m_91087_().f_91074_.f_36096_.f_38840_,
                List.of(List.of(planks), List.of(), List.of(), List.of(planks)), true));
        play("tick\nclick 36 0 shift");
        // The shift-click crafts until the grid and network are out of planks: 14 planks make 7
        // sets, 28 sticks.
        assertEquals(0, stored("oak_planks"));
        assertEquals(28, script.player().m_150109_().f_35974_.stream()
                .filter(stack -> stack.m_41720_() == item("stick")).mapToInt(ItemStack::m_41613_).sum());
    }

    @Test
    void processingOrderSendsItemsOutAndAwaitsTheResult() {
        network();
        // A process-mode pattern that sends one iron ingot and expects one gold ingot back, handed
        // to the data processor; then the order amount is replaced with 2.
        play("""
                close
                give pattern_floppy
                give minecraft:iron_ingot 8
                give minecraft:gold_ingot 2
                select 1
                use 0 6 0
                screen click 280 46
                click 29
                screen click 185 62 1
                click 29
                click 30
                screen click 273 60 1
                click 30
                close
                """ + PROCESSOR + """
                use -1 1 -1 north
                tick
                click 29
                screen click 155 48
                tick
                screen click 152 45
                screen key backspace
                screen type 2
                tick 5
                screen click 205 195
                tick 2
                """);
        // Both runs' iron went into the processor's input chest, and 8 − 2 = 6 iron stay stored.
        assertEquals(2, chest(new BlockPos(2, 3, -2)).getStackInSlot(0).m_41613_());
        assertEquals(6, stored("iron_ingot"));
        CraftingOrder order = computer().getOrders().get(0);
        assertEquals(StatusCode.PROCESSING, order.status());
        // The order waits for the gold to come back, so it stays processing with no progress.
        assertEquals(0F, order.progress());
        // The gold goes into the chest at the processor's bottom front.
        play("close\nuse 2 1 -2 up\nclick 57\nclick 0\nclose\ntick 2");
        assertEquals(2, stored("gold_ingot"));
        assertTrue(computer().getOrders().isEmpty());
    }

    @Test
    void aRunWaitsUntilAllItsInputsFitTheProcessorTogether() {
        network();
        // One pattern run needs one iron and one redstone together and returns gold.
        play("""
                close
                give pattern_floppy
                give minecraft:iron_ingot 8
                give minecraft:redstone 4
                give minecraft:gold_ingot 2
                select 1
                use 0 6 0
                screen click 280 46
                click 29
                screen click 185 62 1
                click 29
                click 30
                screen click 203 62 1
                click 30
                click 31
                screen click 273 60 1
                click 31
                close
                """ + PROCESSOR + """
                use -1 1 -1 north
                tick
                click 29
                screen click 155 48
                click 30
                screen click 155 48
                tick
                """);
        // The processor's input chest has one free slot: room for either input, not for both.
        IItemHandlerModifiable input = ((HostWorld.Chest) script.level().m_7702_(new BlockPos(2, 3, -2))).items;
        // Stone fills every slot but slot 0, so only one of the two inputs fits.
        for (int slot = 1; slot < input.getSlots(); slot++) input.setStackInSlot(slot, new ItemStack(item("stone")));
        play("screen click 152 45\ntick 5\nscreen click 205 195\ntick 2");
        // Neither input is sent while both cannot fit at once; one sent alone would leave the run
        // half delivered.
        assertTrue(input.getStackInSlot(0).m_41619_());
        // Freeing slot 1 gives room for both, and the next ticks send them together.
        input.setStackInSlot(1, ItemStack.f_41583_);
        play("tick 2");
        assertEquals("1 minecraft:iron_ingot, 1 minecraft:redstone", input.getStackInSlot(0) + ", " + input.getStackInSlot(1));
    }

    @Test
    void aTaggedProcessingPatternAsksWhichOfTheTagsItemsToSend() {
        // The pattern's only input is the tag #forge:ingots, so the processor could be sent any
        // stored ingot.
        network();
        // Process mode; a click on the empty input opens the tag field: any ingot in, 1 redstone out.
        play("""
                close
                give pattern_floppy
                give minecraft:redstone 1
                give minecraft:iron_ingot 3
                give minecraft:gold_ingot 2
                select 1
                use 0 6 0
                screen click 280 46
                screen click 185 62
                screen type #forge:ingots
                screen key enter
                click 29
                screen click 273 60 1
                click 29
                close
                """ + PROCESSOR + """
                use -1 1 -1 north
                tick
                click 30
                screen click 155 48
                click 31
                screen click 155 48
                tick
                """);
        // The redstone offer is the fourth row; its popup's pick slot lists the stored ingots, most first.
        play("screen click 209 48\ntick\nscreen click 305 86");
        // Only the popup's text is wanted, not what the script printed while building the network.
        printed.reset();
        play("screen show");
        String popup = printed.toString();
        // 3 iron is listed before 2 gold. Copper is absent because none is stored, even though it
        // fits the tag.
        assertTrue(popup.contains("Send #forge:ingots") && popup.indexOf("] Iron Ingot") < popup.indexOf("] Gold Ingot")
                && popup.contains("] Gold Ingot") && !popup.contains("Copper Ingot"), popup);
        play("screen click 200 122\ntick 5\nscreen click 205 195\ntick 2");
        // The pick in the popup chose gold, so the processor receives gold, not iron.
        assertEquals("1 minecraft:gold_ingot", chest(new BlockPos(2, 3, -2)).getStackInSlot(0).toString());
    }

    /** A floppy workstation with a 16k cell, the floppy terminal and the crafting computer, cabled. */
    private void network() {
        // The floppy workstation's casings: three columns two deep at z 2 and 3, three high but
        // four at x −1, 20 casings in all.
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= (x == -1 ? 4 : 3); y++) {
                play("place " + x + " " + y + " 2 era5_casing\nplace " + x + " " + y + " 3 era5_casing");
            }
        }
        // The crafting computer's 3 × 3 × 2 casings.
        for (int x = -5; x <= -3; x++) {
            for (int y = 1; y <= 3; y++) {
                play("place " + x + " " + y + " -2 era5_casing\nplace " + x + " " + y + " -1 era5_casing");
            }
        }
        // Cables join the workstation to the terminal and the computer to the terminal. The wrench
        // forms both multiblocks, then the 16k cell goes from the hotbar into the drive's first
        // cell slot.
        play("""
                place -1 1 1 network_cable
                place -1 1 0 network_cable
                place -1 1 -1 era5_terminal south
                place -3 1 -3 network_cable
                place -2 1 -3 network_cable
                place -1 1 -3 network_cable
                place -1 1 -2 network_cable
                give assembly_wrench
                use 0 1 3 south
                use -3 1 -1 south
                give floppy_disk_cell_16k
                use -1 1 2 north
                click 30
                click 0
                close
                """);
        play(PATTERN);
        play(ORDERING);
    }

    /** Opens the order popup on the sticks, asks for an amount and returns the plan shown. */
    private String order(int amount) {
        // The right click opens the order popup on the sticks; backspace clears the default amount
        // before the new one is typed, and the ticks let the plan be computed.
        play("screen click 170 45 2\nscreen key backspace\nscreen type " + amount + "\ntick 5");
        printed.reset();
        play("screen show");
        return printed.toString();
    }

    private void play(String lines) {
        // Runs one script command per line. The text blocks end in a line break, but lines() gives
        // no empty last line, so no blank command is run.
        lines.lines().forEach(script::run);
    }

    private long stored(String id) {
        // Counts what the network reached from TERMINAL can use, so the tests see items kept in
        // the drive's cell.
        return StorageNetwork.of(script.level(), TERMINAL).getUsableStorage(script.level()).getAmount(key(id));
    }

    private CraftingComputerState computer() {
        // The part at COMPUTER holds the formed computer's shared state, which carries the orders.
        return (CraftingComputerState) ((MultiblockPartBlockEntity) script.level().m_7702_(COMPUTER)).getState();
    }

    private IItemHandler chest(BlockPos pos) {
        // The chest's item handler for no particular side, so every slot is visible.
        return script.level().m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
    }

    private static ItemKey key(String id) {
        return ItemKey.of(new ItemStack(item(id)));
    }

    private static net.minecraft.world.item.Item item(String id) {
        return BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.fromNamespaceAndPath("minecraft", id)).orElseThrow();
    }
}
