/*
 * Item that carries a Program in its stack NBT under the "program" key, opens its editor on use
 * and lists the program in its tooltip. program and setProgram both go through Program.CODEC with
 * NBT. Anything missing or unreadable reads back as the empty program instead of failing. The
 * tooltip re-reads the stack on every call.
 */
package com.renvorio.engineeredcomputation.adapter;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ProgramFloppyItem extends Item implements ProgrammableItem {
    private static final String PROGRAM = "program";

    /**
     * A missing tag, a missing key and a parse error all give Program.EMPTY.
     */
    public static Program program(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(PROGRAM)
                ? Program.CODEC.parse(NbtOps.f_128958_, tag.m_128423_(PROGRAM)).result().orElse(Program.EMPTY)
                : Program.EMPTY;
    }

    /**
     * Creates the stack's tag if it has none. If encoding fails, nothing is written and any
     * earlier program stays.
     */
    public static void setProgram(ItemStack stack, Program program) {
        Program.CODEC.encodeStart(NbtOps.f_128958_, program).result().ifPresent(encoded ->
                stack.m_41784_().m_128365_(PROGRAM, encoded));
    }

    public static void clearProgram(ItemStack stack) {
        stack.m_41749_(PROGRAM);
    }

    public ProgramFloppyItem(Properties properties) {
        super(properties);
    }

    /**
     * Nine, the fixed length of every Program.
     */
    @Override
    public int programSize() {
        return Program.SIZE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only a ServerPlayer opens the editor. On the client, the same held stack is returned and
        // nothing else happens.
        if (player instanceof ServerPlayer serverPlayer) {
            ProgrammableItem.open(serverPlayer, hand);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        Program program = program(stack);
        // The era line comes first for every floppy, blank or not.
        lines.add(Component.m_237115_("tooltip.engineered_computation.program_floppy.era").m_130940_(ChatFormatting.DARK_GRAY));
        if (program.isEmpty()) {
            lines.add(Component.m_237115_("tooltip.engineered_computation.program_floppy.blank").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // An item adds a grey line with its name, and a tag adds a dark aqua line with its id
        // after "#". An entry holding both adds two lines, and empty entries add none.
        for (ProgramEntry entry : program.entries()) {
            entry.item().ifPresent(item -> lines.add(Component.m_237113_("• ").m_7220_(item.m_203334_().m_41466_()).m_130940_(ChatFormatting.GRAY)));
            entry.tag().ifPresent(tag -> lines.add(Component.m_237113_("• #" + tag.f_203868_()).m_130940_(ChatFormatting.DARK_AQUA)));
        }
    }
}
