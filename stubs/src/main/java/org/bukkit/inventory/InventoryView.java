// Stand-in for Paper's InventoryView (not the real server API): the screen a player has open over their own
// inventory, with the stack on the cursor.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {

    private final Inventory top;
    private final Player player;
    private ItemStack cursor;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack cursor) { this.cursor = cursor; }
}
