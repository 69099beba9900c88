package com.renvorio.engineeredcomputation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.power.EnergyAccepterBlockEntity;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;
import com.renvorio.engineeredcomputation.storage.StorageRig;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/**
 * Cables join the drive, the accepter and the terminal into one network that the accepter pays for;
 * a cut splits it, and eras share one only across a bridge.
 */
class StorageNetworkTest {
    private static final BlockPos ACCEPTER = new BlockPos(-2, 1, 0);
    private final StorageRig rig = new StorageRig().network().drive();
    private final Level level = rig.script.level();

    @Test
    void theAccepterPowersTheNetworkWhileItCanPay() {
        ECConfig.POWER.set(true);
        try {
            rig.terminal();
            StorageNetwork network = StorageNetwork.of(level, StorageRig.TERMINAL);
            assertEquals(List.of(rig.driveState()), network.getHosts());
            assertEquals(List.of(ACCEPTER), network.getAccepters());
            // The floppy drive's 40 RF a tick and the floppy terminal's 8.
            assertEquals(48, network.getPowerCost(level));
            // An empty accepter pays nothing: the terminal shows 402 and offers no storage.
            assertTrue(rig.run("tick", "screen show").contains("402"));
            assertSame(NetworkStorage.EMPTY, network.getUsableStorage(level));

            EnergyAccepterBlockEntity accepter = (EnergyAccepterBlockEntity) level.m_7702_(ACCEPTER);
            // A generator west of the accepter offers it 100 RF.
            assertTrue(rig.run("energy -2 1 0 100 west").contains("it took 100"));
            String shown = rig.run("tick", "screen show");
            assertFalse(shown.contains("402"), shown);
            assertEquals(52, accepter.getEnergy());
            assertEquals(2, network.getUsableStorage(level).getCells().size());
            // 52 RF pays one more tick; a payment counts for the tick after it too, then the network stops.
            assertFalse(rig.run("tick 2", "screen show").contains("402"));
            assertTrue(rig.run("tick", "screen show").contains("402"));
            assertEquals(4, accepter.getEnergy());
        } finally {
            ECConfig.POWER.set(false);
        }
    }

    @Test
    void aCutCableSplitsTheNetworkAndTheDriveSideLosesItsPower() {
        rig.run("place -1 1 -1 era5_terminal south", "break -1 1 0");
        StorageNetwork terminalSide = StorageNetwork.of(level, StorageRig.TERMINAL);
        StorageNetwork driveSide = StorageNetwork.of(level, StorageRig.MASTER);
        assertTrue(terminalSide.getHosts().isEmpty());
        assertEquals(List.of(rig.driveState()), driveSide.getHosts());
        assertTrue(driveSide.getAccepters().isEmpty());
        // Power off, the drive works alone; on, a network that costs something needs an accepter.
        assertEquals(2, driveSide.getUsableStorage(level).getCells().size());
        ECConfig.POWER.set(true);
        try {
            assertFalse(driveSide.isPowered(level));
            assertSame(NetworkStorage.EMPTY, driveSide.getUsableStorage(level));
        } finally {
            ECConfig.POWER.set(false);
        }
    }

    @Test
    void erasMeetOnlyAcrossABridge() {
        // A disk-era bank west of the accepter, its port (north) on a cable beside the accepter.
        for (BlockPos cell : EraDrive.DISK_BANK.geometry().shapes().keySet()) {
            rig.run("place " + (cell.m_123341_() - 3) + " " + (cell.m_123342_() + 1) + " " + (cell.m_123343_() + 1) + " era4_casing");
        }
        rig.run("select 0", "use -3 1 2 south", "place -3 1 0 network_cable");
        StorageNetwork network = StorageNetwork.of(level, StorageRig.MASTER);
        assertEquals(Set.of(ComputerEra.DISK, ComputerEra.FLOPPY), network.getConflictingEras());
        assertSame(NetworkStorage.EMPTY, network.getUsableStorage(level));
        // A bridge facing east joins north and south: the bank to a cable round to the accepter.
        rig.run("break -3 1 0", "place -3 1 0 storage_bridge west", "place -3 1 -1 network_cable", "place -2 1 -1 network_cable");
        network = StorageNetwork.of(level, StorageRig.MASTER);
        assertEquals(2, network.getHosts().size());
        assertTrue(network.getConflictingEras().isEmpty());
        assertEquals(2, network.getUsableStorage(level).getCells().size());
    }
}
