// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A saved arrangement of blocks, in the game's structure NBT layout: "palette" (block states),
 * "blocks" ({pos: [x, y, z], state: palette index, nbt?}) and "size".
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private BlockPos size = BlockPos.f_121853_;

    /** Where a template-space position lands under the settings' rotation (about the origin). */
    public static BlockPos m_74563_(StructurePlaceSettings settings, BlockPos pos) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        return switch (settings.m_74404_()) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
        };
    }

    /** Writes the template into the tag and returns it. */
    public CompoundTag m_74618_(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag paletteTag = new ListTag();
        ListTag blocksTag = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.f_74676_());
            if (index < 0) {
                index = palette.size();
                palette.add(info.f_74676_());
                paletteTag.add(NbtUtils.m_129202_(info.f_74676_()));
            }
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128365_("pos", intList(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(), info.f_74675_().m_123343_()));
            blockTag.m_128405_("state", index);
            if (info.f_74677_() != null) blockTag.m_128365_("nbt", info.f_74677_());
            blocksTag.add(blockTag);
        }
        tag.m_128365_("size", intList(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        tag.m_128365_("palette", paletteTag);
        tag.m_128365_("blocks", blocksTag);
        tag.m_128365_("entities", new ListTag());
        return tag;
    }

    /** Reads a template saved in the game's layout (single palette). */
    public void m_248061_(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        ListTag sizeTag = tag.m_128437_("size", 3);
        size = sizeTag.size() == 3 ? new BlockPos(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2)) : BlockPos.f_121853_;
        ListTag paletteTag = tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(i)));
        ListTag blocksTag = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag blockTag = blocksTag.m_128728_(i);
            ListTag pos = blockTag.m_128437_("pos", 3);
            blocks.add(new StructureBlockInfo(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                    palette.get(blockTag.m_128451_("state")),
                    blockTag.m_128441_("nbt") ? blockTag.m_128469_("nbt") : null));
        }
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        CompoundTag holder = new CompoundTag();
        for (int value : values) {
            holder.m_128405_("v", value);
            list.add(holder.m_128423_("v"));
        }
        return list;
    }

    /** One block of a template: its position in the template, its state and its block entity data. */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {
    }
}
