package com.renvorio.engineeredcomputation.client.render;

import com.renvorio.engineeredcomputation.storage.CellStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Which bays hold a disk, when that last changed, and which tier each bay last
 * showed -- so a disk can slide in when inserted and out before it vanishes.
 */
final class FloppyBays {

  /** A disk in takes this long to seat itself. */
  private static final float INSERT_TICKS = 6.0f;

  /** A disk out takes this long to clear the bay; it is gone after. */
  private static final float EJECT_TICKS = 4.0f;

  /** Empty: nothing to draw this frame. */
  static final float HIDDEN = -1.0f;

  /** Keyed weakly, so a part going away never leaks its animation state. */
  private final Map<Object, Bays> bays = new WeakHashMap<>();

  /**
   * The slot count is fixed when a part is first seen; later calls with more slots would overrun
   * these arrays.
   */
  private static final class Bays {
    int filled;
    final double[] changedAt;
    final int[] tiers;

    Bays(int filled, int slots) {
      this.filled = filled;
      this.tiers = new int[slots];
      this.changedAt = new double[slots];
      // Negative infinity makes bays already filled on first sight read as seated, and empty ones
      // as long gone (HIDDEN).
      Arrays.fill(changedAt, Double.NEGATIVE_INFINITY);
    }
  }

  /**
   * Per-bay slide-out: an eased ramp from 1 to 0 while a disk goes in, 0 once
   * seated, an eased ramp from 0 to 1 while it leaves, then {@link #HIDDEN}.
   */
  float[] slideOut(Object key, int filled, int slots, double now) {
    // The first state takes the current mask, so disks present when a part is first seen do not
    // animate in.
    Bays state = bays.computeIfAbsent(key, k -> new Bays(filled, slots));
    float[] out = new float[slots];
    for (int bay = 0; bay < slots; bay++) {
      boolean in = (filled & (1 << bay)) != 0;
      // Compared with last frame's mask, so only a change restarts that bay's clock.
      if (in != ((state.filled & (1 << bay)) != 0)) {
        state.changedAt[bay] = now;
      }
      double since = now - state.changedAt[bay];
      if (in) {
        // Three ticks into a six-tick insert: ease(0.5) = 0.5, so the disk is halfway out.
        out[bay] = 1.0f - DriveRenderer.ease((float) (since / INSERT_TICKS));
      } else {
        out[bay] = since < EJECT_TICKS
          ? DriveRenderer.ease((float) (since / EJECT_TICKS))
          : HIDDEN;
      }
    }
    // Stored after the loop, so each change is stamped exactly once.
    state.filled = filled;
    return out;
  }

  /**
   * The tier each bay draws: the one a sync carries, or the last one
   * remembered where the sync has none ({@code -1}). Returned as a copy.
   */
  int[] tiers(Object key, int[] tiers) {
    // slideOut must already have run for this key, or there is no state here. The input array must
    // cover every remembered bay.
    Bays state = bays.get(key);
    int[] remembered = state.tiers;
    for (int bay = 0; bay < remembered.length; bay++) {
      if (tiers[bay] >= 0) {
        remembered[bay] = tiers[bay];
      }
    }
    // Returned as a copy, so callers cannot alter the remembered tiers.
    return remembered.clone();
  }

  /** The bay lamp's colour for a cell status. */
  static int lightColour(CellStatus status) {
    return switch (status) {
      case EMPTY -> 0x5A281E;
      case SPACE -> 0x60CE70;
      case NEARLY_FULL -> 0xEEB03A;
      case FULL -> 0xD6402C;
    };
  }

  /** The surrounding light for an empty cell, full brightness otherwise. */
  static int lightLevel(CellStatus status, int blockLight) {
    // 0x00F000F0 packs the maximum block and sky light, so a lit lamp glows regardless of its
    // surroundings.
    return status == CellStatus.EMPTY ? blockLight : 0x00F000F0;
  }
}
