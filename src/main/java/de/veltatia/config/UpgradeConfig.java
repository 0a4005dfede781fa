package de.veltatia.config;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.util.Utils;

import org.bukkit.Material;

/**
 * Wraps config.yml upgrades.level-N section.
 *
 * <p>{@link #getTier(int)} reads directly from {@code plugin.getConfig()}; nothing is cached
 * locally, so {@link #reload()} has nothing to do.</p>
 */
public class UpgradeConfig {

    /**
     * Upper bound for getTier. Valid levels are 1 to 20, and the GUI treats level 21 as maxed.
     */
    public static final int MAX_UPGRADES = 20;

    private final VeltaTiaPlugin plugin;

    public UpgradeConfig(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * No-op: upgrade tier data is read directly from the live Bukkit config on every call.
     */
    public void reload() {
        // Intentionally empty: getTier() always reads from plugin.getConfig() live.
    }

    /** Returns null if level is out of range [1, MAX_UPGRADES]. */
    public UpgradeTier getTier(int level) {
        // Out-of-range levels give null rather than a tier with zero cost.
        if (level < 1 || level > MAX_UPGRADES) return null;

        String path = "upgrades.level-" + level;
        double money = plugin.getConfig().getDouble(path + ".money", 0.0);

        Material mat = null;
        int amount = 0;
        // An item cost applies only when item-material is present. The amount is raised to at
        // least 1, so item-amount 0 or -5 becomes 1.
        if (plugin.getConfig().contains(path + ".item-material")) {
            String matName = plugin.getConfig().getString(path + ".item-material", "").toUpperCase();
            amount = Math.max(1, plugin.getConfig().getInt(path + ".item-amount", 1));
            try {
                // An unknown name leaves mat null, so requiresItems() is false and only the money
                // cost of this tier applies.
                mat = Material.valueOf(matName);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning(
                    "[ItemCompressor] Unknown material '" + matName
                    + "' at upgrade level " + level + ", ignoring item cost.");
            }
        }

        return new UpgradeTier(level, mat, amount, money);
    }

    public record UpgradeTier(
            int level,
            Material itemMaterial,
            int itemAmount,
            double money
    ) {
        public boolean requiresItems()  { return itemMaterial != null && itemAmount > 0; }
        /**
         * Zero or negative money means no money cost.
         */
        public boolean requiresMoney()  { return money > 0.0; }
        public String materialDisplayName() {
            return requiresItems() ? Utils.formatMaterial(itemMaterial) : "";
        }
    }
}
