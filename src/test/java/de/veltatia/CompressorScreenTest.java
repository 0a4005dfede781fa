/*
 * Tests the compressor screen. It covers opening with a held or worn head, the permission that
 * gates it, and what the slot pane accepts, clears and saves. It also covers the on/off button,
 * the cancelling of shift-clicks and drags, and the whitelist of materials and ExecutableItems
 * ids. Each test acts through the base class's helpers, which send real events. It then checks the
 * open inventory, the manager's slots, the player's last message, the last sound or the saved data
 * file.
 */
package de.veltatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ssomar.score.api.executableitems.ExecutableItemsAPI;

import de.veltatia.gui.CompressorGUI;
import de.veltatia.manager.CompressorManager;
import de.veltatia.model.CompressorSlot;

import java.nio.file.Files;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J6 to J12 and J19: the compressor screen. */
class CompressorScreenTest extends PluginTestBase {

    /**
     * Needs an open view; tests that expect no screen check getOpenInventory() for null instead of
     * calling this.
     */
    private Inventory screen() { return steve.getOpenInventory().getTopInventory(); }

    private ItemStack eiItem(String id) {
        return ExecutableItemsAPI.getExecutableItemsManager().getExecutableItem(id).orElseThrow()
                .buildItem(1, Optional.empty(), Optional.empty());
    }

