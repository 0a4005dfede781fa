/*
 * Starts the compressor plugin. On enable it writes the default config, prepares compressor item
 * support, builds the hooks and config wrappers, and loads recipe data. It then loads and starts
 * the compressor manager and registers the command and four listeners. The recipe loaders run once
 * right away and again one tick later from the scheduler. Other classes reach the shared objects
 * through the static instance and the getters, and on disable the manager's data is saved.
 */
package de.veltatia;

import de.veltatia.commands.VeltaTiaCommand;
import de.veltatia.config.UpgradeConfig;
import de.veltatia.config.WhitelistConfig;
import de.veltatia.hook.EIHook;
import de.veltatia.hook.VaultHook;
import de.veltatia.listener.CompressorItemListener;
import de.veltatia.listener.GUIListener;
import de.veltatia.listener.PlayerListener;
import de.veltatia.listener.UpgradeGUIListener;
import de.veltatia.manager.CompressorManager;
import de.veltatia.manager.RecipeManager;
import de.veltatia.model.CompressorItem;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class VeltaTiaPlugin extends JavaPlugin {

    /**
     * Set as the first step of onEnable, so getInstance returns null until the plugin has been
     * enabled.
     */
    private static VeltaTiaPlugin instance;

    private EIHook eiHook;
    private VaultHook vaultHook;
    private UpgradeConfig upgradeConfig;
    private WhitelistConfig whitelistConfig;
    private RecipeManager recipeManager;
    private CompressorManager compressorManager;

    @Override
    public void onEnable() {
        instance = this;

        // Runs before any wrapper is built because WhitelistConfig reads getConfig in its
        // constructor. The bundled config is copied only when none exists yet.
        saveDefaultConfig();

        CompressorItem.init(this);

        eiHook = new EIHook(this);
        vaultHook = new VaultHook(this);
        upgradeConfig = new UpgradeConfig(this);
        whitelistConfig = new WhitelistConfig(this);

        recipeManager = new RecipeManager(this);
        recipeManager.loadVanillaRecipes();
        recipeManager.loadManualEIRecipes();
        recipeManager.loadEIGiveWhitelist();
        recipeManager.loadEIMaterialMap();
        recipeManager.loadExecutableCraftingRecipes();

        // Repeats four of the loads one server tick later, in a different order with crafting
        // recipes first; vanilla recipes are not reloaded.
        getServer().getScheduler().runTaskLater(this, () -> {
            recipeManager.loadExecutableCraftingRecipes();
            recipeManager.loadManualEIRecipes();
            recipeManager.loadEIGiveWhitelist();
            recipeManager.loadEIMaterialMap();
        }, 1L);

        // Created after the recipe manager; loadData runs before startTask so the task starts from
        // the saved state.
        compressorManager = new CompressorManager(this);
        compressorManager.loadData();
        compressorManager.startTask();

        // Register command
        PluginCommand cmd = getCommand("itemcompressor");
        // getCommand returns null when plugin.yml does not declare the command; no executor is set
        // then, and enabling continues.
        if (cmd != null) {
            VeltaTiaCommand handler = new VeltaTiaCommand(this);
            cmd.setExecutor(handler);
            cmd.setTabCompleter(handler);
        }

        // Register listeners
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new CompressorItemListener(this), this);
        pm.registerEvents(new GUIListener(this), this);
        pm.registerEvents(new PlayerListener(this), this);
        pm.registerEvents(new UpgradeGUIListener(this), this);

        getLogger().info("ItemCompressor v" + getDescription().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before the manager was created, so saving is skipped.
        if (compressorManager != null) {
            compressorManager.saveData();
        }
        getLogger().info("ItemCompressor disabled. Data saved.");
    }

    public static VeltaTiaPlugin getInstance() { return instance; }
    public EIHook getEIHook() { return eiHook; }
    public VaultHook getVaultHook() { return vaultHook; }
    public UpgradeConfig getUpgradeConfig() { return upgradeConfig; }
    public WhitelistConfig getWhitelistConfig() { return whitelistConfig; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public CompressorManager getCompressorManager() { return compressorManager; }
}
