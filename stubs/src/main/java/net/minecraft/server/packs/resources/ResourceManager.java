// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.net.URL;
import java.util.Optional;

/** Finds resources; {@link #CLASSPATH} reads assets/&lt;namespace&gt;/&lt;path&gt; from the classpath. */
public interface ResourceManager {
    ResourceManager CLASSPATH = location -> {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null ? loader : ResourceManager.class.getClassLoader()).getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };

    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation location);
}
