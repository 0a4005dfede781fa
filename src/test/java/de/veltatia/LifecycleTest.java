/*
 * Tests the plug-in's life cycle: enabling with both optional plug-ins, saving on shutdown and
 * after quits, the give and reload sub-commands, and tab completion. A restart shuts the server
 * down and calls start again over the same plugins folder, so the second server reads what the
 * first wrote.
 */
package de.veltatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.veltatia.manager.CompressorManager;
import de.veltatia.model.CompressorItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** J1 start, J2 stop, J3 give, J4 reload, J5 tab completion, J18 keep data. */
class LifecycleTest extends PluginTestBase {

    @Test
    void startWritesTheConfigHooksBothPluginsAndLoadsRecipes() throws Exception {
        List<String> log = new ArrayList<>();
        Logger logger = Logger.getLogger("VeltaTia");
        // Attached before start, so the message logged while enabling is captured.
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        start(true, true);

        assertTrue(Files.exists(plugins.resolve("VeltaTia/config.yml")));
        assertTrue(plugin.getVaultHook().isAvailable());
        assertTrue(plugin.getEIHook().isAvailable());
        assertTrue(plugin.getRecipeManager().hasRecipe(Material.IRON_BLOCK));
        assertTrue(log.contains("ItemCompressor v1.0.0 enabled!"));
        // The head comes from dispatching the give command, so getting a real compressor proves
        // the command was registered.
        assertTrue(CompressorItem.isCompressorItem(giveCompressor()), "the command is registered");
    }

    @Test
    void stopSavesEveryCompressorAndTheNextStartReadsItBack() throws Exception {
        start(false, false);
        String id = openScreen();
        setSlot(new ItemStack(Material.IRON_BLOCK));
        CompressorManager manager = plugin.getCompressorManager();
        // The slot count and the switch are set through the manager; only the shutdown save can
        // carry them to the next start.
        manager.setSlotCount(id, 3);
        manager.setEnabled(id, false);
        server.shutdown();

        start(false, false);
        manager = plugin.getCompressorManager();
        assertEquals(3, manager.getSlotCount(id));
        assertFalse(manager.isEnabled(id));
        assertEquals(Material.IRON_BLOCK, manager.getSlots(id)[0].getTargetItem().getType());
    }

    @Test
    void aQuitSavesOnce60TicksAfterTheLastQuit() throws Exception {
        start(false, false);
        Player alex = server.join("Alex");
        Path data = plugins.resolve("VeltaTia/compressordata.yml");
        // An id that belongs to no head, added so the data file has something to write.
        plugin.getCompressorManager().setSlotCount("quit-test", 2);

        server.quit(steve);
        ticks(30);
        server.quit(alex);
        ticks(59);
        // The first quit is at tick 0 and the second at tick 30; a save 60 ticks after the last
        // quit is due at tick 90, and 30 + 59 = 89 is one tick short.
        assertFalse(Files.exists(data), "the second quit restarts the delay");
        ticks(1);
        assertTrue(Files.readString(data).contains("quit-test"));
    }

    @Test
    void giveHandsAHeadWithItsOwnIdAndTheConfiguredSlots() throws Exception {
        // Sets the slot count that give puts on each new head.
        write("VeltaTia/config.yml", "slots: 2\n");
        start(false, false);
        ItemStack first = giveCompressor();
        ItemMeta meta = first.getItemMeta();

        assertEquals("Item Compressor", PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
        assertEquals(3, meta.lore().size());
        assertEquals("Slots: 2", PlainTextComponentSerializer.plainText().serialize(meta.lore().get(2)));
        assertEquals(2, CompressorItem.getSlotCount(first));
        // The first head sits in main-hand slot 0, so the second lands in slot 1.
        server.dispatchCommand(steve, "itemcompressor give Steve");
        assertNotEquals(CompressorItem.getCompressorId(first),
                CompressorItem.getCompressorId(steve.getInventory().getItem(1)), "each head has its own id");
    }

    @Test
    void giveRefusesWithoutPermissionAndNeedsAPlayerFromTheConsole() throws Exception {
        start(false, false);
        // The player is not an operator, so the command is refused.
        server.dispatchCommand(steve, "itemcompressor give");
        assertTrue(lastMessage().contains("No permission."));
        // The console has no inventory and names no player, so it gets the usage line.
        server.dispatchCommand(server.getConsoleSender(), "itemcompressor give");
        List<String> console = server.getConsoleSender().getMessages();
        assertTrue(console.get(console.size() - 1).contains("Usage"));

        steve.setOp(true);
        server.dispatchCommand(steve, "itemcompressor give");
        // After setOp the same command gives the head to the caller's own inventory.
        assertTrue(CompressorItem.isCompressorItem(steve.getInventory().getItemInMainHand()));
    }

    @Test
    void reloadFollowsTheNewFile() throws Exception {
        start(false, false);
        // Written after start; each assertion below checks a different reader of the reloaded
        // file: the whitelist, the upgrade tiers and the manual recipes.
        write("VeltaTia/config.yml", """
                whitelist: {enabled: true, items: [DIAMOND_BLOCK]}
                upgrades: {level-1: {item-material: DIAMOND, item-amount: 7}}
                ei-manual-recipes: {ruby: {REDSTONE: 4}}
                """);
        server.dispatchCommand(server.getConsoleSender(), "itemcompressor reload");

        assertFalse(plugin.getWhitelistConfig().isItemAllowed(Material.IRON_BLOCK, null));
        assertEquals(7, plugin.getUpgradeConfig().getTier(1).itemAmount());
        assertTrue(plugin.getRecipeManager().hasEiRecipe("ruby"));
    }

    @Test
    void tabCompletionOffersSubCommandsThenPlayers() throws Exception {
        start(false, false);
        assertEquals(List.of("give", "reload"), server.tabComplete(steve, "itemcompressor "));
        assertEquals(List.of("reload"), server.tabComplete(steve, "itemcompressor re"));
        // Completion of the second argument matches the lower-case "st" against the online name
        // regardless of case.
        assertEquals(List.of("Steve"), server.tabComplete(steve, "itemcompressor give st"));
    }
}
