// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block: the hooks the level calls, with plain defaults. */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;
    protected final SoundType f_60446_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60446_ = properties.soundType;
    }

    /** Right-click on the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The block was placed (or its state changed) at pos; oldState is what was there before. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    /** The block is being replaced by newState; drops the block entity when the block itself goes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
    }

    /** A neighbouring block changed. */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    /** The neighbour in the given direction changed to neighborState: returns this block's new state. */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_60838_(level, pos);
    }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60838_(level, pos) ? 0.2F : 1.0F;
    }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Only LAND paths are ever allowed here: the game's default also lets AIR through where
        // the collision shape is not a full cube, and WATER where the fluid at the position is
        // water, while this stub gives false for both.
        return type == PathComputationType.LAND && !state.m_60838_(level, pos);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public boolean m_7899_(BlockState state) {
        return false;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    /**
     * What the block drops: what its loot table, data/&lt;namespace&gt;/loot_tables/blocks/&lt;path&gt;.json on
     * the classpath, lists (each item entry of a pool, once a roll), and nothing where it has none.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Unlike the game, which runs the server's loot table with its conditions, functions,
        // weights and random rolls, this stub reads the JSON straight from the classpath and
        // ignores params. It needs rolls to be a plain integer and counts only direct
        // minecraft:item entries, one item each, so set_count, survives_explosion and nested or
        // tag entries have no effect.
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        String path = "/data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json";
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream in = BlockBehaviour.class.getResourceAsStream(path)) {
            if (in == null) return drops;
            for (JsonElement element : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("pools")) {
                JsonObject pool = element.getAsJsonObject();
                for (int roll = 0; roll < pool.get("rolls").getAsInt(); roll++) {
                    for (JsonElement entry : pool.getAsJsonArray("entries")) {
                        if (!entry.getAsJsonObject().get("type").getAsString().equals("minecraft:item")) continue;
                        ResourceLocation item = ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString());
                        drops.add(new ItemStack(BuiltInRegistries.f_257033_.m_6612_(item)
                                .orElseThrow(() -> new IllegalStateException("unknown item " + item + " in " + path))));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    /** A condition on a block state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** A condition on a block state at a position and one more argument. */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    /** The settings a block is built with. Setters change this object and return it. */
    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean requiresCorrectTool;
        boolean dynamicShape;
        boolean forceSolidOn;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isRedstoneConductor = (state, level, pos) -> state.m_60838_(level, pos);
        StatePredicate isSuffocating = (state, level, pos) -> state.m_60838_(level, pos);
        StatePredicate isViewBlocking = (state, level, pos) -> state.m_60838_(level, pos);
        StateArgumentPredicate<?> isValidSpawn = (state, level, pos, entity) -> state.m_60838_(level, pos);

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectTool = true;
            return this;
        }

        public Properties m_60988_() {
            this.dynamicShape = true;
            return this;
        }

        public Properties m_280606_() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties m_278166_(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties m_60924_(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties m_60960_(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties m_60971_(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties m_60922_(StateArgumentPredicate<?> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        /** Stand-in: marks the block as air (used by the air block). */
        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
