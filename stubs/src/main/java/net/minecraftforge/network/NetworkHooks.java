// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.launcher.HostBridge;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {
    private NetworkHooks() {}

    /**
     * Opens a menu as Forge does: the server menu is created and becomes the player's open menu,
     * the extra data is written into a buffer, and the client builds its own menu from that
     * buffer (the menu type's factory) and its screen from MenuScreens.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        int windowId = HostBridge.nextContainerId();
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        // The client opens its menu first, then the server menu's initial contents reach it.
        HostBridge.openScreen(player, menu.m_6772_(), windowId, provider.m_5446_(), extraData);
        player.f_36096_ = menu;
        player.m_143399_(menu);
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }
}
