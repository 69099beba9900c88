package com.renvorio.engineeredcomputation.client;

import com.renvorio.engineeredcomputation.client.guide.GuideScreen;
import com.renvorio.engineeredcomputation.era.ComputerEra;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Client-only entry points, kept in one class so callers need not touch
 * client classes directly.
 */
public final class ClientHooks {

  /**
   * Static entry points only; the private constructor keeps the class from being instantiated.
   */
  private ClientHooks() {}

  /** The player behind the keyboard, or null outside a running game. */
  public static Player player() {
    // Read fresh on every call rather than cached, so callers get whatever the current value is.
    return Minecraft.m_91087_().f_91074_;
  }

  /** Opens the guide book to its page for the given era. */
  public static void openGuide(ComputerEra era) {
    Minecraft.m_91087_().m_91152_(GuideScreen.open(era));
  }
}
