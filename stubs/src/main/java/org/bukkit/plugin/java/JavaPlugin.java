// Stand-in for Paper's JavaPlugin (not the real server API): the server gives a plug-in its description and
// data folder (plugins/<name>/), then enables and disables it; its config is the data folder's config.yml
// read over the bundled one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;

    /** Called by the server when it loads the plug-in. */
    public final void init(PluginDescriptionFile description, File pluginsFolder) {
        this.description = description;
        this.dataFolder = new File(pluginsFolder, description.getName());
        this.logger = Logger.getLogger(description.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Marks the plug-in enabled before onEnable runs and disabled after onDisable, as the server does. */
    public final void setEnabled(boolean enable) {
        if (enable == enabled) return;
        if (enable) {
            enabled = true;
            onEnable();
        } else {
            onDisable();
            enabled = false;
        }
    }

    @Override
    public boolean isEnabled() { return enabled; }

    @Override
    public String getName() { return description.getName(); }

    @Override
    public Logger getLogger() { return logger; }

    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public StandInServer getServer() { return Bukkit.getServer(); }

    /** Null unless plugin.yml declares the command. */
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        if (target.exists() && !replace) return;
        try (InputStream in = getResource(name)) {
            dataFolder.mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream bundled = getResource("config.yml")) {
            if (bundled != null)
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
