// Stand-in for Paper's PlayerInventory (not the real server API): 36 storage slots (the main hand is slot 0),
// then boots, leggings, chestplate, helmet and the off hand.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {

    private static final int HELMET = 39;

    public PlayerInventory(Player owner) {
        super(owner, 41, 36);
    }

    public ItemStack getHelmet() { return getItem(HELMET); }
    public void setHelmet(ItemStack item) { setItem(HELMET, item); }
    public ItemStack getItemInMainHand() { return getItem(0); }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
}
