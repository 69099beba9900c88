package com.renvorio.engineeredcomputation.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The planner's rules: nested recipes, shared ingredients, surplus, cycles and limits. */
class CraftingPlannerTest {
    static {
        new HostScript(new PrintStream(OutputStream.nullOutputStream()));
    }

    private static final ItemKey PLANKS = key("oak_planks"), STICK = key("stick"), IRON = key("iron_ingot"),
            GOLD = key("gold_ingot"), PAPER = key("paper");
    /** 2 planks make 4 sticks; 2 sticks and 1 iron make 3 gold; a plank and a stick make paper. */
    private static final ProvidedPattern STICKS = direct(List.of(stack(PLANKS, 1), stack(PLANKS, 1)), stack(STICK, 4));
    private static final ProvidedPattern GOLD_FROM_STICKS = direct(List.of(stack(STICK, 2), stack(IRON, 1)), stack(GOLD, 3));
    private static final ProvidedPattern PAPER_FROM_BOTH = direct(List.of(stack(PLANKS, 1), stack(STICK, 1)), stack(PAPER, 1));

    @Test
    void nestedRecipesRunInnerStepsFirstAndRoundUpRuns() {
        // A processor pattern for sticks is listed first, but the direct one is preferred.
        ProvidedPattern processorSticks = new ProvidedPattern(STICKS.pattern(), BlockPos.f_121853_, 0, Map.of());
        CraftingPlan plan = CraftingPlanner.plan(GOLD, 9, Map.of(PLANKS, 10L, IRON, 5L, GOLD, 100L),
                List.of(processorSticks, GOLD_FROM_STICKS, STICKS));
        // 9 gold = 3 runs needing 6 sticks = 2 runs of sticks (8, 2 left over); stocked gold is not used.
        assertEquals(List.of(new CraftingPlan.Step(STICKS, 2), new CraftingPlan.Step(GOLD_FROM_STICKS, 3)), plan.steps());
        assertEquals(Map.of(PLANKS, 4L, IRON, 3L), plan.fromStorage());
        assertEquals(Map.of(STICK, 8L, GOLD, 9L), plan.toCraft());
        assertTrue(plan.missing().isEmpty());
        assertTrue(plan.isPossible());
    }

    @Test
    void sharedIngredientsDrawOnOneStockAndShortfallIsMissing() {
        // Two paper need 2 planks directly and 2 sticks, whose run needs 2 more planks: 3 are stocked.
        CraftingPlan plan = CraftingPlanner.plan(PAPER, 2, Map.of(PLANKS, 3L), List.of(PAPER_FROM_BOTH, STICKS));
        assertEquals(Map.of(PLANKS, 3L), plan.fromStorage());
        assertEquals(Map.of(PLANKS, 1L), plan.missing());
        assertFalse(plan.isPossible());
    }

    @Test
    void cyclesEndAsMissingAndAmountsAreBounded() {
        ProvidedPattern goldFromIron = direct(List.of(stack(IRON, 1)), stack(GOLD, 1));
        ProvidedPattern ironFromGold = direct(List.of(stack(GOLD, 1)), stack(IRON, 1));
        CraftingPlan cycle = CraftingPlanner.plan(GOLD, 1, Map.of(), List.of(goldFromIron, ironFromGold));
        assertEquals(Map.of(GOLD, 1L), cycle.missing());
        assertFalse(cycle.isPossible());
        // Nothing makes the target: it is missing and there is no step to run.
        CraftingPlan none = CraftingPlanner.plan(PAPER, 5, Map.of(PAPER, 64L), List.of(STICKS));
        assertEquals(Map.of(PAPER, 5L), none.missing());
        assertTrue(none.steps().isEmpty());
        assertEquals(1, CraftingPlanner.plan(STICK, 0, Map.of(), List.of(STICKS)).amount());
        assertEquals(CraftingPlanner.MAX_AMOUNT,
                CraftingPlanner.plan(STICK, 5_000_000, Map.of(), List.of(STICKS)).amount());
    }

    private static ProvidedPattern direct(List<ItemStack> inputs, ItemStack output) {
        return ProvidedPattern.direct(new Pattern(Pattern.Mode.DIRECT, inputs, List.of(output)));
    }

    private static ItemStack stack(ItemKey key, int count) {
        return key.toStack(count);
    }

    private static ItemKey key(String id) {
        return ItemKey.of(new ItemStack(BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.fromNamespaceAndPath("minecraft", id)).orElseThrow()));
    }
}
