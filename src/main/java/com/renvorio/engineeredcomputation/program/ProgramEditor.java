package com.renvorio.engineeredcomputation.program;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Anything that edits a program entry, such as a program floppy's editor menu.
 */
public interface ProgramEditor {
    /** Replaces one entry from a stack or typed tag/name text. */
    void edit(int index, ProgramEditPayload.Action action, String text, ItemStack item);

    /**
     * The entry a stack or typed tag/name text produces, or null for
     * an action invalid against the text.
     */
    static @Nullable ProgramEntry entry(ProgramEditPayload.Action action, String text, ItemStack item) {
        return switch (action) {
            case SET_ITEM -> ProgramEntry.of(item);
            case SET_TAG -> {
                // A leading '#' is dropped, so "#minecraft:logs" and "minecraft:logs" name the
                // same tag. Text that does not parse yields null, so the entry is left unchanged.
                ResourceLocation id = ResourceLocation.tryParse(text.trim().replaceFirst("^#", ""));
                yield id == null ? null : ProgramEntry.of(TagKey.create(Registries.ITEM, id));
            }
            // Blank text yields null. CLEAR ignores both text and stack.
            case SET_NAME -> ProgramEntry.ofName(text);
            case CLEAR -> ProgramEntry.EMPTY;
        };
    }
}
