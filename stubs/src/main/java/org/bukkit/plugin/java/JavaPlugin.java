// Stand-in for Bukkit's JavaPlugin: its data folder is plugins/<name>/.
package org.bukkit.plugin.java;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    public Server server;
    public String name;
    private final Map<String, Command> commands = new HashMap<>();
    private FileConfiguration config;

    public abstract void onEnable();

    public abstract void onDisable();

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Command getCommand(String name) {
        // Any name gets a Command here, while Bukkit's getCommand returns null for a command not
        // declared in plugin.yml.
        return commands.computeIfAbsent(name, key -> new Command());
    }

    public void saveDefaultConfig() {
        try {
            Path folder = Files.createDirectories(Path.of("plugins", name));
            if(Files.notExists(folder.resolve("config.yml"))) Files.copy(getClass().getClassLoader().getResourceAsStream("config.yml"), folder.resolve("config.yml"));
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public FileConfiguration getConfig() {
        try {
            if(config == null) config = new FileConfiguration(new Yaml().load(Files.readString(Path.of("plugins", name, "config.yml"))));
            return config;
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
}
