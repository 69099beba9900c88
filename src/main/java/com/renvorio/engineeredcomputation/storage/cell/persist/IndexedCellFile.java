package com.renvorio.engineeredcomputation.storage.cell.persist;

import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A world's cells in a single file, each cell compressed into sectors whose
 * location the header records. A save seeks to the cells whose contents
 * changed and never reads or writes the file as a whole; cells that no longer
 * exist free their sectors for reuse, and the file is rebuilt on open when the
 * space they leave behind outgrows it.
 */
public final class IndexedCellFile implements CellSaveStrategy {

    public static final int DEFAULT_SECTOR = 128;

    /**
     * Checked by readHeader, which rejects a file whose first two ints differ from these.
     */
    private static final int MAGIC = 0x45434346;
    private static final int VERSION = 1;

    /** Bytes before the slot table: magic, version, header sectors and sector size. */
    private static final int FILE_HEADER = 32;
    /** UUID 16 | first sector 4 | sector count 4 | byte length 4 | pad 4. */
    private static final int SLOT = 32;

    /**
     * The file is rebuilt on open once the space the cells no longer use is more
     * than this percentage of it.
     */
    private static final int COMPACT_ABOVE_PERCENT = 10;

    private final Path file;
    private final CellRecords records;
    private final FileChannel channel;

    private final Map<UUID, Slot> slots = new HashMap<>();
    /** Header sectors followed by every sector a cell owns. */
    private final BitSet usedSectors = new BitSet();
    /** Which header slots are not free. */
    private final BitSet usedSlots = new BitSet();
    private int sector;
    private int headerSectors;
    private long written;

    /**
     * A read-only instance never creates the file or its directories.
     */
    private IndexedCellFile(Path file, int sectorSize, CellRecords records, boolean readOnly) throws IOException {
        this.file = file;
        this.records = records;
        if (readOnly) {
            // Only read through this channel.
            channel = FileChannel.open(file, StandardOpenOption.READ);
        } else {
            Files.createDirectories(file.getParent());
            channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
        }
        try {
            // Only a new, empty file takes the given sector size; an existing file keeps the size in
            // its header.
            if (channel.size() == 0) {
                this.sector = sectorSize;
                this.headerSectors = 1;
                usedSectors.set(0);
                // A zeroed header sector makes every slot read as free, since its sector count is 0.
                write(ByteBuffer.allocate(sector), 0);
                writeFileHeader();
            } else {
                readHeader();
            }
        } catch (Throwable t) {
            try {
                channel.close();
            } catch (IOException suppressed) {
                t.addSuppressed(suppressed);
            }
            throw t;
        }
    }

    /** Opens the world's cell file, rebuilding it when its sector size changed or it has grown too sparse. */
    public static IndexedCellFile open(Path file, int sectorSize, CellRecords records) throws IOException {
        if (Files.exists(file) && Files.size(file) > 0) {
            boolean rewrite;
            try (IndexedCellFile old = new IndexedCellFile(file, sectorSize, records, true)) {
                // With a 1,000,000-byte file, 150,000 reclaimable bytes give 15,000,000 >
                // 10,000,000, so the file is rebuilt.
                rewrite = old.sector != sectorSize
                        || old.reclaimableBytes() * 100 > old.channel.size() * COMPACT_ABOVE_PERCENT;
            }
            // The read-only instance is closed before the file is replaced.
            if (rewrite) rewrite(file, sectorSize, records);
        }
        return new IndexedCellFile(file, sectorSize, records, false);
    }

    /** The cells stored in {@code file}, or nothing when there is no file yet. */
    public static Map<UUID, CellContents> read(Path file, CellRecords records) throws IOException {
        if (!Files.exists(file) || Files.size(file) == 0) return new HashMap<>();
        // The header overrides this sector size, because the file is known to be non-empty.
        try (IndexedCellFile reader = new IndexedCellFile(file, DEFAULT_SECTOR, records, true)) {
            Map<UUID, CellContents> loaded = new HashMap<>();
            for (var entry : reader.slots.entrySet()) {
                CompoundTag tag = CellRecords.decompress(reader.read(entry.getValue()));
                loaded.put(entry.getKey(), records.decode(tag));
            }
            return loaded;
        }
    }

