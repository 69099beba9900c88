/*
 * Describes one crafting order's progress together with its dependency tree, flattened into a list
 * of rows whose depth field gives the nesting. The node codec and the status and tree codecs are
 * built once as constants and reused by a hand-written encoder and decoder that write and read the
 * seven fields in a fixed order.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;

/** One order's progress, with its resolved dependency tree. */
public record OrderView(int id, OrderTarget target, long amount, StatusCode status,
                        float progress, long started, List<Node> tree) {

    /** One row of the tree; {@code depth} gives its nesting level. */
    public record Node(int depth, ItemKey item, long amount, boolean crafted, boolean machine, float progress) {
        /**
         * Only depth records nesting, so the tree shape is carried by the order of rows in the
         * list, which the list codec keeps.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Node> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Node::depth,
                        ItemKey.STREAM_CODEC, Node::item,
                        ByteBufCodecs.VAR_LONG, Node::amount,
                        ByteBufCodecs.BOOL, Node::crafted,
                        ByteBufCodecs.BOOL, Node::machine,
                        ByteBufCodecs.FLOAT, Node::progress,
                        Node::new);
    }

    /**
     * Caps the tree at 64 rows; the list codec rejects longer lists, so larger trees cannot be
     * sent whole.
     */
    public static final int MAX_NODES = 64;

    /**
     * Status travels as its enum ordinal; held as a constant so encoder and decoder share one
     * codec.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, StatusCode> STATUS =
            NeoForgeStreamCodecs.enumCodec(StatusCode.class);

    private static final StreamCodec<RegistryFriendlyByteBuf, List<Node>> TREE =
            Node.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_NODES));

    /**
     * The decoder relies on Java evaluating constructor arguments left to right, so each read
     * lines up with the write in the same position; swapping two reads, or two record components,
     * would misread the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderView> STREAM_CODEC =
            StreamCodec.of((buf, view) -> {
                buf.writeVarInt(view.id);
                OrderTarget.STREAM_CODEC.encode(buf, view.target);
                buf.writeVarLong(view.amount);
                STATUS.encode(buf, view.status);
                buf.writeFloat(view.progress);
                buf.writeVarLong(view.started);
                TREE.encode(buf, view.tree);
            }, buf -> new OrderView(buf.readVarInt(), OrderTarget.STREAM_CODEC.decode(buf), buf.readVarLong(),
                    STATUS.decode(buf), buf.readFloat(), buf.readVarLong(),
                    TREE.decode(buf)));
}
