// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The book screen; the mod only borrows its page texture. */
public class BookViewScreen extends Screen {
    /** The book page texture. */
    public static final ResourceLocation f_98252_ = ResourceLocation.withDefaultNamespace("textures/gui/book.png");

    protected BookViewScreen() {
        super(Component.m_237119_());
    }
}
