package com.renvorio.engineeredcomputation.remote;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The analyzer's screen: it has no slots, and carries the priority and what the analyzer faces to
 * the client through synced data, with a button that cycles the priority.
 */
public class StorageAnalyzerMenu extends AbstractContainerMenu {
    /** Button id that cycles the priority. */
    public static final int CYCLE_PRIORITY = 0;

    /** Faces: nothing usable. */
    public static final int NOTHING = 0;
    /** Faces: a plain inventory. */
    public static final int INVENTORY = 1;
    /** Faces: a receiving station. */
    public static final int PNEUMATIC = 2;

    private static final int DATA = 2;

    private final BlockPos pos;
    /** Server side only; null on the client. */
    private final @Nullable StorageAnalyzerBlockEntity analyzer;
    private final ContainerData data;

    /** Client side: the position comes over the wire, the values through the data slots. */
    public StorageAnalyzerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, buf.readBlockPos(), null, new SimpleContainerData(DATA));
    }

    public StorageAnalyzerMenu(int id, BlockPos pos, @Nullable StorageAnalyzerBlockEntity analyzer, ContainerData data) {
        super(ECMenuTypes.STORAGE_ANALYZER.get(), id);
        this.pos = pos;
        this.analyzer = analyzer;
        this.data = data;
        addDataSlots(data);
    }

    public static void open(ServerPlayer player, StorageAnalyzerBlockEntity analyzer) {
        ContainerData data = new ContainerData() {
            @Override
            public int get(int index) {
                return index == CYCLE_PRIORITY
                        ? analyzer.getPriority().ordinal()
                        // A station ranks above a plain inventory.
                        : analyzer.station() != null ? PNEUMATIC : analyzer.canRequest() ? INVENTORY : NOTHING;
            }

            public void set(int index, int value) {}

            public int getCount() {
                return DATA;
            }
        };
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new StorageAnalyzerMenu(id, analyzer.getBlockPos(), analyzer, data),
                analyzer.getBlockState().getBlock().getName()),
                buf -> buf.writeBlockPos(analyzer.getBlockPos()));
    }

    public StorageAnalyzerBlockEntity.Priority getPriority() {
        StorageAnalyzerBlockEntity.Priority[] all = StorageAnalyzerBlockEntity.Priority.values();
        return all[Math.floorMod(data.get(CYCLE_PRIORITY), all.length)];
    }

    public int facing() {
        return data.get(1);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != CYCLE_PRIORITY) return false;
        if (analyzer != null) analyzer.setPriority(analyzer.getPriority().next());
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(pos) instanceof StorageAnalyzerBlockEntity
                && player.canInteractWithBlock(pos, 4);
    }
}
