// Stand-in for Paper's Player (not the real server API): a joined player whose messages, sounds and open
// screen are kept so they can be read back.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, OfflinePlayer, CommandSender, InventoryHolder {

    private final String name;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private boolean op;
    private boolean sneaking;
    private InventoryView openView;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    @Override
    public String getName() { return name; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public List<String> getMessages() { return messages; }

    /** A permission set on the player wins; otherwise ops have all, others what plugin.yml defaults to true. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : op || Bukkit.getPluginManager().isGrantedByDefault(permission);
    }

    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }
    public void setOp(boolean op) { this.op = op; }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }
    public List<Sound> getSounds() { return sounds; }

    public Location getLocation() { return new Location(); }
    public World getWorld() { return world; }

    /**
     * Opening only replaces the stored view here, and no open or close events fire, whereas Paper
     * raises them for the old and new screens.
     */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        return openView;
    }

    public void closeInventory() { openView = null; }
    /**
     * Null before any screen opens or after closeInventory, whereas Paper then returns the
     * player's own inventory view.
     */
    public InventoryView getOpenInventory() { return openView; }
}
