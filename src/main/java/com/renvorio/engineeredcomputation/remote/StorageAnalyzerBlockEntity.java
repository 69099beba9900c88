package com.renvorio.engineeredcomputation.remote;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.catalogue.CatalogueDesk;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.pneumatic.autotube.AutotubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.station.ReceivingStationBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECRemote;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;
import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Looks at the block it faces — a receiving station, or any block with an inventory — reports what
 * it holds to the network, and requests, collects and adopts items on the network's behalf.
 *
 * <p>Through a station, requests go to the catalogue desk and collecting empties the station's
 * tray. Against a plain inventory, requesting only counts what is there and collecting extracts it.
 */
public class StorageAnalyzerBlockEntity extends BlockEntity {
    /** How long a request or collection keeps this analyzer busy. */
    private static final int BUSY_TICKS = 20;

    /** What this place held when last looked, and whether it is being looked at from a receiving station. */
    public record Place(Map<ItemKey, Long> contents, boolean pneumatic) {}

    /** When the network may draw on this analyzer's stock. */
    public enum Priority {
        BEFORE_CRAFTING,
        AFTER_CRAFTING,
        REQUESTS_ONLY;

        public Priority next() {
            Priority[] all = values();
            return all[(ordinal() + 1) % all.length];
        }
    }

    private final NetworkMember member = new NetworkMember() {
        @Override
        public @Nullable StorageAnalyzerBlockEntity getAnalyzer() {
            return StorageAnalyzerBlockEntity.this;
        }

        @Override
        public int powerCost(Level level, BlockPos pos) {
            return ECConfig.cost("storageAnalyzer");
        }
    };

    private Priority priority = Priority.BEFORE_CRAFTING;
    /** Items handed over that still wait to be stored into the network. */
    private final Map<ItemKey, Long> strays = new LinkedHashMap<>();

    /** What was seen at the last look, by inventory position. */
    private Map<BlockPos, Place> places = Map.of();

    /** Ticks between looks at the faced block. */
    private static final int LOOK_TICKS = 20;

    private int countdown;
    private long busyUntil;

