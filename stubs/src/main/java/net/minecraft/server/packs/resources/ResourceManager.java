// Stand-in for Minecraft's ResourceManager: the client's resources, read from the classpath under assets/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.util.Optional;

public interface ResourceManager extends ResourceProvider {
    ResourceManager CLASSPATH = location -> {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        return ResourceManager.class.getClassLoader().getResource(path) == null ? Optional.empty() : Optional.of(new Resource(() -> ResourceManager.class.getClassLoader().getResourceAsStream(path)));
    };
}
