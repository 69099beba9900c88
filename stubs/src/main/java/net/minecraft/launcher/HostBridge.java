// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.launcher;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Where the host's client and its integrated server meet. Each side's incoming messages wait in
 * order in a queue, as they would on a connection, until {@link #flush()} delivers them on that
 * side's main thread; the host flushes after each action and tick.
 */
public final class HostBridge {
    private static final Deque<Runnable> TO_SERVER = new ArrayDeque<>();
    private static final Deque<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static ServerPlayer player;
    private static int containerCounter;

    private HostBridge() {}

    /** The host's world connects its one player (the client's player on the server). */
    public static void connect(ServerPlayer serverPlayer) {
        player = serverPlayer;
    }

    /** The connected player on the server, or null. */
    public static ServerPlayer player() {
        return player;
    }

    public static List<ServerPlayer> players() {
        return player == null ? List.of() : List.of(player);
    }

    /** Queues a delivery to the server. */
    public static void toServer(Runnable delivery) {
        TO_SERVER.add(delivery);
    }

    /** Queues a delivery to the client of the player; only the connected player has one. */
    public static void toClient(ServerPlayer recipient, Runnable delivery) {
        if (recipient != null && recipient == player) TO_CLIENT.add(delivery);
    }

    /** Delivers everything queued, both ways, until nothing is left. */
    public static void flush() {
        while (!TO_SERVER.isEmpty() || !TO_CLIENT.isEmpty()) {
            while (!TO_SERVER.isEmpty()) TO_SERVER.poll().run();
            while (!TO_CLIENT.isEmpty()) TO_CLIENT.poll().run();
        }
    }

    /** A vanilla packet the server sends the player: applied on the client in order with the mod's messages. */
    public static void sendToClient(ServerPlayer recipient, Packet<?> packet) {
        toClient(recipient, () -> applyOnClient(packet));
    }

    private static void applyOnClient(Packet<?> packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player clientPlayer = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (packet instanceof ClientboundContainerSetSlotPacket slot) {
            if (clientPlayer != null) slot.applyTo(clientPlayer);
        } else if (packet instanceof ClientboundContainerSetDataPacket data) {
            if (clientPlayer != null) data.applyTo(clientPlayer);
        } else if (packet instanceof ClientboundBlockUpdatePacket update) {
            if (level != null) level.m_7731_(update.m_131746_(), update.m_131749_(), 19);
        } else if (packet instanceof ClientboundBlockEntityDataPacket data) {
            BlockEntity blockEntity = level == null ? null : level.m_7702_(data.m_131703_());
            if (blockEntity != null && blockEntity.m_58903_() == data.m_195641_()) blockEntity.onDataPacket(null, data);
        }
    }

    /** The server's next window id for a menu, 1 to 100 as the game counts them. */
    public static int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** The server opened a menu (NetworkHooks): the client builds its menu from the data, then the screen. */
    public static void openScreen(ServerPlayer recipient, MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData) {
        toClient(recipient, () -> openClientScreen(type, windowId, title, extraData));
    }

    private static <T extends AbstractContainerMenu> void openClientScreen(MenuType<T> type, int windowId, Component title, FriendlyByteBuf extraData) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player clientPlayer = minecraft.f_91074_;
        MenuScreens.getScreenFactory(type, minecraft, windowId, title).ifPresent(factory -> {
            T menu = type.create(windowId, clientPlayer.m_150109_(), extraData);
            clientPlayer.f_36096_ = menu;
            minecraft.m_91152_(factory.m_96214_(menu, clientPlayer.m_150109_(), title));
        });
    }
}
