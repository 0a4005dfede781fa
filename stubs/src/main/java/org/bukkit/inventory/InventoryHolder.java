// Stand-in for Paper's InventoryHolder (not the real server API).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
