/*
 * Holds the item whitelist read from config: an on/off flag, a set of upper-case material names,
 * and a set of lower-case ids written with an "ei:" prefix. load runs from the constructor and
 * from reload, emptying both sets before refilling them, and isItemAllowed answers from them.
 */
package de.veltatia.config;

import de.veltatia.VeltaTiaPlugin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;

public class WhitelistConfig {

    private final VeltaTiaPlugin plugin;
    private boolean          enabled;
    private final Set<String> materialNames = new HashSet<>();
    private final Set<String> eiIds         = new HashSet<>();

    public WhitelistConfig(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void reload() { load(); }

    private void load() {
        enabled = plugin.getConfig().getBoolean("whitelist.enabled", false);
        materialNames.clear();
        eiIds.clear();

        List<String> items = plugin.getConfig().getStringList("whitelist.items");
        for (String entry : items) {
            if (entry == null || entry.isBlank()) continue;
            String trimmed = entry.trim();
            // The prefix test ignores case: " EI:Ruby_Sword " trims to "EI:Ruby_Sword", matches,
            // and stores "ruby_sword", while "diamond" is stored as "DIAMOND".
            if (trimmed.toLowerCase().startsWith("ei:")) {
                eiIds.add(trimmed.substring(3).toLowerCase());
            } else {
                materialNames.add(trimmed.toUpperCase());
            }
        }
    }

    public boolean isEnabled() { return enabled; }

    /**
     * Returns true if the given item is allowed (or whitelist is disabled).
     * Pass material + optional EI id; checks EI id first when provided.
     */
    public boolean isItemAllowed(Material material, String eiId) {
        if (!enabled) return true;
        // A given id decides alone and the material is ignored, so such an item passes only if its
        // id is listed; without an id, material must be non-null.
        if (eiId != null) {
            return eiIds.contains(eiId.toLowerCase());
        }
        return materialNames.contains(material.name());
    }
}
