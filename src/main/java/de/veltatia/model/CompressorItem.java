/*
 * Builds and inspects the compressor item: a player head marked in its persistent data container
 * with a flag byte, a slot count and a random per-item ID. init must run first, because it creates
 * the three namespaced keys that every other method reads and writes, and it stores the plugin
 * that decides the lore's mode line. create writes all three values and the lore. isCompressorItem
 * gates each reader and updateSlotCount, so unflagged items get defaults or are left unchanged,
 * and the helmet helpers run the same checks on the player's helmet slot.
 */
package de.veltatia.model;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class CompressorItem {

    public static final String NBT_KEY = "item_compressor";
    public static final String SLOT_COUNT_KEY = "item_compressor_slots";
    public static final String ID_KEY = "item_compressor_id";

    // Gray Redstone head texture
    private static final String TEXTURE_URL = "https://textures.minecraft.net/texture/4eb4e0ef1d479c9aadd3abec22d22bb97303e7a041a256a022cba137e9b10831";

    /**
     * These keys are null until init runs, and every lookup and write uses them.
     */
    private static NamespacedKey key;
    private static NamespacedKey slotCountKey;
    private static NamespacedKey idKey;
    private static JavaPlugin plugin;

    public static void init(JavaPlugin p) {
        plugin = p;
        key = new NamespacedKey(p, NBT_KEY);
        slotCountKey = new NamespacedKey(p, SLOT_COUNT_KEY);
        idKey = new NamespacedKey(p, ID_KEY);
    }

    public static NamespacedKey getKey() {
        return key;
    }

    public static NamespacedKey getSlotCountKey() {
        return slotCountKey;
    }

    public static NamespacedKey getIdKey() {
        return idKey;
    }

    /**
     * The slot count is stored as given, with no range check, and is repeated in the lore. Calling
     * create twice gives two items with different IDs, so each item keeps its own configuration.
     */
    public static ItemStack create(int slotCount) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();

        // Apply Gray Redstone head texture
        applyTexture(meta);

        meta.displayName(Component.text("Item Compressor").color(NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false));

        List<Component> lore = buildLore(slotCount);
        meta.lore(lore);
        // With a stack size of one, a single stack never holds several compressors that share one
        // ID.
        meta.setMaxStackSize(1);

        // Each instance gets a unique ID so its configuration can be tracked separately
        String uniqueId = UUID.randomUUID().toString();

        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(slotCountKey, PersistentDataType.INTEGER, slotCount);
        meta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, uniqueId);

        // getItemMeta returns a copy, so none of the changes reach the item until the meta is set
        // back.
        item.setItemMeta(meta);
        return item;
    }

    private static void applyTexture(SkullMeta meta) {
        try {
            // The profile UUID is derived from a fixed string, so every compressor head carries
            // the same profile identity.
            PlayerProfile profile = Bukkit.createPlayerProfile(
                    UUID.nameUUIDFromBytes("ItemCompressor_GrayRedstone".getBytes()),
                    "ICompressor"
            );
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(URI.create(TEXTURE_URL).toURL());
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
        } catch (MalformedURLException e) {
            Bukkit.getLogger().warning("[ItemCompressor] Failed to apply head texture: " + e.getMessage());
        }
    }

    private static List<Component> buildLore(int slotCount) {
        // Helmet mode is assumed when there is no plugin or the config key is missing, so the
        // first lore line then asks the player to wear the item.
        boolean helmetMode = plugin == null || plugin.getConfig().getBoolean("helmet-mode", true);
        String modeLine = helmetMode
                ? "Wear on your head to enable auto-compression."
                : "Auto-compresses items in your inventory.";

        return List.of(
                Component.text(modeLine)
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Right-click to configure.")
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Slots: " + slotCount)
                        .color(NamedTextColor.YELLOW)
                        .decoration(TextDecoration.ITALIC, false)
        );
    }

    /**
     * Only the flag byte is checked, so an item that lacks an ID or a slot count still counts as a
     * compressor.
     */
    public static boolean isCompressorItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }

    public static String getCompressorId(ItemStack item) {
        if (!isCompressorItem(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta.getPersistentDataContainer().has(idKey, PersistentDataType.STRING)) {
            return meta.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
        }
        // A flagged item without a stored ID yields null, just as a non-compressor does.
        return null;
    }

    public static int getSlotCount(ItemStack item) {
        if (!isCompressorItem(item)) return 1;
        ItemMeta meta = item.getItemMeta();
        if (meta.getPersistentDataContainer().has(slotCountKey, PersistentDataType.INTEGER)) {
            return meta.getPersistentDataContainer().get(slotCountKey, PersistentDataType.INTEGER);
        }
        // One slot is the fallback for foreign items and for compressors without a stored count;
        // for example, a plain stone block reports 1.
        return 1;
    }

    /**
     * Replaces the stored count and rebuilds the whole lore, so the mode line also follows the
     * current helmet-mode setting while the name and ID stay. Non-compressor items are left
     * untouched.
     */
    public static void updateSlotCount(ItemStack item, int newSlotCount) {
        if (!isCompressorItem(item)) return;
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(slotCountKey, PersistentDataType.INTEGER, newSlotCount);
        List<Component> lore = buildLore(newSlotCount);
        meta.lore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Only the helmet slot is checked, not the hands or the rest of the inventory.
     */
    public static boolean isWornAsHelmet(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        return isCompressorItem(helmet);
    }

    public static String getHelmetCompressorId(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        return getCompressorId(helmet);
    }
}
