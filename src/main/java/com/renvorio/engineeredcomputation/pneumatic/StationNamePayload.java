package com.renvorio.engineeredcomputation.pneumatic;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Renames a station from its panel. The container id guards against a late
 * packet naming whatever panel is open by then.
 */
public record StationNamePayload(int containerId, String name) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        // The name is capped at 128 on write and on read; the two caps must stay equal.
        buf.m_130072_(name, 128);
    }

    public static StationNamePayload decode(FriendlyByteBuf buf) {
        return new StationNamePayload(buf.m_130242_(), buf.m_130136_(128));
    }

    public static void handle(StationNamePayload payload, Player player) {
        // A packet whose id does not match the open panel is dropped without effect.
        if (player.f_36096_ instanceof NamedStationMenu menu
                && player.f_36096_.f_38840_ == payload.containerId())
            menu.rename(payload.name());
    }
}
