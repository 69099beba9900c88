/*
 * Opens the mod's config screen through the script, changes values by clicking and typing at
 * positions parsed from the screen's printed text, then checks ECConfig, the saved file and the
 * energy accepter's screen. Before each test, and again after it, a new temporary server config
 * file is loaded into ECConfig.SPEC, so no test starts with values saved by another.
 */
package com.renvorio.engineeredcomputation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.ScriptedWorld;
import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.power.EnergyAccepterBlockEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The config screen from the Mods list: a changed value is saved with the world and read where the code uses it. */
class ConfigScreenTest extends ScriptedWorld {
    private Path file;

    /** A world starts with its own server config file, as the host loads it. */
    @BeforeEach
    void startWorld() throws IOException {
        // Each call creates a new temporary directory, so the file never holds values from an
        // earlier run.
        file = Files.createTempDirectory("ec-world").resolve("serverconfig/engineered_computation-server.toml");
        ECConfig.SPEC.load(file);
    }

    @AfterEach
    void nextWorldStartsFresh() throws IOException {
        // Loading a new file after each test discards the values it changed.
        startWorld();
    }

    /** Clicks a row's value widget: on the row label's line, in the value column. */
    private void clickRow(String shown, String label) {
        // Matches a printed "[x,y] label" line and clicks 235 to the right of it on the same row,
        // where the value widget sits.
        Matcher at = Pattern.compile("\\[(-?\\d+),(-?\\d+)] " + Pattern.quote(label) + "\n").matcher(shown);
        assertTrue(at.find(), label + " in " + shown);
        run("screen click " + (Integer.parseInt(at.group(1)) + 235) + " " + Integer.parseInt(at.group(2)));
    }

    private void clickButton(String shown, String label) {
        Matcher at = Pattern.compile("\\[(-?\\d+),(-?\\d+)] " + Pattern.quote(label) + "\n").matcher(shown);
        assertTrue(at.find(), label + " in " + shown);
        // Clicks 2 pixels inside the button's top-left corner, so the click lands on the button
        // itself.
        run("screen click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2));
    }

    @Test
    void powerTurnedOnInTheScreenIsSavedAndTheAccepterAsksForPayment() throws IOException {
        // With power still off, the accepter's screen shows no 402 entry.
        assertFalse(run("place 0 1 1 energy_accepter", "use 0 1 1", "screen show", "close").contains("] 402 "));
        String shown = run("config", "screen show");
        assertInstanceOf(ECConfigScreen.class, Minecraft.m_91087_().f_91080_);
        clickRow(shown, "Power");
        assertTrue(ECConfig.powerEnabled());
        // Done closes the screen and writes the config file.
        clickButton(shown, "Done");
        assertEquals(null, Minecraft.m_91087_().f_91080_);
        assertTrue(Files.readString(file).contains("enabled = true"), Files.readString(file));
        String accepter = run("use 0 1 1", "screen show");
        assertTrue(accepter.contains("] 402 "), accepter);
    }

    @Test
    void capacityTakesDigitsOnlyAndUndoAndResetRestoreIt() {
        String shown = run("config", "screen show");
        clickRow(shown, "Accepter capacity");
        // Six backspaces clear the default 100000; the x in "25x00" is refused, leaving 2500.
        run("screen key backspace", "screen key backspace", "screen key backspace", "screen key backspace",
                "screen key backspace", "screen key backspace", "screen type 25x00");
        assertEquals(2500, EnergyAccepterBlockEntity.capacity());
        // Each edit sets the value, but an emptied box leaves the last one.
        run("screen key backspace", "screen key backspace", "screen key backspace", "screen key backspace");
        assertEquals(2, ECConfig.accepterCapacity());
        clickRow(shown, "Power");
        // Undo reverts both the capacity edit and the Power toggle.
        clickButton(shown, "Undo");
        assertEquals(100_000, ECConfig.accepterCapacity());
        assertFalse(ECConfig.powerEnabled());
        clickRow(shown, "Tape archiving");
        clickButton(shown, "Reset");
        assertTrue(ECConfig.tapeArchiving());
    }
}
