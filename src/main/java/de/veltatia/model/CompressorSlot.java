/*
 * Holds one configured compressor slot: a target item stack plus an optional executable item ID,
 * and both can be replaced through the setters.
 */
package de.veltatia.model;

import org.bukkit.inventory.ItemStack;

public class CompressorSlot {

    private ItemStack targetItem;
    private String executableItemId;

    public CompressorSlot(ItemStack targetItem, String executableItemId) {
        this.targetItem = targetItem;
        this.executableItemId = executableItemId;
    }

    public ItemStack getTargetItem() {
        return targetItem;
    }

    public void setTargetItem(ItemStack targetItem) {
        this.targetItem = targetItem;
    }

    public String getExecutableItemId() {
        return executableItemId;
    }

    public void setExecutableItemId(String executableItemId) {
        this.executableItemId = executableItemId;
    }

    /**
     * An empty ID counts as absent, the same as null, so setting it to "" means the slot no longer
     * reports an executable item.
     */
    public boolean isExecutableItem() {
        return executableItemId != null && !executableItemId.isEmpty();
    }
}
