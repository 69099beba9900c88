// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

/** One synced number of an open menu sent to the client. */
public class ClientboundContainerSetDataPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) {
        this.containerId = containerId;
        this.id = id;
        this.value = value;
    }

    /** What the client does with it: sets the number in its copy of the menu, if that menu is open. */
    public void applyTo(Player clientPlayer) {
        if (containerId == clientPlayer.f_36096_.f_38840_) {
            clientPlayer.f_36096_.m_7511_(id, value);
        }
    }
}