    /** Rebuilds the file with no free space between its cells, using {@code sectorSize}. */
    public static void rewrite(Path file, int sectorSize, CellRecords records) throws IOException {
        Map<UUID, byte[]> compressed = new LinkedHashMap<>();
        try (IndexedCellFile old = new IndexedCellFile(file, sectorSize, records, true)) {
            // Copies the compressed bytes as they are, so rebuilding never goes through the codec.
            for (var entry : old.slots.entrySet()) compressed.put(entry.getKey(), old.read(entry.getValue()));
        }
        Path temp = file.resolveSibling(file.getFileName() + ".compacting");
        // A temp file left by an interrupted rebuild is removed so the constructor starts it
        // empty.
        Files.deleteIfExists(temp);
        try (IndexedCellFile fresh = new IndexedCellFile(temp, sectorSize, records, false)) {
            while (fresh.slotCapacity() < compressed.size()) fresh.growHeader();
            for (var entry : compressed.entrySet()) fresh.write(entry.getKey(), entry.getValue());
            // Forced to disk before the move, so the renamed file is complete.
            fresh.channel.force(true);
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @Override public String name() { return "indexed file"; }

    public int sectorSize() { return sector; }

    /** The space the file spends on nothing: what it would save when rewritten now. */
    public long reclaimableBytes() throws IOException {
        long needed = 0;
        for (Slot slot : slots.values()) needed += sectorsFor(slot.length);
        // Example: sector 128 and size 1,300 give 11 sectors, minus 1 header sector = 10; if the
        // cells need 7, this returns 384.
        long sectors = (channel.size() + sector - 1) / sector - headerSectors;
        return Math.max(0, sectors - needed) * sector;
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public SaveResult save(Map<UUID, CellContents> live, Set<UUID> dirty) throws IOException {
        // Counts every byte this save writes, including slot entries and header writes.
        written = 0;
        for (UUID id : dirty) {
            CellContents contents = live.get(id);
            // An id absent from live deletes its record; deleting an unknown id does nothing.
            if (contents == null) delete(id);
            else write(id, CellRecords.compress(records.encode(contents)));
        }
        return new SaveResult(written > 0 ? 1 : 0, written);
    }

    @Override
    public Map<UUID, CellContents> load() throws IOException {
        return read(file, records);
    }

    @Override
    public DiskUsage usage() throws IOException {
        return new DiskUsage(1, channel.size());
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }

    // ------------------------------------------------------------------ records

    private int sectorsFor(int length) {
        // An empty record still takes one sector; 300 bytes at 128 per sector take 3.
        return Math.max(1, (length + sector - 1) / sector);
    }

    private void write(UUID id, byte[] data) throws IOException {
        int needed = sectorsFor(data.length);
        Slot slot = slots.get(id);
        if (slot == null) {
            // Claiming a slot may grow the header and relocate other records.
            slot = new Slot(claimSlot());
            slots.put(id, slot);
        }
        int oldFirst = slot.first;
        int oldCount = slot.count;

        if (oldCount >= needed) {
            // Reuse the existing space; a single spare sector is kept rather
            // than freed.
            int kept = oldCount <= needed + 1 ? oldCount : needed;
            writeRecord(id, slot, data, kept);
            usedSectors.clear(oldFirst + kept, oldFirst + oldCount);
            return;
        }
        // A new slot has count 0 and no place yet, so it cannot grow in place.
        if (oldCount > 0 && isFree(oldFirst + oldCount, needed - oldCount)) {
            // Grow in place.
            usedSectors.set(oldFirst + oldCount, oldFirst + needed);
            writeRecord(id, slot, data, needed);
            return;
        }
        // The new space is allocated before the old is freed, so the new place never overlaps the
        // old data.
        slot.first = allocate(needed);
        writeRecord(id, slot, data, needed);
        if (oldCount > 0) usedSectors.clear(oldFirst, oldFirst + oldCount);
    }

    private void writeRecord(UUID id, Slot slot, byte[] data, int count) throws IOException {
        // Data is written before its slot entry, so the entry always points to bytes already on
        // disk.
        write(ByteBuffer.wrap(data), (long) slot.first * sector);
        slot.count = count;
        slot.length = data.length;
        writeSlot(id, slot);
    }

    private void delete(UUID id) throws IOException {
        Slot slot = slots.remove(id);
        if (slot == null) return;
        // Zeroed, so a slot is told free by its sector count alone.
        write(ByteBuffer.allocate(SLOT), slotOffset(slot.index));
        usedSectors.clear(slot.first, slot.first + slot.count);
        usedSlots.clear(slot.index);
    }

    private int claimSlot() throws IOException {
        // The lowest free slot index is reused first.
        int index = usedSlots.nextClearBit(0);
        if (index >= slotCapacity()) growHeader();
        usedSlots.set(index);
        return index;
    }

    /** Doubles the header, relocating existing records that its sectors would overlap. */
    private void growHeader() throws IOException {
        // Doubling capacity at sector 128: one header sector holds 3 slots, two hold 7.
        int grown = headerSectors * 2;
        // Marked used first so allocate never puts a relocated record inside the new header.
        usedSectors.set(headerSectors, grown);
        for (var entry : List.copyOf(slots.entrySet())) {
            Slot slot = entry.getValue();
            if (slot.count == 0 || slot.first >= grown) continue;
            byte[] data = read(slot);
            int oldEnd = slot.first + slot.count;
            slot.first = allocate(slot.count);
            write(ByteBuffer.wrap(data), (long) slot.first * sector);
            writeSlot(entry.getKey(), slot);
            // Example: growing to 4 sectors with a record at 3..5 frees sectors 4 and 5; sector 3
            // stays marked as header.
            if (oldEnd > grown) usedSectors.clear(grown, oldEnd);
        }
        // The header's sectors are zeroed whether they are new or reclaimed.
        write(ByteBuffer.allocate((grown - headerSectors) * sector), (long) headerSectors * sector);
        headerSectors = grown;
        writeFileHeader();
    }

    /** First-fit over the sectors no header or cell owns, extending the file when none is free. */
    private int allocate(int count) {
        // Searches from the first sector after the header; a run with no used sector after it
        // extends the file.
        int start = usedSectors.nextClearBit(headerSectors);
        while (true) {
            int end = usedSectors.nextSetBit(start);
            if (end < 0 || end - start >= count) break;
            start = usedSectors.nextClearBit(end);
        }
        usedSectors.set(start, start + count);
        return start;
    }

    private boolean isFree(int from, int count) {
        int next = usedSectors.nextSetBit(from);
        return next < 0 || next >= from + count;
    }

    private int slotCapacity() {
        return (headerSectors * sector - FILE_HEADER) / SLOT;
    }

    private static long slotOffset(int index) {
        // The product is computed as a long to avoid int overflow.
        return FILE_HEADER + index * (long) SLOT;
    }

    // ------------------------------------------------------------------ on disk

    private void writeFileHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(FILE_HEADER)
                .putInt(MAGIC).putInt(VERSION).putInt(headerSectors).putInt(sector);
        // Rewound so all 32 bytes are written; bytes after the sector size stay zero.
        write(header.rewind(), 0);
    }

    private void writeSlot(UUID id, Slot slot) throws IOException {
        ByteBuffer entry = ByteBuffer.allocate(SLOT)
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putInt(slot.first).putInt(slot.count).putInt(slot.length);
        write(entry.rewind(), slotOffset(slot.index));
    }

    private void readHeader() throws IOException {
        ByteBuffer fileHeader = read(0, FILE_HEADER);
        if (fileHeader.getInt() != MAGIC || fileHeader.getInt() != VERSION) {
            throw new IOException("Not a cell storage file: " + file);
        }
        headerSectors = fileHeader.getInt();
        sector = fileHeader.getInt();
        // Header sectors are marked before any record, so allocation never reaches into the
        // header.
        usedSectors.set(0, headerSectors);

        ByteBuffer table = read(FILE_HEADER, slotCapacity() * SLOT);
        for (int index = 0; index < slotCapacity(); index++) {
            UUID id = new UUID(table.getLong(), table.getLong());
            Slot slot = new Slot(index);
            slot.first = table.getInt();
            slot.count = table.getInt();
            slot.length = table.getInt();
            table.getInt(); // reserved
            // A slot with sector count 0 is free, and its id bytes are ignored.
            if (slot.count == 0) continue;
            slots.put(id, slot);
            usedSlots.set(index);
            usedSectors.set(slot.first, slot.first + slot.count);
        }
    }

    private byte[] read(Slot slot) throws IOException {
        // Reads only the record's length, not the unused tail of its last sector.
        return read((long) slot.first * sector, slot.length).array();
    }

    private ByteBuffer read(long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            // A file shorter than its header claims throws instead of returning partial data.
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("Cell storage file ends early: " + file);
            }
        }
        return buffer.flip();
    }

    private void write(ByteBuffer buffer, long position) throws IOException {
        int length = buffer.remaining();
        while (buffer.hasRemaining()) {
            // The position advances by the bytes already written, so a partial write resumes where
            // it stopped.
            channel.write(buffer, position + length - buffer.remaining());
        }
        written += length;
    }

    /** One cell's place in the file. */
    private static final class Slot {
        final int index;
        int first;
        int count;
        int length;

        Slot(int index) {
            this.index = index;
        }
    }
}
