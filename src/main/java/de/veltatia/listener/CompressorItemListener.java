package de.veltatia.listener;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.gui.CompressorGUI;
import de.veltatia.model.CompressorItem;
import de.veltatia.util.Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Cancels all use of the Item Compressor item (right-click opens the GUI,
 * block placement is blocked) and obtains or creates the compressor ID
 * on interaction so each item is identified.
 */
public class CompressorItemListener implements Listener {

    private final VeltaTiaPlugin plugin;

    public CompressorItemListener(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------
    // Right-click in hand → open compressor GUI
    // ------------------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once per hand, so only the main-hand event is handled. Without
        // this the GUI would open twice per click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        // Only the main-hand item counts here. A compressor worn as a helmet is handled by
        // onHelmetInteract.
        if (!CompressorItem.isCompressorItem(item)) return;

        // Block all placement / interaction of the compressor item
        event.setCancelled(true);

        // The event is already cancelled at this point, so a player without permission still
        // cannot place or use the item. They only get the message.
        if (!player.hasPermission("itemcompressor.use")) {
            sendMsg(player, plugin.getConfig()
                    .getString("messages.no-permission", "&cNo permission."));
            return;
        }

        // The ID may be created on first use. A null result means no ID is available, and nothing
        // opens.
        String id = ensureId(item);
        if (id == null) return;
        // The stored count is synced before opening so the GUI and the item's metadata show the
        // same slot count.
        syncSlotCount(id, item);
        new CompressorGUI(plugin, player, id).open();
    }

    // ------------------------------------------------------------------
    // Worn in helmet slot + Sneak + right-click → open compressor GUI
    // ------------------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH)
    public void onHelmetInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        // Sneaking is required so that ordinary right-clicks of a player wearing the compressor
        // are not taken over.
        if (!player.isSneaking()) return;

        // Must NOT be holding the compressor in the main hand (handled by the other handler)
        if (CompressorItem.isCompressorItem(player.getInventory().getItemInMainHand())) return;

        ItemStack helmet = player.getInventory().getHelmet();
        if (!CompressorItem.isCompressorItem(helmet)) return;

        // This is cancelled before the permission check, the same as in the main-hand handler.
        event.setCancelled(true);

        if (!player.hasPermission("itemcompressor.use")) {
            sendMsg(player, plugin.getConfig()
                    .getString("messages.no-permission", "&cNo permission."));
            return;
        }

        String id = ensureId(helmet);
        if (id == null) return;
        syncSlotCount(id, helmet);
        new CompressorGUI(plugin, player, id).open();
    }

    // ------------------------------------------------------------------
    // Block any placement attempt of the compressor item
    // ------------------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        // Placement is blocked whether or not the player has the use permission.
        if (CompressorItem.isCompressorItem(event.getItemInHand())) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns the compressor ID for this item, letting the manager create
     * one if it has none yet.
     */
    private String ensureId(ItemStack item) {
        return plugin.getCompressorManager().getOrCreateId(item);
    }

    /**
     * Keeps the item's embedded slot count in sync with the manager's
     * stored count.
     */
    private void syncSlotCount(String id, ItemStack item) {
        int managerCount = plugin.getCompressorManager().getSlotCount(id);
        int itemCount    = CompressorItem.getSlotCount(item);
        // The manager's count always wins. The item metadata is only rewritten when the two
        // differ.
        if (managerCount != itemCount) {
            // Update the item metadata to match the stored count
            CompressorItem.updateSlotCount(item, managerCount);
        }
    }

    private void sendMsg(Player player, String msg) {
        // The prefix is read from the config on every message, with the same default used in the
        // other listeners.
        String prefix = Utils.colorize(plugin.getConfig().getString("prefix",
                "&8[&bItem Compressor&8] &r"));
        player.sendMessage(prefix + Utils.colorize(msg));
    }
}
