package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A crafting order as sent to a client: the requested {@link #target()}, its amount, status
 * and progress, with the supply chain beneath it flattened into rows.
 */
public record OrderView(
    OrderTarget target,
    long amount,
    StatusCode status,
    float progress,
    List<Node> tree
) {

    /**
     * The most rows a tree may carry; reading a longer one is refused.
     */
    public static final int MAX_NODES = 64;

    /**
     * Fields are read in exactly the order write sends them, so any change to one must be made to
     * the other as well.
     */
    public static OrderView read(FriendlyByteBuf buffer) {
        return new OrderView(
            OrderTarget.read(buffer),
            buffer.m_130258_(),
            buffer.m_130066_(StatusCode.class),
            buffer.readFloat(),
            buffer.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, MAX_NODES), Node::read)
        );
    }

    /**
     * Callers must keep tree at MAX_NODES rows or fewer, because read refuses a longer list.
     */
    public void write(FriendlyByteBuf buffer) {
        target.write(buffer);
        buffer.m_130103_(amount);
        buffer.m_130068_(status);
        buffer.writeFloat(progress);
        buffer.m_236828_(tree, (b, node) -> node.write(b));
    }

    /**
     * One row of the flattened tree.
     *
     * @param depth    how deep it sits under the order, the indent
     * @param item     what this row is for
     * @param amount   how much of it this row needs
     * @param crafted  whether this row is crafted
     * @param machine  whether a machine handles this row
     * @param progress how far along this row is
     */
    public record Node(int depth, ItemKey item, long amount, boolean crafted, boolean machine, float progress) {

        /**
         * Field order matches write below, starting with depth; the two must change together.
         */
        public static Node read(FriendlyByteBuf buffer) {
            return new Node(
                buffer.m_130242_(),
                ItemKey.read(buffer),
                buffer.m_130258_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readFloat()
            );
        }

        /**
         * Mirrors read above. The wire carries no field names, only this order.
         */
        public void write(FriendlyByteBuf buffer) {
            buffer.m_130130_(depth);
            item.write(buffer);
            buffer.m_130103_(amount);
            buffer.writeBoolean(crafted);
            buffer.writeBoolean(machine);
            buffer.writeFloat(progress);
        }
    }
}
