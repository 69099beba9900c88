package com.renvorio.engineeredcomputation.storage;

import com.renvorio.engineeredcomputation.ScriptedWorld;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveState;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * The storage scene of examples/storage.txt, played through the launcher: cables at -1 1 1 and
 * -1 1 0 with an energy accepter beside them, a floppy-era drive (era5_drive) whose port meets
 * the first cable, and a floppy terminal at -1 1 -1 behind the second.
 */
public final class StorageRig extends ScriptedWorld {
    public static final BlockPos TERMINAL = new BlockPos(-1, 1, -1);
    public static final BlockPos CUT = new BlockPos(-1, 1, 0);
    public static final BlockPos MASTER = new BlockPos(0, 1, 2);

    public StorageRig network() {
        run("place -1 1 1 network_cable", "place -1 1 0 network_cable", "place -2 1 0 energy_accepter");
        return this;
    }

    /** The drive's casings, one at each cell of its template, the template facing north from -1 1 2. */
    public StorageRig casings() {
        for (BlockPos cell : EraDrive.FLOPPY_WORKSTATION.geometry().shapes().keySet()) {
            run("place " + (cell.m_123341_() - 1) + " " + (cell.m_123342_() + 1) + " " + (cell.m_123343_() + 2) + " era5_casing");
        }
        return this;
    }

    /** The wrench (hotbar 0) on the trigger's back face; then both cells through the drive menu. */
    public StorageRig drive() {
        casings();
        run("give assembly_wrench", "use 0 1 3 south", "give floppy_disk_cell_16k", "give floppy_disk_cell_32k",
                "use -1 1 2 north", "click 30", "click 0", "click 31", "click 1", "close");
        return this;
    }

    /** The terminal, opened with 40 iron (hotbar 1) and 20 redstone (hotbar 2) to put in. */
    public StorageRig terminal() {
        run("place -1 1 -1 era5_terminal south", "give minecraft:iron_ingot 40", "give minecraft:redstone 20",
                "use -1 1 -1 north", "tick");
        return this;
    }

    public EraDriveState driveState() {
        return (EraDriveState) ((MultiblockPartBlockEntity) script.level().m_7702_(MASTER)).getState();
    }

    /** The open terminal menu as the client sees it. */
    public static TerminalMenu clientTerminal() {
        return (TerminalMenu) Minecraft.m_91087_().f_91074_.f_36096_;
    }
}
