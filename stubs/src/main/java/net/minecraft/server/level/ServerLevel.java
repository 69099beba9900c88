// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's level: runs the block hooks and holds the level's saved data. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension, server.m_206579_());
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public StructureTemplateManager m_215082_() {
        return server.m_236738_();
    }

    @Override
    public RecipeManager m_7465_() {
        return server.m_129894_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }

    /**
     * Sends a block change to the players of this level, as the game's chunk holder does: the
     * new state, then the block entity's update packet if it has one.
     */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (players.isEmpty()) return;
        ClientboundBlockUpdatePacket blockPacket = new ClientboundBlockUpdatePacket(this, pos);
        BlockEntity blockEntity = newState.m_155947_() ? m_7702_(pos) : null;
        Packet<?> dataPacket = blockEntity == null ? null : blockEntity.m_58483_();
        for (ServerPlayer player : m_6907_()) {
            player.f_8906_.m_9829_(blockPacket);
            if (dataPacket != null) player.f_8906_.m_9829_(dataPacket);
        }
    }

    /** A player joins this level. */
    public void m_8834_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }
}
