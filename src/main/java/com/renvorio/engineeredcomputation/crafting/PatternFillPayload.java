/*
 * Carries a whole Pattern and a container id to the player's open PatternFloppyMenu, which
 * receives it through fill.
 */
package com.renvorio.engineeredcomputation.crafting;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * A whole pattern to put into the player's open {@link PatternFloppyMenu} when its
 * container id matches.
 */
public record PatternFillPayload(int containerId, Pattern pattern) {

    /**
     * The id comes first and Pattern.write follows, so decode must read the id before calling
     * Pattern.read.
     */
    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130130_(containerId);
        pattern.write(buffer);
    }

    public static PatternFillPayload decode(final FriendlyByteBuf buffer) {
        return new PatternFillPayload(buffer.m_130242_(), Pattern.read(buffer));
    }

    /**
     * A stale or mismatched menu leaves the pattern unused.
     */
    public static void handle(final PatternFillPayload payload, final Player player) {
        if (player.f_36096_ instanceof final PatternFloppyMenu menu && menu.f_38840_ == payload.containerId()) {
            menu.fill(payload.pattern());
        }
    }
}
