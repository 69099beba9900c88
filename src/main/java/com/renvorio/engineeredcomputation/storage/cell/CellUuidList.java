/*
 * Keeps an in-memory map from each cell id to its first-assignment time and the registry key of
 * its cell item, loads it from a compressed NBT file and writes it back whole. The reconcile, add
 * and remove methods set a dirty flag only when the map really changes, so callers can check
 * isDirty before calling save, which clears the flag. Ids added by reconcile carry assignment time
 * 0, so assignedBy includes them for any time of 0 or more.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The persistent list of cell ids: each id, its first-assignment time and the
 * cell item it pertains to.
 */
final class CellUuidList {

    /** File name of the list. */
    static final String FILE = "ec_uuid_list.dat";
    /**
     * NBT keys: the root holds a list under IDS, and each compound in it holds the id as an int
     * array, the assignment time as a long and, only when known, the cell item key as a string.
     */
    private static final String IDS = "ids";
    private static final String ID = "id";
    private static final String ASSIGNED = "assigned";
    private static final String CELL = "cell";

    private final Path file;
    private final Map<UUID, Entry> entries = new HashMap<>();
    /**
     * Set whenever the map changes and cleared only by a save that completes.
     */
    private boolean dirty;

    private CellUuidList(Path file) {
        this.file = file;
    }

    static CellUuidList load(Path file) throws IOException {
        CellUuidList list = new CellUuidList(file);
        if (Files.exists(file)) {
            // A missing file gives an empty list, and getList yields an empty list when the key is
            // absent or holds another type, so each element cast below is a compound.
            for (Tag entry : NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList(IDS, Tag.TAG_COMPOUND)) {
                CompoundTag tag = (CompoundTag) entry;
                // A missing ASSIGNED reads as 0, and a CELL string that tryParse rejects becomes
                // null, the same as having no cell.
                list.entries.put(
                        UUIDUtil.uuidFromIntArray(tag.getIntArray(ID)),
                        new Entry(tag.getLong(ASSIGNED),
                                tag.contains(CELL) ? ResourceLocation.tryParse(tag.getString(CELL)) : null));
            }
        }
        return list;
    }

    /**
     * Keep exactly the given ids: entries not among them are dropped, missing
     * ones are added with no assignment time and no cell.
     */
    void reconcile(Set<UUID> ids) {
        // retainAll returns true only if some entry was removed, so a pure subset check leaves
        // dirty untouched.
        dirty |= entries.keySet().retainAll(ids);
        for (UUID id : ids) {
            // putIfAbsent returns null only for a new id; existing entries keep their time and
            // cell.
            if (entries.putIfAbsent(id, new Entry(0, null)) == null) {
                dirty = true;
            }
        }
    }

    /**
     * Record an id. A known id only gains its cell if it had none yet.
     */
    void add(UUID id, @Nullable Item cell) {
        ResourceLocation item = cell == null ? null : BuiltInRegistries.ITEM.getKey(cell);
        Entry entry = entries.get(id);
        if (entry == null) {
            // A new id is stamped with the current wall-clock time in milliseconds.
            entries.put(id, new Entry(System.currentTimeMillis(), item));
        } else if (entry.cell == null && item != null) {
            // Keeps the original assignment time and only fills in the missing cell.
            entries.put(id, new Entry(entry.assigned, item));
        } else {
            // The entry already has a cell, or no cell was given, so nothing changes and dirty is
            // left as it was.
            return;
        }
        dirty = true;
    }

    void remove(UUID id) {
        if (entries.remove(id) != null) {
            dirty = true;
        }
    }

    Set<UUID> assignedBy(long time) {
        Set<UUID> ids = new HashSet<>();
        entries.forEach((id, entry) -> {
            // Inclusive on time: an entry assigned at 1000 is returned for time 1000 but not for
            // 999.
            if (entry.assigned <= time) {
                ids.add(id);
            }
        });
        return ids;
    }

    @Nullable ResourceLocation cellOf(UUID id) {
        Entry entry = entries.get(id);
        return entry == null ? null : entry.cell;
    }

    int size() {
        return entries.size();
    }

    boolean isDirty() {
        return dirty;
    }

    /** Write the list atomically, through a temporary sibling file. */
    void save() throws IOException {
        ListTag list = new ListTag();
        entries.forEach((id, entry) -> {
            CompoundTag tag = new CompoundTag();
            tag.put(ID, new IntArrayTag(UUIDUtil.uuidToIntArray(id)));
            tag.putLong(ASSIGNED, entry.assigned);
            if (entry.cell != null) {
                tag.putString(CELL, entry.cell.toString());
            }
            list.add(tag);
        });
        CompoundTag root = new CompoundTag();
        root.put(IDS, list);

        // For ec_uuid_list.dat the data goes to ec_uuid_list.dat.tmp in the same directory, so the
        // move stays on one file system where ATOMIC_MOVE can work; if the write or move throws,
        // dirty stays true.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        NbtIo.writeCompressed(root, temp);
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        dirty = false;
    }

    /**
     * assigned is 0 for ids that came in through reconcile; cell is null when the item is unknown.
     */
    private record Entry(long assigned, @Nullable ResourceLocation cell) {}
}
