// Stand-in for the ExecutableItems API (not the real plug-in): raised when an ExecutableItems item is added
// to a player's inventory.
package com.ssomar.score.api.executableitems.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class AddItemInPlayerInventoryEvent extends Event {

    private final ItemStack item;

    public AddItemInPlayerInventoryEvent(Player player, ItemStack item, int slot) {
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
