// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/** The client's copy of a level (isClientSide true: block hooks that only run on the server stay quiet). */
public class ClientLevel extends Level {
    private final RecipeManager recipes;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registries, RecipeManager recipes) {
        super(true, dimension, registries);
        this.recipes = recipes;
    }

    @Override
    public RecipeManager m_7465_() {
        return recipes;
    }

    /** Applies a block change sent by the server (as the client's packet listener does). */
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        m_7731_(packet.m_131746_(), packet.m_131749_(), 19);
    }

    /** Hands a block entity's update packet to the entity at its position, if it is of the packet's type. */
    public void handleBlockEntityData(@Nullable Connection connection, ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = m_7702_(packet.m_131703_());
        if (blockEntity != null && blockEntity.m_58903_() == packet.m_195641_()) {
            blockEntity.onDataPacket(connection, packet);
        }
    }
}
