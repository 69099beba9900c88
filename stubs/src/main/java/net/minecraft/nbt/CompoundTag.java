// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** A map of named tags. Getters return 0, "", or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    /** CODEC: a compound written into any format, and read back from one */
    public static final Codec<CompoundTag> f_128325_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return DataResult.success(convert(ops, input));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return toTag(ops, input).flatMap(tag -> tag instanceof CompoundTag compound ? DataResult.success(compound)
                    : DataResult.error(() -> "Not a compound tag: " + tag));
        }
    };

    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Insertion order is kept here, so keys iterate, print and write in the order they were
        // put; the game's CompoundTag keeps its tags in a hash map, whose iteration order does not
        // follow insertion.
        this(new LinkedHashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** size */
    public int m_128440_() {
        return tags.size();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.m_128679_(value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.m_128882_(value));
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        tags.put(key, ByteTag.m_128266_((byte) (value ? 1 : 0)));
    }

    /** putLongArray */
    public void m_128388_(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    /** get */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** getTagType */
    public byte m_128435_(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.m_7060_();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type); type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        int actual = m_128435_(key);
        if (actual == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag : null;
    }

    /** getByte */
    public byte m_128445_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0 : tag.m_7063_();
    }

    /** getInt */
    public int m_128451_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0 : tag.m_7047_();
    }

    /** getLong */
    public long m_128454_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0L : tag.m_7046_();
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.m_7916_() : "";
    }

    /** getLongArray */
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag tag ? tag.m_128851_() : new long[0];
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getList(key, elementType) */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag tag && (tag.isEmpty() || tag.m_7264_() == type)) {
            return tag;
        }
        return new ListTag();
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** merge: copies the other's entries in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag nested && tags.get(entry.getKey()) instanceof CompoundTag mine) {
                mine.m_128391_(nested);
            } else {
                tags.put(entry.getKey(), value.m_6426_());
            }
        }
        return this;
    }

    /** A tag in another format. */
    static <T> T convert(DynamicOps<T> ops, Tag tag) {
        if (tag instanceof ByteTag number) {
            return ops.createByte(number.m_7063_());
        } else if (tag instanceof ShortTag number) {
            return ops.createShort(number.m_7053_());
        } else if (tag instanceof IntTag number) {
            return ops.createInt(number.m_7047_());
        } else if (tag instanceof LongTag number) {
            return ops.createLong(number.m_7046_());
        } else if (tag instanceof FloatTag number) {
            return ops.createFloat(number.m_7057_());
        } else if (tag instanceof DoubleTag number) {
            return ops.createDouble(number.m_7061_());
        } else if (tag instanceof StringTag string) {
            return ops.createString(string.m_7916_());
        } else if (tag instanceof ListTag list) {
            List<T> values = new ArrayList<>();
            list.forEach(element -> values.add(convert(ops, element)));
            return ops.createList(values);
        } else if (tag instanceof CompoundTag compound) {
            Map<String, T> values = new LinkedHashMap<>();
            compound.tags.forEach((key, value) -> values.put(key, convert(ops, value)));
            return ops.createMap(values);
        } else if (tag instanceof IntArrayTag array) {
            List<T> values = new ArrayList<>();
            for (int value : array.m_128648_()) {
                values.add(ops.createInt(value));
            }
            return ops.createList(values);
        } else if (tag instanceof LongArrayTag array) {
            List<T> values = new ArrayList<>();
            for (long value : array.m_128851_()) {
                values.add(ops.createLong(value));
            }
            return ops.createList(values);
        }
        return ops.empty();
    }

    /** A value of another format as a tag. */
    static <T> DataResult<Tag> toTag(DynamicOps<T> ops, T input) {
        if (ops instanceof NbtOps && input instanceof Tag tag) {
            return DataResult.success(tag.m_6426_());
        }
        DataResult<Number> number = ops.getNumberValue(input);
        if (number.isSuccess()) {
            Number value = number.result().orElse(0);
            if (value instanceof Byte b) {
                return DataResult.success(ByteTag.m_128266_(b));
            } else if (value instanceof Short s) {
                return DataResult.success(ShortTag.m_129258_(s));
            } else if (value instanceof Integer i) {
                return DataResult.success(IntTag.m_128679_(i));
            } else if (value instanceof Long l) {
                return DataResult.success(LongTag.m_128882_(l));
            } else if (value instanceof Float f) {
                return DataResult.success(FloatTag.m_128566_(f));
            } else if (value.doubleValue() == Math.rint(value.doubleValue()) && Math.abs(value.doubleValue()) <= Integer.MAX_VALUE) {
                return DataResult.success(IntTag.m_128679_(value.intValue()));
            }
            return DataResult.success(DoubleTag.m_128500_(value.doubleValue()));
        }
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) {
            return DataResult.success(StringTag.m_129297_(string.result().orElse("")));
        }
        DataResult<Map<String, T>> map = ops.getMap(input);
        if (map.isSuccess()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, T> entry : map.result().orElse(Map.of()).entrySet()) {
                DataResult<Tag> value = toTag(ops, entry.getValue());
                if (!value.isSuccess()) {
                    return value;
                }
                compound.m_128365_(entry.getKey(), value.result().orElseThrow());
            }
            return DataResult.success(compound);
        }
        DataResult<List<T>> list = ops.getList(input);
        if (list.isSuccess()) {
            ListTag tags = new ListTag();
            for (T element : list.result().orElse(List.of())) {
                DataResult<Tag> value = toTag(ops, element);
                if (!value.isSuccess()) {
                    return value;
                }
                tags.add(value.result().orElseThrow());
            }
            return DataResult.success(tags);
        }
        return DataResult.error(() -> "Can't read as a tag: " + input);
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((key, value) -> copy.put(key, value.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            Tag tag = entry.getValue();
            output.writeByte(tag.m_7060_());
            if (tag.m_7060_() != TAG_END) {
                output.writeUTF(entry.getKey());
                tag.write(output);
            }
        }
        output.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = entry.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.m_129297_(key).toString());
            out.append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
