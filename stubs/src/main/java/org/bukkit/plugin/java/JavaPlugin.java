// Stand-in of the Minecraft server (Bukkit API): a plugin, with its config.yml and log.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
    private File configFile;
    private Logger logger;

    public void init(String name, File dataFolder) {
        configFile = new File(dataFolder, "config.yml");
        logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public Logger getLogger() { return logger; }

    public void saveDefaultConfig() {
        try {
            if (configFile.exists()) return;
            configFile.getParentFile().mkdirs();
            Files.copy(getClass().getClassLoader().getResourceAsStream("config.yml"), configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Rereads the file on every call; Bukkit caches the config until reloadConfig and uses the
     * jar's config.yml as defaults.
     */
    public ConfigurationSection getConfig() {
        try {
            return new ConfigurationSection(Objects.requireNonNullElse(new Yaml().load(Files.readString(configFile.toPath())), Map.of()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
