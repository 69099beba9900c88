package com.renvorio.engineeredcomputation.compat.patchouli;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.era.EraMachine;
import com.renvorio.engineeredcomputation.item.GuideItem;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.registration.ECContent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import vazkii.patchouli.api.IStateMatcher;
import vazkii.patchouli.api.PatchouliAPI;

/**
 * Patchouli integration: the handbook's multiblocks and the text functions its entries use.
 *
 * <p>Each multiblock is padded with "any" matchers on both sides (see {@link #padding}) so that
 * small structures aren't drawn overly large in the book.</p>
 */
public final class PatchouliCompat {

    /** The book every entry below belongs to. */
    public static final ResourceLocation HANDBOOK = id("handbook");

    /** The span the padded footprint's diagonal has to reach. */
    private static final double PATCHOULI_SCALE_SPAN = 90;
    /** The size the structure is fitted into. */
    private static final double FRAME = 86;

    private PatchouliCompat(){}

    public static void register(IEventBus modEventBus){
        // enqueueWork runs registration on the main thread, after the parallel setup phase.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(PatchouliCompat::registerMultiblocks));
        // Text functions are only registered on the client.
        if(FMLEnvironment.dist.isClient()){
            modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(PatchouliCompat::registerTextFunctions));
        }
    }

    public static ResourceLocation multiblockId(String structure){
        return id(structure);
    }

    public static ResourceLocation eraCategory(ComputerEra era){
        return id(era.getSerializedName());
    }

    /**
     * Opens the handbook at its landing page.
     */
    public static void openLanding(){
        PatchouliAPI.get().openBookGUI(HANDBOOK);
    }

    public static void openEntry(ResourceLocation entry, int page){
        PatchouliAPI.get().openBookEntry(HANDBOOK, entry, page);
    }

    private static void registerMultiblocks(){
        for(EraDrive drive : EraDrive.values()){
            // Each drive is matched against the casing of its own era.
            register(drive.getSerializedName(), ECContent.casing(drive.era()).get(), drive.geometry());
        }
        register(EraMachine.CRAFTING_COMPUTER.blockName(),
                 ECContent.casing(EraMachine.CRAFTING_COMPUTER.era()).get(), EraMachine.CRAFTING_COMPUTER.geometry());
        register(EraMachine.DATA_PROCESSOR.blockName(),
                 ECContent.PROCESSOR_CASING.get(), EraMachine.DATA_PROCESSOR.geometry());
    }

    /**
     * @param casing   the block every shape position is loosely matched against
     * @param geometry the structure's shapes and bounding size
     */
    private static void register(String structure, Block casing, EraDriveGeometry geometry){
        int pad = padding(geometry.size());
        Map<BlockPos, IStateMatcher> blocks = new HashMap<>();
        IStateMatcher matcher = PatchouliAPI.get().looseBlockMatcher(casing);
        // Shapes shift by pad along x, leaving x = 0 free for the left padding column.
        geometry.shapes().keySet().forEach(pos -> blocks.put(pos.offset(pad, 0, 0), matcher));

        // Padding columns of "any" at both ends along x widen the multiblock.
        IStateMatcher nothing = PatchouliAPI.get().anyMatcher();
        // With pad = 0, no columns are added. For example, size x = 3 and pad = 2 put the shapes
        // at x 2 to 4 and padding at x 0 and 6, a width of 7 = 3 + 2 * 2. putIfAbsent never
        // replaces a casing matcher.
        for(int z = 0; z < geometry.size().getZ() && pad > 0; z++){
            blocks.putIfAbsent(new BlockPos(0, 0, z), nothing);
            blocks.putIfAbsent(new BlockPos(geometry.size().getX() - 1 + 2 * pad, 0, z), nothing);
        }
        PatchouliAPI.get().registerMultiblock(multiblockId(structure),
                PatchouliAPI.get().makeSparseMultiblock(blocks).offset(pad, 0, 0));
    }

    /**
     * The smallest padding per side, along x, for which the padded footprint's diagonal reaches
     * {@link #PATCHOULI_SCALE_SPAN} divided by the scale at which the structure, tilted by 30 degrees,
     * fits into {@link #FRAME}.
     */
    private static int padding(BlockPos size){
        // Example for a 3x3x3 structure: across = 4.24. The tilted height is 0.866 * 3 + 0.5 *
        // 4.24 = 4.72, so fits = min(86 / 4.72, 86 / 4.24) = 18.2 and wanted = 90 / 18.2 = 4.94.
        // hypot(3, 3) = 4.24 falls short and hypot(5, 3) = 5.83 reaches it, so pad = 1.
        double across = Math.hypot(size.getX(), size.getZ());
        // The scale is limited by both the tilted height and the footprint's diagonal.
        double fits = Math.min(FRAME / (Math.cos(Math.toRadians(30)) * size.getY() + Math.sin(Math.toRadians(30)) * across), FRAME / across);
        // wanted is at least 90/86 of the diagonal, so any footprint with nonzero x or z gets a
        // pad of at least 1. The loop always ends because the padded diagonal grows with pad.
        double wanted = PATCHOULI_SCALE_SPAN / fits;
        int pad = 0;
        while(Math.hypot(size.getX() + 2 * pad, size.getZ()) < wanted) pad++;
        return pad;
    }

    // --- Text functions ------------------------------------------------------------------------------

    private static void registerTextFunctions(){
        // Unknown era names throw IllegalArgumentException from era(), which function() turns into
        // the raw parameter.
        function("ec_era", era -> era(era).displayName());
        function("ec_memory", era -> era(era).memoryDisplayName());
        function("ec_part", era -> ECContent.component(era(era)).get().getDescription());
        function("ec_guide", era -> ECContent.guide(era(era)).get().getDescription());
        function("ec_config", name -> Component.literal(Integer.toString(switch(name){
            case "carrier_size_unpressured" -> ECConfig.carrierItems(false);
            case "carrier_ticks" -> ECConfig.carrierTicks(false);
            case "carrier_size_pressured" -> ECConfig.carrierItems(true);
            case "carrier_pressured_ticks" -> ECConfig.carrierTicks(true);
            case "carriers_per_fuel" -> ECConfig.carriersPerFuel();
            default -> throw new IllegalArgumentException("No handbook config value called " + name);
        })));
        // A status code's title, looked up by its number.
        function("ec_code", code -> {
            for(StatusCode status : StatusCode.values()){
                // The comparison is by decimal string, so a parameter such as "07" matches no
                // code.
                if(Integer.toString(status.code()).equals(code)) return status.title();
            }
            throw new IllegalArgumentException("No status code " + code);
        });
    }

    private static void function(String name, Function<String, Component> value){
        PatchouliAPI.get().registerFunction(name, (param, style) -> {
            // Only IllegalArgumentException is caught, so other exceptions propagate to Patchouli.
            // getString() drops the component's styling, and the style argument is unused.
            try{
                return value.apply(param).getString();
            } catch(IllegalArgumentException e){
                // An unknown parameter is shown as-is and logged.
                EngineeredComputation.LOGGER.warn("Handbook text asked for $({}:{}): {}", name, param, e.getMessage());
                return param;
            }
        });
    }

    private static ComputerEra era(String name){
        for(ComputerEra era : ComputerEra.values()){
            if(era.getSerializedName().equals(name)) return era;
        }
        throw new IllegalArgumentException("No era called " + name);
    }

    private static ResourceLocation id(String path){
        return ResourceLocation.fromNamespaceAndPath("engineered_computation", path);
    }
}
