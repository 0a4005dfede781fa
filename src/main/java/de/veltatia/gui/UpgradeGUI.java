/*
 * Shows a three-row chest menu that offers one extra slot for the compressor named by
 * compressorId, along with a button to go back. open() creates the inventory with this object as
 * its holder and fills it. refresh() redraws it in place, so the cost lines and the affordability
 * verdict match the player's current items and balance. Each button carries a byte marker in its
 * persistent data under a plugin-namespaced key, and isBuyButton and isBackButton test that marker
 * rather than the slot or the material. The inventory exists only after open() has run.
 */
package de.veltatia.gui;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.config.UpgradeConfig;
import de.veltatia.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class UpgradeGUI implements InventoryHolder {

    /**
     * These strings become key names in the plugin's namespace. Only the marker's presence is
     * checked, never its byte value.
     */
    public static final String NBT_BUY_BTN = "ic_upgrade_buy";
    public static final String NBT_BACK_BTN = "ic_upgrade_back";

    /**
     * In the 27-slot 3x9 grid, 13 is the centre of the middle row and 22 is the centre of the
     * bottom row.
     */
    private static final int BUY_SLOT = 13;
    private static final int BACK_SLOT = 22;
    private static final int INV_SIZE = 27;

    private final VeltaTiaPlugin plugin;
    private final Player player;
    private final String compressorId;
    private final NamespacedKey buyKey;
    private final NamespacedKey backKey;
    /**
     * Null until open(); refresh() returns early while it is null.
     */
    private Inventory inventory;

    public UpgradeGUI(VeltaTiaPlugin plugin, Player player, String compressorId) {
        this.plugin = plugin;
        this.player = player;
        this.compressorId = compressorId;
        this.buyKey = new NamespacedKey(plugin, NBT_BUY_BTN);
        this.backKey = new NamespacedKey(plugin, NBT_BACK_BTN);
    }

    public void open() {
        Component title = Component.text("✦ Upgrade Compressor ✦")
                .color(NamedTextColor.LIGHT_PURPLE)
                .decoration(TextDecoration.BOLD, true)
                .decoration(TextDecoration.ITALIC, false);
        // Passing this as the holder lets code that receives the inventory reach this object
        // through getHolder().
        inventory = Bukkit.createInventory(this, INV_SIZE, title);
        // Filled before openInventory so the menu is already populated when the player sees it.
        build();
        player.openInventory(inventory);
    }

    public void refresh() {
        if (inventory == null) return;
        // Clearing first removes every item, so build() redraws the whole layout rather than
        // patching the buy button.
        inventory.clear();
        build();
    }

    /**
     * Order matters: slot 22 is part of the bottom border, so placing the back button after
     * fillBorder overwrites the filler pane there.
     */
    private void build() {
        fillBorder();
        placeBuyButton();
        placeBackButton();
    }

    private void fillBorder() {
        ItemStack filler = Utils.createFiller(Material.BLACK_STAINED_GLASS_PANE);
        // Together with slots 9 and 17 and the bottom row, this covers the outer ring of the grid
        // and leaves slots 10–16 free.
        for (int col = 0; col < 9; col++) inventory.setItem(col, filler);
        inventory.setItem(9, filler);
        inventory.setItem(17, filler);
        for (int col = 0; col < 9; col++) inventory.setItem(18 + col, filler);
    }

    private void placeBuyButton() {
        int currentSlots = plugin.getCompressorManager().getSlotCount(compressorId);
        int baseSlots = plugin.getConfig().getInt("slots", 1);
        // Upgrades bought are the slots above the configured base, floored at 0. With "slots" at 1
        // and 3 current slots, 2 were bought and the button offers level 3. Having fewer slots
        // than the base still yields level 1.
        int upgradesBought = Math.max(0, currentSlots - baseSlots);
        int nextLevel = upgradesBought + 1;

        ItemStack btn = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta meta = btn.getItemMeta();

        // Past the last upgrade level the button only reports the maximum. It still gets the buy
        // marker, so isBuyButton returns true for it.
        if (nextLevel > UpgradeConfig.MAX_UPGRADES) {
            meta.displayName(Component.text("§5§lMax Level Reached!")
                    .decoration(TextDecoration.ITALIC, false));
            meta.lore(List.of(
                    Component.text("§fYour compressor already has")
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("§fthe maximum of §d" + currentSlots + " §fslots.")
                            .decoration(TextDecoration.ITALIC, false)
            ));
            meta.getPersistentDataContainer().set(buyKey, PersistentDataType.BYTE, (byte) 1);
            btn.setItemMeta(meta);
            inventory.setItem(BUY_SLOT, btn);
            return;
        }

        UpgradeConfig.UpgradeTier tier = plugin.getUpgradeConfig().getTier(nextLevel);
        // A level within range that has no tier in the config gets an error label and no buy
        // marker, so isBuyButton returns false for it.
        if (tier == null) {
            plugin.getLogger().warning("[ItemCompressor] Missing upgrade config for level " + nextLevel);
            meta.displayName(Component.text("§cUpgrade config error — see console")
                    .decoration(TextDecoration.ITALIC, false));
            btn.setItemMeta(meta);
            inventory.setItem(BUY_SLOT, btn);
            return;
        }

        // canAfford is the overall verdict. The per-resource flags only colour each cost line. All
        // three start true, so a cost the tier does not require never counts against the player.
        boolean canAfford = true;
        boolean canAffordItems = true;
        boolean canAffordMoney = true;

        if (tier.requiresItems()) {
            int held = Utils.countMaterial(player, tier.itemMaterial());
            canAffordItems = held >= tier.itemAmount();
            canAfford = canAfford && canAffordItems;
        }
        if (tier.requiresMoney() && plugin.getVaultHook().isAvailable()) {
            canAffordMoney = plugin.getVaultHook().has(player, tier.money());
            canAfford = canAfford && canAffordMoney;
        } else if (tier.requiresMoney() && !plugin.getVaultHook().isAvailable()) {
            canAffordMoney = true;
        }

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(Component.text("§fCurrent slots:  §b" + currentSlots)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("§fAfter upgrade:  §b" + (currentSlots + 1))
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());
        lore.add(Component.text("§fCost:").decoration(TextDecoration.ITALIC, false));

        // Each cost line is green when that resource suffices and red when it falls short.
        if (tier.requiresItems()) {
            lore.add(Component.text(
                    (canAffordItems ? "§a" : "§c") + tier.itemAmount() + "x " + tier.materialDisplayName()
            ).decoration(TextDecoration.ITALIC, false));
        }
        if (tier.requiresMoney()) {
            lore.add(Component.text(
                    (canAffordMoney ? "§a" : "§c") + plugin.getVaultHook().format(tier.money())
            ).decoration(TextDecoration.ITALIC, false));
        }
        lore.add(Component.empty());
        lore.add(Component.text(canAfford ? "§aClick to purchase!" : "§cYou cannot afford this upgrade.")
                .decoration(TextDecoration.ITALIC, false));

        // The title and the lore both assume one slot per upgrade, so 3 current slots shows as
        // "Upgrade to 4 Slots".
        meta.displayName(Component.text("§5§lUpgrade to " + (currentSlots + 1) + " Slots")
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        meta.getPersistentDataContainer().set(buyKey, PersistentDataType.BYTE, (byte) 1);
        btn.setItemMeta(meta);
        inventory.setItem(BUY_SLOT, btn);
    }

    private void placeBackButton() {
        ItemStack btn = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = btn.getItemMeta();
        meta.displayName(Component.text("§c§lBack").decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("§fReturn to the Compressor")
                        .decoration(TextDecoration.ITALIC, false)
        ));
        meta.getPersistentDataContainer().set(backKey, PersistentDataType.BYTE, (byte) 1);
        btn.setItemMeta(meta);
        inventory.setItem(BACK_SLOT, btn);
    }

    public boolean isBuyButton(int slot) {
        // Reads whatever item currently sits in the slot. An empty slot or an item without meta
        // gives false.
        ItemStack item = inventory.getItem(slot);
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(buyKey, PersistentDataType.BYTE);
    }

    public boolean isBackButton(int slot) {
        ItemStack item = inventory.getItem(slot);
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(backKey, PersistentDataType.BYTE);
    }

    public Player getOwner() { return player; }
    public String getCompressorId() { return compressorId; }

    @Override
    public Inventory getInventory() { return inventory; }
}
