// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The host's world and player: a small flat world on an integrated server, one player, and the
 * client that sees it. Each script line is one player action; what the player would see is
 * printed. Client and server meet only through {@link HostBridge}.
 */
public final class HostScript {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, HostWorld.vanilla("overworld"));
    private final PrintStream out;
    private final MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private Player clientPlayer;
    private boolean sneaking;
    /** The block entity renderers, made once as the game makes them on a resource load. */
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public HostScript(PrintStream out) {
        this.out = out;
        HostLauncher.load();
        this.server = new MinecraftServer(HostWorld.recipes(), new RegistryAccess() {});
        start(null);
    }

    /** A fresh world, or one loaded from a saved tag (blocks, block entities and saved data). */
    private void start(CompoundTag saved) {
        server.m_129894_().load();
        level = new ServerLevel(server, OVERWORLD);
        if (saved != null) HostWorld.load(level, saved);
        player = new ServerPlayer(level, new BlockPos(0, 1, 0), 0F, "Player");
        level.m_8834_(player);
        if (saved != null) HostWorld.loadInventory(player.m_150109_(), saved.m_128437_("player", Tag.TAG_COMPOUND));
        HostBridge.connect(player);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91073_ = new ClientLevel(OVERWORLD, server.m_206579_(), server.m_129894_());
        clientPlayer = new Player(minecraft.f_91073_, new BlockPos(0, 1, 0), 0F, "Player");
        minecraft.f_91074_ = clientPlayer;
        minecraft.m_91152_(null);
        if (saved != null) HostWorld.mirror(level, minecraft.f_91073_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.f_36095_.m_38946_();
        HostBridge.flush();
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Plays every line; an unknown or failing action prints an error and the script goes on. */
    public void play(BufferedReader lines) throws IOException {
        String line;
        while ((line = lines.readLine()) != null) {
            run(line);
        }
    }

    public void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.println("> " + line);
        try {
            act(line.split("\\s+"));
        } catch (RuntimeException e) {
            out.println("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        HostBridge.flush();
        // What the game shows the player over the hotbar or in chat.
        for (net.minecraft.network.chat.Component message : player.messages) out.println("message: " + message.getString());
        player.messages.clear();
    }

    private void act(String[] a) {
        switch (a[0]) {
            case "give" -> give(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            // Sets the selected slot on both sides at once, without the carried-item message that
            // the game's client sends the server.
            case "select" -> player.m_150109_().f_35977_ = clientPlayer.m_150109_().f_35977_ = Integer.parseInt(a[1]);
            case "sneak" -> sneaking = a.length < 2 || Boolean.parseBoolean(a[1]);
            case "place" -> place(pos(a, 1), a[4], a.length > 5 ? Direction.valueOf(a[5].toUpperCase(Locale.ROOT)) : Direction.NORTH);
            case "use" -> use(pos(a, 1), a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP,
                    a.length > 7 ? new Vec3(Double.parseDouble(a[5]), Double.parseDouble(a[6]), Double.parseDouble(a[7])) : null);
            case "break" -> breakBlock(pos(a, 1));
            case "energy" -> energy(pos(a, 1), Integer.parseInt(a[4]), a.length > 5 ? Direction.valueOf(a[5].toUpperCase(Locale.ROOT)) : Direction.UP);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "click" -> click(Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0,
                    a.length > 3 && a[3].equals("shift"));
            case "button" -> {
                AbstractContainerMenu menu = clientPlayer.f_36096_;
                Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, Integer.parseInt(a[1]));
            }
            case "close" -> close();
            case "screen" -> screen(a);
            case "show" -> show(a);
            case "render" -> render();
            case "jei" -> mezz.jei.library.JeiHost.get().act(a, out);
            case "config" -> {
                // The Mods list's Config button: the screen the mod's extension point makes, over the open one.
                Minecraft minecraft = Minecraft.m_91087_();
                ConfigScreenHandler.ConfigScreenFactory factory = HostLauncher.load()
                        .getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                        .orElseThrow(() -> new IllegalStateException("the mod has no config screen"));
                minecraft.m_91152_(factory.screenFunction().apply(minecraft, minecraft.f_91080_));
                out.println("opened " + minecraft.f_91080_.getClass().getSimpleName());
            }
            case "reload" -> {
                CompoundTag saved = HostWorld.save(level);
                saved.m_128365_("player", HostWorld.saveInventory(player.m_150109_()));
                close();
                MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                start(saved);
                out.println("world saved and loaded again");
            }
            default -> throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Item item(String id) {
        ResourceLocation location = id.contains(":") ? ResourceLocation.parse(id)
                : ResourceLocation.fromNamespaceAndPath("engineered_computation", id);
        Item item = BuiltInRegistries.f_257033_.m_6612_(location)
                .orElseThrow(() -> new IllegalArgumentException("unknown item " + location));
        return item;
    }

    private void give(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // What the inventory cannot hold is neither dropped nor reported, unlike the game's give
        // command, which drops the rest at the player; the printed count is always the one asked
        // for.
        player.m_150109_().m_36054_(stack);
        player.f_36095_.m_38946_();
        out.println("gave " + count + " " + BuiltInRegistries.f_257033_.m_7981_(item));
    }

    /**
     * The player looks toward {@code facing} and places the block item at pos, as if clicking the
     * face of a block beyond it: blocks that face what they are placed against face {@code facing},
     * blocks that face the player face the other way.
     */
    private void place(BlockPos pos, String id, Direction facing) {
        Item item = item(id);
        if (!(item instanceof BlockItem)) throw new IllegalArgumentException(id + " is not a block");
        player.m_146922_(switch (facing) { case SOUTH -> 0F; case WEST -> 90F; case EAST -> 270F; default -> 180F; });
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        // A fresh one-item stack is used and the held stack is put back afterwards, so the
        // player's own stack is not used up, and no right-click event is posted, unlike placing in
        // the game.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), facing.m_122424_(), pos, false);
        InteractionResult result = item.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        out.println("placed " + describe(level.m_8055_(pos)) + " at " + str(pos) + " (" + result + ")");
    }

    /**
     * A right-click on the face of the block at pos with the held item, in Forge's order; the hit
     * point is the block's centre, or {@code at} (x y z within the block, 0..1) when given.
     */
    private void use(BlockPos pos, Direction face, Vec3 at) {
        player.m_20260_(sneaking);
        BlockHitResult hit = new BlockHitResult(at == null ? Vec3.m_82512_(pos) : Vec3.m_82528_(pos).m_82520_(at.f_82479_, at.f_82480_, at.f_82481_), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        InteractionResult result;
        if (MinecraftForge.EVENT_BUS.post(event)) {
            result = event.getCancellationResult();
        } else {
            ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
            UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
            result = stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().onItemUseFirst(stack, context);
            // Only the main hand counts toward skipping the block while sneaking, and the event's
            // allow or deny settings for block and item are not read, unlike Forge's server game
            // mode, which also checks the off hand and those settings.
            if (result == InteractionResult.PASS && !(sneaking && !stack.m_41619_())) {
                result = level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, hit);
            }
            if (result == InteractionResult.PASS && !stack.m_41619_()) {
                result = stack.m_41720_().m_6225_(context);
            }
            if (result == InteractionResult.PASS && !stack.m_41619_()) {
                // The client uses the item on its own level first, as the game does, then the server.
                clientPlayer.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(Minecraft.m_91087_().f_91073_, clientPlayer, InteractionHand.MAIN_HAND);
                result = stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_();
            }
        }
        player.f_36096_.m_38946_();
        out.println("used " + describe(level.m_8055_(pos)) + " at " + str(pos) + " (" + result + ")");
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        int before = level.drops().size();
        // As Forge's server game mode breaks a block: the block may keep itself (a covered cable
        // only loses its cover); what it drops comes from its own drops.
        BlockEntity blockEntity = level.m_7702_(pos);
        // No block break event is posted and harvesting is passed as allowed whatever is held,
        // unlike Forge's server game mode, which posts the event first and asks the block whether
        // the player can harvest it.
        if (state.onDestroyedByPlayer(level, pos, player, true, level.m_6425_(pos))) {
            state.m_60734_().m_6240_(level, player, pos, state, blockEntity, player.m_21120_(InteractionHand.MAIN_HAND));
        }
        out.println("broke " + describe(state) + " at " + str(pos));
        for (Level.Drop drop : level.drops().subList(before, level.drops().size())) {
            out.println("  dropped " + stack(drop.stack()));
        }
    }

    /** A generator on the block's {@code side} offers it RF through the block's energy capability, as another mod's would. */
    private void energy(BlockPos pos, int amount, Direction side) {
        BlockEntity blockEntity = level.m_7702_(pos);
        IEnergyStorage storage = blockEntity == null ? null : blockEntity.getCapability(ForgeCapabilities.ENERGY, side).orElse(null);
        if (storage == null) throw new IllegalArgumentException(describe(level.m_8055_(pos)) + " at " + str(pos) + " takes no energy");
        int taken = storage.receiveEnergy(amount, false);
        out.println("offered " + amount + " RF to " + describe(level.m_8055_(pos)) + " at " + str(pos) + " from " + side.m_7912_() + ", it took " + taken);
    }

    public void tick(int ticks) {
        int before = level.drops().size();
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            player.f_36096_.m_38946_();
            HostBridge.flush();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            Minecraft.m_91087_().f_91073_.tick();
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen != null) screen.m_86600_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            HostBridge.flush();
        }
        out.println("ticked " + ticks);
        for (Level.Drop drop : level.drops().subList(Math.min(before, level.drops().size()), level.drops().size())) {
            out.println("  dropped " + stack(drop.stack()) + " at " + drop.x() + " " + drop.y() + " " + drop.z());
        }
    }

    private void click(int slot, int button, boolean shift) {
        AbstractContainerMenu menu = clientPlayer.f_36096_;
        Minecraft.m_91087_().f_91072_.m_171799_(menu.f_38840_, slot, button,
                shift ? ClickType.QUICK_MOVE : ClickType.PICKUP, clientPlayer);
        out.println("clicked slot " + slot + (shift ? " with shift" : ""));
    }

    /** One frame: each block's model as the chunk mesher asks it, each block entity through its renderer, the level stage. */
    private void render() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel world = minecraft.f_91073_;
        // One random with a fixed seed is shared by every block and face, whereas the game's block
        // renderer reseeds it from each block's position.
        RandomSource random = RandomSource.m_216335_(42L);
        Map<String, Integer> drawn = new TreeMap<>();
        int blockQuads = 0;
        for (BlockPos pos : world.positions()) {
            BlockState state = world.m_8055_(pos);
            BlockEntity blockEntity = world.m_7702_(pos);
            BakedModel model = minecraft.m_91289_().m_110910_(state);
            ModelData data = model.getModelData(world, pos, state, blockEntity == null ? ModelData.EMPTY : blockEntity.getModelData());
            for (RenderType type : model.getRenderTypes(state, random, data)) {
                blockQuads += model.getQuads(state, null, random, data, type).size();
                // Quads on every side are counted, even sides that a neighbouring block hides,
                // which the game's chunk mesher leaves out.
                for (Direction side : Direction.values()) blockQuads += model.getQuads(state, side, random, data, type).size();
            }
            if (blockEntity == null) continue;
            @SuppressWarnings("unchecked")
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) renderers.computeIfAbsent(blockEntity.m_58903_(),
                    type -> BlockEntityRenderers.create(type, new BlockEntityRendererProvider.Context()));
            if (renderer == null) continue;
            renderer.m_6922_(blockEntity, 0F, new PoseStack(), minecraft.m_91269_().m_110104_(), LevelRenderer.m_109541_(world, pos), OverlayTexture.f_118083_);
            drawn.merge(renderer.getClass().getSimpleName(), 1, Integer::sum);
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, new PoseStack(), 0F,
                new Camera(Vec3.m_82512_(clientPlayer.m_20183_()))));
        out.println("rendered a frame: " + blockQuads + " block quads, block entities " + drawn + ", "
                + minecraft.m_91269_().m_110104_().takeQuads() + " quads from renderers");
    }

    private void close() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_7379_();
        minecraft.m_91152_(null);
        // The server closes its menu at once, not when a queued close message arrives, as it would
        // after a screen closes in the game.
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        clientPlayer.f_36096_ = clientPlayer.f_36095_;
    }

    private void screen(String[] a) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new IllegalStateException("no screen is open");
        switch (a[1]) {
            case "type" -> {
                String text = String.join(" ", List.of(a).subList(2, a.length));
                text.chars().forEach(c -> screen.m_5534_((char) c, 0));
            }
            case "key" -> screen.m_7933_(key(a[2]), 0, 0);
            case "click" -> {
                // With "shift", shift is held down for the click, as the screen reads it.
                Screen.setModifiersHeld(a.length > 5 && a[5].equals("shift"), false);
                try {
                    screen.m_6375_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 0);
                } finally {
                    Screen.setModifiersHeld(false, false);
                }
            }
            case "scroll" -> screen.m_6050_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "show" -> {
                GuiGraphics graphics = new GuiGraphics();
                // "screen show x y" draws with the mouse at x y, so what it hovers shows too.
                screen.m_88315_(graphics, a.length > 3 ? Integer.parseInt(a[2]) : -1,
                        a.length > 3 ? Integer.parseInt(a[3]) : -1, 0F);
                out.println("screen " + screen.getClass().getSimpleName());
                for (GuiGraphics.DrawnText text : graphics.drawnText()) {
                    out.println("  [" + text.x() + "," + text.y() + "] " + text.text());
                }
                for (GuiGraphics.DrawnItem item : graphics.drawnItems()) {
                    out.println("  [" + item.x() + "," + item.y() + "] item " + stack(item.stack()));
                }
                return;
            }
            default -> throw new IllegalArgumentException("unknown screen action " + a[1]);
        }
        out.println("screen " + a[1] + " done" + (Minecraft.m_91087_().f_91080_ == null ? ", screen closed" : ""));
    }

    private static int key(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            default -> Integer.parseInt(name);
        };
    }

    private void show(String[] a) {
        switch (a[1]) {
            case "inventory" -> {
                out.println("inventory (selected " + player.m_150109_().f_35977_ + ")");
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    if (!stack.m_41619_()) out.println("  " + i + ": " + stack(stack));
                }
            }
            case "menu" -> {
                AbstractContainerMenu menu = clientPlayer.f_36096_;
                out.println("menu " + menu.getClass().getSimpleName() + " (" + menu.f_38839_.size() + " slots)");
                for (Slot slot : menu.f_38839_) {
                    if (slot.m_6657_()) out.println("  " + slot.f_40219_ + ": " + stack(slot.m_7993_()));
                }
                if (!menu.m_142621_().m_41619_()) out.println("  carried: " + stack(menu.m_142621_()));
            }
            case "block" -> {
                BlockPos pos = pos(a, 2);
                out.println("block " + str(pos) + ": " + describe(level.m_8055_(pos)));
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity != null) {
                    out.println("  entity " + blockEntity.getClass().getSimpleName() + " " + blockEntity.m_187482_());
                }
            }
            default -> throw new IllegalArgumentException("unknown show " + a[1]);
        }
    }

    static String stack(ItemStack stack) {
        String text = stack.m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return stack.m_41782_() ? text + " " + stack.m_41783_() : text;
    }

    private static String describe(BlockState state) {
        return state.toString();
    }

    private static String str(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    public static void main(PrintStream out, BufferedReader in) throws IOException {
        new HostScript(out).play(in);
    }
}
