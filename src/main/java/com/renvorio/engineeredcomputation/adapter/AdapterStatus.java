package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.network.StatusCode;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Last move's outcome, synced to the screen by ordinal through a
 * {@code ContainerData} slot. Anything without its own {@link StatusCode}
 * entry uses a colour of its own.
 */
public enum AdapterStatus {
    /**
     * Statuses travel to the screen by ordinal, so order is part of the sync; the menu clamps
     * numbers outside the range.
     */
    OK(StatusCode.OK),
    NO_PROCESSOR(StatusCode.FAILED_DEPENDENCY),
    PAYMENT_REQUIRED(StatusCode.PAYMENT_REQUIRED),
    NOT_FOUND(StatusCode.NOT_FOUND),
    INSUFFICIENT_STORAGE(StatusCode.INSUFFICIENT_STORAGE),
    /** no cable behind, no inventory in front, or no storage on the network */
    SERVICE_UNAVAILABLE(StatusCode.SERVICE_UNAVAILABLE),
    CONFLICT(StatusCode.CONFLICT),
    CONTENT_TOO_LARGE(StatusCode.CONTENT_TOO_LARGE),
    /** the on/off switch is off */
    OFF(null);

    private static final int OFF_COLOUR = 0x9AA8A0;

    @Nullable
    private final StatusCode code;

    AdapterStatus(@Nullable StatusCode code) {
        this.code = code;
    }

    private String key() {
        // Example: SERVICE_UNAVAILABLE gives
        // gui.engineered_computation.adapter.status.service_unavailable.
        return "gui.engineered_computation.adapter.status." + name().toLowerCase(Locale.ROOT);
    }

    public Component title() {
        // Only OFF has no code, so only it needs a title key of its own; every entry needs a
        // detail key.
        return code == null ? Component.m_237115_(key() + ".title") : code.title();
    }

    public int colour() {
        return code == null ? OFF_COLOUR : code.colour();
    }

    public Component detail() {
        return Component.m_237115_(key() + ".detail");
    }
}
