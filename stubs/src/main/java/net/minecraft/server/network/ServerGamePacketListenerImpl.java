// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.launcher.HostBridge;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection on the server: what is sent is delivered to the host's client in order. */
public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;
    /** Every packet sent, oldest first. */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        HostBridge.sendToClient(f_9743_, packet);
    }
}
