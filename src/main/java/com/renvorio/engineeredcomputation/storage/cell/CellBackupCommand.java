/*
 * Registers an operator-only command tree under /engineeredcomputation cells that pages through
 * the saved backups, pages through the cells in one backup, and restores a chosen cell as an item,
 * either into a player's inventory or as a dropped item. Each handler looks up the server's
 * CellStorage on each call and reads backup files through CellBackup. Any IOException is logged
 * and reported as a failure that returns 0, while a success returns 1. Listing lines carry
 * clickable links that run further subcommands built from COMMAND, so that prefix, the literals in
 * register and the argument names "name", "cell" and "page" must stay in step.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.renvorio.engineeredcomputation.EngineeredComputation;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Lists backups and restores cells from them — {@code /engineeredcomputation cells}. */
public final class CellBackupCommand
{
    /** The start of every command this class builds into clickable links. */
    static final String COMMAND = "/engineeredcomputation cells ";
    private static final String KEY = "commands.engineered_computation.cells.";

    /** Backups and cells are long lists, so they are read out a page at a time. */
    private static final int PAGE_SIZE = 8;
    /** How many of a hovered cell's stored items are listed before the rest is only counted. */
    private static final int HOVER_ITEMS = 10;

    /** The names of the saved backups. */
    private static final SuggestionProvider<CommandSourceStack> BACKUPS = (context, builder) ->
    {
        // If the storage directory can't be listed, the provider offers no suggestions rather than
        // an error, so typing the command still works.
        try
        {
            return SharedSuggestionProvider.suggest(CellBackup.names(storage(context)), builder);
        }
        catch(IOException e)
        {
            return Suggestions.empty();
        }
    };

    /** The cells inside the named backup, once it has been chosen. */
    private static final SuggestionProvider<CommandSourceStack> CELLS = (context, builder) ->
    {
        // This reads the "name" argument typed earlier and checks it through CellBackup.path, so a
        // malformed or absent backup gives no suggestions. Each suggestion request reads and
        // decodes the whole backup file. IllegalArgumentException is what Brigadier throws when
        // the context holds no "name" argument.
        try
        {
            Path file = CellBackup.path(storage(context), StringArgumentType.getString(context, "name"));
            if(file == null) return Suggestions.empty();
            return SharedSuggestionProvider.suggest(
                    CellBackup.read(file, storage(context).records()).stream()
                            .map(entry -> entry.id().toString()), builder);
        }
        catch(IOException | IllegalArgumentException e)
        {
            return Suggestions.empty();
        }
    };

    private CellBackupCommand()
    {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // The permission check sits on the root literal, so it guards every subcommand. Each
        // "page" argument has a minimum of 1, which pageOf relies on. Without a player, "give"
        // uses the source's own player and throws if the source isn't one. Without a position,
        // "drop" uses the source's position.
        dispatcher.register(Commands.literal("engineeredcomputation")
                .requires(source -> source.hasPermission(4))

                .then(Commands.literal("cells")

                        .then(Commands.literal("backups")
                                .executes(context -> listBackups(context, 1))
                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                        .executes(context -> listBackups(context,
                                                IntegerArgumentType.getInteger(context, "page")))))

                        .then(Commands.literal("backup")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(BACKUPS)
                                        .executes(context -> listCells(context, 1))
                                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                                .executes(context -> listCells(context,
                                                        IntegerArgumentType.getInteger(context, "page"))))))

