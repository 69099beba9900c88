// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Codecs write into and read from NBT tags through this. */
public final class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.m_128500_(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.m_128266_(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.m_129258_(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.m_128679_(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.m_128882_(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.m_128566_(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.m_128500_(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.m_129297_(value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        // Every list becomes a ListTag here; the game's NbtOps turns a list made only of bytes,
        // ints or longs into a byte, int or long array tag instead.
        ListTag list = new ListTag();
        boolean mixed = values.stream().map(Tag::m_7060_).distinct().count() > 1;
        for (Tag value : values) {
            if (mixed && !(value instanceof CompoundTag)) {
                // Mixed element types: each non-compound is wrapped as {"": value}.
                CompoundTag wrapper = new CompoundTag();
                wrapper.m_128365_("", value);
                list.add(wrapper);
            } else {
                list.add(value);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::m_128365_);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag tag ? DataResult.success(tag.m_8103_())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag tag ? DataResult.success(tag.m_7916_())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        // Only a ListTag reads as a list here, so an IntArrayTag or LongArrayTag gives an error;
        // the game's NbtOps also reads array tags as lists.
        if (!(input instanceof ListTag tag)) {
            return DataResult.error(() -> "Not a list: " + input);
        }
        List<Tag> values = new ArrayList<>(tag.size());
        for (Tag element : tag) {
            boolean wrapped = element instanceof CompoundTag compound && compound.m_128440_() == 1 && compound.m_128441_("");
            values.add(wrapped ? ((CompoundTag) element).m_128423_("") : element);
        }
        return DataResult.success(values);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : tag.m_128431_()) {
            map.put(key, tag.m_128423_(key));
        }
        return DataResult.success(map);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
