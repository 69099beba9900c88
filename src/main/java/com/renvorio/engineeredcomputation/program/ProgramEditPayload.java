/*
 * Carries one program-entry edit over the network: the menu's container id, the entry index, an
 * action, tag or name text, and an optional stack. handle forwards these fields to the player's
 * open menu only when that menu is a ProgramEditor with the same container id. The receiving menu
 * decides what the edit does.
 */
package com.renvorio.engineeredcomputation.program;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Replaces one program entry, carrying either a stack or typed tag/name
 * text. The open menu builds the entry through {@link ProgramEditor#entry}.
 */
public record ProgramEditPayload(int containerId, int index, Action action, String tag, ItemStack item)
        implements CustomPacketPayload {
    public static final Type<ProgramEditPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "program_edit"));

    /**
     * Fields are encoded in declaration order. Text is capped at 256 UTF-8 characters, and the
     * item uses the optional stack codec so ItemStack.EMPTY can be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgramEditPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ProgramEditPayload::containerId,
                    ByteBufCodecs.VAR_INT, ProgramEditPayload::index,
                    NeoForgeStreamCodecs.enumCodec(Action.class), ProgramEditPayload::action,
                    ByteBufCodecs.stringUtf8(256), ProgramEditPayload::tag,
                    ItemStack.OPTIONAL_STREAM_CODEC, ProgramEditPayload::item,
                    ProgramEditPayload::new);

    /** Edit with no stack attached. */
    public ProgramEditPayload(int containerId, int index, Action action, String tag) {
        // Used for text-only edits. ProgramFloppyMenu.edit treats the empty stack as a request to
        // use the stack on the cursor instead.
        this(containerId, index, action, tag, ItemStack.EMPTY);
    }

    /** How the stack or typed text edits an entry. */
    public enum Action {
        /**
         * In ProgramEditor.entry, SET_ITEM uses the stack, SET_TAG parses the text as an item tag
         * id with an optional leading '#', SET_NAME keeps the trimmed text as a name filter, and
         * CLEAR blanks the entry.
         */
        SET_ITEM,
        SET_TAG,
        SET_NAME,
        CLEAR;
    }

    @Override
    public Type<ProgramEditPayload> type() {
        return TYPE;
    }

    public static void handle(ProgramEditPayload payload, IPayloadContext context) {
        // The container id check drops edits aimed at a menu that has since closed or been
        // replaced. The index is not checked here; ProgramFloppyMenu.edit range-checks it.
        if (context.player().containerMenu instanceof ProgramEditor editor
                && context.player().containerMenu.containerId == payload.containerId()) {
            editor.edit(payload.index(), payload.action(), payload.tag(), payload.item());
        }
    }
}
