// Stand-in for Paper's Material (not the real server API): the materials the plug-in, its config and the
// stand-in's recipes and items name.
package org.bukkit;

public enum Material {
    AIR, DIRT, REDSTONE, REDSTONE_BLOCK, RED_DYE,
    IRON_NUGGET, IRON_INGOT, IRON_BLOCK, GOLD_BLOCK, DIAMOND, DIAMOND_BLOCK, EMERALD_BLOCK,
    PLAYER_HEAD, BLACK_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE;

    /** Null for an unknown name. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
