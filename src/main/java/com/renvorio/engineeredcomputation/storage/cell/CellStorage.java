package com.renvorio.engineeredcomputation.storage.cell;

import com.google.common.collect.Maps;
import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.cell.persist.CellRecords;
import com.renvorio.engineeredcomputation.storage.cell.persist.CellSaveMode;
import com.renvorio.engineeredcomputation.storage.cell.persist.CellSaveStrategy;
import com.renvorio.engineeredcomputation.storage.cell.persist.IndexedCellFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.util.thread.SidedThreadGroups;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Every cell's contents, saved with the server rather than inside the cell item
 * itself. The items carry an id instead; the contents are found again by it.
 *
 * <p>How the file is kept is {@link CellSaveMode}'s business.
 */
public final class CellStorage {
    /**
     * The name the save hook is registered under in the overworld's data storage.
     */
    private static final String SAVE_HOOK = "engineered_computation_cell_storage";

    @Nullable
    private static CellStorage current;
    @Nullable
    private static MinecraftServer currentServer;

    /**
     * Registers the lifecycle hooks and commands.
     */
    public static void register() {
        // Opens the store at server start rather than on the first cell access.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> get(event.getServer()));
        // Saves and closes the store once the server stops.
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> closeCurrent());
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> {
            CellStorageCommand.register(event.getDispatcher());
            CellBackupCommand.register(event.getDispatcher());
        });
        CellSweep.register();
    }

    /**
     * The current server's cell storage - or nothing off the server thread or without a server.
     */
    @Nullable
    public static CellStorage get() {
        // Any thread outside the server group gets null; callers then fall back to summaries.
        if (Thread.currentThread().getThreadGroup() != SidedThreadGroups.SERVER)
            return null;
        var server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : get(server);
    }

    /**
     * The current server's cell storage, loaded on first use and saved with the world.
     */
    public static CellStorage get(MinecraftServer server) {
        // A different server in the same process reopens the store; closeCurrent saves the old one
        // first.
        if (current == null || currentServer != server) {
            closeCurrent();
            var dir = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("engineered_computation");
            try {
                // Save mode and sector size are read only here, so config changes apply at the
                // next open.
                current = open(dir, ECConfig.cellSaveMode(), ECConfig.sectorSize(), server.registryAccess());
            } catch (IOException e) {
                // Wrapped because callers of get cannot throw checked exceptions.
                throw new UncheckedIOException("Could not load cell storage from " + dir, e);
            }
            currentServer = server;
            // piggy-back on the overworld's save: world saves (and auto-saves) trigger flushes
            server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                    () -> new SaveHook(server),
                    (tag, registries) -> new SaveHook(server)), SAVE_HOOK);
        }
        return current;
    }

    /**
     * Opens the store in a directory.
     *
     * @param dir        where it lives
     * @param mode       how it is kept in the file
     * @param sectorSize sector size for the file
     */
    public static CellStorage open(Path dir, CellSaveMode mode, int sectorSize,
                                   HolderLookup.Provider registries) throws IOException {
        Files.createDirectories(dir);
        var records = new CellRecords(registries);
        var wanted = dir.resolve(mode.fileName());
        // a file of another mode: move its cells into the wanted file when that one
        // does not exist yet, then delete the old file
        for (var other : CellSaveMode.values()) {
            var old = dir.resolve(other.fileName());
            if (other == mode || !Files.exists(old))
                continue;
            if (!Files.exists(wanted)) {
                var moved = other.read(old, records);
                var temp = wanted.resolveSibling(wanted.getFileName() + ".migrating");
                // Clears a temp file left by an interrupted migration.
                Files.deleteIfExists(temp);
                try (var target = mode.open(temp, sectorSize, records)) {
                    // Every moved id counts as changed, so all of them are written.
                    target.save(moved, moved.keySet());
                }
                Files.move(temp, wanted, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
                EngineeredComputation.LOGGER.info("Moved {} cells from {} to {} cell storage",
                        moved.size(), other, mode);
            }
            Files.delete(old);
        }
        var storage = new CellStorage(dir, mode, sectorSize, records);
        storage.file = mode.open(wanted, sectorSize, records);
        // put skips empty contents, so no empty cell is kept in memory.
        try {
            storage.file.load().forEach(storage::put);
            storage.uuids = CellUuidList.load(dir.resolve("ec_uuid_list.dat"));
        } catch (IOException e) {
            try {
                storage.file.close();
            } catch (IOException closing) {
                e.addSuppressed(closing);
            }
            throw e;
        }
        storage.uuids.reconcile(storage.cells.keySet());
        return storage;
    }

    private static void closeCurrent() {
        if (current == null)
            return;
        // The store is saved before closing; a failed save is logged and the close goes ahead
        // anyway.
        current.saveOrLog();
        try {
            current.close();
        } catch (IOException e) {
            EngineeredComputation.LOGGER.error("Could not close cell storage", e);
        }
        current = null;
        currentServer = null;
    }

    private final Map<UUID, Cell> cells = new HashMap<>();
    private final Set<UUID> dirty = new HashSet<>();
    private final Path dir;
    private final CellSaveMode mode;
    private int sectorSize;
    private final CellRecords records;
    private CellSaveStrategy file;
    private CellUuidList uuids;

    private CellStorage(Path dir, CellSaveMode mode, int sectorSize, CellRecords records) {
        this.dir = dir;
        this.mode = mode;
        this.sectorSize = sectorSize;
        this.records = records;
    }

    public CellSaveMode mode() {
        return mode;
    }

    /**
     * The data file.
     */
    public Path file() {
        return dir.resolve(mode.fileName());
    }

    public int size() {
        return cells.size();
    }

    public CellContents contents(UUID id) {
        var cell = cells.get(id);
        return cell == null ? CellContents.EMPTY : cell.snapshot();
    }

    public void setContents(UUID id, CellContents contents) {
        setContents(id, contents, null);
    }

    /**
     * Replaces a cell's contents; an empty one takes the id off the cell list,
     * {@code cellItem} records what kind of cell hosts it.
     */
    public void setContents(UUID id, CellContents contents, @Nullable Item cellItem) {
        // Removed first because put adds only non-empty contents, so empty contents leave the id
        // absent.
        cells.remove(id);
        put(id, contents);
        // Marked dirty even when emptied, so the file drops the cell as well.
        dirty.add(id);
        track(id, cellItem);
    }

    /**
     * Writes the changed cells down and, when it changed, the cell-id list too. A
     * save that fails keeps the cells dirty, so the next save writes them again.
     */
    public void save() throws IOException {
        if (!dirty.isEmpty()) {
            // dirty is cleared only after file.save returns; an exception leaves every cell dirty.
            var saving = Set.copyOf(dirty);
            file.save(Maps.transformValues(cells, Cell::snapshot), saving);
            dirty.removeAll(saving);
        }
        if (uuids.isDirty())
            uuids.save();
    }

    private boolean needsSaving() {
        return !dirty.isEmpty() || uuids.isDirty();
    }

    /**
     * Where this store lives on disk.
     */
    public Path directory() {
        return dir;
    }

    /** The ids assigned by a time, per the cell-id list. */
    public Set<UUID> idsAssignedBy(long time) {
        return uuids.assignedBy(time);
    }

    /** Every id the store holds contents for. */
    public Set<UUID> ids() {
        // A copy, so callers can iterate while the store changes.
        return Set.copyOf(cells.keySet());
    }

    /**
     * Moves the given cells' contents into a backup file and empties them - the
     * backup is written before anything is removed, so a failed write loses nothing.
     */
    public void removeWithBackup(Set<UUID> ids, Path target) throws IOException {
        List<CellBackup.Entry> entries = new ArrayList<>();
        for (UUID id : ids) {
            ResourceLocation recorded = uuids.cellOf(id);
            // An id without contents is backed up as empty. An unrecorded or unregistered item
            // gives a null type, which restore then guesses.
            entries.add(new CellBackup.Entry(id, contents(id),
                    recorded == null ? null : BuiltInRegistries.ITEM.getOptional(recorded).orElse(null)));
        }
        CellBackup.write(target, entries, records);
        // Runs only after write returned, so the contents are already in the backup.
        ids.forEach(id -> setContents(id, CellContents.EMPTY));
        save(); // saved at once rather than with the next world save
    }

    /**
     * How cell records are written to and read from the file.
     */
    CellRecords records() {
        return records;
    }

    private void saveOrLog() {
        try {
            save();
        } catch (IOException e) {
            EngineeredComputation.LOGGER.error("Could not save cell storage, will retry at the next save", e);
        }
    }

    /**
     * Saves the current store whenever the world saves and it has changes.
     */
    private static final class SaveHook extends SavedData {
        private final MinecraftServer server;

        SaveHook(MinecraftServer server) {
            this.server = server;
        }

        @Override
        public boolean isDirty() {
            // Only the hook of the current server's store reports changes; a hook left over from
            // an earlier server stays clean.
            return CellStorage.currentServer == server && CellStorage.current != null
                    && CellStorage.current.needsSaving();
        }

        @Override
        public void save(File file, HolderLookup.Provider registries) {
            // Overridden so the hook writes no file of its own and only flushes the cell store.
            if (isDirty())
                CellStorage.current.saveOrLog();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            return tag;
        }
    }

    public Map<UUID, CellContents> readBack() throws IOException {
        return mode.read(file(), records);
    }

    /** The shrink a compaction achieved: file size and sector size, before and after. */
    public record Compaction(long bytesBefore, long bytesAfter, int sectorBefore, int sectorAfter) {}

    /**
     * Rewrites the indexed file under a new sector size and opens it again.
     *
     * @return the shrink, or nothing when the mode is not indexed
     */
    @Nullable
    public Compaction compact(int newSectorSize) throws IOException {
        if (mode != CellSaveMode.INDEXED)
            return null;
        // Pending changes are written first so the rewrite includes them.
        save();
        var before = Files.size(file());
        var sectorBefore = ((IndexedCellFile) file).sectorSize();
        // Closed before the rewrite and reopened under the new sector size.
        file.close();
        try {
            IndexedCellFile.rewrite(file(), newSectorSize, records);
        } catch (IOException e) {
            try {
                file = IndexedCellFile.open(file(), sectorSize, records);
            } catch (IOException reopen) {
                e.addSuppressed(reopen);
            }
            throw e;
        }
        sectorSize = newSectorSize;
        file = IndexedCellFile.open(file(), newSectorSize, records);
        return new Compaction(before, Files.size(file()), sectorBefore, newSectorSize);
    }

    public void close() throws IOException {
        file.close();
    }

    /**
     * The live cell behind an id, or nothing when it holds no contents.
     */
    @Nullable
    Cell find(UUID id) {
        return cells.get(id);
    }

    /**
     * Sets one item's amount in a cell, creating the cell when needed and dropping
     * it once it is empty.
     */
    void set(UUID id, ItemKey key, long amount, Item cellItem) {
        // Created on demand and removed again when left empty, so setting 0 on an unknown id
        // leaves no entry.
        var cell = cells.computeIfAbsent(id, ignored -> new Cell());
        cell.set(key, amount);
        if (cell.types() == 0)
            cells.remove(id);
        dirty.add(id); // a gutted cell is rewritten as the empty one it now is
        track(id, cellItem);
    }

    /**
     * Keeps an id on the cell-id list while its cell holds contents and removes it
     * once it does not.
     */
    private void track(UUID id, @Nullable Item cellItem) {
        // An id stays on the list exactly while the store holds contents for it.
        if (cells.containsKey(id))
            uuids.add(id, cellItem);
        else
            uuids.remove(id);
    }

    private void put(UUID id, CellContents contents) {
        var cell = new Cell();
        contents.entries().forEach(entry -> cell.set(entry.key(), entry.count()));
        if (cell.types() > 0)
            cells.put(id, cell);
    }

    /**
     * One cell's contents with a running total of its items.
     */
    static final class Cell {
        /**
         * Insertion order keeps snapshots and collect in the order items were first added.
         */
        private final Map<ItemKey, Long> amounts = new LinkedHashMap<>();
        private long total;

        long amount(ItemKey key) {
            return amounts.getOrDefault(key, 0L);
        }

        int types() {
            return amounts.size();
        }

        long totalCount() {
            return total;
        }

        void collect(Map<ItemKey, Long> into) {
            // Sums into the map, so amounts add up across cells.
            amounts.forEach((key, count) -> into.merge(key, count, Long::sum));
        }

        void set(ItemKey key, long amount) {
            // A non-positive amount removes the key. The total moves by the difference: stored 5
            // then set 8 adds 3, and set 0 subtracts 5.
            var old = amount > 0 ? amounts.put(key, amount) : amounts.remove(key);
            total += amount - (old == null ? 0 : old);
        }

        CellContents snapshot() {
            return CellContents.of(amounts);
        }
    }
}
