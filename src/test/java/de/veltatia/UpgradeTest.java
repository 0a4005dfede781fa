/*
 * Tests the upgrade screen, reached from the compressor screen's upgrade button, which buys one
 * more slot for the next tier's items and, when Vault is present, money. Each test opens it
 * through openUpgradeScreen with a chosen number of iron blocks. It then checks the blocks left,
 * the manager's slot count, the head's stored count and lore, the balance, or the last message.
 */
package de.veltatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.veltatia.gui.CompressorGUI;
import de.veltatia.gui.UpgradeGUI;
import de.veltatia.model.CompressorItem;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J13: the upgrade screen buys one more slot for the tier's items and, with Vault, its money. */
class UpgradeTest extends PluginTestBase {

    /**
     * Raw slots of the buy and back buttons on the upgrade screen.
     */
    private static final int BUY = 13, BACK = 22;

    /** Level 1 costs 4 iron blocks and 250 money, level 2 8 iron blocks and 500 money (the bundled config). */
    private String openUpgradeScreen(int ironBlocks) {
        String id = openScreen();
        // The blocks are added before the screen opens, so its cost display sees them.
        steve.getInventory().addItem(new ItemStack(Material.IRON_BLOCK, ironBlocks));
        click(UPGRADE, ClickType.LEFT);
        assertInstanceOf(UpgradeGUI.class, steve.getOpenInventory().getTopInventory().getHolder());
        return id;
    }

    @Test
    void buyingTakesTheItemsAndAddsASlotToTheHead() throws Exception {
        start(false, false);
        String id = openUpgradeScreen(5);
        click(BUY, ClickType.LEFT);

        // Level 1 costs 4 blocks, so 5 leave 1 and the slot count goes from 1 to 2.
        assertEquals(1, count(Material.IRON_BLOCK));
        assertEquals(2, plugin.getCompressorManager().getSlotCount(id));
        ItemStack head = steve.getInventory().getItemInMainHand();
        assertEquals(2, CompressorItem.getSlotCount(head));
        assertEquals("Slots: 2", PlainTextComponentSerializer.plainText().serialize(head.getItemMeta().lore().get(2)));
        assertTrue(lastMessage().contains("now has §e2 §aslots"));
    }

    @Test
    void tooFewItemsOrTheMaxLevelBuyNothing() throws Exception {
        start(false, false);
        String id = openUpgradeScreen(3);
        click(BUY, ClickType.LEFT);
        assertTrue(lastMessage().contains("Not enough items"));
        // 3 blocks are fewer than 4, so nothing is taken.
        assertEquals(3, count(Material.IRON_BLOCK));
        assertEquals(1, plugin.getCompressorManager().getSlotCount(id));

        plugin.getCompressorManager().setSlotCount(id, 21);
        click(BUY, ClickType.LEFT);
        assertTrue(lastMessage().contains("already at max level"));
        // At 21 slots the screen reports the max level and the count stays.
        assertEquals(21, plugin.getCompressorManager().getSlotCount(id));
    }

    @Test
    void moneyIsWithdrawnThroughVaultAndAShortBalanceBuysNothing() throws Exception {
        write("Vault/balances.yml", "Steve: 700\n");
        start(true, false);
        String id = openUpgradeScreen(20);
        click(BUY, ClickType.LEFT);
        // 700 minus level 1's 250 leaves 450.
        assertEquals(450.0, plugin.getVaultHook().getBalance(steve));

        click(BUY, ClickType.LEFT);
        assertTrue(lastMessage().contains("You need §e500.00 coins §c(you have §e450.00 coins"));
        // Level 2 needs 500 but only 450 is left, so the second buy takes neither money nor
        // blocks: 20 minus the first 4 is still 16.
        assertEquals(16, count(Material.IRON_BLOCK));
        assertEquals(2, plugin.getCompressorManager().getSlotCount(id));
    }

    @Test
    void theBackButtonReturnsToTheCompressorScreen() throws Exception {
        start(false, false);
        // No blocks are needed just to open the screen.
        openUpgradeScreen(0);
        click(BACK, ClickType.LEFT);
        assertInstanceOf(CompressorGUI.class, steve.getOpenInventory().getTopInventory().getHolder());
    }
}
