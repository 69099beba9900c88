/*
 * Registers the storage analyzer's block, block item and block entity type on the shared deferred
 * registers, and supplies its network-member capability. Each supplier reads ANALYZER.get() only
 * when called, so the item and entity type are built after the block exists. The capability
 * provider connects the block entity's member to cables, but only on one face.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.cable.NetworkCableBlock;
import com.renvorio.engineeredcomputation.remote.RemoteLinkBlock;
import com.renvorio.engineeredcomputation.remote.StorageAnalyzerBlock;
import com.renvorio.engineeredcomputation.remote.StorageAnalyzerBlockEntity;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registration of the storage analyzer: its block, item, block entity and
 * network membership capability.
 */
public final class ECRemote {

    public static final String ANALYZER_COST = "storageAnalyzer";

    /**
     * The light level reads RemoteLinkBlock.ACTIVE: 3 when the property is true and 0 otherwise.
     * The analyzer block's state definition must therefore include ACTIVE, or getValue throws. The
     * same rule applies to FACING, which the capability provider reads.
     */
    private static final BlockBehaviour.Properties PROPERTIES = BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(2.2F, 11.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .requiresCorrectToolForDrops()
            .lightLevel(state -> state.getValue(RemoteLinkBlock.ACTIVE) ? 3 : 0);

    public static final DeferredBlock<StorageAnalyzerBlock> ANALYZER =
            ECRegistrationHolder.BLOCKS.register("storage_analyzer", () -> new StorageAnalyzerBlock(PROPERTIES));

    /**
     * The item wraps the registered block, so it resolves the block only when the item register
     * calls this supplier.
     */
    public static final DeferredItem<BlockItem> ANALYZER_ITEM =
            ECRegistrationHolder.ITEMS.register("storage_analyzer",
                    () -> new BlockItem(ANALYZER.get(), new Item.Properties()));

    /**
     * The entity type is valid only for the analyzer block. It is built with no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageAnalyzerBlockEntity>> ANALYZER_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("storage_analyzer",
                    () -> BlockEntityType.Builder.of(StorageAnalyzerBlockEntity::new, ANALYZER.get()).build(null));

    private ECRemote() {}

    /** Forces class loading so the analyzer is registered. */
    public static void init() {}

    /**
     * Returns an immutable one-element list holding the analyzer item.
     */
    public static List<DeferredItem<BlockItem>> items() {
        return List.of(ANALYZER_ITEM);
    }

    /**
     * The analyzer joins the network only through its back face, and only when
     * a network cable sits there; an unsided query gets the member directly.
     */
    public static void register(IEventBus modEventBus) {
        // The provider is registered for the analyzer block only, and it runs for each capability
        // lookup at that block's position.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, event ->
                event.registerBlock(ECCapabilities.NETWORK_MEMBER, (level, pos, state, blockEntity, side) -> {
                    // The block entity may be absent or of another class. In both cases there is
                    // no member and the provider answers null.
                    NetworkMember member = blockEntity instanceof StorageAnalyzerBlockEntity analyzer
                            ? analyzer.member() : null;
                    // A null side means an unsided query, which gets the member without any face
                    // or cable check.
                    if (member == null || side == null) return member;
                    // Worked case: with FACING north the back is south, so only a query from south
                    // can succeed. Even then it succeeds only if the block one step south is a
                    // NetworkCableBlock.
                    Direction back = state.getValue(RemoteLinkBlock.FACING).getOpposite();
                    if (side != back) return null;
                    // Only a network cable behind the analyzer opens the port.
                    return level.getBlockState(pos.relative(back)).getBlock() instanceof NetworkCableBlock
                            ? member : null;
                }, ANALYZER.get()));
    }
}
