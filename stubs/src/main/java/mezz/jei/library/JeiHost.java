// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package mezz.jei.library;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.renvorio.engineeredcomputation.EngineeredComputation;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.launcher.HostLauncher;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * JEI's part, plainly. At start it finds the {@code @JeiPlugin} classes among the loaded mod's classes
 * (as JEI reads Forge's annotation scan), makes one of each and calls their registration methods in
 * JEI's order. Afterwards it does what JEI does on the client: lays a recipe out as the crafting
 * category does, and runs the recipe screen's + button, the ingredient under the mouse and a
 * ghost-ingredient drag against the open screen and menu.
 */
public final class JeiHost {
    private static final String ANNOTATION = "L" + JeiPlugin.class.getName().replace('.', '/') + ";";
    private static JeiHost instance;

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<IUniversalRecipeTransferHandler<?>> universalHandlers = new ArrayList<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> containerHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    private record Handler(IRecipeTransferHandler<?, ?> handler, RecipeType<?> type) {}

    /** JEI on the client, started once the game has loaded. */
    public static synchronized JeiHost get() {
        if (instance == null) instance = new JeiHost();
        return instance;
    }

    private JeiHost() {
        HostLauncher.load();
        for (Class<?> type : pluginClasses()) {
            try {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("JEI could not make plugin " + type.getName(), e);
            }
        }
        Registration registration = new Registration();
        // Only these three registration steps run, once per plugin in plugin order; JEI also calls
        // the plugins' other registration methods, such as registerCategories and registerRecipes,
        // which never run here.
        for (IModPlugin plugin : plugins) plugin.registerRecipeCatalysts(registration);
        for (IModPlugin plugin : plugins) plugin.registerRecipeTransferHandlers(registration);
        for (IModPlugin plugin : plugins) plugin.registerGuiHandlers(registration);
    }

    public List<IModPlugin> plugins() {
        return Collections.unmodifiableList(plugins);
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    /** The classes in the mod's package whose class file carries the annotation, as Forge's scan finds them. */
    private static List<Class<?>> pluginClasses() {
        // Only class files under the mod's own package root are searched, whereas JEI collects
        // every class marked @JeiPlugin across all loaded mods. A plugin outside this package is
        // never made.
        String root = EngineeredComputation.class.getPackageName().replace('.', '/');
        ClassLoader loader = EngineeredComputation.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(root))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        scan(jar.getPath(root), jar.getPath("/"), names);
                    }
                } else {
                    Path dir = Path.of(uri);
                    Path base = dir;
                    for (String part : root.split("/")) base = base.getParent();
                    scan(dir, base, names);
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(JeiPlugin.class)) classes.add(type);
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void scan(Path dir, Path base, List<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(ANNOTATION)) {
                    String name = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    names.add(name.substring(0, name.length() - ".class".length()));
                }
            }
        }
    }

    // --- Recipes, laid out as JEI's categories lay them out ----------------------------------------

    /** A recipe slot: its role, the alternatives it cycles through (the first is shown) and its place in the recipe. */
    public record SlotView(RecipeIngredientRole role, List<ItemStack> stacks, int x, int y) implements IRecipeSlotView {
        @Override
        public Stream<ItemStack> getItemStacks() {
            return stacks.stream();
        }

        @Override
        public Optional<ItemStack> getDisplayedItemStack() {
            return stacks.stream().findFirst();
        }

        @Override
        public void drawHighlight(GuiGraphics guiGraphics, int color) {
            guiGraphics.m_280509_(x, y, x + 16, y + 16, color);
        }
    }

    public record SlotsView(List<SlotView> slots) implements IRecipeSlotsView {
        @Override
        public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
            return slots.stream().filter(slot -> slot.role() == role).map(IRecipeSlotView.class::cast).toList();
        }
    }

    /**
     * The recipe's slots: a crafting recipe fills a 3x3 grid of input slots (a shaped one row by
     * row from the top left, the rest empty) and one output; any other recipe has one input slot
     * per ingredient and one output.
     */
    public static SlotsView layout(Recipe<?> recipe) {
        List<SlotView> slots = new ArrayList<>();
        List<Ingredient> ingredients = recipe.m_7527_();
        if (recipe instanceof CraftingRecipe) {
            List<List<ItemStack>> grid = new ArrayList<>();
            for (int i = 0; i < 9; i++) grid.add(List.of());
            int width = recipe instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
            for (int i = 0; i < ingredients.size() && i < 9; i++) {
                grid.set(i / width * 3 + i % width, List.of(ingredients.get(i).m_43908_()));
            }
            for (int i = 0; i < 9; i++) slots.add(new SlotView(RecipeIngredientRole.INPUT, grid.get(i), 1 + i % 3 * 18, 1 + i / 3 * 18));
            slots.add(new SlotView(RecipeIngredientRole.OUTPUT, List.of(recipe.m_8043_(registries())), 95, 19));
        } else {
            // JEI lays out each recipe through the setRecipe of its registered category. Here any
            // recipe that is not a crafting recipe gets a fixed layout, whatever category the mod
            // registered: one input per ingredient at x = 1, 19, 37 and so on along the top row,
            // and the output at (1, 37).
            for (int i = 0; i < ingredients.size(); i++) {
                slots.add(new SlotView(RecipeIngredientRole.INPUT, List.of(ingredients.get(i).m_43908_()), 1 + i * 18, 1));
            }
            slots.add(new SlotView(RecipeIngredientRole.OUTPUT, List.of(recipe.m_8043_(registries())), 1, 37));
        }
        return new SlotsView(slots);
    }

    private static RegistryAccess registries() {
        return Minecraft.m_91087_().f_91073_.m_9598_();
    }

    // --- The + button --------------------------------------------------------------------------------

    /**
     * What the + button shows for the recipe over the open menu, as JEI asks the handler without
     * transferring: null when it would go ahead cleanly, else the error (INTERNAL when no handler
     * applies: the button is hidden).
     */
    public IRecipeTransferError check(Recipe<?> recipe) {
        return transferRecipe(recipe, false, false);
    }

    /** A click on the + button (shift-click for max): JEI transfers only when the button is enabled. */
    public boolean transfer(Recipe<?> recipe, boolean maxTransfer) {
        IRecipeTransferError error = check(recipe);
        if (error != null && !error.getType().allowsTransfer()) return false;
        error = transferRecipe(recipe, maxTransfer, true);
        return error == null || error.getType().allowsTransfer();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private IRecipeTransferError transferRecipe(Recipe<?> recipe, boolean maxTransfer, boolean doTransfer) {
        Player player = Minecraft.m_91087_().f_91074_;
        AbstractContainerMenu menu = player.f_36096_;
        SlotsView slots = layout(recipe);
        // The handler registered for the menu's class and the recipe's category first, then a universal one.
        for (Handler registered : handlers) {
            IRecipeTransferHandler handler = registered.handler();
            if (fits(handler.getContainerClass(), handler.getMenuType(), menu)
                    && registered.type().getRecipeClass().isInstance(recipe)) {
                return handler.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
            }
        }
        for (IUniversalRecipeTransferHandler handler : universalHandlers) {
            if (fits(handler.getContainerClass(), handler.getMenuType(), menu)) {
                return handler.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
            }
        }
        return Errors.INTERNAL;
    }

    private static boolean fits(Class<?> containerClass, Optional<?> menuType, AbstractContainerMenu menu) {
        return containerClass == menu.getClass() && menuType.map(type -> type == menu.m_6772_()).orElse(true);
    }

    /** The tooltip JEI shows over the + button for an error. */
    public static List<String> tooltip(IRecipeTransferError error) {
        List<String> lines = new ArrayList<>();
        error.getTooltip(line -> lines.add(line.getString()));
        return lines;
    }

    // --- Screens -------------------------------------------------------------------------------------

    /** The ingredient under the mouse on the open screen, as a container handler offers it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<IClickableIngredient<?>> ingredientUnderMouse(double mouseX, double mouseY) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> entry : containerHandlers.entrySet()) {
            if (entry.getKey().isInstance(screen)) {
                Optional<IClickableIngredient<?>> found = ((IGuiContainerHandler) entry.getValue())
                        .getClickableIngredientUnderMouse((AbstractContainerScreen) screen, mouseX, mouseY);
                if (found.isPresent()) return found;
            }
        }
        return Optional.empty();
    }

    /**
     * An item dragged from JEI's list and dropped at the point on the open screen: the screen's ghost
     * handler offers its targets when the drag starts, the target under the point takes the item.
     * Returns whether a target took it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean drop(ItemStack stack, double mouseX, double mouseY) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        IGhostIngredientHandler handler = null;
        for (Class<?> type = screen == null ? null : screen.getClass(); type != null && handler == null; type = type.getSuperclass()) {
            handler = ghostHandlers.get(type);
        }
        if (handler == null) return false;
        List<IGhostIngredientHandler.Target<ItemStack>> targets = handler.getTargetsTyped(screen, typed(VanillaTypes.ITEM_STACK, stack), true);
        boolean taken = false;
        for (IGhostIngredientHandler.Target<ItemStack> target : targets) {
            if (target.getArea().m_110087_((int) mouseX, (int) mouseY)) {
                target.accept(stack);
                taken = true;
                break;
            }
        }
        handler.onComplete();
        return taken;
    }

    private static <T> ITypedIngredient<T> typed(IIngredientType<T> type, T ingredient) {
        return new ITypedIngredient<>() {
            @Override
            public IIngredientType<T> getType() {
                return type;
            }

            @Override
            public T getIngredient() {
                return ingredient;
            }
        };
    }

    // --- Script ----------------------------------------------------------------------------------------

    /**
     * The host script's {@code jei} action: {@code jei transfer <recipe id> [max]} (the + button),
     * {@code jei drop <item> <x> <y>} (a ghost drag), {@code jei hover <x> <y>} (the ingredient under the mouse).
     */
    public void act(String[] a, PrintStream out) {
        switch (a[1]) {
            case "transfer" -> {
                ResourceLocation id = ResourceLocation.parse(a[2]);
                Recipe<?> recipe = Minecraft.m_91087_().f_91073_.m_7465_().m_44043_(id)
                        .orElseThrow(() -> new IllegalArgumentException("unknown recipe " + id));
                IRecipeTransferError error = check(recipe);
                if (error != null) {
                    out.println("jei: + button " + error.getType() + (error.getMissingCountHint() > 0
                            ? " (" + error.getMissingCountHint() + " missing)" : "") + " " + tooltip(error));
                }
                out.println("jei: " + (transfer(recipe, a.length > 3 && a[3].equals("max")) ? "transferred " : "did not transfer ") + id);
            }
            case "drop" -> {
                ResourceLocation id = a[2].contains(":") ? ResourceLocation.parse(a[2])
                        : ResourceLocation.fromNamespaceAndPath(EngineeredComputation.MODID, a[2]);
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_6612_(id)
                        .orElseThrow(() -> new IllegalArgumentException("unknown item " + id)));
                out.println("jei: " + (drop(stack, Double.parseDouble(a[3]), Double.parseDouble(a[4])) ? "dropped " : "no target took ") + id);
            }
            case "hover" -> out.println("jei: under the mouse " + ingredientUnderMouse(Double.parseDouble(a[2]), Double.parseDouble(a[3]))
                    .map(clickable -> clickable.getTypedIngredient().getIngredient().toString()).orElse("nothing"));
            default -> throw new IllegalArgumentException("unknown jei action " + a[1]);
        }
    }

    // --- What the plugins are handed -----------------------------------------------------------------

    private enum Errors implements IRecipeTransferError {
        INTERNAL;

        @Override
        public Type getType() {
            return Type.INTERNAL;
        }
    }

    private record UserError(Component message) implements IRecipeTransferError {
        @Override
        public Type getType() {
            return Type.USER_FACING;
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip) {
            tooltip.add(message);
        }
    }

    private final class Registration implements IRecipeCatalystRegistration, IRecipeTransferRegistration,
            IGuiHandlerRegistration, IRecipeTransferHandlerHelper, IJeiHelpers, IIngredientManager {
        @Override
        public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
            for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
        }

        @Override
        public IRecipeTransferHandlerHelper getTransferHelper() {
            return this;
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType) {
            handlers.add(new Handler(handler, recipeType));
        }

        @Override
        public <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler) {
            universalHandlers.add(handler);
        }

        @Override
        public IRecipeTransferError createInternalError() {
            return Errors.INTERNAL;
        }

        @Override
        public IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage) {
            return new UserError(tooltipMessage);
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
            containerHandlers.put(guiClass, guiHandler);
        }

        @Override
        public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
            ghostHandlers.put(guiClass, handler);
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return this;
        }

        @Override
        public IIngredientManager getIngredientManager() {
            return this;
        }

        @Override
        public <V> Optional<IClickableIngredient<V>> createClickableIngredient(IIngredientType<V> ingredientType, V ingredient, Rect2i area, boolean normalize) {
            if (ingredient instanceof ItemStack stack && stack.m_41619_()) return Optional.empty();
            @SuppressWarnings("unchecked")
            V shown = normalize && ingredient instanceof ItemStack stack ? (V) stack.m_255036_(1) : ingredient;
            ITypedIngredient<V> typed = typed(ingredientType, shown);
            return Optional.of(new IClickableIngredient<>() {
                @Override
                public ITypedIngredient<V> getTypedIngredient() {
                    return typed;
                }

                @Override
                public Rect2i getArea() {
                    return area;
                }
            });
        }
    }
}
