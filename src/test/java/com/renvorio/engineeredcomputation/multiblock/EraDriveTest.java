package com.renvorio.engineeredcomputation.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.storage.StorageRig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/** A drive is built from its era's casings, formed with the wrench, and takes cells through its menu. */
class EraDriveTest {
    private final StorageRig rig = new StorageRig();
    private final Level level = rig.script.level();

    private List<String> blocks() {
        List<String> ids = new ArrayList<>();
        for (BlockPos cell : EraDrive.FLOPPY_WORKSTATION.geometry().shapes().keySet()) {
            ids.add(BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(new BlockPos(cell.m_123341_() - 1, cell.m_123342_() + 1,
                    cell.m_123343_() + 2)).m_60734_()).m_135815_());
        }
        return ids;
    }

    private String slot(ItemStackHandler slots, int slot) {
        return BuiltInRegistries.f_257033_.m_7981_(slots.getStackInSlot(slot).m_41720_()).m_135815_();
    }

    @Test
    void theWrenchFormsTheDriveAndItsMenuTakesCells() {
        rig.casings();
        // One casing short, the wrench only tells the player.
        assertTrue(rig.run("break 1 3 3", "give assembly_wrench", "use 0 1 3 south").contains("message: The structure is incomplete"));
        assertEquals(List.of("era5_casing"), blocks().stream().distinct().filter(id -> !id.equals("air")).toList());
        rig.run("place 1 3 3 era5_casing", "use 0 1 3 south");
        assertEquals(List.of("era5_drive"), blocks().stream().distinct().toList());

        // Hotbar: wrench, two floppy cells, a drum cell. The drum cell does not fit a floppy drive.
        rig.run("give floppy_disk_cell_16k", "give floppy_disk_cell_32k", "give magnetic_drum_cell_256b",
                "use -1 1 2 north", "click 32", "click 0", "click 32", "click 30", "click 0", "click 31", "click 1");
        ItemStackHandler cells = rig.driveState().getCellSlots();
        assertEquals(List.of("floppy_disk_cell_16k", "floppy_disk_cell_32k"), List.of(slot(cells, 0), slot(cells, 1)));
        // A shift-click takes a cell back out.
        rig.run("click 0 0 shift");
        assertTrue(cells.getStackInSlot(0).m_41619_());

        // Breaking a part puts the other casings back, drops the cells and, through its loot table, the casing it was.
        String broke = rig.run("close", "break 1 1 2");
        assertTrue(broke.contains("dropped 1 engineered_computation:floppy_disk_cell_32k"), broke);
        assertTrue(broke.contains("dropped 1 engineered_computation:era5_casing"), broke);
        assertEquals(19, blocks().stream().filter("era5_casing"::equals).count());
    }

    @Test
    void theStorageBayKeepsItsItemsAndDropsThemWithTheDrive() {
        rig.casings();
        // The bay sits low in the front of the drive's middle column.
        rig.run("give assembly_wrench", "use 0 1 3 south", "give minecraft:paper 3", "use 0 1 2 north 0.4 0.4 0.19",
                "click 37", "click 0", "close", "reload");
        String bay = rig.run("use 0 1 2 north 0.4 0.4 0.19", "screen show", "show menu", "close");
        assertTrue(bay.contains("screen DispenserScreen") && bay.contains("0: 3 minecraft:paper"), bay);
        String broke = rig.run("break 1 1 2");
        assertTrue(broke.contains("dropped 3 minecraft:paper"), broke);
    }
}
