/*
 * Checks the request slip's limits with one key per dye colour. A counter passed to the slip's
 * constructor records each change notification. The test fills every line, is refused a further
 * line and any amount above a line's tally, lowers a line to nothing, then replaces the whole
 * slip.
 */
package com.renvorio.engineeredcomputation.catalogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostLauncher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The teletype's slip: at most nine lines, each capped at what the catalogue tallies. */
class RequestSlipTest {
    /**
     * Counts the slip's change callbacks; refused adds must leave it untouched.
     */
    private int changes;
    private final RequestSlip slip = new RequestSlip(() -> changes++);

    @Test
    void slipHoldsNineLinesEachCappedAtItsTally() {
        HostLauncher.load();
        // DyeColor has sixteen values, so there is a spare key at index SIZE for the refused extra
        // line.
        List<ItemKey> dyes = new ArrayList<>();
        for (DyeColor colour : DyeColor.values()) {
            dyes.add(ItemKey.of(new ItemStack(BuiltInRegistries.f_257033_.get(
                    ResourceLocation.parse("minecraft:" + colour.m_7912_() + "_dye")))));
        }
        // Each add asks for 64 against a tally of 40: it is accepted and capped to 40.
        for (int i = 0; i < RequestSlip.SIZE; i++) assertTrue(slip.add(dyes.get(i), 64, 40));
        assertFalse(slip.add(dyes.get(RequestSlip.SIZE), 1, 40), "a tenth line has no room");
        assertEquals(40, slip.lines().get(0).amount(), "capped at the tally");
        // The first dye already sits at 40, its tally, so asking for 5 more is refused.
        assertFalse(slip.add(dyes.get(0), 5, 40), "a line at its cap refuses more");
        assertEquals(RequestSlip.SIZE, changes, "refusals change nothing");

        // Lowering by 39 and then 1 takes 40 to 0, which removes the line.
        slip.lower(0, 39);
        slip.lower(0, 1);
        assertEquals(RequestSlip.SIZE - 1, slip.lines().size(), "lowered to nothing, the line goes");
        // Sixteen lines of amount 1 are offered; only the first SIZE are kept, in order.
        slip.set(dyes.stream().map(dye -> new RequestSlip.Line(dye, 1)).toList());
        assertEquals(dyes.subList(0, RequestSlip.SIZE),
                slip.lines().stream().map(RequestSlip.Line::key).toList(), "set keeps the first nine");
    }
}
