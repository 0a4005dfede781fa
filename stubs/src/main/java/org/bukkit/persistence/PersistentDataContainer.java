// Stand-in for Paper's PersistentDataContainer (not the real server API): typed values under namespaced keys;
// has and get answer only for the type a value was stored with.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    /**
     * A value stored under the key with another type gives null here, where Bukkit throws
     * IllegalArgumentException.
     */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        values.forEach((key, value) -> copy.values.put(key, value instanceof PersistentDataContainer c ? c.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer container && values.equals(container.values);
    }

    @Override
    public int hashCode() { return values.hashCode(); }

    /** Nested containers become maps; other values "Type:value" so their type survives the YAML file. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.toString(), value instanceof PersistentDataContainer c
                ? c.serialize() : value.getClass().getSimpleName() + ":" + value));
        return map;
    }

    public static PersistentDataContainer deserialize(Map<?, ?> map) {
        PersistentDataContainer container = new PersistentDataContainer();
        map.forEach((key, value) -> {
            Object stored = value;
            if (value instanceof Map<?, ?> nested) {
                stored = deserialize(nested);
            } else {
                String text = value.toString();
                String raw = text.substring(text.indexOf(':') + 1);
                if (text.startsWith("Byte:")) stored = Byte.valueOf(raw);
                else if (text.startsWith("Integer:")) stored = Integer.valueOf(raw);
                else stored = raw;
            }
            container.values.put(NamespacedKey.fromString(key.toString()), stored);
        });
        return container;
    }
}
