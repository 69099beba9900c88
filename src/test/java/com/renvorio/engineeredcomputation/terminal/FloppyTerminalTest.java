package com.renvorio.engineeredcomputation.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.StorageRig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The floppy terminal alone: with a disk in one of its bays it stores items like a network. */
class FloppyTerminalTest {
    private final StorageRig rig = new StorageRig();

    @Test
    void aDiskInItsBayMakesItATerminalWithoutADrive() {
        // Empty-handed on the lower front (the bays) opens the bay menu; elsewhere the terminal.
        rig.run("place 3 1 0 era5_terminal south", "give floppy_35_cell_1k", "give minecraft:paper 16");
        assertTrue(rig.run("use 3 1 0 north", "tick", "screen show").contains("503"));
        rig.run("close", "use 3 1 0 north 0.75 0.15 0.05", "click 29", "click 0", "close",
                "use 3 1 0 north", "click 28", "screen click 155 48", "tick");
        assertEquals(1, StorageRig.clientTerminal().getClientContents().size());
        assertTrue(rig.run("screen show").contains("item 1 minecraft:paper"));

        // A sneaking use on the bay takes the disk, its contents with it.
        rig.run("close", "select 0", "sneak", "use 3 1 0 north 0.75 0.15 0.05");
        ItemStack disk = rig.script.player().m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND);
        assertEquals(16, CellInventory.of(disk, () -> {}).getContents().totalCount());
        assertTrue(((TerminalDiskBlockEntity) rig.script.level().m_7702_(new BlockPos(3, 1, 0))).getDisks().getStackInSlot(0).m_41619_());
    }
}
