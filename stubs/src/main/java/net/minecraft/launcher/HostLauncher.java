// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.renvorio.engineeredcomputation.EngineeredComputation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.model.IQuadTransformer;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The host: loads the mod as Forge would, then (later) plays a script of player actions.
 * {@link #load()} is what tests call; it runs once.
 */
public final class HostLauncher {
    private static FMLJavaModLoadingContext context;

    private HostLauncher() {}

    /** Loads the mod, then plays the script named by the first argument, or standard input ("-" or none). */
    public static void main(String[] args) throws IOException {
        load();
        boolean stdin = args.length == 0 || args[0].equals("-");
        try (BufferedReader in = stdin ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(args[0]))) {
            HostScript.main(System.out, in);
        }
    }

    /** Loads the mod: construction, registry events, setup, client registration, the world's SERVER config. */
    public static synchronized FMLJavaModLoadingContext load() {
        if (context != null) return context;
        registerVanilla();
        IEventBus modBus = BusBuilder.builder().build();
        context = new FMLJavaModLoadingContext(EngineeredComputation.MODID, modBus);
        new EngineeredComputation(context);

        // Registries take their entries in the game's order: blocks, items, block entity types, menus, the rest.
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257033_,
                BuiltInRegistries.f_257049_, BuiltInRegistries.f_256818_));
        BuiltInRegistries.all().stream().filter(registry -> !order.contains(registry)).forEach(order::add);
        for (Registry<?> registry : order) {
            modBus.post(new RegisterEvent(registry.getRegistryKey()));
        }

        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            loadClient(modBus);
        }

        // A world starts: its data binds the item tags, its SERVER configs load from the world's serverconfig folder.
        HostWorld.bindItemTags();
        Path world = worldDirectory();
        for (ModConfig config : context.getConfigs()) {
            Path folder = config.getType() == ModConfig.Type.SERVER ? world.resolve("serverconfig") : world.resolve("config");
            config.getSpec().load(folder.resolve(config.getFileName()));
        }
        return context;
    }

    /** The vanilla content the mod and the stand-in refer to, under minecraft:. */
    private static void registerVanilla() {
        Registry.register(BuiltInRegistries.f_256975_, vanilla("air"), Blocks.f_50016_);
        Registry.register(BuiltInRegistries.f_257033_, vanilla("air"), Items.f_41852_);
        Registry.register(BuiltInRegistries.f_257033_, vanilla("barrier"), Items.f_42127_);
        Registry.register(BuiltInRegistries.f_256818_, vanilla("generic_3x3"), MenuType.f_39959_);
        HostWorld.registerVanilla();
    }

    private static ResourceLocation vanilla(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    /** The client's registration events, then its first resource load and model bake. */
    private static void loadClient(IEventBus modBus) {
        modBus.post(new RegisterColorHandlersEvent.Block());
        modBus.post(new RegisterColorHandlersEvent.Item());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterItemDecorationsEvent());
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        modBus.post(reloadListeners);
        modBus.post(new ModelEvent.RegisterGeometryLoaders());
        ModelEvent.RegisterAdditional additional = new ModelEvent.RegisterAdditional();
        modBus.post(additional);
        bakeModels(additional.models());
        modBus.post(new ModelEvent.ModifyBakingResult());
        for (ResourceManagerReloadListener listener : reloadListeners.listeners()) {
            listener.m_6213_(Minecraft.m_91087_().m_91098_());
        }
    }

    /** The model bake: every block state and every requested model gets a model; no JSON is read, so each is one plain face. */
    private static void bakeModels(Set<ResourceLocation> additional) {
        Map<ResourceLocation, BakedModel> models = Minecraft.m_91087_().m_91304_().getModels();
        int[] vertices = new int[4 * IQuadTransformer.STRIDE];
        float[][] corners = {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}};
        for (int i = 0; i < 4; i++) {
            for (int axis = 0; axis < 3; axis++) vertices[i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION + axis] = Float.floatToRawIntBits(corners[i][axis]);
        }
        BakedModel face = new SimpleBakedModel(List.of(new BakedQuad(vertices, -1, Direction.NORTH, new TextureAtlasSprite(), true, true)));
        for (Block block : BuiltInRegistries.f_256975_) {
            for (BlockState state : block.m_49965_().m_61056_()) models.put(BlockModelShaper.m_110895_(state), face);
        }
        for (ResourceLocation id : additional) models.put(id, face);
    }

    /** A fresh world each run, unless -Dec.world names one. */
    private static Path worldDirectory() {
        String named = System.getProperty("ec.world");
        try {
            return named != null ? Path.of(named) : Files.createTempDirectory("ec-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
