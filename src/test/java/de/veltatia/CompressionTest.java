/*
 * Tests the compression cycle of a configured compressor: plain crafting recipes, ExecutableItems
 * crafting recipes, manual recipes and the give whitelist, with the head worn or, in inventory
 * mode, carried. Each test writes config files, starts the server through the base class, sets a
 * slot, fills the player's storage with ingredients and advances the scheduler before counting
 * what is left, what was dropped, or what the console received.
 */
package de.veltatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ssomar.score.api.executableitems.ExecutableItemsAPI;
import com.ssomar.score.api.executableitems.events.AddItemInPlayerInventoryEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.Listener;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

/** J14 to J17: the compression cycle, every check-interval (20) ticks. */
class CompressionTest extends PluginTestBase {

    /**
     * Filled by the listener from listenForAddedItems; JUnit makes a fresh test instance per test,
     * so it starts empty each time.
     */
    private final List<ItemStack> added = new ArrayList<>();

    /**
     * orElseThrow fails the test at once if the id is not registered with ExecutableItems.
     */
    private ItemStack eiItem(String id, int amount) {
        return ExecutableItemsAPI.getExecutableItemsManager().getExecutableItem(id).orElseThrow()
                .buildItem(amount, Optional.empty(), Optional.empty());
    }

    /**
     * Counts storage slots only, so a worn head is never counted, and a stack without an
     * ExecutableItems id never matches because id.equals(null) is false.
     */
    private int countEI(String id) {
        int count = 0;
        for (ItemStack item : steve.getInventory().getStorageContents())
            if (item != null && id.equals(plugin.getEIHook().getEIId(item))) count += item.getAmount();
        return count;
    }

