/*
 * Builds three Ponder scenes for a tabulator machine and its pneumatic tube network: forming and
 * wiring the machine, sending items between stations, and running a furnace through the network.
 * Each scene method lays out a timeline by queueing world changes, overlays and idle ticks, so the
 * call order is the playback order. Blocks that appear later are first switched to a starting look
 * with modifyBlock and are then put back with restoreBlocks, which returns them to the scene
 * structure's own state. The tabulator's bay item list is copied into a one-element array and
 * cleared early. When the deck is shown going in, a copy is added back, so the clearing
 * instruction must always be queued before the refilling one.
 */
package com.renvorio.engineeredcomputation.compat.ponder.scenes;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.compat.ponder.CarrierElement;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.pressurizer.PressurizerBlock;
import com.renvorio.engineeredcomputation.pneumatic.tube.PneumaticTubeBlock;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import java.util.Collection;
import java.util.List;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Holds only static scene builders and their helpers; the private constructor keeps it from being
 * instantiated.
 */
public final class TabulatorScenes {

    private TabulatorScenes() {}

    /**
     * Uses its own small plate, with the machine at x 2 to 4, a station and chest on the west, and
     * a receiving station, chest and teletype on the east, joined by a tube row at z 4.
     */
    public static void setup(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("tabulator_setup", "Setting up a Tabulator Machine");
        scene.showBasePlate();
        scene.idle(10);

        // A 3 by 2 by 2 box from (2,1,2) to (4,2,3) gives 12 blocks, and two blocks on top at
        // (3,3,3) and (4,3,3) make 14.
        Selection tabulator = util.select().fromTo(2, 1, 2, 4, 2, 3)
                .add(util.select().position(3, 3, 3))
                .add(util.select().position(4, 3, 3));
        BlockPos front = util.grid().at(3, 1, 2);
        BlockPos master = util.grid().at(3, 1, 3);
        BlockPos stationChest = util.grid().at(1, 1, 2);
        BlockPos station = util.grid().at(1, 1, 3);
        BlockPos outletChest = util.grid().at(5, 1, 2);
        BlockPos outlet = util.grid().at(5, 1, 3);
        BlockPos teletype = util.grid().at(5, 2, 3);
        Selection tubes = util.select().fromTo(1, 1, 4, 5, 1, 4);

        // Every block of the shape is set to the punchcard-era casing before it is shown, so the
        // viewer first sees the unformed structure.
        scene.world().setBlocks(tabulator, ((Block) ECContent.casing(ComputerEra.PUNCHCARD).get()).defaultBlockState(), false);
        scene.world().showSection(tabulator, Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(70)
                .text("Build the Tabulator Machine from Analogue Casings in this shape")
                .pointAt(util.vector().topOf(3, 3, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.overlay().showText(60)
                .text("Right-click the front with the Assembly Wrench to form it")
                .pointAt(util.vector().blockSurface(front, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        scene.overlay().showControls(util.vector().blockSurface(front, Direction.NORTH), Pointing.DOWN, 30)
                .rightClick()
                .withItem(new ItemStack((ItemLike) ECContent.ASSEMBLY_WRENCH.get()));
        scene.idle(10);
        // The bays are emptied until a card deck is placed in the machine.
        restoreDrawn(scene, tabulator);
        // A one-element array lets the lambda hand the saved list to the later refill step. The
        // slot is filled only when the instruction plays, not while the scene is being built.
        Tag[] deck = new Tag[1];
        scene.world().modifyBlockEntityNBT(util.select().position(master), MultiblockPartBlockEntity.class, tag -> {
            ListTag bays = bays(tag);
            // The copy must be taken before clear(), because clear empties the very list held in
            // the tag. Copying afterwards would save an empty deck.
            deck[0] = bays.copy();
            bays.clear();
        });
        // The success effect goes on the front block that was clicked, which is where the wrench
        // prompt pointed.
        scene.effects().indicateSuccess(front);
        scene.idle(50);

        scene.world().showSection(util.select().position(stationChest), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(station), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Place a Tube Station against an inventory, with its hatch facing it")
                .pointAt(util.vector().topOf(station))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.world().showSection(tubes, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Connect the stations to the Tabulator Machine with Pneumatic Tubes")
                .pointAt(util.vector().topOf(3, 1, 4))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.world().showSection(util.select().position(outletChest), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(outlet), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(60)
                .text("Requested items are sent to a Receiving Station")
                .pointAt(util.vector().topOf(outlet))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(70);

        scene.world().showSection(util.select().position(teletype), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Place a Teletype Terminal against a Receiving Station to request items from the network")
                .pointAt(util.vector().topOf(teletype))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.overlay().showControls(util.vector().topOf(station), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack((ItemLike) ECCatalogue.CARD.get()));
        scene.overlay().showText(70)
                .text("To punch a Catalogue Card with a station's location, right-click the Tube Station with it")
                .pointAt(util.vector().topOf(station))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.overlay().showText(70)
                .text("File punched cards in a Card Deck, then place the deck in the Tabulator Machine")
                .pointAt(util.vector().topOf(2, 2, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        // The deck shown is the first entry of the catalogue's deck list, taken with getFirst.
        scene.overlay().showControls(util.vector().topOf(2, 2, 3), Pointing.DOWN, 30)
                .rightClick()
                .withItem(new ItemStack((ItemLike) ((DeferredItem<?>) ECCatalogue.decks().getFirst()).get()));
        scene.idle(10);
        // This runs after the restore and clear queued earlier, so it puts the saved bay items
        // back. A fresh copy is added so the saved tag never becomes part of the block entity's
        // data.
        scene.world().modifyBlockEntityNBT(util.select().position(master), MultiblockPartBlockEntity.class,
                tag -> bays(tag).addAll(((ListTag) deck[0]).copy()));
        scene.idle(60);

        scene.overlay().showText(80)
                .text("The station's items can now be requested from the Teletype Terminal")
                .pointAt(util.vector().topOf(teletype))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
    }

    /**
     * Fixed positions on the 14-wide plate shared by the usage and autosmelting scenes.
     * TABULATOR_MASTER (9,1,3) lies inside the tabulator selection, and COVERED is a tube on the
     * top run at y 4.
     */
    private static final BlockPos STATION = new BlockPos(11, 1, 3);
    private static final BlockPos STATION_BARREL = new BlockPos(11, 1, 2);
    private static final BlockPos HOME = new BlockPos(7, 1, 3);
    private static final BlockPos HOME_CHEST = new BlockPos(7, 1, 2);
    private static final BlockPos HOME_TELETYPE = new BlockPos(7, 2, 3);
    private static final BlockPos HOME_TUBE = new BlockPos(7, 1, 4);
    private static final BlockPos OUTPOST = new BlockPos(2, 1, 3);
    private static final BlockPos OUTPOST_CHEST = new BlockPos(2, 1, 2);
    private static final BlockPos OUTPOST_TELETYPE = new BlockPos(2, 2, 3);
    private static final BlockPos PRESSURIZER = new BlockPos(6, 1, 3);
    private static final BlockPos PRESSURIZER_TUBE = new BlockPos(6, 1, 4);
    private static final BlockPos COVERED = new BlockPos(4, 4, 4);
    private static final BlockPos TABULATOR_MASTER = new BlockPos(9, 1, 3);

    /**
     * Widens the plate to 14 blocks, shifted by -3 on z, and scales the view to 0.65 so the whole
     * network fits.
     */
    private static void showNetworkPlate(SceneBuilder scene) {
        scene.configureBasePlate(0, -3, 14);
        scene.scaleSceneView(0.65f);
        scene.showBasePlate();
        scene.idle(10);
    }

    /**
     * The same 14-block shape as in setup, moved 6 blocks east: x 2 to 4 becomes x 8 to 10, and
     * the top blocks move from x 3 and 4 to x 9 and 10.
     */
    private static Selection tabulator(SceneBuildingUtil util) {
        return util.select().fromTo(8, 1, 2, 10, 2, 3)
                .add(util.select().position(9, 3, 3))
                .add(util.select().position(10, 3, 3));
    }

    /**
     * Traces the tube loop: 5 tubes along the ground from x 7 to 11, 3 rising at x 11, 9 across
     * the top at y 4 from x 2 to 10, and 3 rising at x 2, for 20 tubes in all.
     */
    private static Selection tubes(SceneBuildingUtil util) {
        return util.select().fromTo(7, 1, 4, 11, 1, 4)
                .add(util.select().fromTo(11, 2, 4, 11, 4, 4))
                .add(util.select().fromTo(2, 4, 4, 10, 4, 4))
                .add(util.select().fromTo(2, 1, 4, 2, 3, 4));
    }

    /**
     * Shows the network with several receiving stations, then tube windows and covers, naming,
     * per-station teletypes, and finally carrier size at low and high pressure.
     */
    public static void usage(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("tabulator_usage", "Sending items between stations");
        showNetworkPlate(scene);

        // Seven tubes: three on the x 2 riser (y 2 to 4) and four on the top run (x 3 to 6). They
        // match the seven positions in the windowing loop below.
        Selection windows = util.select().fromTo(2, 2, 4, 2, 4, 4)
                .add(util.select().fromTo(3, 4, 4, 6, 4, 4));
        // The wall column at x 4 goes up to y 3 and is shown first. The two top blocks at y 4, z 2
        // to 3 follow after COVERED is restored, so the covered tube at (4,4,4) stays visible
        // until then.
        Selection wall = util.select().fromTo(4, 1, 2, 4, 3, 4);
        Selection wallTop = util.select().fromTo(4, 4, 2, 4, 4, 3);
        ItemStack coal = new ItemStack(Items.COAL, 64);

        // Put the blocks the scene changes later into their starting states.
        scene.world().modifyBlock(COVERED, state -> sameProperties(state, (Block) ECPneumatics.TUBE.get()), false);
        // Windows are switched off first so the loop below can show them being added one tube at a
        // time.
        scene.world().modifyBlocks(windows, state -> state.setValue(PneumaticTubeBlock.WINDOWED, false), false);
        // With its west side unjoined, the home tube looks unconnected to the pressurizer's tube
        // at x 6 until it is restored.
        scene.world().modifyBlock(HOME_TUBE, state -> joined(state, Direction.WEST, false), false);
        // The pressurizer starts unlit and is lit only after the fuel click is shown.
        scene.world().modifyBlock(PRESSURIZER, state -> state.setValue(PressurizerBlock.LIT, false), false);
        // The returned array is filled only during playback, and refillBay reads it inside its own
        // instruction for the same reason.
        Tag[] deck = emptyBay(scene, util);

        scene.world().showSection(tabulator(util).add(tubes(util)), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(STATION), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(HOME), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(OUTPOST), Direction.DOWN);
        scene.idle(15);

        // One to several: more than one station can receive from the Tabulator.
        scene.overlay().showText(70)
                .text("A tube network can have several Receiving Stations")
                .pointAt(util.vector().topOf(OUTPOST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        scene.world().showSection(util.select().position(STATION_BARREL), Direction.DOWN);
        scene.idle(10);
        // The bay is refilled only after both the extra station and its barrel are in view.
        refillBay(scene, util, deck);
        scene.idle(30);

        // Overlays: sneak-clicking a tube with an empty hand windows it.
        scene.overlay().showText(70)
                .text("To add a window to a tube, sneak while right-clicking it with an empty hand")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 4), Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        // Each tube takes 10 ticks: the sneak-click prompt lasts 8, the window appears after 4,
        // then 6 more pass. Seven tubes make 70 ticks.
        for (BlockPos tube : List.of(
                util.grid().at(2, 2, 4), util.grid().at(2, 3, 4), util.grid().at(2, 4, 4),
                util.grid().at(3, 4, 4), util.grid().at(4, 4, 4),
                util.grid().at(5, 4, 4), util.grid().at(6, 4, 4))) {
            scene.overlay().showControls(util.vector().blockSurface(tube, Direction.NORTH), Pointing.DOWN, 8)
                    .rightClick()
                    .whileSneaking();
            scene.idle(4);
            scene.world().modifyBlock(tube, state -> state.setValue(PneumaticTubeBlock.WINDOWED, true), false);
            scene.idle(6);
        }
        scene.idle(30);

        // Overlays: a tube can be covered with a block.
        scene.world().showSection(wall, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(70)
                .text("To hide a tube, sneak while placing a block on it to cover it")
                .pointAt(util.vector().blockSurface(COVERED, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        scene.overlay().showControls(util.vector().blockSurface(COVERED, Direction.NORTH), Pointing.DOWN, 30)
                .rightClick()
                .whileSneaking()
                .withItem(new ItemStack(Items.OAK_PLANKS));
        scene.idle(10);
        // Restoring COVERED brings back the structure's block at that spot, which replaces the
        // plain tube set at the start.
        scene.world().restoreBlocks(util.select().position(COVERED));
        scene.idle(20);
        scene.world().showSection(wallTop, Direction.DOWN);
        scene.idle(30);

        scene.overlay().showText(60)
                .text("Right-click a Receiving Station to name it")
                .pointAt(util.vector().topOf(OUTPOST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(15);
        scene.overlay().showControls(util.vector().topOf(OUTPOST), Pointing.DOWN, 30)
                .rightClick();
        scene.idle(55);

        scene.world().showSection(util.select()
                .position(HOME_CHEST).add(util.select().position(OUTPOST_CHEST)), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select()
                .position(HOME_TELETYPE).add(util.select().position(OUTPOST_TELETYPE)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Each Receiving Station can have its own Teletype Terminal")
                .pointAt(util.vector().topOf(OUTPOST_TELETYPE))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // One to one: choose the receiving station on the request slip. Without
        // a Pressurizer, carriers hold the low-pressure amount.
        scene.overlay().showControls(util.vector().topOf(STATION_BARREL), Pointing.DOWN, 50)
                .withItem(coal);
        scene.overlay().showText(80)
                .text("To send items to another Receiving Station, choose it under To: on the Teletype Terminal's request slip")
                .pointAt(util.vector().topOf(HOME_TELETYPE))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        scene.overlay().showControls(util.vector().topOf(HOME_TELETYPE), Pointing.DOWN, 30)
                .rightClick();
        scene.idle(40);
        // The carrier size is read from config while the scene is built, so the text and the
        // carrier count follow the configured value.
        int lowItems = ECConfig.carrierItems(false);
        scene.overlay().showText(80)
                .text("Without a Pressurizer, each carrier holds %1$s items", lowItems)
                .pointAt(util.vector().topOf(5, 4, 4))
                .placeNearTarget();
        // Passes the carrier count for 64 coal, the low-pressure travel time from config, and a
        // route from STATION through the corners (11,1,4), (11,4,4), (2,4,4) and (2,1,4) to
        // OUTPOST.
        CarrierElement.send(scene, carriersFor(coal, lowItems), ECConfig.carrierTicks(false), STATION,
                util.grid().at(11, 1, 4), util.grid().at(11, 4, 4),
                util.grid().at(2, 4, 4), util.grid().at(2, 1, 4), OUTPOST);
        scene.overlay().showControls(util.vector().topOf(OUTPOST_CHEST), Pointing.DOWN, 50)
                .withItem(coal);
        scene.idle(60);

        // A Pressurizer raises the network to high pressure, which changes
        // carrier size and travel time.
        scene.world().restoreBlocks(util.select().position(HOME_TUBE));
        scene.world().showSection(util.select()
                .position(PRESSURIZER_TUBE).add(util.select().position(PRESSURIZER)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("A Pressurizer anywhere on the network raises it to high pressure while it has fuel")
                .pointAt(util.vector().topOf(PRESSURIZER))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(30);
        scene.overlay().showControls(util.vector().topOf(PRESSURIZER), Pointing.DOWN, 30)
                .rightClick()
                .withItem(new ItemStack(Items.COAL));
        scene.idle(10);
        // The pressurizer is lit only after the coal click, which matches the text saying pressure
        // needs fuel.
        scene.world().modifyBlock(PRESSURIZER, state -> state.setValue(PressurizerBlock.LIT, true), false);
        scene.idle(50);

        scene.overlay().showControls(util.vector().topOf(STATION_BARREL), Pointing.DOWN, 40)
                .withItem(coal);
        scene.overlay().showControls(util.vector().topOf(HOME_TELETYPE), Pointing.DOWN, 30)
                .rightClick();
        scene.idle(30);
        // The same route as the low-pressure send, but the size and time come from the
        // high-pressure config entries, so the two runs can be compared directly.
        int highItems = ECConfig.carrierItems(true);
        scene.overlay().showText(70)
                .text("At high pressure, each carrier holds %1$s items", highItems)
                .pointAt(util.vector().topOf(5, 4, 4))
                .placeNearTarget()
                .attachKeyFrame();
        CarrierElement.send(scene, carriersFor(coal, highItems), ECConfig.carrierTicks(true), STATION,
                util.grid().at(11, 1, 4), util.grid().at(11, 4, 4),
                util.grid().at(2, 4, 4), util.grid().at(2, 1, 4), OUTPOST);
        scene.overlay().showControls(util.vector().topOf(OUTPOST_CHEST), Pointing.DOWN, 50)
                .withItem(coal);
        scene.idle(60);
    }

    // ---------------------------------------------------------------------
    // Autosmelting: running a furnace with Observing Autotubes
    // ---------------------------------------------------------------------
    public static void autosmelting(SceneBuilder scene, SceneBuildingUtil util) {
        // Reuses the network plate and adds a results station at (11,2,3), a melter station at
        // (3,4,3), and a furnace column at x 3 with a feeding autotube above it and a hopper
        // below. OUTPOST serves as the returning station.
        scene.title("tabulator_autosmelting", "Smelting through the tube network");
        showNetworkPlate(scene);

        BlockPos results = util.grid().at(11, 2, 3);
        BlockPos resultsChest = util.grid().at(11, 2, 2);
        BlockPos resultsTube = util.grid().at(11, 2, 4);
        BlockPos melter = util.grid().at(3, 4, 3);
        BlockPos melterChest = util.grid().at(3, 4, 2);
        BlockPos melterTube = util.grid().at(3, 4, 4);
        BlockPos feeder = util.grid().at(3, 3, 2);
        BlockPos furnace = util.grid().at(3, 2, 2);
        BlockPos hopper = util.grid().at(3, 1, 2);
        BlockPos returner = OUTPOST;
        BlockPos returnerTube = util.grid().at(2, 1, 4);
        ItemStack rawIron = new ItemStack(Items.RAW_IRON, 64);

        // The results tube is unjoined to the north and set straight along Y, so it reads as part
        // of the x 11 riser until it is restored.
        scene.world().modifyBlock(resultsTube, state -> joined(state, Direction.NORTH, false)
                .setValue(PneumaticTubeBlock.STRAIGHT, PneumaticTubeBlock.Straight.Y), false);
        // The melter tube is likewise made to look like a straight top-run tube along X until its
        // station appears.
        scene.world().modifyBlock(melterTube, state -> joined(state, Direction.NORTH, false)
                .setValue(PneumaticTubeBlock.STRAIGHT, PneumaticTubeBlock.Straight.X), false);
        // The returner tube hides its north link to OUTPOST until the returning station is shown.
        scene.world().modifyBlock(returnerTube, state -> joined(state, Direction.NORTH, false), false);

        // Everything that already exists is shown at once: the machine, the loop, the full x 4
        // column (y 1 to 4, z 2 to 4), the home and source stations, and the pressurizer. OUTPOST
        // itself is held back for its later role.
        scene.world().showSection(tabulator(util)
                .add(tubes(util))
                .add(util.select().fromTo(4, 1, 2, 4, 4, 4))
                .add(util.select().position(STATION)).add(util.select().position(STATION_BARREL))
                .add(util.select().position(HOME)).add(util.select().position(HOME_CHEST))
                .add(util.select().position(HOME_TELETYPE))
                .add(util.select().position(PRESSURIZER)).add(util.select().position(PRESSURIZER_TUBE))
                .add(util.select().position(OUTPOST_CHEST)), Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(70)
                .text("Observing Autotubes can run a furnace from the tube network")
                .pointAt(util.vector().topOf(OUTPOST_CHEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.world().restoreBlocks(util.select().position(resultsTube));
        scene.world().showSection(util.select().position(resultsChest)
                .add(util.select().position(results)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showControls(util.vector().topOf(resultsChest), Pointing.DOWN, 60)
                .withItem(rawIron);
        scene.overlay().showText(70)
                .text("Right-click a Tube Station to set it to take new items")
                .pointAt(util.vector().topOf(results))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(15);
        scene.overlay().showControls(util.vector().topOf(results), Pointing.DOWN, 30)
                .rightClick();
        scene.idle(65);

        scene.world().restoreBlocks(util.select().position(melterTube));
        scene.world().showSection(util.select().position(melter), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(melterChest), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Set to eject, a Receiving Station puts what it receives into the inventory in front of it")
                .pointAt(util.vector().topOf(melterChest))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The feeding Observing Autotube pulls items whenever the inventory at
        // its intake changes.
        scene.world().showSection(util.select().position(furnace), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(feeder), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("An Observing Autotube pulls items whenever the inventory at its intake changes")
                .pointAt(util.vector().blockSurface(feeder, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        scene.overlay().showText(80)
                .text("Before items are sent to it, sneak while right-clicking it to set how many it pulls at once")
                .pointAt(util.vector().blockSurface(feeder, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        scene.overlay().showControls(util.vector().blockSurface(feeder, Direction.NORTH), Pointing.DOWN, 30)
                .rightClick()
                .whileSneaking();
        scene.idle(70);

        scene.world().showSection(util.select().position(hopper), Direction.DOWN);
        scene.idle(10);
        scene.world().restoreBlocks(util.select().position(returnerTube));
        scene.world().showSection(util.select().position(returner), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("A second Observing Autotube sends each smelted item to a Tube Station holding it, or one that takes new items")
                .pointAt(util.vector().topOf(returner))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        scene.overlay().showText(70)
                .text("Request the raw iron to the Melter from the Teletype Terminal")
                .pointAt(util.vector().topOf(HOME_TELETYPE))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(20);
        scene.overlay().showControls(util.vector().topOf(HOME_TELETYPE), Pointing.DOWN, 30)
                .rightClick();
        scene.idle(40);

        int highItems = ECConfig.carrierItems(true);
        // The raw iron goes from the results station up the x 11 riser and along the top run to
        // the melter tube, then into the melter, at high-pressure size and time.
        CarrierElement.send(scene, carriersFor(rawIron, highItems), ECConfig.carrierTicks(true),
                results, resultsTube, util.grid().at(11, 4, 4), melterTube, melter);
        scene.overlay().showControls(util.vector().topOf(melterChest), Pointing.DOWN, 40)
                .withItem(rawIron);
        scene.idle(10);
        // The furnace is lit once the raw iron reaches the melter chest and stays lit until the
        // return carriers have been queued.
        scene.world().modifyBlock(furnace, state -> state.setValue(AbstractFurnaceBlock.LIT, true), false);
        scene.idle(40);

        scene.overlay().showText(90)
                .text("Over time, each iron ingot is sent back to the results station")
                .pointAt(util.vector().topOf(5, 4, 4))
                .placeNearTarget()
                .attachKeyFrame();
        // The return trip uses a fixed 6 carriers and a time of 15 rather than config values. It
        // runs back over the top run and down the x 11 riser to the results station.
        CarrierElement.send(scene, 6, 15, returner, returnerTube,
                util.grid().at(2, 4, 4), util.grid().at(11, 4, 4), resultsTube, results);
        scene.world().modifyBlock(furnace, state -> state.setValue(AbstractFurnaceBlock.LIT, false), false);

        scene.overlay().showControls(util.vector().topOf(resultsChest), Pointing.DOWN, 60)
                .withItem(new ItemStack(Items.IRON_INGOT, 64));
        scene.idle(70);
    }

    // How many carriers a stack needs at the given carrier size.
    private static int carriersFor(ItemStack stack, int perCarrier) {
        // Rounds up so a partial load still gets a carrier. For example, 64 items at 16 per
        // carrier give 4, and 64 at 24 give 3, since 2.67 rounds up. A perCarrier of zero makes
        // ceilDiv throw ArithmeticException.
        return Math.ceilDiv(stack.getCount(), perCarrier);
    }

    /**
     * Starts from the target's default state and copies only the properties the target also has,
     * so properties unique to the source are dropped and properties unique to the target keep
     * their defaults.
     */
    private static BlockState sameProperties(BlockState from, Block to) {
        BlockState state = to.defaultBlockState();
        for (Property<?> property : from.getProperties()) {
            if (state.hasProperty(property)) {
                state = copy(from, state, property);
            }
        }
        return state;
    }

    /**
     * A named type parameter ties getValue and setValue to the same value type, which a bare
     * wildcard Property<?> would not allow.
     */
    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    /**
     * Sets the connection flag for one side, looked up in the tube's per-direction property map.
     */
    private static BlockState joined(BlockState tube, Direction side, boolean joined) {
        return tube.setValue(PneumaticTubeBlock.CONNECTIONS.get(side), joined);
    }

    // The item list of the multiblock's bays, read from the part's saved state.
    private static ListTag bays(CompoundTag partTag) {
        // Follows the path state, then cells, then Items, keeping only compound entries. A missing
        // key yields an empty tag or list that is not attached to partTag, so clearing or adding
        // to it then leaves the saved data unchanged.
        return partTag.getCompound("state").getCompound("cells").getList("Items", Tag.TAG_COMPOUND);
    }

    /**
     * Works like the inline steps in setup but on TABULATOR_MASTER. The array is still empty when
     * it is returned, because the copy happens only when the queued instruction plays.
     */
    private static Tag[] emptyBay(SceneBuilder scene, SceneBuildingUtil util) {
        Tag[] deck = new Tag[1];
        scene.world().modifyBlockEntityNBT(util.select().position(TABULATOR_MASTER),
                MultiblockPartBlockEntity.class, tag -> {
                    ListTag bays = bays(tag);
                    deck[0] = bays.copy();
                    bays.clear();
                });
        return deck;
    }

    /**
     * The deck prompt targets (8,2,3), which is the same spot on the shifted machine as (2,2,3) in
     * setup. The bays then receive a fresh copy of the saved list, so the deck array must come
     * from emptyBay.
     */
    private static void refillBay(SceneBuilder scene, SceneBuildingUtil util, Tag[] deck) {
        scene.overlay().showControls(util.vector().topOf(8, 2, 3), Pointing.DOWN, 30)
                .rightClick()
                .withItem(new ItemStack((ItemLike) ((DeferredItem<?>) ECCatalogue.decks().getFirst()).get()));
        scene.idle(10);
        scene.world().modifyBlockEntityNBT(util.select().position(TABULATOR_MASTER),
                MultiblockPartBlockEntity.class, tag -> bays(tag).addAll(((ListTag) deck[0]).copy()));
    }

    // Restores the blocks, then adds their block entities to the level's
    // rendered block entities if they are not already drawn.
    private static void restoreDrawn(SceneBuilder scene, Selection selection) {
        scene.world().restoreBlocks(selection);
        // Queued as its own instruction so it plays after the restore above, when the restored
        // block entities are in the level.
        scene.addInstruction(ponder -> {
            PonderLevel level = ponder.getWorld();
            // The pattern both tests and binds the collection. If the rendered set is not a
            // Collection, nothing is added.
            if (!(level.getRenderedBlockEntities() instanceof Collection<BlockEntity> rendered)) {
                return;
            }
            for (BlockPos pos : selection) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                // A position may have no block entity, for example a plain casing, in which case
                // the result is null. The contains check keeps an entity from being added twice.
                if (blockEntity != null && !rendered.contains(blockEntity)) {
                    rendered.add(blockEntity);
                }
            }
        });
    }
}
