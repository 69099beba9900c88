package com.renvorio.engineeredcomputation.storage.cell;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECDataCells;
import com.renvorio.engineeredcomputation.registration.ECDataComponents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Brings a cell back out of a backup file as a new item, its contents stored
 * under a fresh id.
 */
public final class CellRestore {
    /**
     * Prefix of the translation keys for this command's messages.
     */
    private static final String KEY = "commands.engineered_computation.cells.restore.";

    private static final DynamicCommandExceptionType NO_BACKUP = new DynamicCommandExceptionType(
            name -> Component.translatable(KEY + "no_backup", name));

    private static final DynamicCommandExceptionType NOT_IN_BACKUP = new DynamicCommandExceptionType(
            id -> Component.translatable(KEY + "missing", id));

    private CellRestore() {
    }

    /**
     * Restores a cell onto a fresh id and drops what is restored out of the backup
     * file, so the same cell is not brought back again.
     */
    public static Restored restore(CellStorage storage, String backup, UUID id) throws CommandSyntaxException, IOException {
        var backupFile = CellBackup.path(storage, backup);
        if (backupFile == null)
            throw NO_BACKUP.create(backup);
        // A mutable copy, because the restored entry is removed and the rest written back.
        List<CellBackup.Entry> entries = new ArrayList<>(CellBackup.read(backupFile, storage.records()));
        var entry = entries.stream().filter(candidate -> candidate.id().equals(id))
                .findFirst().orElseThrow(() -> NOT_IN_BACKUP.create(id));
        boolean known = entry.cell() instanceof EraDataCell;
        // A backup entry with no cell type, or one that is not an EraDataCell, gets the smallest
        // cell that fits; the result reports this as guessedType.
        var type = known ? (EraDataCell) entry.cell() : fittingCell(entry.contents());
        // The restored contents get a fresh id rather than the backed-up one, so any stack still
        // carrying the old id stays empty and the new stack is the only holder.
        var fresh = UUID.randomUUID();
        storage.setContents(fresh, entry.contents(), type);
        // The storage is saved before the entry leaves the backup file. A failure in between
        // leaves the entry in the backup rather than losing it.
        storage.save();
        entries.remove(entry);
        CellBackup.write(backupFile, entries, storage.records());
        var stack = new ItemStack(type);
        stack.set(ECDataComponents.CELL_UUID.get(), fresh);
        // Carries the summary so the stack shows its contents where no storage is reachable.
        stack.set(ECDataComponents.CELL_SUMMARY.get(),
                new CellSummary(entry.contents().types(), entry.contents().totalCount()));
        return new Restored(stack, !known);
    }

    /**
     * The smallest cell that fits these contents, or else the one with the most
     * types and bytes.
     */
    static EraDataCell fittingCell(CellContents contents) {
        List<EraDataCell> cells = new ArrayList<>();
        for (ComputerEra era : ComputerEra.values())
            ECDataCells.cellsOf(era).forEach(holder -> cells.add(holder.get()));
        // Ceiling division: 13 items give (13 + 7) / 8 = 2 bytes.
        long bytes = (contents.totalCount() + CellInventory.ITEMS_PER_BYTE - 1) / CellInventory.ITEMS_PER_BYTE;
        // Both the type limit and the byte cost must fit; among fitting cells the fewest total
        // bytes wins. orElseThrow only fails when no cell is registered at all.
        return cells.stream()
                .filter(cell -> cell.getTotalTypes() >= contents.types()
                        && cell.getTotalBytes() >= (long) contents.types() * cell.getBytesPerType() + bytes)
                .min(Comparator.comparingInt(EraDataCell::getTotalBytes))
                .orElseGet(() -> cells.stream()
                        .max(Comparator.comparingInt(EraDataCell::getTotalTypes)
                                .thenComparingInt(EraDataCell::getTotalBytes))
                        .orElseThrow());
    }

    /**
     * The restored stack and whether the cell type had to be guessed because the
     * backup named none.
     */
    public record Restored(ItemStack stack, boolean guessedType) {
    }
}
