package com.renvorio.engineeredcomputation.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.StorageRig;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

/** The terminal on a network with a drive: put in, list, search, take out, keep, lose the drive. */
class TerminalTest {
    private final StorageRig rig = new StorageRig().network().drive().terminal();

    /** Item id to count, from the open terminal's client list or from the drive's cells. */
    private static Map<String, Long> named(Map<ItemKey, Long> amounts) {
        Map<String, Long> named = new TreeMap<>();
        amounts.forEach((key, count) -> named.put(BuiltInRegistries.f_257033_.m_7981_(key.getItem()).toString(), count));
        return named;
    }

    private Map<String, Long> inCells() {
        Map<ItemKey, Long> amounts = new java.util.HashMap<>();
        for (CellInventory cell : rig.driveState().getCells()) cell.collect(amounts);
        return named(amounts);
    }

    @Test
    void putsInListsSearchesTakesOutAndKeeps() {
        // Each stack is picked up from the hotbar and dropped on the grid.
        String shown = rig.run("click 28", "screen click 155 48", "click 29", "screen click 155 48", "tick", "screen show");
        assertEquals(Map.of("minecraft:iron_ingot", 40L, "minecraft:redstone", 20L), named(StorageRig.clientTerminal().getClientContents()));
        // Both rows are drawn, and the cells' use: 2 types at 256 bytes (the 32 KB cell) and 60 items in 8 bytes.
        assertTrue(shown.contains("item 1 minecraft:iron_ingot") && shown.contains("item 1 minecraft:redstone"), shown);
        assertTrue(shown.contains("520 B") && shown.contains("48 KB"), shown);

        shown = rig.run("screen click 160 32", "screen type IRON", "tick", "screen show");
        assertTrue(shown.contains("item 1 minecraft:iron_ingot") && !shown.contains("minecraft:redstone"), shown);

        // A right click takes half the stack onto the cursor; it goes down in hotbar slot 3.
        rig.run("screen click 155 48 1", "tick", "click 30");
        assertEquals(Map.of("minecraft:iron_ingot", 20L, "minecraft:redstone", 20L), named(StorageRig.clientTerminal().getClientContents()));
        assertEquals(20, rig.script.player().m_150109_().m_8020_(3).m_41613_());

        rig.run("close", "reload");
        assertEquals(Map.of("minecraft:iron_ingot", 20L, "minecraft:redstone", 20L), inCells());

        // Cut off from the drive, the floppy terminal has no cells of its own: 503.
        rig.run("use -1 1 -1 north", "tick", "break -1 1 0", "tick");
        assertEquals(0, StorageRig.clientTerminal().getClientStats().cells());
        assertTrue(StorageRig.clientTerminal().getClientContents().isEmpty());
        assertTrue(rig.run("screen show").contains("503"));
    }

    @Test
    void searchMatchesNamesInAnyCaseOrANamespacePrefix() {
        rig.run("click 28", "screen click 155 48", "click 29", "screen click 155 48", "screen click 160 32");
        String shown = rig.run("screen type Red", "tick", "screen show");
        assertTrue(shown.contains("item 1 minecraft:redstone") && !shown.contains("iron_ingot"), shown);
        shown = rig.run("screen key backspace", "screen key backspace", "screen key backspace", "screen type @mine",
                "tick", "screen show");
        assertTrue(shown.contains("item 1 minecraft:redstone") && shown.contains("item 1 minecraft:iron_ingot"), shown);
        // Nothing matches: 404 over the grid, where an empty network shows 204.
        shown = rig.run("screen type x", "tick", "screen show");
        assertFalse(shown.contains("item 1 minecraft:"), shown);
        assertTrue(shown.contains("404"), shown);
    }

    @Test
    void aShiftClickTakesAStackStraightIntoTheInventory() {
        rig.run("click 28", "screen click 155 48", "click 29", "screen click 155 48", "tick");
        // The redstone's cell, with shift held: no stack on the cursor, 20 redstone back in hotbar slot 1.
        rig.run("screen click 173 48 0 shift", "tick");
        assertEquals(Map.of("minecraft:iron_ingot", 40L), named(StorageRig.clientTerminal().getClientContents()));
        assertTrue(StorageRig.clientTerminal().m_142621_().m_41619_());
        assertEquals("20 minecraft:redstone", rig.script.player().m_150109_().m_8020_(1).toString());
    }
}
