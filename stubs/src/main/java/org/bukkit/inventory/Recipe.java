// Stand-in for Paper's Recipe (not the real server API).
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
