/*
 * Drives a scripted world and checks what the client draws and reports. A formed floppy
 * workstation, a floppy terminal with a disk, and covered cable and tube are rendered to check the
 * renderer and quad counts, and a carrier's flight adds a quad while it crosses a windowed tube. A
 * renderer is called directly with a recording buffer to follow a disk sliding into its bay. The
 * rest covers item property values, tube and cover tints, and a split model that hands each
 * multiblock part only its own piece of a larger quad.
 */
package com.renvorio.engineeredcomputation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renvorio.engineeredcomputation.ScriptedWorld;
import com.renvorio.engineeredcomputation.adapter.ProgramEntry;
import com.renvorio.engineeredcomputation.catalogue.CatalogueCard;
import com.renvorio.engineeredcomputation.catalogue.CatalogueCardItem;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.client.model.CoveredCableModel;
import com.renvorio.engineeredcomputation.client.model.CoveredTubeModel;
import com.renvorio.engineeredcomputation.client.model.SplitModelLoader;
import com.renvorio.engineeredcomputation.client.render.TerminalDiskRenderer;
import com.renvorio.engineeredcomputation.crafting.Pattern;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyItem;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.CarrierFlights;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECCrafting;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.storage.CellContents;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.TerminalDiskBlockEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.launcher.HostWorld;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.IQuadTransformer;
import net.minecraftforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

/** The client wiring: renderers and model wrappers on real block entities and models, item properties, tints. */
class ClientWiringTest extends ScriptedWorld {

