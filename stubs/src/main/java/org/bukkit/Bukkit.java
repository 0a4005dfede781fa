// Stand-in for Paper's Bukkit class (not the real server API): static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Replacing a server that is already set is allowed here; Bukkit throws on a second call.
     */
    public static void setServer(StandInServer running) { server = running; }
    public static StandInServer getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static Iterator<Recipe> recipeIterator() { return server.recipeIterator(); }
    public static Logger getLogger() { return server.getLogger(); }

    /** The title is not shown anywhere in the stand-in. */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, size);
    }

    /**
     * Both arguments are ignored and a blank profile comes back, whereas Paper's profile carries
     * the given id and name.
     */
    public static PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new PlayerProfile();
    }
}
