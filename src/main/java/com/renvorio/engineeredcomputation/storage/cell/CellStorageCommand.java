/*
 * Registers the operator-only /engineeredcomputation cells command tree and its handlers. The
 * compact branch compacts CellStorage with the configured sector size and reports the byte sizes,
 * plus the sector sizes when they changed. Cleanup takes two steps: the bare form only prints a
 * warning with a clickable confirm command, and the confirm form starts a CellSweep whose later
 * messages go back to the same command source. Each handler returns 1 on success and 0 on failure.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.storage.ByteSize;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public final class CellStorageCommand {
    private static final String KEY = "commands.engineered_computation.cells.compact.";
    private static final String CLEANUP = "commands.engineered_computation.cells.cleanup.";
    private static final String CONFIRM = "/engineeredcomputation cells cleanup confirm";

    private CellStorageCommand() {
    }

    /**
     * Permission level 4 on the root node gates every branch below it; cleanup alone runs warn,
     * and cleanup confirm runs the sweep.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("engineeredcomputation")
                .requires(source -> source.hasPermission(4))
                .then(Commands.literal("cells")
                        .then(Commands.literal("compact")
                                .executes(CellStorageCommand::compact))
                        .then(Commands.literal("cleanup")
                                .executes(CellStorageCommand::warn)
                                .then(Commands.literal("confirm")
                                        .executes(CellStorageCommand::cleanup)))));
    }

    private static int warn(CommandContext<CommandSourceStack> context) {
        // SUGGEST_COMMAND only puts the confirm command into the chat box, so the player still has
        // to send it themselves.
        Component command = Component.literal(CONFIRM).withStyle(style -> style
                .withColor(ChatFormatting.YELLOW)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, CONFIRM)));
        context.getSource().sendSuccess(
                () -> Component.translatable(CLEANUP + "warning", command), false);
        return 1;
    }

    private static int cleanup(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The report callback captures this source and broadcasts with logging on, because the
        // sweep ends on a later server tick, long after this command has returned.
        CellSweep sweep = CellSweep.start(source.getServer(), message -> source.sendSuccess(() -> message, true));
        if (sweep == null) {
            source.sendFailure(Component.translatable(CLEANUP + "running"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(CLEANUP + "started"), true);
        return 1;
    }

    private static int compact(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        try {
            CellStorage.Compaction compaction = CellStorage.get(source.getServer())
                    .compact(ECConfig.sectorSize());
            // A null compaction is reported under the bulk message key and counts as a failure.
            if (compaction == null) {
                source.sendFailure(Component.translatable(KEY + "bulk"));
                return 0;
            }
            // With an unchanged sector size only the byte sizes are shown; otherwise the resized
            // message also shows the old and new sector sizes.
            if (compaction.sectorBefore() == compaction.sectorAfter()) {
                source.sendSuccess(() -> Component.translatable(KEY + "done",
                        ByteSize.format(compaction.bytesBefore()), ByteSize.format(compaction.bytesAfter())), true);
            } else {
                source.sendSuccess(() -> Component.translatable(KEY + "resized",
                        ByteSize.format(compaction.bytesBefore()), ByteSize.format(compaction.bytesAfter()),
                        compaction.sectorBefore(), compaction.sectorAfter()), true);
            }
            return 1;
        } catch (IOException e) {
            // The stack trace goes only to the log; the player sees the generic failed message.
            EngineeredComputation.LOGGER.error("Could not compact cell storage", e);
            source.sendFailure(Component.translatable(KEY + "failed"));
            return 0;
        }
    }
}
