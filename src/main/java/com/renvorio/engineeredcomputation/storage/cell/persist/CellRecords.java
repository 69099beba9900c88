/*
 * Converts cell contents to and from NBT. encodeAll builds one compound holding a "cells" list,
 * and decodeAll reverses it into a map the caller supplies. Each list entry keeps the codec output
 * under "items" and the cell's UUID under "id". encode and decode handle a single cell's contents
 * alone, without its id. compress and decompress turn one such tag into compressed bytes and back.
 */
package com.renvorio.engineeredcomputation.storage.cell.persist;

import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

/**
 * The NBT form of cell data, shared by every file format. Encoding and decoding
 * go straight through the codec and throw when it fails.
 */
public final class CellRecords {

    private static final String CELLS = "cells";
    private static final String ID = "id";
    private static final String ITEMS = "items";

    private final RegistryOps<Tag> ops;

    public CellRecords(HolderLookup.Provider registries) {
        // Registry-aware ops let the contents codec resolve registry entries; the UUID codec below
        // uses plain NbtOps because it needs no registries.
        this.ops = registries.createSerializationContext(NbtOps.INSTANCE);
    }

    public CompoundTag encodeAll(Map<UUID, CellContents> cells) {
        ListTag list = new ListTag();
        cells.forEach((id, contents) -> {
            CompoundTag cell = encode(contents);
            // The id goes into the same compound as "items"; decode reads only "items", so the id
            // is handled just by encodeAll and decodeAll.
            cell.put(ID, UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, id).getOrThrow());
            list.add(cell);
        });
        CompoundTag tag = new CompoundTag();
        tag.put(CELLS, list);
        return tag;
    }

    public void decodeAll(CompoundTag tag, Map<UUID, CellContents> into) {
        for (Tag entry : tag.getList(CELLS, Tag.TAG_COMPOUND)) {
            CompoundTag cell = (CompoundTag) entry;
            // A duplicate id in the list overwrites the earlier entry, so the last one wins.
            into.put(UUIDUtil.CODEC.parse(NbtOps.INSTANCE, cell.get(ID)).getOrThrow(), decode(cell));
        }
    }

    public CompoundTag encode(CellContents contents) {
        CompoundTag tag = new CompoundTag();
        tag.put(ITEMS, CellContents.CODEC.encodeStart(ops, contents).getOrThrow());
        return tag;
    }

    public CellContents decode(CompoundTag tag) {
        return CellContents.CODEC.parse(ops, tag.get(ITEMS)).getOrThrow();
    }

    /** Compresses a single record into raw bytes. */
    public static byte[] compress(CompoundTag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, out);
        return out.toByteArray();
    }

    public static CompoundTag decompress(byte[] data) throws IOException {
        // The unlimited heap accounter puts no size limit on what is read back.
        return NbtIo.readCompressed(new ByteArrayInputStream(data), NbtAccounter.unlimitedHeap());
    }
}
