/*
 * Runs the upgrade inventory by cancelling every click and drag while it is open, then acting only
 * on its back and buy buttons. A purchase works out the next tier from the stored slot count and
 * the configured base count. It checks the tier's item and money costs before taking anything,
 * then takes items before money and returns the items if the withdrawal fails. Only after both
 * succeed does it raise the slot count, save, and rewrite the count on the player's matching
 * compressor items.
 */
package de.veltatia.listener;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.config.UpgradeConfig;
import de.veltatia.gui.CompressorGUI;
import de.veltatia.gui.UpgradeGUI;
import de.veltatia.hook.VaultHook;
import de.veltatia.manager.CompressorManager;
import de.veltatia.model.CompressorItem;
import de.veltatia.util.Utils;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles all click events inside {@link UpgradeGUI}.
 * <ul>
 *   <li>Back button  → returns to the compressor GUI</li>
 *   <li>Buy button   → validates resources, deducts them, increments slot count</li>
 *   <li>All other   → blocked (decoration slots)</li>
 * </ul>
 */
public class UpgradeGUIListener implements Listener {

    private final VeltaTiaPlugin plugin;

    public UpgradeGUIListener(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory topInv = event.getView().getTopInventory();
        if (!(topInv.getHolder() instanceof UpgradeGUI gui)) return;

        // Block ALL interactions in the upgrade GUI (including player inventory)
        event.setCancelled(true);
        int rawSlot = event.getRawSlot();
        // Clicks in the player's own inventory (raw slot at or past the top size) and clicks
        // outside the window (negative raw slot) stay cancelled but trigger nothing.
        if (rawSlot < 0 || rawSlot >= topInv.getSize()) return;

        // ---- Back button ----
        if (gui.isBackButton(rawSlot)) {
            playSound(player, Sound.BLOCK_ENDER_CHEST_CLOSE, 0.6f, 1.2f);
            player.closeInventory();
            // The compressor inventory is built anew from the stored ID, so it reflects any slot
            // count bought in this view.
            new CompressorGUI(plugin, player, gui.getCompressorId()).open();
            return;
        }

        // ---- Buy button ----
        if (gui.isBuyButton(rawSlot)) {
            handlePurchase(player, gui);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (!(event.getView().getTopInventory().getHolder() instanceof UpgradeGUI)) return;
        // Every drag is cancelled, even one that touches only the player's own inventory.
        event.setCancelled(true);
    }

    // ------------------------------------------------------------------
    // Purchase logic
    // ------------------------------------------------------------------

    private void handlePurchase(Player player, UpgradeGUI gui) {
        CompressorManager cm = plugin.getCompressorManager();
        String id = gui.getCompressorId();

        // The level is derived rather than stored. For example, with base 1 and 3 current slots,
        // upgradesDone is 2 and nextLevel is 3. The max(0, …) keeps a count below the base, such
        // as 3 slots with base 5, at level 1 instead of a negative level.
        int currentSlots = cm.getSlotCount(id);
        int baseSlots    = plugin.getConfig().getInt("slots", 1);
        int upgradesDone = Math.max(0, currentSlots - baseSlots);
        int nextLevel    = upgradesDone + 1;

        String prefix = Utils.colorize(plugin.getConfig()
                .getString("prefix", "&8[&bItem Compressor&8] &r"));

        // Checked before the tier lookup, so a compressor past MAX_UPGRADES gets a message instead
        // of a missing tier.
        if (nextLevel > UpgradeConfig.MAX_UPGRADES) {
            playSound(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            player.sendMessage(prefix + Utils.colorize("&cYour compressor is already at max level!"));
            return;
        }

        UpgradeConfig.UpgradeTier tier = plugin.getUpgradeConfig().getTier(nextLevel);
        // A level without a configured tier ends the click with no sound or message.
        if (tier == null) return;

        VaultHook vault = plugin.getVaultHook();

        // ---- Validate item requirement ----
        if (tier.requiresItems()) {
            int have = Utils.countMaterial(player, tier.itemMaterial());
            if (have < tier.itemAmount()) {
                playSound(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                player.sendMessage(prefix + Utils.colorize(
                        "&cNot enough items! You need &e" + tier.itemAmount()
                        + "x " + tier.materialDisplayName()
                        + " &c(you have &e" + have + "&c)."));
                return;
            }
        }

        // ---- Validate money requirement ----
        if (tier.requiresMoney() && vault.isAvailable()) {
            // When the economy hook reports itself unavailable, the money cost is neither checked
            // here nor withdrawn below.
            if (!vault.has(player, tier.money())) {
                playSound(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                player.sendMessage(prefix + Utils.colorize(
                        "&cNot enough money! You need &e" + vault.format(tier.money())
                        + " &c(you have &e" + vault.format(vault.getBalance(player)) + "&c)."));
                return;
            }
        }

        // ---- Deduct items before money.
        //      If the money withdrawal fails, the items are returned immediately.
        if (tier.requiresItems()) {
            // Runs only after both checks passed, so a player who cannot afford the money never
            // loses items.
            removeItems(player, tier.itemMaterial(), tier.itemAmount());
        }

        if (tier.requiresMoney() && vault.isAvailable()) {
            // A false result from withdraw counts as failure and triggers the item refund below.
            if (!vault.withdraw(player, tier.money())) {
                // Refund the items we already took
                if (tier.requiresItems()) {
                    // The refund is a new stack of the tier's material and amount, not the
                    // original stacks.
                    player.getInventory().addItem(
                            new ItemStack(tier.itemMaterial(), tier.itemAmount()));
                }
                playSound(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                player.sendMessage(prefix + Utils.colorize("&cPayment failed."
                        + (tier.requiresItems() ? " Your items have been refunded." : "")));
                return;
            }
        }

        // ---- Apply upgrade: increment slot count ----
        int newSlotCount = currentSlots + 1;
        // The count rises by exactly one per purchase, whatever the tier.
        cm.setSlotCount(id, newSlotCount);
        cm.saveData();

        // Patch the embedded slot count of matching compressor items in the player's inventory
        for (ItemStack invItem : player.getInventory().getContents()) {
            // Calling equals on the known ID means empty slots and items without a compressor ID
            // never match.
            if (id.equals(CompressorItem.getCompressorId(invItem))) {
                CompressorItem.updateSlotCount(invItem, newSlotCount);
            }
        }
        // Also check helmet slot
        ItemStack helmetItem = player.getInventory().getHelmet();
        if (id.equals(CompressorItem.getCompressorId(helmetItem))) {
            CompressorItem.updateSlotCount(helmetItem, newSlotCount);
        }

        playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.5f);
        player.sendMessage(prefix + Utils.colorize(
                "&aUpgrade successful! Your compressor now has &e" + newSlotCount + " &aslots."));

        // Refresh the upgrade GUI to show next tier
        gui.refresh();
    }

    /** Removes up to {@code amount} items of {@code material} from the player's storage contents. */
    private void removeItems(Player player, Material material, int amount) {
        // Only storage slots are searched, so armour and off-hand items are never taken. Stacks
        // are shrunk in place and the array is written back. For example, removing 10 from stacks
        // of 4 and 64 takes 4 and then 6, leaving 58.
        ItemStack[] contents = player.getInventory().getStorageContents();
        int toRemove = amount;
        for (ItemStack item : contents) {
            if (toRemove <= 0) break;
            if (item == null || item.getType() != material) continue;
            int take = Math.min(item.getAmount(), toRemove);
            item.setAmount(item.getAmount() - take);
            toRemove -= take;
        }
        player.getInventory().setStorageContents(contents);
    }

    private void playSound(Player player, Sound sound, float vol, float pitch) {
        // Sounds play unless the "sounds" config key is set to false.
        if (plugin.getConfig().getBoolean("sounds", true)) {
            player.playSound(player.getLocation(), sound, vol, pitch);
        }
    }
}
