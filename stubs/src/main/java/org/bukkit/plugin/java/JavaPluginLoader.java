// Stand-in for Bukkit's JavaPluginLoader: creates a plugin's main class as its plugin.yml names it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    /**
     * Reads plugin.yml through the loader, creates the main class and gives it the data folder
     * pluginsFolder/name and the declared commands. The server enables it afterwards.
     */
    public static JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> commands = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((name, options) -> {
                Object usage = options instanceof Map<?, ?> map ? map.get("usage") : null;
                commands.put(name.toString().toLowerCase(), new PluginCommand(usage == null ? "/" + name : usage.toString()));
            });
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString())
                .getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, description.get("name").toString()), loader, commands);
        return plugin;
    }
}
