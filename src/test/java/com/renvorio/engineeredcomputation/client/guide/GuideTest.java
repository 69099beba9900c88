/*
 * Opens guide books through the script or with GuideScreen.open and reads back what their pages
 * draw into a recording GuiGraphics. One test follows the navigation between contents, turned
 * pages and a linked Codes page, and also opens the palm guide. Another renders every page of
 * every era, checks that all text lies within the page, and checks that no status code entry is
 * split across pages. The last checks what recipe pages and a structure page draw, including the
 * text for an unknown recipe.
 */
package com.renvorio.engineeredcomputation.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.ScriptedWorld;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.item.GuideTexts;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.registration.ECContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostWorld;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

/** Guide books: an era's guide opens its book, pages turn, contents link, and pages keep to their size. */
class GuideTest extends ScriptedWorld {

    /** Clicks the text shown with this label (as `screen show` printed it), then shows the screen. */
    private String clickOn(String shown, String label) {
        // Unlike the config test's matcher, no newline is required after the label, so it may
        // match the start of a longer line.
        Matcher at = Pattern.compile("\\[(-?\\d+),(-?\\d+)] " + Pattern.quote(label)).matcher(shown);
        assertTrue(at.find(), label + " in " + shown);
        return run("screen click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2), "screen show");
    }

    @Test
    void aGuideOpensItsBookWhosePagesTurnAndWhoseContentsLink() {
        // The contents open on the spread showing pages 1 and 2.
        String contents = run("give guide_edition_1", "use 0 0 0", "screen show");
        assertInstanceOf(BookGuideScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(contents.contains("] › Introduction") && contents.contains("1-2 of "), contents);
        // The right key turns one spread, to pages 3 and 4.
        String turned = run("screen key right", "screen show");
        // The intro's {era} is filled with the era's name.
        assertTrue(turned.contains("the Punch Card era") && turned.contains("3-4 of "), turned);
        // After key 268, the page is shown and its Codes link is clicked.
        String codes = clickOn(run("screen key 268", "screen show"), "› Codes");
        assertTrue(codes.contains("] Status Codes") && codes.contains("] 200 OK") && codes.contains("] Everything is"), codes);
        // Backspace goes back from the linked page to the contents spread.
        assertTrue(run("screen key backspace", "screen show").contains("1-2 of "), "back returns to the contents");
        // Escape closes the book before the palm pilot is used, which opens the palm guide screen.
        run("screen key escape", "give palm_pilot", "select 1", "use 0 0 0");
        assertInstanceOf(PalmGuideScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void everyPageKeepsItsTextWithinThePageAndEntriesWhole() {
        for (ComputerEra era : ComputerEra.values()) {
            GuideScreen screen = GuideScreen.open(era);
            Minecraft.m_91087_().m_91152_(screen);
            List<String> pageTexts = new ArrayList<>();
            for (GuidePage page : screen.guide.pages()) {
                GuiGraphics graphics = new GuiGraphics();
                // Renders each page at the origin with the mouse at -1,-1, off the page, so no
                // hover state changes what is drawn.
                page.render(screen, graphics, 0, 0, -1, -1, 0F);
                StringBuilder text = new StringBuilder();
                for (GuiGraphics.DrawnText line : graphics.drawnText()) {
                    // A line's full height must fit, so y plus LINE_HEIGHT may not exceed the page
                    // height.
                    assertTrue(line.x() >= 0 && line.y() >= 0 && line.y() + TextPage.LINE_HEIGHT <= GuidePage.HEIGHT,
                            era + " " + page.getClass().getSimpleName() + " draws " + line);
                    text.append(line.text()).append('\n');
                }
                pageTexts.add(text.toString());
            }
            // A status code's entry is never split: its meaning sits on the page of its title.
            Map<Integer, String> meanings = GuideTexts.codes(GuideText.page(GuideTexts.CODES).body());
            for (StatusCode code : StatusCode.values()) {
                // The leading newline and trailing space make the title match only at the start of
                // a line, so 200 does not also match inside 2000.
                String title = "\n" + code.code() + " ";
                // A newline is put in front of each page's text so a title on the page's first
                // line still matches.
                String page = pageTexts.stream().map(text -> "\n" + text).filter(text -> text.contains(title)).findFirst().orElseThrow();
                // The first word of the meaning must start a line after the title on that same
                // page.
                assertTrue(page.substring(page.indexOf(title)).contains("\n" + meanings.get(code.code()).split(" ")[0]), code + " on " + page);
            }
        }
    }

    @Test
    void recipeAndStructurePagesShowTheirContent() {
        Item wrench = ECContent.ASSEMBLY_WRENCH.get();
        Item iron = BuiltInRegistries.f_257033_.get(ResourceLocation.parse("minecraft:iron_ingot"));
        GuideScreen screen = GuideScreen.open(ComputerEra.PUNCHCARD);
        Minecraft.m_91087_().m_91152_(screen);
        // The wrench's recipe page (the shipped recipe) is where the guide links the wrench to.
        GuiGraphics recipe = new GuiGraphics();
        // recipePages maps an item to the index of its recipe page.
        screen.guide.pages().get(screen.guide.recipePages().get(wrench)).render(screen, recipe, 0, 0, -1, -1, 0F);
        // The recipe page draws three iron and a stick, then the wrench as its output.
        assertEquals(List.of(iron, iron, iron, HostWorld.STICK, wrench), recipe.drawnItems().stream().map(drawn -> drawn.stack().m_41720_()).toList());
        // The next guide's recipe takes the drum era's vacuum tube, so "Other Parts" shows its recipe.
        assertTrue(screen.guide.recipePages().containsKey(ECContent.component(ComputerEra.DRUM).get()), screen.guide.recipePages().toString());
        GuiGraphics missing = new GuiGraphics();
        // A recipe id that does not exist draws "Recipe not found" as its first text.
        new RecipePage(ResourceLocation.fromNamespaceAndPath("engineered_computation", "no_such_recipe")).render(screen, missing, 0, 0, -1, -1, 0F);
        assertEquals("Recipe not found", missing.drawnText().get(0).text());

        GuidePage structure = screen.guide.pages().stream().filter(StructurePage.class::isInstance).findFirst().orElseThrow();
        GuiGraphics drawn = new GuiGraphics();
        structure.render(screen, drawn, 0, 0, -1, -1, 0F);
        // The vault's shape count is the number of casings that the structure page must list.
        int casings = EraDrive.PUNCHCARD_VAULT.geometry().shapes().size();
        assertTrue(drawn.drawnText().stream().anyMatch(text -> text.text().startsWith(casings + " x ")), drawn.drawnText().toString());
        // The first item the page draws is the punch card era's casing.
        assertEquals(ECContent.casing(ComputerEra.PUNCHCARD).get().m_5456_(), drawn.drawnItems().get(0).stack().m_41720_());
    }
}
