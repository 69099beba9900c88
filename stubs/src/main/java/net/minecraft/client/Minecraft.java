// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

/**
 * The client singleton. The host sets its level and player; screens open through
 * {@link #m_91152_}. The GUI is a fixed {@link #GUI_WIDTH} x {@link #GUI_HEIGHT} pixels.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    /** level: the client's world, set by the host */
    public ClientLevel f_91073_;
    /** player: the client's player, set by the host */
    public Player f_91074_;
    /** screen: the open screen, or null */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gameMode */
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();

    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** setScreen: the old screen is told it was removed; the new one is set up at the GUI size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.removed();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** getBlockColors */
    public BlockColors m_91298_() {
        return blockColors;
    }

    /** The item tint handlers (RegisterColorHandlersEvent.Item fills them). */
    public ItemColors getItemColors() {
        return itemColors;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getModelManager */
    public ModelManager m_91304_() {
        return modelManager;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getTextureAtlas: sprites by name (every sprite spans the whole texture). */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite();
    }

    /** getLanguageManager */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** getResourceManager: the assets on the classpath. */
    public ResourceManager m_91098_() {
        return ResourceManager.CLASSPATH;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }
}