                        //   /engineeredcomputation cells restore <backup> <cell> give [<player>]
                        //   /engineeredcomputation cells restore <backup> <cell> drop [<pos>]
                        .then(Commands.literal("restore")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(BACKUPS)
                                        .then(Commands.argument("cell", UuidArgument.uuid())
                                                .suggests(CELLS)
                                                .then(Commands.literal("give")
                                                        .executes(context -> give(context,
                                                                context.getSource().getPlayerOrException()))
                                                        .then(Commands.argument("player", EntityArgument.player())
                                                                .executes(context -> give(context,
                                                                        EntityArgument.getPlayer(context, "player")))))
                                                .then(Commands.literal("drop")
                                                        .executes(context -> drop(context, context.getSource().getPosition()))
                                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                .executes(context -> drop(context,
                                                                        Vec3Argument.getVec3(context, "pos"))))))))));
    }

    /**
     * An empty backup list counts as a failure and returns 0. A page past the end is clamped to
     * the last page. For example, with 17 backups, pages is 3, so a request for page 5 shows page
     * 3, which holds backups 17 and 18 counted from one, i.e. the last one in reverse name order.
     */
    private static int listBackups(CommandContext<CommandSourceStack> context, int page)
    {
        CommandSourceStack source = context.getSource();
        CellStorage storage = storage(context);

        try
        {
            List<String> names = CellBackup.names(storage);

            if(names.isEmpty())
            {
                source.sendFailure(Component.translatable("commands.engineered_computation.cells.backups.none"));
                return 0;
            }

            // Only shown, not the requested page, is used from here on, so the header, the slice
            // and the page links all agree.
            int pages = pages(names.size());
            int shown = Math.min(page, pages);
            source.sendSuccess(() -> Component.translatable("commands.engineered_computation.cells.backups.header",
                    shown, pages), false);

            // A page costs up to PAGE_SIZE full file reads, and one unreadable file aborts the
            // whole listing through the catch below.
            for(String name : pageOf(names, shown))
            {
                // Each backup is read to show how many cells it holds.
                int cells = CellBackup.read(CellBackup.fileFor(storage, name), storage.records()).size();

                source.sendSuccess(() -> Component.literal("  ")
                        .append(link(Component.literal(name), COMMAND + "backup " + name,
                                Component.translatable("commands.engineered_computation.cells.backups.view"),
                                ChatFormatting.AQUA))
                        .append(" ")
                        .append(Component.translatable("commands.engineered_computation.cells.backups.entry", cells)
                                .withStyle(ChatFormatting.GRAY)), false);
            }

            // The trailing space lets sendPages append the page number to form a complete command.
            sendPages(source, COMMAND + "backups ", shown, pages);
            return 1;
        }
        catch(IOException e)
        {
            return failed(source, e);
        }
    }

    /**
     * The backup name is validated by CellBackup.path before any file is read. An unknown or badly
     * shaped name is reported back with the name as typed.
     */
    private static int listCells(CommandContext<CommandSourceStack> context, int page)
    {
        CommandSourceStack source = context.getSource();
        CellStorage storage = storage(context);
        String name = StringArgumentType.getString(context, "name");
        Path file = CellBackup.path(storage, name);

        if(file == null)
        {
            source.sendFailure(Component.translatable("commands.engineered_computation.cells.restore.no_backup", name));
            return 0;
        }

        try
        {
            // A backup with no cells still gives one page: pages(0) is 1 and pageOf returns an
            // empty slice, so only the header, showing 0 cells, is sent.
            List<CellBackup.Entry> entries = CellBackup.read(file, storage.records());
            int pages = pages(entries.size());
            int shown = Math.min(page, pages);
            source.sendSuccess(() -> Component.translatable("commands.engineered_computation.cells.backup.header",
                    name, entries.size(), shown, pages), false);

            for(CellBackup.Entry entry : pageOf(entries, shown))
            {
                // The link carries the full UUID, so the clicked command parses with the "cell"
                // argument. shortId is used only for what is displayed.
                String restore = COMMAND + "restore " + name + " " + entry.id();

                // The same describe hover is attached to both the short id and the counts, so
                // hovering either part shows the cell's kind and contents.
                source.sendSuccess(() -> Component.literal("  ")
                        // The kind of cell and what is in it live behind hovers rather than on the line.
                        .append(Component.literal(shortId(entry.id())).withStyle(style -> style
                                .withColor(ChatFormatting.GRAY)
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, describe(entry)))))
                        .append(" ")
                        .append(Component.translatable("commands.engineered_computation.cells.backup.entry",
                                entry.contents().types(), entry.contents().totalCount())
                                .withStyle(style -> style.withHoverEvent(
                                        new HoverEvent(HoverEvent.Action.SHOW_TEXT, describe(entry)))))
                        .append(" ")
                        .append(link(Component.translatable("commands.engineered_computation.cells.backup.give"),
                                restore + " give",
                                Component.translatable("commands.engineered_computation.cells.backup.give.hover"),
                                ChatFormatting.GREEN))
                        .append(" ")
                        .append(link(Component.translatable("commands.engineered_computation.cells.backup.drop"),
                                restore + " drop",
                                Component.translatable("commands.engineered_computation.cells.backup.drop.hover"),
                                ChatFormatting.GOLD)), false);
            }

            sendPages(source, COMMAND + "backup " + name + " ", shown, pages);
            return 1;
        }
        catch(IOException e)
        {
            return failed(source, e);
        }
    }

    /**
     * Errors from CellRestore, such as an unknown backup or cell, surface as
     * CommandSyntaxException. Only IOException is turned into the logged failure here.
     */
    private static int give(CommandContext<CommandSourceStack> context, ServerPlayer player)
            throws CommandSyntaxException
    {
        CommandSourceStack source = context.getSource();

        try
        {
            CellRestore.Restored restored = restore(context);
            ItemStack stack = restored.stack();
            // The name is captured before the stack goes into the inventory, because adding it can
            // leave the stack empty.
            Component cell = stack.getHoverName();

            // Whatever the inventory can't take is dropped at the player's feet for them to pick up.
            if(!player.getInventory().add(stack) || !stack.isEmpty())
            {
                // Inventory.add returns false or leaves a remainder when the inventory can't take
                // everything. The remainder can be picked up at once, and setTarget limits pickup
                // to this player.
                ItemEntity dropped = player.drop(stack, false);
                if(dropped != null)
                {
                    dropped.setNoPickUpDelay();
                    dropped.setTarget(player.getUUID());
                }
            }

            // This pushes the changed inventory to the player's client straight away.
            player.containerMenu.broadcastChanges();

            // Passing true also broadcasts the message to other operators and the server log.
            source.sendSuccess(() -> Component.translatable(
                    "commands.engineered_computation.cells.restore.given",
                    cell, shortId(cellId(context)), player.getDisplayName()), true);
            reportGuess(source, restored, cell);
            return 1;
        }
        catch(IOException e)
        {
            return failed(source, e);
        }
    }

    /**
     * The item is spawned in the source's level at pos. It gets the normal pickup delay, unlike
     * give, which lets its player pick up at once.
     */
    private static int drop(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException
    {
        CommandSourceStack source = context.getSource();

        try
        {
            CellRestore.Restored restored = restore(context);
            Component cell = restored.stack().getHoverName();
            ServerLevel level = source.getLevel();

            ItemEntity dropped = new ItemEntity(level, pos.x, pos.y, pos.z, restored.stack());
            dropped.setDefaultPickUpDelay();
            level.addFreshEntity(dropped);

            source.sendSuccess(() -> Component.translatable(
                    "commands.engineered_computation.cells.restore.dropped",
                    cell, shortId(cellId(context)),
                    String.format(Locale.ROOT, "%.1f", pos.x),
                    String.format(Locale.ROOT, "%.1f", pos.y),
                    String.format(Locale.ROOT, "%.1f", pos.z)), true);
            reportGuess(source, restored, cell);
            return 1;
        }
        catch(IOException e)
        {
            return failed(source, e);
        }
    }

    /** The cell named by the command, restored from its backup. */
    private static CellRestore.Restored restore(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException, IOException
    {
        // The cell id is read from the "cell" argument again here, so give and drop share one path
        // into CellRestore.
        return CellRestore.restore(storage(context),
                StringArgumentType.getString(context, "name"), cellId(context));
    }

    /** Tells the source when the restored cell's kind had to be guessed. */
    private static void reportGuess(CommandSourceStack source, CellRestore.Restored restored, Component cell)
    {
        if(restored.guessedType())
        {
            source.sendSuccess(() -> Component.translatable(
                    "commands.engineered_computation.cells.restore.guessed", cell).withStyle(ChatFormatting.GRAY), false);
        }
    }

    /** What a hover on a cell says: its kind, and what is on it. */
    private static Component describe(CellBackup.Entry entry)
    {
        // A backup entry whose item couldn't be resolved has a null cell and is labelled as
        // unknown instead of by its kind.
        MutableComponent text = entry.cell() == null
                ? Component.translatable("commands.engineered_computation.cells.backup.unknown")
                        .withStyle(ChatFormatting.GRAY)
                : Component.empty().append(entry.cell().getDescription()).withStyle(ChatFormatting.AQUA);

        // Items are ordered by count, largest first, so the truncated hover keeps the biggest
        // holdings.
        List<CellContents.Entry> items = entry.contents().entries().stream()
                .sorted((a, b) -> Long.compare(b.count(), a.count()))
                .toList();

        // For example, with 14 item kinds, the 10 largest are listed and then a line says 4 more.
        for(CellContents.Entry item : items.subList(0, Math.min(HOVER_ITEMS, items.size())))
        {
            text.append("\n").append(Component.literal(item.count() + " \u00d7 ")
                    .append(item.key().displayStack().getHoverName()).withStyle(ChatFormatting.WHITE));
        }

        if(items.size() > HOVER_ITEMS)
        {
            text.append("\n").append(Component.translatable(
                    "commands.engineered_computation.cells.backup.more", items.size() - HOVER_ITEMS)
                    .withStyle(ChatFormatting.GRAY));
        }

        return text;
    }

    private static void sendPages(CommandSourceStack source, String command, int page, int pages)
    {
        // Nothing is sent for a single page, which is every list of PAGE_SIZE entries or fewer.
        if(pages <= 1) return;

        MutableComponent line = Component.literal("  ");

        // Previous is a link only when there is an earlier page; otherwise it is shown greyed out.
        // Next below works the same way against the last page.
        line.append(page > 1
                ? link(Component.translatable("commands.engineered_computation.cells.page.previous"),
                        command + (page - 1), null, ChatFormatting.YELLOW)
                : Component.translatable("commands.engineered_computation.cells.page.previous")
                        .withStyle(ChatFormatting.DARK_GRAY));

        line.append(" ").append(Component.translatable("commands.engineered_computation.cells.page",
                page, pages)).append(" ");

        line.append(page < pages
                ? link(Component.translatable("commands.engineered_computation.cells.page.next"),
                        command + (page + 1), null, ChatFormatting.YELLOW)
                : Component.translatable("commands.engineered_computation.cells.page.next")
                        .withStyle(ChatFormatting.DARK_GRAY));

        source.sendSuccess(() -> line, false);
    }

    /** A clickable link: runs {@code command} when clicked, and shows {@code hover}, if given, when hovered. */
    private static MutableComponent link(MutableComponent text, String command, @Nullable Component hover,
            ChatFormatting colour)
    {
        return text.withStyle(style ->
        {
            // The style from the lambda keeps whatever the text already had and adds the colour
            // and the click action on top.
            style = style.withColor(colour).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
            return hover == null ? style : style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover));
        });
    }

    private static int pages(int entries)
    {
        // This is ceiling division with a floor of 1. For example, 0 entries give 1 page, 8 give
        // 1, and 9 give (9 + 7) / 8 = 2.
        return Math.max(1, (entries + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static <T> List<T> pageOf(List<T> all, int page)
    {
        // Both bounds are clamped to the list size, so a page past the end yields an empty view
        // instead of an exception. For example, page 3 of 17 entries gives from 16 and to min(24,
        // 17) = 17, which is one entry. The result is a subList view of the caller's list.
        int from = (page - 1) * PAGE_SIZE;
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
    }

    private static UUID cellId(CommandContext<CommandSourceStack> context)
    {
        return UuidArgument.getUuid(context, "cell");
    }

    /** The first part of an id, which identifies a cell well enough to read a line by. */
    static String shortId(UUID id)
    {
        // This takes the first eight hex digits, which is the first group of the standard UUID
        // text form.
        return id.toString().substring(0, 8);
    }

    private static CellStorage storage(CommandContext<CommandSourceStack> context)
    {
        // The storage is fetched from the source's server on every call rather than being held in
        // a field.
        return CellStorage.get(context.getSource().getServer());
    }

    private static int failed(CommandSourceStack source, IOException e)
    {
        // The stack trace goes only to the server log. The player sees a generic failure message
        // whatever went wrong.
        EngineeredComputation.LOGGER.error("Could not read or update a cell backup", e);
        source.sendFailure(Component.translatable("commands.engineered_computation.cells.restore.failed"));
        return 0;
    }
}
