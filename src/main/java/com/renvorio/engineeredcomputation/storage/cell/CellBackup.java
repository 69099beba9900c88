package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.storage.cell.persist.CellRecords;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * A backup: a set of removed cells saved to a file in the storage directory.
 */
public final class CellBackup
{
    /** Backup files are {@code removed-<time>.dat}; anything else in the directory is not ours. */
    static final String PREFIX = "removed-";
    private static final String SUFFIX = ".dat";

    /** The root tag of a backup file: the cells it holds. */
    private static final String CELLS = "cells";
    private static final String ID = "id";
    private static final String CELL = "cell";

    private CellBackup()
    {
    }

    /** Every backup held by {@code storage}, in reverse name order. Empty if there are none. */
    public static List<String> names(CellStorage storage) throws IOException
    {
        // Files.list holds the directory open until closed, so the stream stays inside
        // try-with-resources.
        try(Stream<Path> files = Files.list(storage.directory()))
        {
            // The suffix is cut off so each listed name is exactly what path() accepts. Names are
            // sorted by string, so their order follows the text after the prefix.
            return files.map(file -> file.getFileName().toString())
                    .filter(name -> name.startsWith(PREFIX) && name.endsWith(SUFFIX))
                    .map(name -> name.substring(0, name.length() - SUFFIX.length()))
                    .sorted(Comparator.reverseOrder())
                    .toList();
        }
    }

    /**
     * The file for a backup named {@code name}, or {@code null} if there isn't one.
     *
     * <p>{@code name} comes straight from a command, so it is checked against the shape a backup
     * name has before it becomes part of a path.
     */
    public static @Nullable Path path(CellStorage storage, String name)
    {
        // Only letters, digits, '_', '.' and '-' are allowed, and no path separator, so the
        // resolved file is always a single name inside the storage directory. An empty name fails
        // the prefix check.
        if(!name.startsWith(PREFIX) || !name.matches("[A-Za-z0-9_.-]+")) return null;
        Path file = storage.directory().resolve(name + SUFFIX);
        return Files.isRegularFile(file) ? file : null;
    }

    /** The backup name for a moment in time. */
    static String nameFor(String time)
    {
        return PREFIX + time;
    }

    /** The file a backup named {@code name} is written to, whether or not it exists yet. */
    static Path fileFor(CellStorage storage, String name)
    {
        return storage.directory().resolve(name + SUFFIX);
    }

    /** Reads a backup file back into the cells it holds. */
    public static List<Entry> read(Path file, CellRecords records) throws IOException
    {
        List<Entry> entries = new ArrayList<>();
        // A file with no "cells" list of compounds gives an empty list rather than an error.
        for(Tag tag : NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList(CELLS, Tag.TAG_COMPOUND))
        {
            CompoundTag cell = (CompoundTag) tag;
            // A missing or unrecognised cell item leaves the kind null instead of failing the
            // whole read.
            Item item = cell.contains(CELL)
                    ? BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(cell.getString(CELL))).orElse(null)
                    : null;
            // An id that doesn't parse throws, failing the read of the whole file rather than
            // skipping the entry.
            entries.add(new Entry(UUIDUtil.CODEC.parse(NbtOps.INSTANCE, cell.get(ID)).getOrThrow(),
                    records.decode(cell), item));
        }
        return entries;
    }

    /** Writes {@code entries} out as a backup file, or removes the file if there are none to keep. */
    public static void write(Path file, List<Entry> entries, CellRecords records) throws IOException
    {
        // An emptied backup is deleted outright, so names() never lists a backup with no cells.
        if(entries.isEmpty())
        {
            Files.deleteIfExists(file);
            return;
        }

        ListTag cells = new ListTag();
        for(Entry entry : entries)
        {
            // ID and CELL go on the same tag the contents are encoded into, and read() takes all
            // three back from it.
            CompoundTag cell = records.encode(entry.contents());
            cell.put(ID, UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, entry.id()).getOrThrow());
            // A null kind leaves the key out, and read() turns its absence back into null.
            if(entry.cell() != null) cell.putString(CELL, BuiltInRegistries.ITEM.getKey(entry.cell()).toString());
            cells.add(cell);
        }

        CompoundTag root = new CompoundTag();
        root.put(CELLS, cells);

        // Write to a temporary file and swap it in, so a crash while writing can't leave a torn backup.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        NbtIo.writeCompressed(root, temp);
        // The temporary file ends in ".dat.tmp", so names() never lists it. ATOMIC_MOVE throws if
        // the file system can't replace the file in one step.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * A cell as it was in a backup.
     *
     * @param id       the id the cell had when it was backed up
     * @param contents what it held
     * @param cell     the kind of cell, or {@code null} if it couldn't be read
     */
    public record Entry(UUID id, CellContents contents, @Nullable Item cell)
    {
    }
}
