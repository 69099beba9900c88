package com.renvorio.engineeredcomputation.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.adapter.ProgramFloppyItem;
import com.renvorio.engineeredcomputation.crafting.Pattern;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.library.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

import org.junit.jupiter.api.Test;

/**
 * JEI as its host stand-in runs the mod's plugin: the + button on the mod's relay and the planks-to-sticks
 * recipe over a crafting terminal and a pattern floppy, and ghost items dropped on pattern and program slots.
 */
class JeiJobsTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HostScript script = new HostScript(new PrintStream(printed, true));
    private final JeiHost jei = JeiHost.get();

    @Test
    void transferFillsTheUnlinkedTerminalGridFromTheInventory() {
        // Button 0 unlinks the grid, so it takes real items; max takes as many sets as there are. The mod's
        // relay recipe: iron, copper and iron over redstone.
        run("give minecraft:iron_ingot 5", "give minecraft:copper_ingot 2", "give minecraft:redstone 3",
                "place 0 1 2 era5_terminal south", "use 0 1 2", "button 0", "tick");
        Recipe<?> relay = Minecraft.m_91087_().f_91073_.m_7465_().m_44043_(new ResourceLocation("engineered_computation", "relay")).orElseThrow();
        assertEquals(null, jei.check(relay), "an unlinked grid counts what the player carries");
        run("jei transfer engineered_computation:relay max", "tick");
        AbstractContainerMenu menu = script.player().f_36096_;
        assertEquals("2 iron_ingot, 2 copper_ingot, 2 iron_ingot, 2 redstone, 2 relay", stacks(menu.m_38853_(37).m_7993_(),
                menu.m_38853_(38).m_7993_(), menu.m_38853_(39).m_7993_(), menu.m_38853_(41).m_7993_(),
                menu.m_38853_(36).m_7993_()), printed.toString());
        assertEquals(1, script.player().m_150109_().m_8020_(0).m_41613_());
        // Taking the result crafts one set.
        run("click 36");
        assertEquals("2 relay, 1 copper_ingot", stacks(menu.m_142621_(), menu.m_38853_(38).m_7993_()));
        assertEquals(List.of("era4_terminal", "era5_terminal"), jei.catalysts(RecipeTypes.CRAFTING).stream()
                .map(JeiJobsTest::name).toList());
        // A terminal without crafting has no handler that applies: the + button is hidden.
        run("close", "place 4 1 2 era2_terminal south", "use 4 1 2");
        assertEquals(IRecipeTransferError.Type.INTERNAL, jei.check(sticks()).getType());
    }

    @Test
    void missingItemsAreCountedFromStorageAndTheTransferStillGoesAhead() {
        // A linked grid (the default) counts only what the network stores: a floppy terminal with a cell in its bay.
        run("place 2 1 1 era5_terminal north", "give floppy_35_cell_1k", "sneak", "use 2 1 1 south 0.3 0.1 0.97",
                "sneak false", "give minecraft:oak_planks 1", "use 2 1 1");
        IRecipeTransferError nothingStored = jei.check(sticks());
        assertEquals(IRecipeTransferError.Type.COSMETIC, nothingStored.getType());
        assertEquals(2, nothingStored.getMissingCountHint());
        assertEquals(List.of("Missing items", "Counted from the network's stored items"), JeiHost.tooltip(nothingStored));
        // One plank stored covers the first slot only; JEI sees it under the mouse in the grid's first cell.
        run("click 27 0 shift", "tick");
        assertEquals(1, jei.check(sticks()).getMissingCountHint(), printed.toString());
        assertEquals("1 oak_planks", stacks((ItemStack) jei.ingredientUnderMouse(155, 48).orElseThrow()
                .getTypedIngredient().getIngredient()));
        run("jei transfer minecraft:stick", "tick");
        assertEquals("1 oak_planks, 1 oak_planks", stacks(script.player().f_36096_.m_38853_(37).m_7993_(),
                script.player().f_36096_.m_38853_(40).m_7993_()));
    }

    @Test
    void transferWritesADirectPatternOntoTheHeldFloppy() {
        run("give pattern_floppy", "use 0 3 0", "jei transfer minecraft:stick");
        Pattern pattern = PatternFloppyItem.pattern(script.player().m_150109_().m_8020_(0));
        assertEquals(Pattern.Mode.DIRECT, pattern.mode());
        assertEquals("1 oak_planks, 0 air, 1 oak_planks, 4 stick",
                stacks(pattern.input(0), pattern.input(1), pattern.input(3), pattern.output(0)), printed.toString());
    }

    @Test
    void ghostItemsDroppedOnPatternAndProgramSlotsSetThem() {
        // The pattern screen's slot 4 sits at (200, 77) and the program screen's entry 1 at (178, 72).
        run("give pattern_floppy", "use 0 3 0", "jei drop minecraft:iron_ingot 205 82", "close",
                "give program_floppy", "select 1", "use 0 3 0", "jei drop minecraft:gold_ingot 183 77",
                "jei drop minecraft:gold_ingot 5 5");
        assertEquals("1 iron_ingot", stacks(PatternFloppyItem.pattern(script.player().m_150109_().m_8020_(0)).input(4)));
        ItemStack program = script.player().m_150109_().m_8020_(1);
        assertTrue(ProgramFloppyItem.program(program).get(1).matches(new ItemStack(BuiltInRegistries.f_257033_
                .m_6612_(new ResourceLocation("minecraft", "gold_ingot")).orElseThrow())), printed.toString());
        assertTrue(printed.toString().contains("no target took minecraft:gold_ingot"));
    }

    private void run(String... lines) {
        for (String line : lines) script.run(line);
    }

    private static Recipe<?> sticks() {
        return Minecraft.m_91087_().f_91073_.m_7465_().m_44043_(new ResourceLocation("minecraft", "stick")).orElseThrow();
    }

    private static String name(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_();
    }

    private static String stacks(ItemStack... stacks) {
        return String.join(", ", java.util.Arrays.stream(stacks).map(s -> s.m_41613_() + " " + name(s)).toList());
    }
}
