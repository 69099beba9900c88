// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.launcher.HostBridge;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's side of menu clicks. As in the game, a slot click is applied to the client's menu
 * at once and sent to the server; a menu button click is only sent. The server applies them to the
 * player's open menu if it is still the one clicked, then broadcasts its changes.
 */
public class MultiPlayerGameMode {
    /** handleInventoryMouseClick */
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ != containerId) return;
        menu.m_150399_(slotId, button, clickType, player);
        HostBridge.toServer(() -> {
            ServerPlayer server = HostBridge.player();
            if (server == null || server.f_36096_.f_38840_ != containerId) return;
            server.f_36096_.m_150399_(slotId, button, clickType, server);
            server.f_36096_.m_38946_();
        });
    }

    /** handleInventoryButtonClick */
    public void m_105208_(int containerId, int buttonId) {
        HostBridge.toServer(() -> {
            ServerPlayer server = HostBridge.player();
            if (server == null || server.f_36096_.f_38840_ != containerId) return;
            if (server.f_36096_.m_6366_(server, buttonId)) server.f_36096_.m_38946_();
        });
    }

    /** The client closed the menu's screen: the client's player is back on its inventory, the server closes the menu too. */
    public void closeContainer(Player player, int containerId) {
        if (player.f_36096_.f_38840_ == containerId) player.f_36096_ = player.f_36095_;
        HostBridge.toServer(() -> {
            ServerPlayer server = HostBridge.player();
            if (server != null && server.f_36096_.f_38840_ == containerId) server.m_6915_();
        });
    }
}