    /** Records the item-added events that ExecutableItems would see. */
    private void listenForAddedItems() {
        // Registered after start, so only items delivered through the ExecutableItems path during
        // the test are recorded.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onAdd(AddItemInPlayerInventoryEvent event) { added.add(event.getItem()); }
        }, plugin);
    }

    @Test
    void aWornCompressorCraftsAsOftenAsTheIngredientsAllow() throws Exception {
        start(false, false);
        wearWithSlot(new ItemStack(Material.IRON_BLOCK));
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 20));
        // The cycle has not run after 19 ticks, so the ingots are untouched; the 20th tick below
        // triggers it.
        ticks(19);
        assertEquals(20, count(Material.IRON_INGOT));
        ticks(1);
        // 20 ingots make 2 blocks at 9 each, using 18 and leaving 2.
        assertEquals(2, count(Material.IRON_BLOCK));
        assertEquals(2, count(Material.IRON_INGOT));
    }

    @Test
    void aSwitchedOffCompressorDoesNothing() throws Exception {
        start(false, false);
        String id = wearWithSlot(new ItemStack(Material.IRON_BLOCK));
        // Switched off through the manager, not the screen button; the ingots must survive a full
        // cycle.
        plugin.getCompressorManager().setEnabled(id, false);
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 20));
        ticks(20);
        assertEquals(20, count(Material.IRON_INGOT));
    }

    @Test
    void resultsThatDoNotFitAreDroppedAtThePlayer() throws Exception {
        start(false, false);
        wearWithSlot(new ItemStack(Material.IRON_BLOCK));
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 20));
        // Slot 0 holds the ingots and slots 1 to 35 are full of dirt, so after 18 ingots are used
        // the 2 blocks have nowhere to go and must be dropped.
        for (int i = 1; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        ticks(20);
        assertEquals(2, count(Material.IRON_INGOT));
        assertEquals(Material.IRON_BLOCK, steve.getWorld().getDropped().get(0).getType());
        assertEquals(2, steve.getWorld().getDropped().get(0).getAmount());
    }

    @Test
    void inInventoryModeTheCompressorWorksFromStorage() throws Exception {
        // With helmet mode off, the head stays in the main hand from openScreen and still works
        // from there.
        write("VeltaTia/config.yml", "helmet-mode: false\n");
        start(false, false);
        openScreen();
        setSlot(new ItemStack(Material.IRON_INGOT));
        steve.getInventory().addItem(new ItemStack(Material.IRON_NUGGET, 30));
        ticks(20);
        // 30 nuggets make 3 ingots at 9 each, leaving 3 nuggets.
        assertEquals(3, count(Material.IRON_INGOT));
        assertEquals(3, count(Material.IRON_NUGGET));
    }

    @Test
    void anExecutableCraftingRecipeBuildsTheItemThroughTheApi() throws Exception {
        // A 2x2 shape of redstone, 4 per craft; the result's material does not matter, because the
        // test expects the ExecutableItems item ruby to come out.
        start(false, true, new ShapedRecipe(new NamespacedKey("executablecrafting", "ruby"),
                new ItemStack(Material.RED_DYE)).shape("##", "##").setIngredient('#', Material.REDSTONE));
        listenForAddedItems();
        wearWithSlot(eiItem("ruby", 1));
        steve.getInventory().addItem(new ItemStack(Material.REDSTONE, 9));
        ticks(20);
        assertEquals(2, countEI("ruby"));
        assertEquals(1, count(Material.REDSTONE));
        // 9 redstone allow 2 crafts with 1 left over, and the 2 rubies arrive as one built stack
        // of 2.
        assertEquals(2, added.get(0).getAmount());
    }

    @Test
    void aManualRecipeBuildsTheItemAndAFailedBuildRefunds() throws Exception {
        // broken names a material that does not exist, so building it fails; the config maps
        // REDSTONE_BLOCK to it for the second half of the test.
        write("ExecutableItems/items.yml", "ruby: {material: RED_DYE, name: Ruby}\nbroken: {material: NO_SUCH_MATERIAL}\n");
        write("VeltaTia/config.yml", """
                ei-manual-recipes: {ruby: {REDSTONE: 4}, broken: {REDSTONE_BLOCK: 1}}
                ei-material-map: {REDSTONE_BLOCK: broken}
                """);
        start(false, true);
        ticks(1); // manual recipes stand after onEnable's second pass
        wearWithSlot(eiItem("ruby", 1));
        steve.getInventory().addItem(new ItemStack(Material.REDSTONE, 8));
        // 8 redstone at 4 per ruby make 2 rubies and use all the redstone.
        ticks(20);
        assertEquals(2, countEI("ruby"));
        assertEquals(0, count(Material.REDSTONE));

        steve.setSneaking(true);
        // A sneaking right-click in the air opens the worn head's screen, so the slot can be
        // switched to the redstone block.
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        setSlot(new ItemStack(Material.REDSTONE_BLOCK));
        steve.getInventory().addItem(new ItemStack(Material.REDSTONE_BLOCK, 3));
        ticks(20);
        // Each of the 3 blocks is meant to build one broken item, and every build fails.
        assertEquals(3, count(Material.REDSTONE_BLOCK), "the ingredients come back when the build fails");
    }

    @Test
    void theGiveWhitelistTakesPlainStacksAndGivesTheItemNextTick() throws Exception {
        write("VeltaTia/config.yml", "ei-give-whitelist: {ruby: {IRON_BLOCK: 1}}\n");
        start(false, true);
        listenForAddedItems();
        wearWithSlot(eiItem("ruby", 1));
        // Two plain iron blocks plus three compressed_iron items that also count as IRON_BLOCK.
        steve.getInventory().addItem(new ItemStack(Material.IRON_BLOCK, 2), eiItem("compressed_iron", 3));
        ticks(20);
        // 3 iron blocks left means only the 2 plain blocks were taken.
        assertEquals(3, count(Material.IRON_BLOCK), "the ExecutableItems stack is left alone");
        assertEquals(0, countEI("ruby"));
        ticks(1);
        // The rubies come one tick after the cycle, as a single added stack of 2.
        assertEquals(2, countEI("ruby"));
        assertEquals(1, added.size());
    }

    @Test
    void aGiveWhitelistItemThatCannotBeBuiltGoesToTheConsole() throws Exception {
        write("ExecutableItems/items.yml", "broken: {material: NO_SUCH_MATERIAL}\n");
        write("VeltaTia/config.yml", """
                ei-give-whitelist: {broken: {IRON_INGOT: 9}}
                ei-material-map: {IRON_BLOCK: broken}
                """);
        start(false, true);
        wearWithSlot(new ItemStack(Material.IRON_BLOCK));
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 18));
        // 21 ticks cover the cycle at tick 20 and the give one tick later.
        ticks(21);
        assertEquals(0, count(Material.IRON_INGOT));
        // 18 ingots at 9 each make 2; the server has no "ei" command, so the console's dispatched
        // give is answered with "Unknown command".
        assertTrue(server.getConsoleSender().getMessages().contains("Unknown command: ei give Steve broken 2"));
    }
}
