// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * The few vanilla things the jobs need, registered plainly (a chest that opens, ingots, planks, sticks,
 * dyes; their loot tables and recipe are data in stubs/src/main/resources), and a world's save and load:
 * blocks, block entities, the level's saved data and its game time in one tag.
 */
public final class HostWorld {
    public static final Block CHEST = new ChestBlock();
    public static final BlockEntityType<Chest> CHEST_ENTITY = new BlockEntityType<>(Chest::new, Set.of(CHEST));
    public static final Block STONE = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block GLASS = new Block(BlockBehaviour.Properties.m_284310_().m_60955_());
    public static final Item OAK_PLANKS = new Item(new Item.Properties());
    public static final Item STICK = new Item(new Item.Properties());
    public static final MenuType<ChestMenu> CHEST_MENU = new MenuType<>((id, inventory) -> new ChestMenu(id, inventory, new ItemStackHandler(27)));
    private static final RecipeManager RECIPES = new RecipeManager();

    private HostWorld() {}

    static void registerVanilla() {
        Registry.register(BuiltInRegistries.f_256975_, vanilla("chest"), CHEST);
        Registry.register(BuiltInRegistries.f_257033_, vanilla("chest"), new BlockItem(CHEST, new Item.Properties()));
        Registry.register(BuiltInRegistries.f_257049_, vanilla("chest"), CHEST_ENTITY);
        Registry.register(BuiltInRegistries.f_256975_, vanilla("stone"), STONE);
        Registry.register(BuiltInRegistries.f_257033_, vanilla("stone"), new BlockItem(STONE, new Item.Properties()));
        Registry.register(BuiltInRegistries.f_256975_, vanilla("glass"), GLASS);
        Registry.register(BuiltInRegistries.f_257033_, vanilla("glass"), new BlockItem(GLASS, new Item.Properties()));
        Registry.register(BuiltInRegistries.f_257033_, vanilla("oak_planks"), OAK_PLANKS);
        Registry.register(BuiltInRegistries.f_257033_, vanilla("stick"), STICK);
        for (String metal : new String[] {"iron_ingot", "gold_ingot", "copper_ingot", "redstone", "paper"}) {
            Registry.register(BuiltInRegistries.f_257033_, vanilla(metal), new Item(new Item.Properties()));
        }
        for (DyeColor colour : DyeColor.values()) {
            Registry.register(BuiltInRegistries.f_257033_, vanilla(colour.m_7912_() + "_dye"),
                    new DyeItem(colour, new Item.Properties()));
        }
        Registry.register(BuiltInRegistries.f_256818_, vanilla("generic_9x3"), CHEST_MENU);
        MenuScreens.m_96206_(MenuType.f_39959_, DispenserScreen::new);
        MenuScreens.m_96206_(CHEST_MENU, ChestScreen::new);
    }

    static RecipeManager recipes() {
        return RECIPES;
    }

    static ResourceLocation vanilla(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    /** The whole world in one tag, as the game keeps it in its region and data files. */
    static CompoundTag save(ServerLevel level) {
        CompoundTag world = new CompoundTag();
        ListTag blocks = new ListTag();
        for (BlockPos pos : level.positions()) {
            CompoundTag block = new CompoundTag();
            block.m_128356_("pos", pos.m_121878_());
            block.m_128365_("state", NbtUtils.m_129202_(level.m_8055_(pos)));
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null) block.m_128365_("entity", blockEntity.m_187482_());
            blocks.add(block);
        }
        world.m_128365_("blocks", blocks);
        world.m_128365_("data", level.m_8895_().saveToTag());
        world.m_128356_("time", level.m_46467_());
        return world;
    }

