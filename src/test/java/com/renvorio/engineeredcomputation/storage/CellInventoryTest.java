package com.renvorio.engineeredcomputation.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** A cell holds items up to its bytes (8 items a byte, plus each type's catalog entry) and its types. */
class CellInventoryTest {
    static {
        new HostScript(new PrintStream(OutputStream.nullOutputStream()));
    }

    /** The 256-byte drum cell: 8 bytes a type, 4 types. */
    private final CellInventory cell = CellInventory.of(new ItemStack(ECDataCells.cellsOf(ComputerEra.DRUM).get(0).get()), () -> {});

    private static ItemKey key(String id) {
        return ItemKey.of(new ItemStack(BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.parse(id)).orElseThrow()));
    }

    @Test
    void typesStopAtTheCellsLimitUntilOneIsTakenOut() {
        for (String id : new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:copper_ingot", "minecraft:redstone"}) {
            assertEquals(1, cell.insert(key(id), 1, false));
        }
        assertTrue(cell.isTypesFull());
        assertEquals(0, cell.insert(key("minecraft:paper"), 1, false));
        // Taking a type out whole frees its slot and its catalog bytes.
        assertEquals(1, cell.extract(key("minecraft:redstone"), 5, false));
        assertEquals(1, cell.insert(key("minecraft:paper"), 1, false));
        assertEquals(4 * 8 + 1, cell.getUsedBytes());
    }

    @Test
    void aHeldItemGoesToACellBeforeATapeOfTheSamePriority() {
        CellInventory tape = CellInventory.of(new ItemStack(ECDataCells.cellsOf(ComputerEra.TAPE).get(0).get()), () -> {});
        ItemKey iron = key("minecraft:iron_ingot");
        tape.insert(iron, 1, false);
        cell.insert(iron, 1, false);
        assertEquals(List.of(cell, tape), new NetworkStorage(List.of(tape, cell)).insertOrder(iron));
    }

    @Test
    void itemsStopAtTheCellsBytes() {
        // 8 catalog bytes leave 248 bytes: 1984 items.
        assertEquals(1984, cell.insert(key("minecraft:iron_ingot"), 5000, true));
        assertEquals(0, cell.getUsedBytes());
        assertEquals(1913, cell.insert(key("minecraft:iron_ingot"), 1913, false));
        // 8 bytes free and 7 items of slack in the last byte: a new type's entry fits, with 7 items.
        assertEquals(7, cell.insert(key("minecraft:paper"), 100, false));
        assertTrue(cell.isBytesFull());
        assertEquals(0, cell.insert(key("minecraft:iron_ingot"), 1, false));
        // With 8 bytes free and no slack, a new entry would leave no room for a single item.
        cell.extract(key("minecraft:paper"), 7, false);
        cell.insert(key("minecraft:iron_ingot"), 7, false);
        assertEquals(0, cell.insert(key("minecraft:gold_ingot"), 1, false));
        // Cells never go into cells.
        assertEquals(0, cell.insert(ItemKey.of(cell.getStack()), 1, false));
    }
}
