package de.veltatia.util;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Text and item helpers shared by the screens, listeners and managers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Turns the config's "&" colour and format codes into "§" codes. Other "&" signs stay as they are.
     */
    public static String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    /**
     * IRON_BLOCK gives "Iron Block".
     */
    public static String formatMaterial(Material material) {
        StringBuilder name = new StringBuilder();
        for (String word : material.name().toLowerCase().split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * A pane with a blank name, used as the screens' border.
     */
    public static ItemStack createFiller(Material material) {
        ItemStack filler = new ItemStack(material);
        ItemMeta meta = filler.getItemMeta();
        meta.displayName(Component.text(" "));
        filler.setItemMeta(meta);
        return filler;
    }

    /**
     * Counts the material over the player's storage slots. Armor and the offhand are not counted.
     */
    public static int countMaterial(Player player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getStorageContents())
            if (item != null && item.getType() == material) count += item.getAmount();
        return count;
    }
}
