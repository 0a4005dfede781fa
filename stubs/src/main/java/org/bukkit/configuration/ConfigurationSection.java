// Stand-in for Paper's ConfigurationSection (not the real server API): values under dot-separated paths,
// falling back to a defaults section for what is absent.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    /**
     * An empty path gives null (or the default) in this stub, whereas Bukkit returns the section
     * itself.
     */
    public Object get(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && section != null; i++)
            section = section.values.get(parts[i]) instanceof ConfigurationSection child ? child : null;
        Object value = section == null ? null : section.values.get(parts[parts.length - 1]);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        if (!(values.get(head) instanceof ConfigurationSection)) values.put(head, new ConfigurationSection());
        ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }

    /** The section's own keys; only the top level (deep = false) is served. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack item ? item : null; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> raw)
            for (Object entry : raw) if (entry != null) list.add(entry.toString());
        return list;
    }

    /** Fills the section from parsed YAML; a map tagged "==" is an item stack. */
    protected void load(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Any map tagged "==" is read as an item stack here, whereas Bukkit builds whichever
            // registered class the tag names.
            if (value instanceof Map<?, ?> child && child.containsKey("==")) {
                value = ItemStack.deserialize(child);
            } else if (value instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection();
                section.load(child);
                value = section;
            }
            values.put(String.valueOf(entry.getKey()), value);
        }
    }

    /** The section as plain maps and lists, ready to be written as YAML. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap()
                : value instanceof ItemStack item ? item.serialize() : value));
        return map;
    }
}
