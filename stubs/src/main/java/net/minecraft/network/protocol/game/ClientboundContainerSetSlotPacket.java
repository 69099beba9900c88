// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of an open menu (or the carried stack, with container and slot -1) sent to the client. */
public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    public static final int CARRIED_ITEM = -1;

    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.m_41777_();
    }

    /** What the client does with it: puts the stack into its copy of the menu, if that menu is open. */
    public void applyTo(Player clientPlayer) {
        if (containerId == CARRIED_ITEM) {
            clientPlayer.f_36096_.m_142503_(itemStack.m_41777_());
        } else if (containerId == clientPlayer.f_36096_.f_38840_ && slot >= 0
                && slot < clientPlayer.f_36096_.f_38839_.size()) {
            clientPlayer.f_36096_.m_182406_(slot, stateId, itemStack.m_41777_());
        }
    }
}