    @Test
    void aFrameRunsEveryRendererAndModelWrapper() {
        // Clears the static flight list, so only the carrier requested below can add quads to the
        // frames counted here.
        CarrierFlights.clear();
        // A floppy workstation formed with the wrench; its two bay lamps are drawn.
        for (int x = -1; x <= 1; x++) for (int y = 1; y <= 3; y++) for (int z = 2; z <= 3; z++) run("place " + x + " " + y + " " + z + " era5_casing");
        // Together with the 3 by 3 by 2 block above, these make 20 casings, the same number as the
        // DriveRenderer count expected below; the wrench then forms the workstation.
        run("place -1 4 2 era5_casing", "place -1 4 3 era5_casing", "give assembly_wrench", "use 0 1 3 south");
        // A floppy terminal with a disk in one bay: two lamps and the disk.
        run("place 3 1 0 era5_terminal south", "give floppy_35_cell_1k", "select 1", "sneak", "use 3 1 0 north 0.75 0.15 0.05");
        // A cable and a tube hidden under stone (held where the disk was).
        run("give minecraft:stone 2", "place 6 1 0 network_cable", "place 8 1 0 pneumatic_tube", "place 9 1 0 pneumatic_tube",
                "use 6 1 0 up", "use 8 1 0 up", "sneak false");
        // Takes the last printed line and drops the block quad count. The 5 renderer quads are the
        // workstation's two bay lamps plus the terminal's two lamps and its disk.
        assertEquals("rendered a frame: block entities {DriveRenderer=20, TerminalDiskRenderer=1}, 5 quads from renderers",
                run("render").lines().reduce((a, b) -> b).orElseThrow().replaceFirst("\\d+ block quads, ", ""));
        // The covered models are read on the client level, whose block entities supply the model
        // data.
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        // The cable's cover hides it; the tube's cover hides it and caps its one connection.
        assertEquals(1, quads(client, new BlockPos(6, 1, 0), CoveredCableModel.class));
        // The cable gives one quad (its cover); the tube gives two, its cover and a cap on its
        // single connection to the tube at 9 1 0.
        assertEquals(2, quads(client, new BlockPos(8, 1, 0), CoveredTubeModel.class));

        // A carrier in flight is drawn while it crosses the windowed tube.
        run("place 12 1 4 minecraft:chest", "place 12 1 3 tube_station south", "place 12 1 2 pneumatic_tube",
                "place 12 1 1 windowed_pneumatic_tube", "place 12 1 0 receiving_station south");
        // Eight iron go into the chest's first slot as a copy, so the stack below can still be
        // used to build the request key.
        ItemStack iron = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.f_257033_.get(ResourceLocation.parse("minecraft:iron_ingot")), 8);
        ((HostWorld.Chest) script.level().m_7702_(new BlockPos(12, 1, 4))).items.setStackInSlot(0, iron.m_41777_());
        // Asks the station to send all eight to the receiving station at 12 1 0; true means the
        // request was taken.
        assertTrue(((TubeStationBlockEntity) script.level().m_7702_(new BlockPos(12, 1, 3))).request(ItemKey.of(iron), 8, new BlockPos(12, 1, 0)));
        List<String> frames = new ArrayList<>();
        // Each step advances one tick and then renders, so every frame shows where the carrier is
        // at that moment.
        for (int tick = 0; tick < 30; tick++) frames.add(run("tick", "render"));
        // At least one frame has a sixth quad, drawn while the carrier is inside the windowed
        // tube.
        assertTrue(frames.stream().anyMatch(frame -> frame.contains("6 quads from renderers")), String.join("", frames));
        assertTrue(frames.get(frames.size() - 1).contains("5 quads from renderers"), "the carrier has arrived");
    }

    /**
     * Asserts that the block's baked model is the given wrapper, then counts its unculled quads
     * using the block entity's model data and a fixed seed of 42.
     */
    private static int quads(ClientLevel level, BlockPos pos, Class<? extends BakedModel> wrapper) {
        BlockState state = level.m_8055_(pos);
        BakedModel model = Minecraft.m_91087_().m_91289_().m_110910_(state);
        assertInstanceOf(wrapper, model);
        return model.getQuads(state, null, RandomSource.m_216335_(42L), level.m_7702_(pos).getModelData(), null).size();
    }

    @Test
    void aDiskSlidesIntoItsBayAsClientTicksPass() {
        // Places the terminal whose bays are drawn below.
        run("place 0 1 0 era5_terminal south");
        // The client copy of the block entity is what the renderer draws from.
        TerminalDiskBlockEntity bays = (TerminalDiskBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(new BlockPos(0, 1, 0));
        TerminalDiskRenderer renderer = new TerminalDiskRenderer(new BlockEntityRendererProvider.Context());
        List<Float> depths = new ArrayList<>();
        // Records the z translation of each drawn quad, in drawing order, instead of emitting
        // vertices.
        MultiBufferSource buffers = type -> new VertexConsumer() {
            @Override
            public void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay, boolean keep) {
                depths.add(pose.m_252922_().m32());
            }
        };
        // Draws the bays once while they are still empty.
        renderer.m_6922_(bays, 0F, new PoseStack(), buffers, 0, OverlayTexture.f_118083_);
        // Sneaking lets the held disk go into the bay at that hit point rather than open the
        // terminal.
        run("give floppy_35_cell_1k", "sneak", "use 0 1 0 north 0.75 0.15 0.05");
        // Lamp, disk, lamp: the disk's depth against its lamp is how far it still sticks out.
        float[] slide = new float[3];
        // Three frames three ticks apart give slides of -0.125, -0.0625 and 0: the disk comes in
        // by 1/16 every three ticks and then stays flush with its lamp.
        for (int frame = 0; frame < 3; frame++) {
            depths.clear();
            renderer.m_6922_(bays, 0F, new PoseStack(), buffers, 0, OverlayTexture.f_118083_);
            // Index 0 is the first lamp and index 1 is the disk, following the lamp, disk, lamp
            // order of drawing.
            slide[frame] = depths.get(1) - depths.get(0);
            run("tick 3");
        }
        assertEquals(-0.125F, slide[0], 1e-4);
        assertEquals(-0.0625F, slide[1], 1e-4);
        assertEquals(0F, slide[2], 1e-4);
    }

    @Test
    void itemPropertiesReadPatternModeAndPunchedCards() {
        ResourceLocation mode = ResourceLocation.fromNamespaceAndPath("engineered_computation", "mode");
        ResourceLocation punched = ResourceLocation.fromNamespaceAndPath("engineered_computation", "punched");
        ItemStack floppy = new ItemStack(ECCrafting.PATTERN_FLOPPY.get());
        // Calls the registered mode property with no level or entity and seed 0.
        Function<ItemStack, Float> modeOf = stack -> ItemProperties.getProperty(stack.m_41720_(), mode).call(stack, null, null, 0);
        assertEquals(0F, modeOf.apply(floppy));
        for (Pattern.Mode each : Pattern.Mode.values()) {
            PatternFloppyItem.setPattern(floppy, Pattern.EMPTY.withMode(each)
                    .withInput(0, new ItemStack(HostWorld.OAK_PLANKS)).withOutput(0, new ItemStack(HostWorld.STICK)));
            // DIRECT mode maps to 0.5; every other mode maps to 1.
            assertEquals(each == Pattern.Mode.DIRECT ? 0.5F : 1F, modeOf.apply(floppy));
        }
        // Emptiness wins over the mode.
        PatternFloppyItem.setPattern(floppy, Pattern.EMPTY.withMode(Pattern.Mode.ABSTRACT));
        // An empty pattern reads 0 even though its mode is ABSTRACT.
        assertEquals(0F, modeOf.apply(floppy));

        Function<ItemStack, Float> punchedOf = stack -> ItemProperties.getProperty(stack.m_41720_(), punched).call(stack, null, null, 0);
        // A blank card reads 0 and a card punched with a station, label and contents reads 1;
        // filter cards follow the same rule below.
        assertEquals(0F, punchedOf.apply(new ItemStack(ECCatalogue.CARD.get())));
        assertEquals(1F, punchedOf.apply(CatalogueCardItem.punched(new CatalogueCard(
                GlobalPos.m_122643_(Level.f_46428_, BlockPos.f_121853_), Component.m_237113_("Stores"), CellContents.EMPTY, 0L))));
        assertEquals(0F, punchedOf.apply(new ItemStack(ECCatalogue.FILTER_CARD.get())));
        assertEquals(1F, punchedOf.apply(FilterCardItem.of(ProgramEntry.of(new ItemStack(HostWorld.STICK)))));
    }

    @Test
    void tubeGlassTakesItsDyeAndCoversTheirBlocksTint() {
        BlockColors colours = Minecraft.m_91087_().m_91298_();
        BlockState tube = ECPneumatics.TUBE.get().m_49966_();
        // An undyed tube gives the plain glass colour at tint index 7.
        assertEquals(0xF2DDB0, colours.m_92577_(tube, null, null, 7));
        // TINT holds the dye's ordinal plus one, leaving 0 for undyed, so red (ordinal 14) is
        // stored as 15.
        assertEquals(0xB02E26, colours.m_92577_(tube.m_61124_(com.renvorio.engineeredcomputation.pneumatic.PneumaticTubeBlock.TINT,
                DyeColor.RED.ordinal() + 1), null, null, 7));
        // The item colour carries full alpha in its top byte, unlike the block colour.
        assertEquals(0xFFF2DDB0, Minecraft.m_91087_().getItemColors().getColor(new ItemStack(ECPneumatics.WINDOWED_TUBE_ITEM.get()), 7));
        // Other tint indices take the cover's own tint, found through the block colours.
        colours.register((state, level, pos, tint) -> 0x123456 + tint, HostWorld.STONE);
        run("place 0 1 0 network_cable", "give minecraft:stone", "sneak", "use 0 1 0 up");
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        // A stone-covered cable at tint index 1 gives 0x123456 + 1 = 0x123457, taken from the
        // cover's block colours.
        assertEquals(0x123457, colours.m_92577_(client.m_8055_(new BlockPos(0, 1, 0)), client, new BlockPos(0, 1, 0), 1));
        // With nothing placed at 5 1 5 there is no cover to ask, so tint index 1 gives -1.
        assertEquals(-1, colours.m_92577_(tube, client, new BlockPos(5, 1, 5), 1));
    }

    @Test
    void aSplitModelFilesEachPieceUnderItsPart() {
        // A face two blocks wide, across the cells of parts (0,0,0) and (1,0,0).
        int[] vertices = new int[4 * IQuadTransformer.STRIDE];
        // Corners run from x = 0 to x = 2 at z = 0.5, so the face spans the cells of two parts.
        float[][] corners = {{0, 0, 0.5F}, {0, 1, 0.5F}, {2, 1, 0.5F}, {2, 0, 0.5F}};
        // Writes each corner's x, y and z as raw float bits into the first three ints of its
        // vertex.
        for (int i = 0; i < 4; i++) for (int axis = 0; axis < 3; axis++)
            vertices[i * IQuadTransformer.STRIDE + axis] = Float.floatToRawIntBits(corners[i][axis]);
        BakedModel whole = new SimpleBakedModel(List.of(new BakedQuad(vertices, -1, Direction.NORTH, new TextureAtlasSprite(), true, true)));
        // The inner model bakes to the two-block face whatever baker, sprites or state it is
        // given.
        BlockModel inner = new BlockModel() {
            @Override
            public BakedModel m_7611_(ModelBaker baker, Function<Material, TextureAtlasSprite> sprites, ModelState state, ResourceLocation id) {
                return whole;
            }
        };
        // Answers every deserialisation with the inner model, so the empty inner_model object is
        // enough.
        JsonDeserializationContext context = new JsonDeserializationContext() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T deserialize(JsonElement json, Type type) {
                return (T) inner;
            }
        };
        // Lists parts (0,0,0) and (1,0,0) and bakes with no rotation.
        BakedModel split = SplitModelLoader.INSTANCE.read(JsonParser.parseString(
                "{\"inner_model\": {}, \"split_parts\": [[0, 0, 0], [1, 0, 0]]}").getAsJsonObject(), context)
                .bake(() -> ItemTransforms.f_111786_, null, null, BlockModelRotation.X0_Y0, ItemOverrides.f_111734_, SplitModelLoader.ID);
        // Asks for the quads of the part whose offset is placed in the model data.
        Function<BlockPos, List<BakedQuad>> piece = offset -> split.getQuads(null, null, RandomSource.m_216335_(42L),
                ModelData.builder().with(MultiblockPartBlockEntity.MODEL_OFFSET, offset).build(), null);
        List<BakedQuad> second = piece.apply(new BlockPos(1, 0, 0));
        assertEquals(1, second.size());
        for (int i = 0; i < 4; i++) {
            float x = Float.intBitsToFloat(second.get(0).m_111303_()[i * IQuadTransformer.STRIDE]);
            // The piece for offset (1,0,0) is shifted by one block, so every x falls within 0 to
            // 1.
            assertTrue(x >= 0 && x <= 1, "moved into the part's own block: " + x);
        }
        assertEquals(1, piece.apply(BlockPos.f_121853_).size());
        // Offset (2,0,0) is not a listed part and gets no quads.
        assertEquals(List.of(), piece.apply(new BlockPos(2, 0, 0)));
        // An empty split_parts list is rejected while the JSON is read.
        assertThrows(JsonParseException.class, () -> SplitModelLoader.INSTANCE.read(
                JsonParser.parseString("{\"inner_model\": {}, \"split_parts\": []}").getAsJsonObject(), context));
    }
}
