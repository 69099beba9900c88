// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.IdMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/** A netty buffer with the game's encodings: varints, UTF-8 strings, positions, NBT, item stacks, collections. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    // ---- varints ----

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0L) {
            writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /** readVarLong */
    public long m_130258_() {
        long value = 0L;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (long) (current & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new RuntimeException("VarLong too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    // ---- strings, ids, enums ----

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation location) {
        return m_130070_(location.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeId(map, value) */
    public <T> void m_236818_(IdMap<T> map, T value) {
        int id = map.m_7447_(value);
        if (id == -1) {
            throw new IllegalArgumentException("Can't find id for '" + value + "' in map " + map);
        }
        m_130130_(id);
    }

    /** readById(map) */
    public <T> T m_236816_(IdMap<T> map) {
        return map.m_7942_(m_130242_());
    }

    // ---- positions ----

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeGlobalPos */
    public void m_236814_(GlobalPos pos) {
        m_130085_(pos.m_122640_().m_135782_());
        m_130064_(pos.m_122646_());
    }

    /** readGlobalPos */
    public GlobalPos m_236872_() {
        ResourceKey<net.minecraft.world.level.Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, m_130281_());
        return GlobalPos.m_122643_(dimension, m_130135_());
    }

    // ---- text, NBT, items ----

    /** writeComponent: the component's JSON */
    public FriendlyByteBuf m_130083_(Component component) {
        JsonElement json = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, component)
                .getOrThrow(false, message -> { });
        return m_130072_(json.toString(), 262144);
    }

    /** readComponent */
    public Component m_130238_() {
        JsonElement json = JsonParser.parseString(m_130136_(262144));
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(false, message -> { });
    }

    /** writeNbt: a present flag then the binary tag */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        // This stub marks a present tag with a separate byte 1 ahead of it, whereas the game
        // writes no extra byte and lets the tag's own type byte, 0 for null, serve as the flag.
        writeByte(1);
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** readNbt */
    public CompoundTag m_130260_() {
        // Likewise this stub consumes a separate flag byte, whereas the game checks the tag's type
        // byte and steps back before reading the tag.
        if (readByte() == 0) {
            return null;
        }
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** writeItem: empty flag, then the saved stack as NBT */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            writeBoolean(false);
        } else {
            writeBoolean(true);
            // This stub sends the whole saved stack as NBT, whereas the game writes the item's
            // registry id, a count byte and the stack's tag.
            m_130079_(stack.m_41739_(new CompoundTag()));
        }
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!readBoolean()) {
            return ItemStack.f_41583_;
        }
        CompoundTag tag = m_130260_();
        return tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
    }

    // ---- collections ----

    /** limitValue: a collection factory refusing sizes over the limit */
    public static <T> IntFunction<T> m_182695_(IntFunction<T> factory, int limit) {
        return size -> {
            if (size > limit) {
                throw new IllegalStateException("Value " + size + " is larger than limit " + limit);
            }
            return factory.apply(size);
        };
    }

    /** writeCollection */
    public <T> void m_236828_(Collection<T> values, Writer<T> writer) {
        m_130130_(values.size());
        for (T value : values) {
            writer.accept(this, value);
        }
    }

    /** readCollection(factory, reader) */
    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Reader<T> reader) {
        int size = m_130242_();
        C values = factory.apply(size);
        for (int i = 0; i < size; i++) {
            values.add(reader.apply(this));
        }
        return values;
    }

    /** readList */
    public <T> List<T> m_236845_(Reader<T> reader) {
        return m_236838_(ArrayList::new, reader);
    }

    /** writeMap */
    public <K, V> void m_236831_(Map<K, V> map, Writer<K> keyWriter, Writer<V> valueWriter) {
        m_130130_(map.size());
        map.forEach((key, value) -> {
            keyWriter.accept(this, key);
            valueWriter.accept(this, value);
        });
    }

    /** readMap(factory, keyReader, valueReader) */
    public <K, V, M extends Map<K, V>> M m_236841_(IntFunction<M> factory, Reader<K> keyReader, Reader<V> valueReader) {
        int size = m_130242_();
        M map = factory.apply(size);
        for (int i = 0; i < size; i++) {
            K key = keyReader.apply(this);
            map.put(key, valueReader.apply(this));
        }
        return map;
    }

    /** writeOptional */
    public <T> void m_236835_(Optional<T> value, Writer<T> writer) {
        if (value.isPresent()) {
            writeBoolean(true);
            writer.accept(this, value.get());
        } else {
            writeBoolean(false);
        }
    }

    /** readOptional */
    public <T> Optional<T> m_236860_(Reader<T> reader) {
        return readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
    }

    @FunctionalInterface
    public interface Reader<T> extends Function<FriendlyByteBuf, T> {
    }

    @FunctionalInterface
    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {
    }
}
