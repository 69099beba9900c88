/*
 * Wraps one pattern-floppy edit as a custom network payload. The stream codec writes the container
 * id, action, slot, amount and tag in that order and reads them back through the canonical
 * constructor. On receipt, handle passes the fields to PatternFloppyMenu.edit only when the
 * player's open menu is a PatternFloppyMenu with the same container id.
 */
package com.renvorio.engineeredcomputation.crafting.pattern;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One edit to a pattern floppy, applied to the player's open {@link PatternFloppyMenu} when
 * its container id matches.
 */
public record PatternEditPayload(int containerId, Action action, int slot, int amount, String tag)
        implements CustomPacketPayload {
    /**
     * The enum codec sends each action by its ordinal, so reordering or inserting constants
     * changes what a received edit means.
     */
    public enum Action {
        SET,
        ADJUST,
        CLEAR,
        SET_TAG,
        TOGGLE_MODE,
        CLEAR_ALL,
        TOGGLE_FUZZY_INPUTS,
        TOGGLE_FUZZY_OUTPUTS,
    }

    /** An edit that carries no tag. */
    public PatternEditPayload(int containerId, Action action, int slot, int amount) {
        // The empty string gives the stream codec a non-null tag to write.
        this(containerId, action, slot, amount, "");
    }

    public static final CustomPacketPayload.Type<PatternEditPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "engineered_computation", "pattern_edit"));

    // The tag travels as a plain string.
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternEditPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PatternEditPayload::containerId,
                    NeoForgeStreamCodecs.enumCodec(Action.class), PatternEditPayload::action,
                    ByteBufCodecs.VAR_INT, PatternEditPayload::slot,
                    ByteBufCodecs.VAR_INT, PatternEditPayload::amount,
                    ByteBufCodecs.STRING_UTF8, PatternEditPayload::tag,
                    PatternEditPayload::new
            );

    @Override
    public CustomPacketPayload.Type<PatternEditPayload> type() {
        return TYPE;
    }

    public static void handle(PatternEditPayload payload, IPayloadContext context) {
        // Checking the container id drops edits meant for a menu the player has since closed or
        // replaced, so they are not applied to a different open menu.
        if (!(context.player().containerMenu instanceof PatternFloppyMenu menu)
                || menu.containerId != payload.containerId()) {
            return;
        }
        // Slot, amount and tag are passed on as received; this method checks neither the slot
        // range nor the tag's format.
        menu.edit(payload.action(), payload.slot(), payload.amount(), payload.tag());
    }
}
