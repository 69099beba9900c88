/*
 * Finds the cell ids still referenced anywhere in saved world data and removes stored cells that
 * nothing refers to, after backing them up. start saves the world, then a daemon thread reads the
 * region, entity and data files of each dimension, plus player data and the level file, and
 * collects ids from their NBT into found. When that thread sets read, the tick listener calls
 * finish on the server thread. finish saves again, rereads only what changed since the first save,
 * retries chunks that failed and adds stacks from online players' menus. Any recorded failure
 * stops removal; otherwise unreferenced ids assigned before the start are removed and the outcome
 * is sent through the report callback.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.registration.ECDataComponents;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.storage.RegionFileVersion;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public final class CellSweep {
    /**
     * One region-file sector in bytes; the header spans two sectors, and chunk offsets and lengths
     * are counted in sectors.
     */
    private static final int SECTOR = 4096;

    private static final String KEY_PREFIX = "commands.engineered_computation.cells.cleanup.";

    // Only one sweep runs at a time.
    @Nullable
    private static CellSweep running;

    private final MinecraftServer server;
    private final Consumer<Component> report;
    private final Path root;
    /**
     * Storage folder of each level, gathered on the calling thread at construction; the background
     * pass only reads this list.
     */
    private final List<Path> dimensions = new ArrayList<>();
    /**
     * The cell UUID component id as text is the tag name collect matches; keyBytes is its UTF-8
     * form, used for the raw byte prefilter.
     */
    private final String key;
    private final byte[] keyBytes;

    // The ids the worlds still use.
    private final Set<UUID> found = ConcurrentHashMap.newKeySet();

    // Chunks that could not be read during the pass. They are looked at
    // again after the final save.
    private final List<ChunkRef> retry = new ArrayList<>();

    // When this was started. Only cells assigned before this may be removed.
    private final long startMillis;

    // When everything was saved to disk before the background pass.
    private long savedMillis;

    // How long the background pass was.
    private long backgroundMillis;

    // Set when the server stops.
    private volatile boolean cancelled;

    // The background pass has finished and waits for the server thread.
    private volatile boolean read;

    /**
     * Holds only the first failure reason; a non-null value stops both scan loops and makes finish
     * skip removal.
     */
    @Nullable
    private volatile String failure;
    /**
     * Chunks and data files parsed across both passes; they are used only in the summary log line.
     */
    private int chunks;
    private int files;

    /**
     * Set by finish on the server thread; it stays null while the sweep runs or if the sweep was
     * cancelled.
     */
    @Nullable
    private volatile Result result;

    private CellSweep(MinecraftServer server, Consumer<Component> report) {
        this.server = server;
        this.report = report;
        this.root = server.getWorldPath(LevelResource.ROOT);

        for (ServerLevel level : server.getAllLevels()) {
            this.dimensions.add(DimensionType.getStorageFolder(level.dimension(), root));
        }

        this.key = ECDataComponents.CELL_UUID.getId().toString();
        this.keyBytes = this.key.getBytes(StandardCharsets.UTF_8);
        this.startMillis = System.currentTimeMillis();
    }

    /**
     * On server stop, the sweep is marked cancelled so a pending finish returns early, and running
     * is cleared. The tick listener polls read after each tick, and the server check keeps another
     * server instance from finishing this sweep.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> {
            if (running != null) {
                running.cancelled = true;
            }
            running = null;
        });
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            CellSweep sweep = running;
            if (sweep != null && sweep.read && sweep.server == event.getServer()) {
                sweep.finish();
            }
        });
    }

    // Returns the started sweep, or null if one was already running.
    @Nullable
    public static CellSweep start(MinecraftServer server, Consumer<Component> report) {
        // If a sweep is already running, nothing is saved or started.
        if (running != null) {
            return null;
        }
        CellSweep sweep = new CellSweep(server, report);
        running = sweep;

        // Reads must see all of the saved cells.
        server.saveEverything(true, true, true);
        // Taken after the save completes; finish later rereads from one second before this time.
        sweep.savedMillis = System.currentTimeMillis();

        // The first pass reads everything (newerThan 0) off the server thread; read is set last,
        // after backgroundMillis is written.
        Thread thread = new Thread(() -> {
            long begin = System.currentTimeMillis();
            sweep.scanWorld(0L);
            sweep.backgroundMillis = System.currentTimeMillis() - begin;
            sweep.read = true;
        }, "Engineered Computation cell sweep");
        // As a daemon, a pending sweep does not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
        return sweep;
    }

    @Nullable
    public Result result() {
        return result;
    }

    // A comparison value of "0" will scan every file, good for a first pass.
    private void scanWorld(long newerThan) {
        // The region and entities folders hold .mca region files, and data holds .dat files.
        for (Path dimension : dimensions) {
            scanRegions(dimension.resolve("region"), newerThan);
            scanRegions(dimension.resolve("entities"), newerThan);
            scanDataFiles(dimension.resolve("data"), newerThan);
        }

        // Player data and the level file sit at the world root, so they are scanned once rather
        // than once per dimension.
        scanDataFiles(root.resolve(LevelResource.PLAYER_DATA_DIR.getId()), newerThan);
        scanDataFile(root.resolve(LevelResource.LEVEL_DATA_FILE.getId()), newerThan);
    }

    private void scanRegions(Path dir, long newerThan) {
        if (!Files.isDirectory(dir)) {
            return;
        }

        // Files.list is not recursive, so only region files directly in the folder are read.
        try (Stream<Path> list = Files.list(dir)) {
            for (Path file : list
                    .filter(path -> path.getFileName().toString().endsWith(".mca"))
                    .toList()) {
                // Checked before each file, so a server stop or an earlier failure ends the pass
                // early.
                if (cancelled || failure != null) {
                    return;
                }
                scanRegion(file, newerThan);
            }
        } catch (IOException e) {
            fail("could not list " + root.relativize(dir), e);
        }
    }

    // Reads the chunks of a single region file that were saved at or after newerThan.
    private void scanRegion(Path file, long newerThan) {
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ)) {
            // A file shorter than the two header sectors has no chunk entries.
            if (channel.size() < SECTOR * 2L) {
                return;
            }

            ByteBuffer header = read(channel, 0, SECTOR * 2);

            // Each of the 1024 slots has its location at index*4 and its save time in seconds at
            // SECTOR + index*4.
            for (int index = 0; index < 32 * 32; index++) {
                int location = header.getInt(index * 4);
                int lastSaved = header.getInt(SECTOR + index * 4);

                // Empty slots are skipped. The save time is unsigned seconds, so it is widened
                // before it is turned into milliseconds. With newerThan 0, every present chunk
                // passes. A chunk saved at second 10 gives 10000 ms and is kept when newerThan is
                // 9500.
                if (location == 0 || (lastSaved & 0xFFFFFFFFL) * 1000L < newerThan) {
                    continue;
                }

                try {
                    scanChunk(channel, file, index, location);
                } catch (IOException | RuntimeException e) {
                    retry.add(new ChunkRef(file, index));
                }
            }
        } catch (IOException e) {
            fail("could not read " + root.relativize(file), e);
        }
    }

    private void scanChunk(FileChannel channel, Path file, int index, int location) throws IOException {
        // The top 24 bits of location give the start sector and the low 8 bits the sector count.
        // For example, 0x000203 means offset 8192 with at most 12288 bytes.
        long offset = (long) (location >>> 8) * SECTOR;
        ByteBuffer head = read(channel, offset, 5);
        int length = head.getInt();
        int version = head.get();
        // The length field includes the compression byte, hence the length - 1 payload bytes
        // below; a length beyond the allocated sectors is rejected.
        if (length <= 0 || length > (location & 0xFF) * SECTOR) {
            throw new IOException("bad chunk length " + length);
        }

        InputStream in;
        if ((version & 0x80) != 0) {
            // Chunks too long are stored in their own file next to the region.
            String[] parts = file.getFileName().toString().split("\\.");
            // The name is split on dots as r.X.Z.mca, and the world chunk coordinate is region
            // coordinate times 32 plus the slot position. For example, r.1.-2.mca with index 33
            // gives x 33 and z -63.
            int x = Integer.parseInt(parts[1]) * 32 + index % 32;
            int z = Integer.parseInt(parts[2]) * 32 + index / 32;
            in = Files.newInputStream(file.resolveSibling("c." + x + "." + z + ".mcc"));
            // Clearing the external flag leaves the compression id.
            version &= 0x7F;
        } else {
            in = new ByteArrayInputStream(read(channel, offset + 5, length - 1).array());
        }

        RegionFileVersion format = RegionFileVersion.fromId(version);
        // This stream is closed by hand because the try-with-resources below is never reached.
        if (format == null) {
            in.close();
            throw new IOException("unknown chunk compression " + version);
        }

        // format.wrap decompresses the data; both streams close once the whole chunk is in memory.
        try (in; InputStream data = format.wrap(in)) {
            scanNbt(data.readAllBytes());
        }
        // Counts only chunks that parsed without error.
        chunks++;
    }

    private void scanDataFiles(Path dir, long newerThan) {
        if (!Files.isDirectory(dir)) {
            return;
        }

        // This mod's own data folder is skipped, so its saved data never counts as a reference to
        // a cell.
        Path own = root.resolve("data").resolve("engineered_computation");
        // Unlike the region scan, Files.walk also descends into subfolders.
        try (Stream<Path> list = Files.walk(dir)) {
            for (Path file : list
                    .filter(path -> path.toString().endsWith(".dat") && !path.startsWith(own))
                    .toList()) {
                if (cancelled || failure != null) {
                    return;
                }
                scanDataFile(file, newerThan);
            }
        } catch (IOException e) {
            fail("could not list " + root.relativize(dir), e);
        }
    }

    private void scanDataFile(Path file, long newerThan) {
        try {
            // Data files carry no save time per entry, so the file's modified time is compared
            // instead; missing files are skipped.
            if (!Files.isRegularFile(file) || Files.getLastModifiedTime(file).toMillis() < newerThan) {
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            // If the bytes are not gzip, they are parsed as uncompressed NBT.
            try (InputStream unzipped = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = unzipped.readAllBytes();
            } catch (IOException e) {
                // Some data files are not compressed.
                if (bytes.length >= 2 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
                    throw e;
                }
            }
            scanNbt(bytes);
            files++;
        } catch (IOException | RuntimeException e) {
            // One unreadable data file fails the whole sweep, unlike a single bad chunk.
            fail("could not read " + root.relativize(file) + ", which holds cells", e);
        }
    }

    private void scanNbt(byte[] bytes) throws IOException {
        // A raw byte search for the key name avoids parsing NBT that cannot hold it; a hit only
        // triggers the full parse, and collect still checks tag names.
        if (indexOf(bytes, keyBytes) < 0) {
            return;
        }
        collect(NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes)), NbtAccounter.unlimitedHeap()));
    }

    // Walks the tag for ids to avoid full parsing of the item stacks.
    private void collect(Tag start) {
        // An explicit stack replaces recursion, so nesting depth is bounded by the heap, not by
        // the call stack.
        Deque<Tag> pending = new ArrayDeque<>();
        pending.push(start);
        while (!pending.isEmpty()) {
            Tag tag = pending.pop();
            if (tag instanceof CompoundTag compound) {
                for (String name : compound.getAllKeys()) {
                    Tag value = compound.get(name);
                    // A match needs the exact tag name and a four-int array, the int-array form of
                    // a UUID; a matched value is not descended into.
                    if (name.equals(key) && value instanceof IntArrayTag ints && ints.size() == 4) {
                        found.add(UUIDUtil.uuidFromIntArray(ints.getAsIntArray()));
                    } else if (value instanceof CompoundTag || value instanceof ListTag) {
                        pending.push(value);
                    }
                }
            } else if (tag instanceof ListTag list) {
                // Every element is pushed; elements that are not compounds or lists are dropped
                // when popped.
                list.forEach(pending::push);
            }
        }
    }

    private void finish() {
        // Cleared before anything else, so the tick listener calls finish at most once per pass.
        read = false;
        if (cancelled) {
            // The server can exit before the sweep has finished.
            return;
        }

        long begin = System.currentTimeMillis();
        try {
            if (failure == null) {
                // A second scan is made to find last-minute additions and updates.
                server.saveEverything(true, true, true);
                // Only what changed since about one second before the first save is read again,
                // because region save times are whole seconds.
                scanWorld(savedMillis - 1000L);
                // Chunks queued in either pass are retried once here; a failure in rescan goes to
                // fail and is final.
                List<ChunkRef> again = List.copyOf(retry);
                retry.clear();
                for (ChunkRef ref : again) {
                    rescan(ref);
                }
                // Runs on the server thread, so the menus are read as they are at this moment.
                scanPlayersInMemory();
            }

            if (failure != null) {
                result = new Result(found.size(), 0, 0, null, failure);
                report(Component.translatable(KEY_PREFIX + "failed", failure));
                return;
            }

            CellStorage storage = CellStorage.get(server);

            // Handouts made during the pass are spared since their holders were not all seen.
            Set<UUID> orphans = new HashSet<>(storage.idsAssignedBy(startMillis));
            // Orphans are ids assigned before startMillis that no scan found.
            orphans.removeAll(found);
            // Unsaved ids were seen in the world but are missing from storage; they are only
            // reported, never changed.
            Set<UUID> unsaved = new HashSet<>(found);
            unsaved.removeAll(storage.ids());

            Path backup = null;
            // A backup file is made only when something is removed, and its name comes from the
            // local time.
            if (!orphans.isEmpty()) {
                String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
                backup = CellBackup.fileFor(storage, CellBackup.nameFor(stamp));
                storage.removeWithBackup(orphans, backup);
            }

            result = new Result(found.size(), orphans.size(), unsaved.size(), backup, null);
            EngineeredComputation.LOGGER.info(
                    "Cell sweep read {} chunks and {} files: {} cells found, {} removed. "
                            + "Background read took {} ms, the server thread {} ms",
                    chunks, files, found.size(), orphans.size(),
                    backgroundMillis, System.currentTimeMillis() - begin);

            report(orphans.isEmpty()
                    ? Component.translatable(KEY_PREFIX + "done_none", found.size())
                    : Component.translatable(KEY_PREFIX + "done", found.size(), orphans.size(), backupLink(backup)));
            if (!unsaved.isEmpty()) {
                report(Component.translatable(KEY_PREFIX + "unsaved", unsaved.size()));
            }
        } catch (IOException | RuntimeException e) {
            // Any exception that escapes the steps above is reported like a scan failure; fail
            // keeps an earlier reason if there is one.
            fail("cell storage could not be updated", e);
            result = new Result(found.size(), 0, 0, null, failure);
            report(Component.translatable(KEY_PREFIX + "failed", failure));
        } finally {
            // running is cleared only if it still points to this sweep.
            if (running == this) {
                running = null;
            }
        }
    }

    private static Component backupLink(Path backup) {
        // Strips a trailing .dat, so the link text and the backup command argument both use the
        // bare name.
        String name = backup.getFileName().toString().replaceFirst("\\.dat$", "");
        return Component.literal(name).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/engineeredcomputation cells backup " + name)));
    }

    private void rescan(ChunkRef ref) {
        try (FileChannel channel = FileChannel.open(ref.file, StandardOpenOption.READ)) {
            // The location entry is read again, since the chunk may sit elsewhere after the final
            // save.
            int location = read(channel, ref.index * 4L, 4).getInt();
            if (location != 0) {
                scanChunk(channel, ref.file, ref.index, location);
            }
        } catch (IOException | RuntimeException e) {
            fail("could not read a chunk in " + root.relativize(ref.file), e);
        }
    }

    // Reads the items in the open menus of online players, including the carried stack.
    private void scanPlayersInMemory() {
        // Registry-aware ops are needed to encode item components to NBT; getOrThrow turns an
        // encode error into an exception that finish catches.
        RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The list is copied so the carried stack can be added to it.
            List<ItemStack> stacks = new ArrayList<>(player.containerMenu.getItems());
            stacks.add(player.containerMenu.getCarried());
            for (ItemStack stack : stacks) {
                if (!stack.isEmpty()) {
                    collect(ItemStack.CODEC.encodeStart(ops, stack).getOrThrow());
                }
            }
        }
    }

    private void fail(String reason, Exception e) {
        EngineeredComputation.LOGGER.error("Cell sweep: {}", reason, e);
        // Later reasons are only logged, and the first one is kept for the result.
        if (failure == null) {
            failure = reason;
        }
    }

    /**
     * Logs the plain text, then passes the component to the caller's callback.
     */
    private void report(Component message) {
        EngineeredComputation.LOGGER.info(message.getString());
        report.accept(message);
    }

    private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // FileChannel.read may return fewer bytes than asked, so it loops, reading at position +
        // buffer.position(); a negative result means end of file.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("file ends early");
            }
        }
        // flip makes the buffer readable from index 0 over exactly the bytes read.
        return buffer.flip();
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        search:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue search;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * When failure is set, removed and unsaved are 0 and backup is null.
     */
    public record Result(int found, int removed, int unsaved, @Nullable Path backup, @Nullable String failure) {
    }

    /**
     * A region file and slot index, kept so finish can read the chunk again.
     */
    private record ChunkRef(Path file, int index) {
    }
}
