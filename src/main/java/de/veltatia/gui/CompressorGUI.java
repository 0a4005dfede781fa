/*
 * Builds one compressor's chest menu for one player and serves as that inventory's holder. open
 * sizes the inventory from the compressor's slot count, and build lays out border filler, one tile
 * per slot, a toggle button and an upgrade button. refresh clears the same inventory and rebuilds
 * it. Every tile and button carries persistent-data tags, and the lookup methods read those tags
 * from the clicked item rather than relying on positions. open must run first, because the
 * position and lookup methods read the inventory it creates.
 */
package de.veltatia.gui;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.config.UpgradeConfig;
import de.veltatia.manager.CompressorManager;
import de.veltatia.model.CompressorItem;
import de.veltatia.model.CompressorSlot;
import de.veltatia.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CompressorGUI implements InventoryHolder {

    /**
     * Combined with the plugin's namespace in the constructor; getCompressorSlotIndex,
     * isToggleButton and isUpgradeButton test the tags stored under these keys.
     */
    public static final String GUI_NBT_KEY      = "item_compressor_gui";
    public static final String SLOT_INDEX_KEY   = "compressor_slot_index";
    public static final String TOGGLE_BTN_KEY   = "compressor_toggle_btn";
    public static final String UPGRADE_BTN_KEY  = "compressor_upgrade_btn";

    private final VeltaTiaPlugin plugin;
    private final Player    owner;
    private final String    compressorId;
    private final NamespacedKey guiKey;
    private final NamespacedKey slotIndexKey;
    private final NamespacedKey toggleKey;
    private final NamespacedKey upgradeKey;

    /**
     * Null until open runs; refresh returns early while it is null, and the position and lookup
     * methods need it set.
     */
    private Inventory inventory;

    public CompressorGUI(VeltaTiaPlugin plugin, Player owner, String compressorId) {
        this.plugin        = plugin;
        this.owner         = owner;
        this.compressorId  = compressorId;
        guiKey        = new NamespacedKey(plugin, GUI_NBT_KEY);
        slotIndexKey  = new NamespacedKey(plugin, SLOT_INDEX_KEY);
        toggleKey     = new NamespacedKey(plugin, TOGGLE_BTN_KEY);
        upgradeKey    = new NamespacedKey(plugin, UPGRADE_BTN_KEY);
    }

    public String getCompressorId() { return compressorId; }

    public void open() {
        int slotCount  = plugin.getCompressorManager().getSlotCount(compressorId);
        int invSize    = calculateInventorySize(slotCount);
        String titleStr = plugin.getConfig().getString("messages.gui-title", "✦ Item Compressor ✦");
        Component title = Component.text(Utils.colorize(titleStr))
                .color(NamedTextColor.AQUA)
                .decoration(TextDecoration.BOLD, true)
                .decoration(TextDecoration.ITALIC, false);

        // Passing this as holder ties the inventory to this object, and getInventory hands back
        // the same inventory.
        inventory = Bukkit.createInventory(this, invSize, title);
        build();
        owner.openInventory(inventory);
    }

    public void refresh() {
        if (inventory == null) return;
        // Clearing first leaves nothing from the previous layout behind. The inventory keeps the
        // size chosen by open, so slots added later are shown only as far as that size has room.
        inventory.clear();
        build();
    }

    /**
     * Positions are computed first so the decoration skips them; slot tiles and both buttons are
     * then written into the cells kept free.
     */
    private void build() {
        int slotCount = plugin.getCompressorManager().getSlotCount(compressorId);
        int togglePos  = getToggleButtonPos();
        int upgradePos = getUpgradeButtonPos();
        Set<Integer> slotPositions = computeSlotPositions(slotCount, togglePos, upgradePos);
        fillDecoration(slotPositions, togglePos, upgradePos);
        loadSlots(slotPositions);
        placeToggleButton(togglePos);
        placeUpgradeButton(upgradePos);
    }

    /**
     * 10 slots need ceil(10/7)=2 middle rows plus a top and bottom bar: 4 rows, 36 cells. 0 slots
     * still get one middle row: 27 cells. 40 slots would need 8 rows but are capped at 6 (54
     * cells), leaving 4 middle rows of 7, so only 28 slots can be shown.
     */
    private int calculateInventorySize(int slotCount) {
        // Inner rows available for slot display (middle rows only, 7 columns each)
        int middleRows = (int) Math.ceil(slotCount / 7.0);
        if (middleRows < 1) middleRows = 1;
        int total = middleRows + 2;
        if (total > 6) total = 6;
        return total * 9;
    }

    /** Center of the last row (bottom bar). */
    public int getToggleButtonPos() { return (inventory.getSize() / 9 - 1) * 9 + 4; }

    /**
     * Leftmost cell of the second-to-last row. With 27 cells this is (3-2)*9 = 9, the left edge of
     * the only middle row, and the toggle sits at (3-1)*9+4 = 22.
     */
    public int getUpgradeButtonPos() { return (inventory.getSize() / 9 - 2) * 9; }

    /**
     * Rows 1 to totalRows-2 each take up to 7 slots, centred by startCol = (9-count)/2; for 3
     * slots that is column 3, giving cells 12, 13 and 14. The LinkedHashSet keeps fill order,
     * which loadSlots uses to match list index to slot index.
     */
    private Set<Integer> computeSlotPositions(int slotCount, int... reserved) {
        Set<Integer> res = new HashSet<>();
        for (int p : reserved) res.add(p);

        Set<Integer> positions = new LinkedHashSet<>();
        int totalRows  = inventory.getSize() / 9;
        int middleRows = Math.max(1, totalRows - 2);
        int remaining  = slotCount;

        // Stops when the middle rows run out, so slots beyond seven per middle row get no cell.
        for (int row = 1; row <= middleRows && remaining > 0; row++) {
            int count     = Math.min(remaining, 7);
            int startCol  = (9 - count) / 2;
            for (int col = startCol; col < startCol + count; col++) {
                int pos = row * 9 + col;
                if (!res.contains(pos)) positions.add(pos);
            }
            remaining -= count;
        }
        return positions;
    }

    /**
     * Only border cells get the black filler; inner cells that are neither slots nor buttons stay
     * empty, e.g. row 1 columns 1, 2, 6 and 7 with 3 slots.
     */
    private void fillDecoration(Set<Integer> slotPositions, int togglePos, int upgradePos) {
        ItemStack filler = Utils.createFiller(Material.BLACK_STAINED_GLASS_PANE);
        int totalRows = inventory.getSize() / 9;
        for (int i = 0; i < inventory.getSize(); i++) {
            if (slotPositions.contains(i) || i == togglePos || i == upgradePos) continue;
            int row = i / 9;
            int col = i % 9;
            boolean isBorder = row == 0 || row == totalRows - 1
                            || col == 0 || col == 8;
            if (isBorder) {
                inventory.setItem(i, filler);
            }
        }
    }

    private void loadSlots(Set<Integer> positions) {
        CompressorManager cm = plugin.getCompressorManager();
        CompressorSlot[] slots = cm.getSlots(compressorId);
        String titleTpl  = plugin.getConfig().getString("messages.slot-info-title",  "&bSlot {slot}");
        String activeTpl = plugin.getConfig().getString("messages.slot-info-active", "&aCompressing: &e{item}");
        String emptyTpl  = plugin.getConfig().getString("messages.slot-info-empty",  "&7Empty — place a target item here");

        // List index i becomes the compressor slot index; cells beyond the length of the slot
        // array show empty tiles.
        List<Integer> posList = new ArrayList<>(positions);
        for (int i = 0; i < posList.size(); i++) {
            CompressorSlot slot = (i < slots.length) ? slots[i] : null;
            ItemStack display;

            if (slot != null && slot.getTargetItem() != null) {
                // The target is cloned and set to one, so display edits leave the slot's stored
                // item unchanged.
                display = slot.getTargetItem().clone();
                display.setAmount(1);
                ItemMeta m = display.getItemMeta();
                addSlotLore(m, i, slot, titleTpl, activeTpl);
                // getCompressorSlotIndex returns -1 unless both the GUI marker and the index tag
                // are present.
                m.getPersistentDataContainer().set(guiKey, PersistentDataType.BYTE, (byte) 1);
                m.getPersistentDataContainer().set(slotIndexKey, PersistentDataType.INTEGER, i);
                display.setItemMeta(m);
            } else {
                // Empty tiles get the same two tags, so a click on an empty slot also resolves to
                // its index.
                display = createEmptySlotItem(i, titleTpl, emptyTpl);
                ItemMeta m = display.getItemMeta();
                m.getPersistentDataContainer().set(guiKey, PersistentDataType.BYTE, (byte) 1);
                m.getPersistentDataContainer().set(slotIndexKey, PersistentDataType.INTEGER, i);
                display.setItemMeta(m);
            }
            inventory.setItem(posList.get(i), display);
        }
    }

    private void placeToggleButton(int pos) {
        boolean enabled = plugin.getCompressorManager().isEnabled(compressorId);
        // Used only for the helmet hint below; it does not change the button's colour or name.
        boolean worn    = CompressorItem.isWornAsHelmet(owner);
        Material mat    = enabled ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE;
        String   name   = enabled ? "§a§lAuto-Compress: ON" : "§c§lAuto-Compress: OFF";
        String   hint   = enabled ? "§fClick to disable" : "§fClick to enable";

        ItemStack    btn  = new ItemStack(mat);
        ItemMeta     meta = btn.getItemMeta();
        meta.displayName(Component.text(name).decoration(TextDecoration.ITALIC, false));

        boolean helmetMode = plugin.getConfig().getBoolean("helmet-mode", true);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(hint).decoration(TextDecoration.ITALIC, false));
        // The hint appears only while compression is on, helmet-mode is true (its default), and
        // the owner is not wearing the compressor.
        if (enabled && helmetMode && !worn) {
            lore.add(Component.empty());
            lore.add(Component.text("§eWear in helmet slot to activate!")
                              .decoration(TextDecoration.ITALIC, false));
        }
        meta.lore(lore);
        // isToggleButton recognises the button by this tag rather than by its cell.
        meta.getPersistentDataContainer().set(toggleKey, PersistentDataType.BYTE, (byte) 1);
        btn.setItemMeta(meta);
        inventory.setItem(pos, btn);
    }

    private void placeUpgradeButton(int pos) {
        int currentSlots  = plugin.getCompressorManager().getSlotCount(compressorId);
        int baseSlots     = plugin.getConfig().getInt("slots", 1);
        // Upgrades bought are inferred from slots above the configured base: with base 1 and 4
        // slots, 3 were bought and the next level is 4. With base 1, the button counts as maxed at
        // 21 slots, which only adds a status line.
        int upgradesBought = Math.max(0, currentSlots - baseSlots);
        int nextLevel      = upgradesBought + 1;
        boolean maxed      = nextLevel > UpgradeConfig.MAX_UPGRADES;

        Material mat  = Material.ORANGE_STAINED_GLASS_PANE;
        String   name = "§6§lUpgrade Compressor";

        ItemStack    btn  = new ItemStack(mat);
        ItemMeta     meta = btn.getItemMeta();
        meta.displayName(Component.text(name).decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("§fCurrent: §b" + currentSlots + " slots")
                          .decoration(TextDecoration.ITALIC, false));
        if (maxed) {
            lore.add(Component.text("§fStatus: §dMax level reached!")
                              .decoration(TextDecoration.ITALIC, false));
        }
        lore.add(Component.empty());
        lore.add(Component.text("§fClick to open Upgrade Menu")
                          .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        meta.getPersistentDataContainer().set(upgradeKey, PersistentDataType.BYTE, (byte) 1);
        btn.setItemMeta(meta);
        inventory.setItem(pos, btn);
    }

    private void addSlotLore(ItemMeta meta, int i, CompressorSlot slot,
                              String titleTpl, String activeTpl) {
        // Slot numbers shown to the player are 1-based, so index 0 fills {slot} with 1.
        String title      = Utils.colorize(titleTpl.replace("{slot}", String.valueOf(i + 1)));
        String eiId = slot.getExecutableItemId();
        // With no stored id, the hook is asked for one from the target item, and an id it finds is
        // saved on the slot. Rendering can therefore change slot state, and later builds skip the
        // lookup.
        if (eiId == null && slot.getTargetItem() != null) {
            eiId = plugin.getEIHook().getEIId(slot.getTargetItem());
            if (eiId != null) slot.setExecutableItemId(eiId);
        }

        // The lore shows the raw id for such items and the formatted material name otherwise.
        String itemName = (eiId != null)
                ? eiId
                : Utils.formatMaterial(slot.getTargetItem().getType());

        meta.displayName(Component.text(Utils.colorize(title))
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text(Utils.colorize(activeTpl.replace("{item}", itemName)))
                        .decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("§fRight-click to clear this slot")
                        .decoration(TextDecoration.ITALIC, false)
        ));
    }

    private ItemStack createEmptySlotItem(int i, String titleTpl, String emptyTpl) {
        ItemStack    item = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
        ItemMeta     meta = item.getItemMeta();
        meta.displayName(Component.text(Utils.colorize(titleTpl.replace("{slot}", String.valueOf(i + 1))))
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text(Utils.colorize(emptyTpl))
                        .decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("§fClick to configure auto-compression")
                        .decoration(TextDecoration.ITALIC, false)
        ));
        item.setItemMeta(meta);
        return item;
    }

    public Player getOwner()       { return owner; }

    @Override
    public Inventory getInventory() { return inventory; }

    /** Returns -1 if clicked slot is not a compressor slot. */
    public int getCompressorSlotIndex(int clickedSlot) {
        ItemStack item = inventory.getItem(clickedSlot);
        if (item == null || !item.hasItemMeta()) return -1;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        if (!pdc.has(guiKey, PersistentDataType.BYTE)) return -1;
        if (!pdc.has(slotIndexKey, PersistentDataType.INTEGER)) return -1;
        return pdc.get(slotIndexKey, PersistentDataType.INTEGER);
    }

    public boolean isToggleButton(int clickedSlot) {
        ItemStack item = inventory.getItem(clickedSlot);
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(toggleKey, PersistentDataType.BYTE);
    }

    /**
     * True only for the item carrying the upgrade tag; slot tiles, filler and the toggle lack it.
     */
    public boolean isUpgradeButton(int clickedSlot) {
        ItemStack item = inventory.getItem(clickedSlot);
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(upgradeKey, PersistentDataType.BYTE);
    }

}
