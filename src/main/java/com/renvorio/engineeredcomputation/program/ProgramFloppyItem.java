/*
 * Defines the floppy item whose Program lives in the PROGRAM data component. use opens the
 * ProgramFloppyMenu editor through ProgrammableItem.open on the server only, and appendHoverText
 * lists the stored filters. programSize reports Program.SIZE, which the menu uses as the upper
 * bound on editable indices.
 */
package com.renvorio.engineeredcomputation.program;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A floppy carrying a {@link Program}. Right-click opens the editor.
 */
public class ProgramFloppyItem extends Item implements ProgrammableItem {
    public ProgramFloppyItem(Properties properties) {
        super(properties);
    }

    @Override
    public int programSize() {
        return Program.SIZE;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server-side player opens the menu. sidedSuccess reports success on the client
        // and consume on the server, so the swing plays client-side only.
        if (player instanceof ServerPlayer serverPlayer) {
            ProgrammableItem.open(serverPlayer, hand);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // A stack without the component is treated as Program.EMPTY and shows the blank line.
        Program program = stack.getOrDefault(ECDataComponents.PROGRAM.get(), Program.EMPTY);
        lines.add(Component.translatable("tooltip.engineered_computation.program_floppy.era")
                .withStyle(ChatFormatting.DARK_GRAY));
        // A blank program shows one blank line after the era line and stops. Otherwise each entry
        // adds one line per present part, so blank entries add nothing.
        if (program.isEmpty()) {
            lines.add(Component.translatable("tooltip.engineered_computation.program_floppy.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        for (ProgramEntry entry : program.entries()) {
            entry.item().ifPresent(item -> lines.add(Component.literal("• ").append(item.value().getDescription())
                    .withStyle(ChatFormatting.GRAY)));
            // A tag is shown as '#' followed by its id, for example "#minecraft:logs".
            entry.tag().ifPresent(tag -> lines.add(Component.literal("• #" + tag.location())
                    .withStyle(ChatFormatting.DARK_AQUA)));
            entry.name().ifPresent(name -> lines.add(Component.literal("• ")
                    .append(Component.translatable("tooltip.engineered_computation.filter.name", name))
                    .withStyle(ChatFormatting.GOLD)));
        }
    }
}
