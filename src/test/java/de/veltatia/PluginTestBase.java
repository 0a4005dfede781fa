package de.veltatia;

import de.veltatia.model.CompressorItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ExecutableItemsStandIn;
import standin.StandInServer;
import standin.VaultStandIn;

/** Runs the plug-in in the stand-in server, loaded from its plugin.yml and driven by events, commands and ticks. */
abstract class PluginTestBase {

    /** On a one-slot screen: the slot pane, the on/off button and the upgrade button. */
    static final int SLOT = 13, TOGGLE = 22, UPGRADE = 9;

    @TempDir
    Path plugins;
    StandInServer server;
    VeltaTiaPlugin plugin;
    Player steve;

    /** Writes a data file under plugins/ before the server starts. */
    void write(String path, String text) throws IOException {
        Path file = plugins.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    void start(boolean vault, boolean executableItems, Recipe... recipes) throws Exception {
        server = new StandInServer(plugins.toFile());
        for (Recipe recipe : recipes) server.addRecipe(recipe);
        if (vault) server.addPlugin(new VaultStandIn(), "Vault", "stand-in");
        if (executableItems) server.addPlugin(new ExecutableItemsStandIn(), "ExecutableItems", "stand-in");
        plugin = (VeltaTiaPlugin) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        steve = server.join("Steve");
    }

    @AfterEach
    void stop() {
        if (server != null) server.shutdown();
    }

    /** The head that /itemcompressor give puts in Steve's main hand. */
    ItemStack giveCompressor() {
        server.dispatchCommand(server.getConsoleSender(), "itemcompressor give Steve");
        return steve.getInventory().getItemInMainHand();
    }

    /** Gives the compressor, opens its screen with a right-click and returns the compressor's id. */
    String openScreen() {
        ItemStack compressor = giveCompressor();
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        return CompressorItem.getCompressorId(compressor);
    }

    /** Opens the screen, sets its slot to the target and puts the compressor on Steve's head. */
    String wearWithSlot(ItemStack target) {
        String id = openScreen();
        setSlot(target);
        steve.closeInventory();
        steve.getInventory().setHelmet(steve.getInventory().getItemInMainHand());
        steve.getInventory().setItemInMainHand(null);
        return id;
    }

    <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    InventoryClickEvent click(int rawSlot, ClickType type) {
        return call(new InventoryClickEvent(steve.getOpenInventory(), rawSlot, type));
    }

    void setSlot(ItemStack cursor) {
        steve.getOpenInventory().setCursor(cursor);
        click(SLOT, ClickType.LEFT);
    }

    void ticks(int ticks) { server.getScheduler().tick(ticks); }

    int count(Material material) {
        return Arrays.stream(steve.getInventory().getStorageContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    String lastMessage() {
        List<String> messages = steve.getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
