// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block;


import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A block type: its state definition, default state and the hooks a level calls. */
public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;
    @Nullable
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** A shape from pixel coordinates (0..16). */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83064_(new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0));
    }

    /** Drops the stack at the block position (server only). */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        // In the game this spawns an item entity at a slightly random point around the block's
        // center, and only when block drops are enabled; this stub just records the stack as a
        // drop at the exact center.
        level.dropItem(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
    }

    /** Drops what the block in this state drops, as its getDrops says. */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            LootParams.Builder params = new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81460_, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5))
                    .m_287286_(LootContextParams.f_81461_, state)
                    .m_287286_(LootContextParams.f_81463_, tool)
                    .m_287289_(LootContextParams.f_81462_, blockEntity)
                    .m_287289_(LootContextParams.f_81455_, entity);
            // Unlike the game, which also calls the state's spawnAfterBreak once the drops are
            // spawned, this stub only spawns the drops.
            for (ItemStack drop : state.m_287290_(params)) m_49840_(level, pos, drop);
        }
    }

    public final BlockState m_49966_() {
        return defaultBlockState;
    }

    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** Before a player breaks the block. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** After a player broke the block: drops its items. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        m_49881_(state, level, pos, blockEntity, player, tool);
    }

    /** Forge: the player breaks the block; true if it was removed. */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        m_5707_(level, pos, state, player);
        return level.m_7731_(pos, fluid.m_76188_(), level.f_46443_ ? 11 : 3);
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public SoundType m_49962_(BlockState state) {
        return f_60446_;
    }

    /** Forge: the sound for a state at a position. */
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return m_49962_(state);
    }

    @Override
    public Item m_5456_() {
        return Item.m_41439_(this);
    }

    /** The block's translated name. */
    public MutableComponent m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    public String m_7705_() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(this);
            descriptionId = key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** The block's properties, for its states. */
    public BlockBehaviour.Properties properties() {
        return f_60439_;
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (key == null ? getClass().getSimpleName() : key.toString()) + "}";
    }
}
