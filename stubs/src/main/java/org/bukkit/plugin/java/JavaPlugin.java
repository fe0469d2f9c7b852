// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Path configFile;
    private FileConfiguration config;

    public final void init(Path dataFolder) { configFile = dataFolder.resolve("config.yml"); }

    public void onEnable() { }

    public void saveDefaultConfig() {
        if (Files.exists(configFile)) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParent());
            Files.copy(in, configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Bukkit also fills missing keys from the bundled config.yml; here only the file is read, so
     * they get the caller's fallback.
     */
    public FileConfiguration getConfig() {
        if (config != null) return config;
        try {
            return config = new FileConfiguration(Files.exists(configFile) ? new Yaml().load(Files.readString(configFile)) : null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
