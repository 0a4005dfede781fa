package de.veltatia.listener;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.gui.CompressorGUI;
import de.veltatia.gui.UpgradeGUI;
import de.veltatia.manager.CompressorManager;
import de.veltatia.manager.RecipeManager;
import de.veltatia.model.CompressorItem;
import de.veltatia.model.CompressorSlot;
import de.veltatia.util.Utils;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles all interactions inside the compressor GUI:
 * <ul>
 *   <li>L-click on a compressor slot with an item on the cursor → store a copy of it as slot template</li>
 *   <li>L-click with an empty cursor or R-click on a compressor slot → clear the slot</li>
 *   <li>Click on other GUI slots              → blocked (display-only)</li>
 *   <li>Click on the toggle button            → flip auto-compress on/off for this compressor</li>
 *   <li>Click on the upgrade button           → open the upgrade GUI</li>
 *   <li>Shift-clicks and double-clicks in the player inventory are blocked; other clicks there behave normally.</li>
 * </ul>
 */
public class GUIListener implements Listener {

    private final VeltaTiaPlugin plugin;

    public GUIListener(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory top = event.getView().getTopInventory();
        // The inventory holder identifies the compressor GUI. All other inventories pass through
        // untouched.
        if (!(top.getHolder() instanceof CompressorGUI gui)) return;

        // Raw slots below top.getSize() belong to the GUI. Higher ones are the player's inventory,
        // and negative values are clicks outside the window.
        int rawSlot = event.getRawSlot();

        // Clicks in the player's own inventory: block shift-clicks and double-clicks (so the player
        // can't shift items in or collect GUI items to the cursor), allow everything else.
        if (rawSlot >= top.getSize()) {
            // A shift-click from below would move the stack into the GUI's top inventory, and a
            // double-click would collect matching GUI items to the cursor.
            if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
                event.setCancelled(true);
            }
            return;
        }

        // Block all normal pick-up/place on the GUI's top inventory
        event.setCancelled(true);
        // Clicks outside the window are already cancelled above and just stop here.
        if (rawSlot < 0) return;

        String id = gui.getCompressorId();
        CompressorManager cm = plugin.getCompressorManager();

        // ---- Toggle auto-compress button ----
        if (gui.isToggleButton(rawSlot)) {
            // The state is saved right away. The refresh redraws the button, and the state is
            // re-read afterwards for the message and sound.
            cm.toggleEnabled(id);
            cm.saveData();
            gui.refresh();

            boolean nowEnabled = cm.isEnabled(id);
            String prefix = Utils.colorize(plugin.getConfig()
                    .getString("prefix", "&8[&bItem Compressor&8] &r"));
            player.sendMessage(prefix + (nowEnabled
                    ? Utils.colorize("&aAuto-Compress &lenabled&r&a.")
                    : Utils.colorize("&cAuto-Compress &ldisabled&r&c.")));
            playSound(player, nowEnabled ? Sound.UI_BUTTON_CLICK : Sound.BLOCK_LEVER_CLICK,
                    0.8f, nowEnabled ? 1.2f : 0.8f);
            return;
        }

        // ---- Upgrade button ----
        if (gui.isUpgradeButton(rawSlot)) {
            playSound(player, Sound.BLOCK_ENDER_CHEST_OPEN, 0.6f, 1.2f);
            // The compressor GUI is closed before the upgrade GUI opens for the same compressor
            // ID.
            player.closeInventory();
            new UpgradeGUI(plugin, player, id).open();
            return;
        }

        int slotIdx = gui.getCompressorSlotIndex(rawSlot);
        // Display-only positions stay cancelled and do nothing.
        if (slotIdx < 0) return; // not a compressor slot → ignore

        ItemStack cursor = event.getView().getCursor();