    /** The player's inventory, as the game keeps it in the player's data. */
    static ListTag saveInventory(Inventory inventory) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) continue;
            CompoundTag item = stack.m_41739_(new CompoundTag());
            // Slot is written as an int holding the raw container index, whereas vanilla
            // Inventory.save writes a byte and moves armour to slots 100 and up and the offhand to
            // 150.
            item.m_128405_("Slot", slot);
            items.add(item);
        }
        return items;
    }

    static void loadInventory(Inventory inventory, ListTag items) {
        // Unlike vanilla Inventory.load, nothing is cleared first, so a slot missing from the list
        // keeps whatever it already held.
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            inventory.m_6836_(item.m_128451_("Slot"), ItemStack.m_41712_(item));
        }
    }

    /** Puts a saved world's blocks and data back, as chunks load: no placement hooks run. */
    static void load(ServerLevel level, CompoundTag world) {
        level.m_8895_().loadFromTag(world.m_128469_("data"));
        level.setGameTime(world.m_128454_("time"));
        ListTag blocks = world.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.m_128728_(i);
            BlockPos pos = BlockPos.m_122022_(block.m_128454_("pos"));
            BlockState state = NbtUtils.m_247651_(level.m_246945_(net.minecraft.core.registries.Registries.f_256747_),
                    block.m_128469_("state"));
            level.loadBlock(pos, state, block.m_128441_("entity") ? block.m_128469_("entity") : null);
        }
    }

    /** The client's copy of the world when it joins: every block and its entity's update tag. */
    static void mirror(ServerLevel server, Level client) {
        client.setGameTime(server.m_46467_());
        for (BlockPos pos : server.positions()) {
            BlockEntity blockEntity = server.m_7702_(pos);
            client.loadBlock(pos, server.m_8055_(pos), blockEntity == null ? null : blockEntity.m_5995_());
        }
    }

    /**
     * Binds the item tags of every data/&lt;namespace&gt;/tags/items/&lt;path&gt;.json on the classpath, as the
     * game does when a world's data loads: the values in file order, a "#namespace:path" value
     * standing for that tag's items.
     */
    static void bindItemTags() {
        Map<ResourceLocation, List<String>> tags = new LinkedHashMap<>();
        ResourceManager.readData("tags/items", (id, json) -> {
            List<String> values = tags.computeIfAbsent(id, key -> new ArrayList<>());
            // Files with the same id are always appended here; vanilla honours a "replace": true
            // key, which this stub never reads. An object entry such as {"id": ..., "required":
            // false} makes getAsString throw here, where vanilla accepts it.
            json.getAsJsonArray("values").forEach(value -> values.add(value.getAsString()));
        });
        for (ResourceLocation id : tags.keySet()) {
            BuiltInRegistries.f_257033_.bindTag(TagKey.m_203882_(Registries.f_256913_, id), tagItems(id, tags));
        }
    }

    /** The items of a tag: each value an item, or a "#" and a tag whose items it stands for. */
    private static List<Item> tagItems(ResourceLocation id, Map<ResourceLocation, List<String>> tags) {
        List<String> values = tags.get(id);
        if (values == null) throw new IllegalStateException("Unknown item tag #" + id);
        List<Item> items = new ArrayList<>();
        for (String value : values) {
            if (value.startsWith("#")) {
                items.addAll(tagItems(ResourceLocation.parse(value.substring(1)), tags));
            } else {
                items.add(BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.parse(value))
                        .orElseThrow(() -> new IllegalStateException("Unknown item " + value + " in item tag #" + id)));
            }
        }
        return items;
    }

    /** A plain vanilla chest: 27 slots that other blocks reach as an item handler. */
    static final class ChestBlock extends Block implements EntityBlock {
        ChestBlock() {
            super(BlockBehaviour.Properties.m_284310_());
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Chest(pos, state);
        }

        /** use: opens the chest's 27 slots above the player's inventory. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Unlike a vanilla chest, nothing checks for a block or cat over the lid, and chests
            // never pair into a double chest; each open shows this one 27-slot handler.
            if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof Chest chest) {
                serverPlayer.m_5893_(new SimpleMenuProvider((id, inventory, p) -> new ChestMenu(id, inventory, chest.items),
                        Component.m_237115_("container.chest")));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    /** The chest's menu: slots 0-26 the chest, 27-53 the inventory, 54-62 the hotbar. */
    public static final class ChestMenu extends AbstractContainerMenu {
        ChestMenu(int id, Inventory inventory, IItemHandler chest) {
            super(CHEST_MENU, id);
            for (int i = 0; i < 27; i++) m_38897_(new SlotItemHandler(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
            for (int i = 0; i < 27; i++) m_38897_(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 84 + i / 9 * 18));
            for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
        }

        @Override
        public boolean m_6875_(Player player) {
            // Always true, unlike vanilla, which closes the menu once the chest is removed or the
            // player is more than 8 blocks away.
            return true;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack original = stack.m_41777_();
            if (!(index < 27 ? m_38903_(stack, 27, 63, true) : m_38903_(stack, 0, 27, false))) return ItemStack.f_41583_;
            if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
            else slot.m_6654_();
            return original;
        }
    }

    static final class ChestScreen extends AbstractContainerScreen<ChestMenu> {
        ChestScreen(ChestMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
        }

        /**
         * Draws nothing, where the vanilla chest screen draws its background texture, so only what
         * the base screen renders appears.
         */
        @Override
        protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        }
    }

    public static final class Chest extends BlockEntity {
        public final ItemStackHandler items = new ItemStackHandler(27);
        private final LazyOptional<ItemStackHandler> handler = LazyOptional.of(() -> items);

        Chest(BlockPos pos, BlockState state) {
            super(CHEST_ENTITY, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, net.minecraft.core.Direction side) {
            return capability == ForgeCapabilities.ITEM_HANDLER ? handler.cast() : super.getCapability(capability, side);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            items.deserializeNBT(tag.m_128469_("Items"));
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            // "Items" holds the handler's compound, with its own Items list and a Size, rather
            // than the bare list a vanilla chest writes, so the saved layout differs from
            // vanilla's.
            tag.m_128365_("Items", items.serializeNBT());
        }
    }
}
