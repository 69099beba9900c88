// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.launcher.HostBridge;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

/** The server's player: its menus sync to the client through its connection. */
public class ServerPlayer extends Player {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_;
    private boolean disconnected;

    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void m_142589_(AbstractContainerMenu menu, java.util.List<ItemStack> items, ItemStack carried,
                int[] data) {
            for (int i = 0; i < items.size(); i++) {
                f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), i, items.get(i)));
            }
            f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-1, menu.m_182425_(), -1, carried));
            for (int i = 0; i < data.length; i++) {
                f_8906_.m_9829_(new ClientboundContainerSetDataPacket(menu.f_38840_, i, data[i]));
            }
        }

        @Override
        public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), slot, stack));
        }

        @Override
        public void m_142529_(AbstractContainerMenu menu, ItemStack carried) {
            f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-1, menu.m_182425_(), -1, carried));
        }

        @Override
        public void m_142145_(AbstractContainerMenu menu, int id, int value) {
            f_8906_.m_9829_(new ClientboundContainerSetDataPacket(menu.f_38840_, id, value));
        }
    };

    public ServerPlayer(ServerLevel level, BlockPos pos, float yRot, String name) {
        super(level, pos, yRot, name);
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        m_143399_(f_36095_);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** hasDisconnected */
    public boolean m_9232_() {
        return disconnected;
    }

    /** Marks the player as gone (the host's disconnect). */
    public void disconnect() {
        disconnected = true;
    }

    /** initMenu: the menu syncs its slots and data to this player's client from now on. */
    public void m_143399_(AbstractContainerMenu menu) {
        menu.m_150416_(synchronizer);
    }

    /**
     * openMenu: the vanilla way, without extra data; the client builds the menu from its type
     * alone.
     */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (f_36096_ != f_36095_) {
            m_6915_();
        }
        int windowId = HostBridge.nextContainerId();
        AbstractContainerMenu menu = provider.m_7208_(windowId, m_150109_(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        HostBridge.openScreen(this, menu.m_6772_(), windowId, provider.m_5446_(),
                new FriendlyByteBuf(Unpooled.buffer()));
        m_143399_(menu);
        f_36096_ = menu;
        return OptionalInt.of(windowId);
    }
}
