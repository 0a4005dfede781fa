// Stand-in for Paper's ItemMeta (not the real server API): display name and lore as Components, a max stack
// size and a persistent data container.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Integer maxStackSize;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public Integer getMaxStackSize() { return maxStackSize; }
    public void setMaxStackSize(Integer max) { maxStackSize = max; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean isEmpty() {
        return displayName == null && lore == null && maxStackSize == null && data.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && meta.getClass() == getClass()
                && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && Objects.equals(maxStackSize, meta.maxStackSize) && data.equals(meta.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, maxStackSize, data); }

    /** The display name is kept as plain text. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", PlainTextComponentSerializer.plainText().serialize(displayName));
        // Lore and the max stack size are not written, so a serialize and deserialize round trip
        // drops them; Bukkit's item meta serialization keeps the lore.
        map.put("data", data.serialize());
        return map;
    }

    public static ItemMeta deserialize(ItemMeta meta, Map<?, ?> map) {
        if (map.get("display-name") instanceof String name) meta.displayName = Component.text(name);
        if (map.get("data") instanceof Map<?, ?> values) meta.data = PersistentDataContainer.deserialize(values);
        return meta;
    }
}