        // A right-click clears the slot whatever is on the cursor.
        if (event.isRightClick()) {
            // R-click → clear the stored slot template
            if (cm.getSlots(id)[slotIdx] != null) {
                // The sound only plays when the slot actually held a template.
                playSound(player, Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.8f);
            }
            clearSlot(id, cm, gui, slotIdx);

        } else {
            // The cursor may be null or AIR. Both count as empty and clear the slot.
            if (cursor != null && cursor.getType() != Material.AIR) {
                // Cursor holds an item → try to store it as a slot template
                if (CompressorItem.isCompressorItem(cursor)) {
                    // Cannot stack compressor items into slots
                    return;
                }
                RecipeManager rm = plugin.getRecipeManager();
                // Direct hook lookup first
                String exactEiId = plugin.getEIHook().getEIId(cursor);
                // Then try to match the item against the already-known EI ID set
                if (exactEiId == null) {
                    // The ID lookups go from most to least specific: direct hook, then the known
                    // EI ID set, then material. Each one runs only if the previous one returned
                    // null.
                    exactEiId = plugin.getEIHook().getEIIdFromKnownSet(cursor, rm.getCombinedEIIds());
                }
                // Fallback: look up the EI ID by the item's Bukkit material
                if (exactEiId == null) {
                    exactEiId = rm.getEIIdForMaterial(cursor.getType());
                }
                // Check whether a recipe exists for this item:
                //  1. EI recipe for the EI ID
                //  2. EI ID on the EI give whitelist
                //  3. Bukkit recipe for the material
                boolean hasRecipe;
                // With an EI ID, any of the three sources is enough. Without one, only a Bukkit
                // recipe for the material qualifies.
                if (exactEiId != null) {
                    hasRecipe = rm.hasEiRecipe(exactEiId)
                            || rm.isInEIGiveWhitelist(exactEiId)
                            || rm.hasRecipe(cursor.getType());
                } else {
                    hasRecipe = rm.hasRecipe(cursor.getType());
                }
                String prefix = Utils.colorize(plugin.getConfig()
                        .getString("prefix", "&8[&bItem Compressor&8] &r"));
                if (!hasRecipe) {
                    playSound(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                    player.sendMessage(prefix + Utils.colorize(
                            "&cNo crafting recipe found for this item!"));
                    return;
                }
                // The whitelist is checked after the recipe, so an item with no recipe always gets
                // the recipe message.
                if (!plugin.getWhitelistConfig().isItemAllowed(cursor.getType(), exactEiId)) {
                    playSound(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                    player.sendMessage(prefix + Utils.colorize(
                            "&cThis item is not on the compressor whitelist!"));
                    return;
                }
                // Store exactly 1 item as slot template together with its EI ID
                ItemStack sample = cursor.clone();
                // The cursor stack itself is never changed, because the event is cancelled and
                // only the clone is stored. For example, a cursor of 64 stores a template of
                // amount 1.
                sample.setAmount(1);
                // exactEiId may still be null here; it is stored as is.
                cm.setSlot(id, slotIdx, new CompressorSlot(sample, exactEiId));
                cm.saveData();
                playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
                player.sendMessage(prefix + Utils.colorize(
                        "&aSlot &e" + (slotIdx + 1) + " &aconfigured!"));
                gui.refresh();
            } else {
                // Empty cursor → L-click clears the slot
                if (cm.getSlots(id)[slotIdx] != null) {
                    playSound(player, Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.8f);
                }
                clearSlot(id, cm, gui, slotIdx);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof CompressorGUI)) return;
        for (int rawSlot : event.getRawSlots()) {
            // A drag is cancelled if any one of its slots lies in the GUI. Drags entirely within
            // the player inventory are allowed.
            if (rawSlot < top.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private void clearSlot(String id, CompressorManager cm, CompressorGUI gui, int slotIdx) {
        // Empty slots cause no save and no refresh, so repeated clicks on an empty slot cause no
        // disk writes.
        if (cm.getSlots(id)[slotIdx] != null) {
            cm.clearSlot(id, slotIdx);
            cm.saveData();
            gui.refresh();
        }
    }

    private void playSound(Player p, Sound s, float v, float pitch) {
        // Sounds are on unless "sounds" is set to false in the config.
        if (plugin.getConfig().getBoolean("sounds", true)) {
            p.playSound(p.getLocation(), s, v, pitch);
        }
    }
}
