// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.launcher.HostBridge;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A mod's channel: each message is encoded (id, then the encoder's bytes) into a buffer, carried
 * by the host's {@link HostBridge} to the other side, decoded there and handed to its consumer.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /**
     * Unlike Forge, which writes the packet to the client's connection to the server, this stub
     * never touches a network connection: it captures the sender from HostBridge at send time and
     * hands HostBridge a task that decodes the buffer through this same channel object.
     */
    public <M> void sendToServer(M message) {
        FriendlyByteBuf buf = encode(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer sender = HostBridge.player();
        HostBridge.toServer(() -> receive(buf, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /**
     * Unlike Forge, which sends the packet over each target player's connection, this stub hands a
     * task to HostBridge for every player, and each task reads from its own buffer.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message, NetworkDirection.PLAY_TO_CLIENT);
            HostBridge.toClient(player, () -> receive(buf, NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message, NetworkDirection direction) {
        Message<M> entry = (Message<M>) byType.get(message.getClass());
        if (entry == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        if (entry.direction != null && entry.direction != direction) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " cannot be sent " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(entry.id);
        entry.encoder.accept(message, buf);
        return buf;
    }

    private void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        int id = buf.m_130242_();
        Message<?> entry = byId.get(id);
        if (entry == null || entry.direction != null && entry.direction != direction) {
            throw new IllegalStateException("Invalid message id " + id + " received " + direction + " on channel " + name);
        }
        entry.handle(buf, new NetworkEvent.Context(sender));
    }

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        void handle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            M message = decoder.apply(buf);
            consumer.accept(message, () -> context);
        }
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The consumer runs on the receiving side's main thread, and the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (channel.byId.containsKey(id)) throw new IllegalArgumentException("Duplicate message id " + id + " on channel " + channel.name);
            if (encoder == null || decoder == null || consumer == null) throw new IllegalStateException("Incomplete message " + type.getName());
            Message<M> message = new Message<>(id, direction, encoder, decoder, consumer);
            channel.byType.put(type, message);
            channel.byId.put(id, message);
        }
    }
}