    @Test
    void rightClickWithTheHeadOpensTheScreen() throws Exception {
        start(false, false);
        giveCompressor();
        // A right-click on a block with the head in hand.
        PlayerInteractEvent click = call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND));

        // Cancelled, so the click does nothing but open the screen.
        assertTrue(click.isCancelled());
        assertInstanceOf(CompressorGUI.class, screen().getHolder());
        // 27 slots are three rows of nine: 13 is the centre, 22 the bottom centre and 9 the start
        // of the middle row.
        assertEquals(27, screen().getSize());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, screen().getItem(0).getType());
        assertEquals(Material.WHITE_STAINED_GLASS_PANE, screen().getItem(SLOT).getType());
        assertEquals(Material.LIME_STAINED_GLASS_PANE, screen().getItem(TOGGLE).getType());
        assertEquals(Material.ORANGE_STAINED_GLASS_PANE, screen().getItem(UPGRADE).getType());
    }

    @Test
    void withoutThePermissionOnlyTheMessageComes() throws Exception {
        start(false, false);
        // Taking away the use permission leaves the give, which runs from the console, working.
        steve.setPermission("itemcompressor.use", false);
        openScreen();
        assertNull(steve.getOpenInventory());
        assertTrue(lastMessage().contains("No permission."));
    }

    @Test
    void sneakingRightClickOpensTheWornHead() throws Exception {
        start(false, false);
        steve.getInventory().setHelmet(giveCompressor());
        steve.getInventory().setItemInMainHand(null);
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        // The head is worn and the hand is empty; without sneaking the right-click opens nothing.
        assertNull(steve.getOpenInventory(), "not without sneaking");

        steve.setSneaking(true);
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        assertInstanceOf(CompressorGUI.class, screen().getHolder());
    }

    @Test
    void theHeadCannotBePlaced() throws Exception {
        start(false, false);
        assertTrue(call(new BlockPlaceEvent(giveCompressor())).isCancelled());
        // Only the head is refused; an ordinary block place goes ahead.
        assertFalse(call(new BlockPlaceEvent(new ItemStack(Material.DIRT))).isCancelled());
    }

    @Test
    void aSlotTakesOneOfAnItemWithARecipeAndIsSaved() throws Exception {
        start(false, false);
        String id = openScreen();
        // A full stack on the cursor, of which the slot keeps a single item.
        setSlot(new ItemStack(Material.IRON_BLOCK, 64));

        ItemStack target = plugin.getCompressorManager().getSlots(id)[0].getTargetItem();
        assertEquals(Material.IRON_BLOCK, target.getType());
        assertEquals(1, target.getAmount());
        assertEquals(Material.IRON_BLOCK, screen().getItem(SLOT).getType());
        assertTrue(lastMessage().contains("Slot §e1 §aconfigured!"));
        // The data file already holds the target right after the click, before any shutdown.
        assertTrue(Files.readString(plugins.resolve("VeltaTia/compressordata.yml")).contains("IRON_BLOCK"));
    }

    @Test
    void aSlotRefusesItemsWithoutRecipeAndCompressors() throws Exception {
        start(false, false);
        String id = openScreen();
        // Dirt has no crafting recipe, so it is refused with that message.
        setSlot(new ItemStack(Material.DIRT));
        assertTrue(lastMessage().contains("No crafting recipe found"));
        setSlot(giveCompressor());
        // Still null after both attempts, so neither the dirt nor a compressor head was stored.
        assertNull(plugin.getCompressorManager().getSlots(id)[0]);
    }

    @Test
    void rightClickOrAnEmptyCursorClearsTheSlot() throws Exception {
        start(false, false);
        String id = openScreen();
        CompressorManager manager = plugin.getCompressorManager();
        setSlot(new ItemStack(Material.IRON_BLOCK));
        // A right-click on the slot clears it and puts the empty pane back.
        click(SLOT, ClickType.RIGHT);
        assertNull(manager.getSlots(id)[0]);
        assertEquals(Material.WHITE_STAINED_GLASS_PANE, screen().getItem(SLOT).getType());

        setSlot(new ItemStack(Material.IRON_BLOCK));
        // A left click with an empty cursor clears the slot as well.
        setSlot(null);
        assertNull(manager.getSlots(id)[0]);
    }

    @Test
    void theToggleButtonSwitchesItOffAndOn() throws Exception {
        start(false, false);
        String id = openScreen();
        click(TOGGLE, ClickType.LEFT);
        assertFalse(plugin.getCompressorManager().isEnabled(id));
        assertEquals(Material.RED_STAINED_GLASS_PANE, screen().getItem(TOGGLE).getType());
        assertTrue(lastMessage().contains("disabled"));
        assertEquals(Sound.BLOCK_LEVER_CLICK, steve.getSounds().get(steve.getSounds().size() - 1));
        // The toggle is saved to the data file at once.
        assertTrue(Files.readString(plugins.resolve("VeltaTia/compressordata.yml")).contains("enabled: false"));

        click(TOGGLE, ClickType.LEFT);
        assertTrue(plugin.getCompressorManager().isEnabled(id));
    }

    @Test
    void shiftClicksAndDragsIntoTheScreenAreCancelled() throws Exception {
        start(false, false);
        openScreen();
        // Raw slot 40 lies in the player's inventory below the 27-slot screen; shift-clicks and
        // double-clicks from there are cancelled, while a plain left click is not.
        assertTrue(click(40, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(click(40, ClickType.DOUBLE_CLICK).isCancelled());
        assertFalse(click(40, ClickType.LEFT).isCancelled());
        assertTrue(call(new InventoryDragEvent(steve.getOpenInventory(), Set.of(SLOT, 40))).isCancelled());
        // A drag is cancelled only when it touches the screen's slot, not when it stays in the
        // player's inventory.
        assertFalse(call(new InventoryDragEvent(steve.getOpenInventory(), Set.of(40, 41))).isCancelled());
    }

    @Test
    void theWhitelistAdmitsListedMaterialsAndExecutableItemsIds() throws Exception {
        // The listed entries differ in case from IRON_BLOCK and ruby, and both still match below;
        // the give-whitelist entries give both items something to compress.
        write("VeltaTia/config.yml", """
                whitelist: {enabled: true, items: [iron_block, "EI:Ruby"]}
                ei-give-whitelist: {ruby: {REDSTONE: 9}, compressed_iron: {IRON_INGOT: 9}}
                """);
        start(false, true);
        String id = openScreen();
        CompressorManager manager = plugin.getCompressorManager();
        setSlot(new ItemStack(Material.IRON_INGOT, 9));
        // Iron ingots are not listed, so they are refused with the whitelist message.
        assertTrue(lastMessage().contains("not on the compressor whitelist"));
        setSlot(eiItem("compressed_iron"));
        assertNull(manager.getSlots(id)[0], "an EI item is judged by its id, not its material");

        setSlot(new ItemStack(Material.IRON_BLOCK));
        assertEquals(Material.IRON_BLOCK, manager.getSlots(id)[0].getTargetItem().getType());
        setSlot(eiItem("ruby"));
        assertEquals("ruby", manager.getSlots(id)[0].getExecutableItemId());
    }

    @Test
    void anExecutableItemsSlotKeepsItsIdOverARestart() throws Exception {
        // Gives ruby a recipe so the slot accepts it.
        write("VeltaTia/config.yml", "ei-give-whitelist: {ruby: {REDSTONE: 9}}\n");
        start(false, true);
        String id = openScreen();
        setSlot(eiItem("ruby"));
        // The second start reuses the same plugins folder, so it reads the data file the first
        // server saved on shutdown.
        server.shutdown();

        start(false, true);
        CompressorSlot slot = plugin.getCompressorManager().getSlots(id)[0];
        assertEquals("ruby", slot.getExecutableItemId());
        // The target item rebuilt from the file still carries the ExecutableItems id, not just a
        // material.
        assertEquals("ruby", plugin.getEIHook().getEIId(slot.getTargetItem()));
    }
}
