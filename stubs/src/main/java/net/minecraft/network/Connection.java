// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network;

/** A network connection; the stand-in has none, so this only types handler parameters. */
public class Connection {
}