    public StorageAnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(ECRemote.ANALYZER_ENTITY.get(), pos, state);
    }

    /**
     * The analyzer at {@code pos}, if one stands there loaded.
     */
    public static @Nullable StorageAnalyzerBlockEntity at(Level level, BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof StorageAnalyzerBlockEntity analyzer
                ? analyzer : null;
    }

    public NetworkMember member() {
        return member;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
        setChanged();
    }

    /** What was seen at the last look, by inventory position. */
    public Map<BlockPos, Place> places() {
        return places;
    }

    private Direction facing() {
        return getBlockState().getValue(RemoteLinkBlock.FACING);
    }

    /** The receiving station this place looks at, if that is what it faces. */
    public @Nullable ReceivingStationBlockEntity station() {
        return level != null && level.getBlockEntity(worldPosition.relative(facing())) instanceof ReceivingStationBlockEntity station
                ? station : null;
    }

    /** The item handler of the faced block, if it is an inventory. */
    private @Nullable IItemHandler inventory() {
        BlockPos target = worldPosition.relative(facing());
        return level != null && AutotubeBlock.isInventory(level, target, facing())
                ? level.getCapability(Capabilities.ItemHandler.BLOCK, target, facing().getOpposite()) : null;
    }

    /** Whether this analyzer faces a station or an inventory it can ask things of. */
    public boolean canRequest() {
        return station() != null || inventory() != null;
    }

    /**
     * Asks the block this place faces for {@code amount} of {@code key}. Through a station the
     * request goes to the catalogue desk; a plain inventory answers by how much of the key it
     * currently holds — nothing moves.
     */
    public int request(ItemKey key, int amount) {
        if (amount <= 0) return 0;
        busyUntil = level.getGameTime() + BUSY_TICKS;
        if (station() != null) {
            // Look again on the next tick.
            int asked = new CatalogueDesk(level, worldPosition).request(key, amount);
            if (asked > 0) countdown = 0;
            return asked;
        }
        IItemHandler inventory = inventory();
        long held = 0;
        for (int slot = 0; inventory != null && slot < inventory.getSlots(); slot++) {
            if (key.matches(inventory.getStackInSlot(slot))) held += inventory.getStackInSlot(slot).getCount();
        }
        return (int) Math.min(amount, held);
    }

    /**
     * Takes up to {@code max} of {@code key} from the block this place faces: out of a station's
     * tray, or extracted from a plain inventory. Returns how many were taken.
     */
    public long collect(ItemKey key, long max) {
        if (max <= 0) return 0;
        busyUntil = level.getGameTime() + BUSY_TICKS;
        ReceivingStationBlockEntity station = station();
        long taken = 0;
        if (station != null) {
            SimpleContainer tray = station.getTray();
            for (int slot = 0; slot < tray.getContainerSize() && taken < max; slot++) {
                ItemStack stack = tray.getItem(slot);
                if (!stack.isEmpty() && key.matches(stack)) {
                    taken += tray.removeItem(slot, (int) Math.min(max - taken, stack.getCount())).getCount();
                }
            }
            return taken;
        }
        IItemHandler inventory = inventory();
        for (int slot = 0; inventory != null && slot < inventory.getSlots() && taken < max; slot++) {
            if (key.matches(inventory.getStackInSlot(slot))) {
                taken += inventory.extractItem(slot, (int) Math.min(max - taken, key.getMaxStackSize()), false).getCount();
            }
        }
        // The inventory changed: look again.
        if (taken > 0) countdown = 0;
        return taken;
    }

    /**
     * Records {@code count} of {@code key} as strays, to be stored into the network on later ticks.
     * Only when a station is faced; otherwise nothing is recorded.
     */
    public void adopt(ItemKey key, long count) {
        if (count <= 0 || station() == null) return;
        strays.merge(key, count, Long::sum);
        setChanged();
    }

    /** Whether strays are pending, or a request or collection happened within the last {@link #BUSY_TICKS}. */
    public boolean isBusy() {
        return !strays.isEmpty() || level != null && level.getGameTime() < busyUntil;
    }

    void tickServer() {
        if (!strays.isEmpty()) storeStrays();
        // Look at most once every LOOK_TICKS ticks.
        if (countdown-- > 0) return;
        countdown = LOOK_TICKS;
        look();
    }

    /**
     * Re-reads what the faced block holds and updates the block's active state.
     */
    public void look() {
        places = Map.copyOf(lookAt(facing()));
        boolean active = !places.isEmpty() || isBusy();
        if (getBlockState().getValue(RemoteLinkBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, getBlockState().setValue(RemoteLinkBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * What the faced block can answer with: the stocked inventories behind a station when it faces
     * one, the faced inventory itself otherwise. Nothing for anything else.
     */
    private Map<BlockPos, Place> lookAt(Direction facing) {
        Map<BlockPos, Place> seen = new HashMap<>();
        if (station() != null) {
            // Every source the catalogue desk sees, by the inventory position of its station.
            for (CatalogueDesk.Source source : new CatalogueDesk(level, worldPosition).view().sources()) {
                Map<ItemKey, Long> contents = new HashMap<>();
                for (CellContents.Entry entry : source.tally().entries()) {
                    contents.merge(entry.key(), entry.count(), Long::sum);
                }
                if (!contents.isEmpty()) seen.put(source.station().inventoryPos(), new Place(Map.copyOf(contents), true));
            }
            return seen;
        }
        IItemHandler inventory = inventory();
        Map<ItemKey, Long> contents = new HashMap<>();
        for (int slot = 0; inventory != null && slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) contents.merge(ItemKey.of(stack), (long) stack.getCount(), Long::sum);
        }
        if (!contents.isEmpty()) seen.put(worldPosition.relative(facing), new Place(Map.copyOf(contents), false));
        return seen;
    }

    /**
     * Moves strays from the station's tray into network storage, as far as storage accepts them.
     * Whatever storage refuses after being taken goes back into the tray.
     */
    private void storeStrays() {
        // Only on a powered network and with a station in front.
        StorageNetwork network = StorageNetwork.of(level, worldPosition);
        if (!network.isPowered(level) || station() == null) return;
        NetworkStorage storage = network.getUsableStorage(level);
        for (Map.Entry<ItemKey, Long> stray : List.copyOf(strays.entrySet())) {
            ItemKey key = stray.getKey();
            long room = storage.insert(key, stray.getValue(), true);
            long taken = collect(key, room);
            if (taken <= 0) continue;
            long stored = storage.insert(key, taken, false);
            if (stored < taken) {
                station().getTray().addItem(key.toStack((int) (taken - stored)));
            }
            long left = stray.getValue() - stored;
            if (left > 0) strays.put(key, left);
            else strays.remove(key);
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("priority", priority.name());
        ListTag list = new ListTag();
        strays.forEach((key, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.put("item", ItemKey.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), key).getOrThrow());
            entry.putLong("count", count);
            list.add(entry);
        });
        if (!list.isEmpty()) tag.put("strays", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        try {
            priority = Priority.valueOf(tag.getString("priority"));
        } catch (IllegalArgumentException e) {
            priority = Priority.BEFORE_CRAFTING;
        }
        strays.clear();
        for (Tag tagEntry : tag.getList("strays", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tagEntry;
            ItemKey.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), entry.get("item")).result()
                    .ifPresent(key -> strays.put(key, entry.getLong("count")));
        }
    }
}
