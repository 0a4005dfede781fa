// Stand-in for Paper's World (not the real server API): keeps what is dropped so it can be read back.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {

    private final List<ItemStack> dropped = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item.clone());
    }

    public List<ItemStack> getDropped() { return dropped; }
}
