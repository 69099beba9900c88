/*
 * Fixed set of status codes, each pairing a number with an RGB display colour. label turns the
 * number into a translation key, and title puts the number in front of that label, e.g. NOT_FOUND
 * yields "404 " followed by the text for gui.engineered_computation.code.404. Several entries
 * share colours.
 */
package com.renvorio.engineeredcomputation.network;

import net.minecraft.network.chat.Component;

/**
 * Response codes modelled on HTTP, each with a display colour.
 */
public enum StatusCode {
    PROCESSING(102, 0xFFD24A),
    OK(200, 0x55FF77),
    NO_CONTENT(204, 0x8CC8FF),
    NOT_FOUND(404, 0xFFB830),
    CONFLICT(409, 0xFF5A4A),
    CONTENT_TOO_LARGE(413, 0xFF5A4A),
    PAYMENT_REQUIRED(402, 0xFF8A3A),
    FAILED_DEPENDENCY(424, 0xFF8A3A),
    SERVICE_UNAVAILABLE(503, 0xFF5A4A),
    INSUFFICIENT_STORAGE(507, 0xFFB830);

    /**
     * Both are set once by the constructor; codes are unique, so each label key belongs to exactly
     * one entry.
     */
    private final int code, colour;

    StatusCode(final int code, final int colour) {
        this.code = code;
        this.colour = colour;
    }

    public int code() {
        return code;
    }

    /**
     * Display colour as RGB.
     */
    public int colour() {
        return colour;
    }

    public Component label() {
        return Component.m_237115_("gui.engineered_computation.code." + code);
    }

    public Component title() {
        // Literal number and a space, with the translated label appended after it.
        return Component.m_237113_(code + " ").m_7220_(label());
    }
}
