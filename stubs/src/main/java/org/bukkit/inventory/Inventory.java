// Stand-in for Paper's Inventory (not the real server API): slots that hold copies of what is put in, and
// hand back the stored stacks themselves, as the server's mirrors do, so changes made to them stay.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    /** The first slots, where addItem and the storage contents live. */
    private final int storageSize;

    public Inventory(InventoryHolder holder, int size, int storageSize) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.storageSize = storageSize;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }

    /** Air and empty stacks leave the slot empty. */
    public void setItem(int slot, ItemStack item) {
        boolean empty = item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
        items[slot] = empty ? null : item.clone();
    }

    public void clear() { Arrays.fill(items, null); }
    public ItemStack[] getContents() { return items.clone(); }
    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, storageSize); }

    public void setStorageContents(ItemStack[] contents) {
        for (int slot = 0; slot < storageSize; slot++) setItem(slot, slot < contents.length ? contents[slot] : null);
    }

    public int firstEmpty() {
        for (int slot = 0; slot < storageSize; slot++) if (items[slot] == null) return slot;
        return -1;
    }

    /**
     * Fills equal stacks first, then empty slots, up to the max stack size; what does not fit comes back,
     * keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < add.length; index++) {
            ItemStack item = add[index];
            int rest = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < storageSize && rest > 0; slot++) {
                    ItemStack here = items[slot];
                    if (pass == 0 ? here == null || !here.isSimilar(item) : here != null) continue;
                    if (here == null) {
                        here = items[slot] = item.clone();
                        here.setAmount(0);
                    }
                    int put = Math.max(0, Math.min(rest, item.getMaxStackSize() - here.getAmount()));
                    here.setAmount(here.getAmount() + put);
                    rest -= put;
                }
            }
            if (rest > 0) {
                ItemStack left = item.clone();
                left.setAmount(rest);
                leftover.put(index, left);
            }
        }
        return leftover;
    }
}
