/*
 * Loads the mod through the host launcher and checks four things: its registrations, a screen for
 * each menu type, the creative tab's order, and the script's give command.
 * everyRegistrationResolvesOnce reads the static fields of the registration classes by reflection,
 * following maps and collections, and gathers every RegistryObject it finds. It then compares how
 * many distinct values they resolve to with how many registry entries carry the mod's namespace.
 * The script writes into the printed buffer, and scriptGivesAndReportsUnknownItems reads its
 * output back from there.
 */
package com.renvorio.engineeredcomputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.registration.ECTerminals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostScript;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** The start: the launcher loads the mod as Forge would and plays a script. */
class LauncherTest {
    /**
     * The second PrintStream argument turns on auto-flush, so printed holds each line as soon as
     * the script writes it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HostScript script = new HostScript(new PrintStream(printed, true));

    @Test
    void everyRegistrationResolvesOnce() throws Exception {
        List<RegistryObject<?>> objects = new ArrayList<>();
        // Class.forName initializes each class, which runs its static registrations. A renamed
        // class fails here with ClassNotFoundException, not at compile time.
        for (String name : List.of("ECContent", "ECTerminals", "ECCables", "ECBridges", "ECPower", "ECAdapters",
                "ECCrafting", "ECPneumatics", "ECCatalogue", "ECMultiblocks", "ECMenuTypes", "ECSounds")) {
            collect(Class.forName("com.renvorio.engineeredcomputation.registration." + name), objects);
        }
        collect(Class.forName("com.renvorio.engineeredcomputation.storage.ECDataCells"), objects);
        collect(EngineeredComputation.class, objects);
        // Above 50, so that a reflection walk that finds almost nothing cannot let the later
        // checks pass on an empty list.
        assertTrue(objects.size() > 50, "registry objects found: " + objects.size());
        for (RegistryObject<?> object : objects) {
            assertTrue(object.isPresent(), object.getId() + " resolved");
        }
        // Each object is registered once: the registries hold no mod entry beyond them.
        long registered = BuiltInRegistries.all().stream().mapToLong(registry -> modEntries(registry)).sum();
        // Distinct by resolved value, so one entry reached through two fields counts once. A mod
        // entry that no field holds would make the registry count the larger one.
        assertEquals(objects.stream().map(RegistryObject::get).distinct().count(), registered);
    }

    /**
     * Counts the entries whose registry key has the mod id as its namespace. Entries of every
     * other namespace are ignored.
     */
    private static <T> long modEntries(Registry<T> registry) {
        long count = 0;
        for (T value : registry) {
            if (registry.m_7981_(value).m_135827_().equals(EngineeredComputation.MODID)) count++;
        }
        return count;
    }

    private static void collect(Class<?> owner, List<RegistryObject<?>> into) throws IllegalAccessException {
        for (Field field : owner.getDeclaredFields()) {
            // Instance fields are skipped because field.get(null) only works for static ones.
            // setAccessible lets private statics be read too.
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            addAll(field.get(null), into);
        }
    }

    private static void addAll(Object value, List<RegistryObject<?>> into) {
        // contains uses RegistryObject equality, so an object reached twice is listed once. Map
        // values and collection elements are walked recursively with their keys ignored, and any
        // other value is dropped.
        if (value instanceof RegistryObject<?> object && !into.contains(object)) into.add(object);
        else if (value instanceof Map<?, ?> map) map.values().forEach(v -> addAll(v, into));
        else if (value instanceof Collection<?> list) list.forEach(v -> addAll(v, into));
    }

    @Test
    void everyMenuTypeHasItsScreen() throws Exception {
        // getFields gives only public fields, unlike collect's getDeclaredFields. A public field
        // that is not a RegistryObject is skipped.
        for (Field field : ECMenuTypes.class.getFields()) {
            if (!(field.get(null) instanceof RegistryObject<?> object)) continue;
            MenuType<?> type = (MenuType<?>) object.get();
            // Asks for a screen factory with window id 1 and an empty title. The test fails for
            // any menu type that has no screen registered.
            assertTrue(MenuScreens.getScreenFactory(type, Minecraft.m_91087_(), 1, Component.m_237113_("")).isPresent(),
                    object.getId().toString());
        }
    }

    @Test
    void creativeTabListsInBuildOrder() {
        CreativeModeTab tab = EngineeredComputation.ENGINEERED_COMPUTATION_TAB.get();
        // The tab's display items are built before they are read, so the list reflects the current
        // registrations.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
        List<ItemStack> items = new ArrayList<>(tab.m_261235_());
        assertEquals(ECContent.ASSEMBLY_WRENCH.get(), items.get(0).m_41720_());
        // The first era's guide is expected at index 4, after the wrench at index 0.
        assertEquals(ECContent.guide(ComputerEra.values()[0]).get(), items.get(4).m_41720_());
        int floppyTerminal = indexOf(items, ECTerminals.items().get(ComputerEra.FLOPPY).get());
        int floppyGuide = indexOf(items, ECContent.guide(ComputerEra.FLOPPY).get());
        assertTrue(floppyGuide < floppyTerminal, "an era's guide comes before its terminal");
        assertEquals(ECContent.PROCESSOR_CASING_ITEM.get(), items.get(items.size() - 1).m_41720_());
    }

    private static int indexOf(List<ItemStack> items, Object item) {
        // Compares items by identity and returns -1 when none matches.
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41720_() == item) return i;
        return -1;
    }

    @Test
    void scriptGivesAndReportsUnknownItems() {
        script.run("give engineered_computation:assembly_wrench");
        // The assertion below expects this bare id reported under the mod's namespace. So an
        // unqualified name is looked up there.
        script.run("give no_such_item");
        script.run("show inventory");
        String out = printed.toString();
        assertTrue(out.contains("error: unknown item engineered_computation:no_such_item"), out);
        assertTrue(out.contains("0: 1 engineered_computation:assembly_wrench"), out);
        // Looks the wrench up by its full id in the item registry and expects the same instance
        // ECContent holds.
        assertEquals(ECContent.ASSEMBLY_WRENCH.get(), BuiltInRegistries.f_257033_.get(
                net.minecraft.resources.ResourceLocation.parse("engineered_computation:assembly_wrench")));
    }
}
