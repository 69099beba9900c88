package com.renvorio.engineeredcomputation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.launcher.HostScript;

/** A fresh world from the host launcher; {@link #run} plays script lines and returns what they printed. */
public class ScriptedWorld {
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final HostScript script = new HostScript(new PrintStream(printed, true));

    public String run(String... lines) {
        printed.reset();
        for (String line : lines) script.run(line);
        return printed.toString();
    }
}
