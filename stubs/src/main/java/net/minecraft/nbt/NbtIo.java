// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: a root compound with an empty name, optionally gzip-compressed. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** read */
    public static CompoundTag m_128928_(DataInput input) throws IOException {
        byte type = input.readByte();
        // The root type is checked before its name is read, so a root that is not a compound fails
        // at once; the game reads the whole unnamed root tag first and only then rejects one that
        // is not a compound.
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readPayload(type, input, 0);
    }

    /** write */
    public static void m_128941_(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.m_7060_());
        output.writeUTF("");
        tag.write(output);
    }

    static Tag readPayload(byte type, DataInput input, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return ByteTag.m_128266_(input.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.m_129258_(input.readShort());
            case Tag.TAG_INT:
                return IntTag.m_128679_(input.readInt());
            case Tag.TAG_LONG:
                return LongTag.m_128882_(input.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.m_128566_(input.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.m_128500_(input.readDouble());
            case Tag.TAG_STRING:
                return StringTag.m_129297_(input.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType, input, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    compound.m_128365_(key, readPayload(entryType, input, depth + 1));
                }
                return compound;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[input.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[input.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
