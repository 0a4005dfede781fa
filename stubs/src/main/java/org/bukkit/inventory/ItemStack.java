// Stand-in for Paper's ItemStack (not the real server API): type, amount and meta; getItemMeta hands out a
// copy and setItemMeta stores one.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** Null for air; a player head's meta is a SkullMeta. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta newMeta) { meta = newMeta == null ? null : newMeta.clone(); }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    /** 64, or what the meta sets. */
    public int getMaxStackSize() {
        return hasItemMeta() && meta.getMaxStackSize() != null ? meta.getMaxStackSize() : 64;
    }

    /** Same type and equal meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type
                && Objects.equals(hasItemMeta() ? meta : null, other.hasItemMeta() ? other.meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Type, amount, display name and persistent data, as a configuration stores them. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "org.bukkit.inventory.ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        if (hasItemMeta()) map.put("meta", meta.serialize());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.get("meta") instanceof Map<?, ?> meta) item.meta = ItemMeta.deserialize(item.getItemMeta(), meta);
        return item;
    }
}
