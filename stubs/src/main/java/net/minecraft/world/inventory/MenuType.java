// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

/** A kind of menu, with the factory the client builds its copy of the menu from. */
public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    /** GENERIC_3x3: the dispenser's menu. */
    public static final MenuType<DispenserMenu> f_39959_ = new MenuType<>(DispenserMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** create: a client menu for a window id. */
    public T m_39985_(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** Forge create: the client menu, built from the extra data the server wrote when the type takes it. */
    @Override
    @SuppressWarnings("unchecked")
    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<?> factory) {
            return ((IContainerFactory<T>) factory).create(containerId, inventory, extraData);
        }
        return m_39985_(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
