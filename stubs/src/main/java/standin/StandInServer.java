// Stand-in for the Paper server (not a Minecraft server): loads plug-ins from their plugin.yml, enables and
// disables them, keeps the players, recipes and commands, and runs the scheduler. main() is the README's
// start: one player joined and a console that reads commands from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Server");
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final World world = new World();

    /** The server starts with two crafting recipes that compress, one shaped and one shapeless. */
    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        // Only these two recipes exist, where a Paper server starts with all the vanilla recipes.
        addRecipe(new ShapedRecipe(new NamespacedKey("minecraft", "iron_block"), new ItemStack(Material.IRON_BLOCK))
                .shape("###", "###", "###").setIngredient('#', Material.IRON_INGOT));
        addRecipe(new ShapelessRecipe(new NamespacedKey("minecraft", "iron_ingot_from_nuggets"),
                new ItemStack(Material.IRON_INGOT)).addIngredient(9, Material.IRON_NUGGET));
    }

    /** Loads the plug-in that the class loader's plugin.yml names, with its commands and permission defaults. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        // The plug-in's depend and softdepend entries are not read, so nothing is reordered; Paper
        // loads and enables a plug-in after those it depends on.
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        // Only command names are registered, not their aliases, which Paper also registers; names
        // are stored as written while lookups lowercase the typed word.
        if (description.get("commands") instanceof Map<?, ?> declared)
            for (Object name : declared.keySet()) commands.put(name.toString(), new PluginCommand());
        if (description.get("permissions") instanceof Map<?, ?> declared)
            declared.forEach((name, settings) -> pluginManager.setPermissionDefault(name.toString(),
                    settings instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));
        return addPlugin(plugin, String.valueOf(description.get("name")), String.valueOf(description.get("version")));
    }

    public JavaPlugin addPlugin(JavaPlugin plugin, String name, String version) {
        plugin.init(new PluginDescriptionFile(name, version), pluginsFolder);
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        return plugin;
    }

    /** In load order; a plug-in that throws while enabling is disabled again. */
    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error enabling " + plugin.getName(), e);
                plugin.setEnabled(false);
            }
        }
    }

    /** Disables the plug-ins, the last loaded first. */
    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).setEnabled(false);
    }

    public Player join(String name) {
        Player player = new Player(name, world);
        players.add(player);
        return player;
    }

    public void quit(Player player) {
        // The player leaves the list before the quit event fires, and the event carries no player;
        // on Paper the event names the player, who is still online while its handlers run.
        players.remove(player);
        pluginManager.callEvent(new PlayerQuitEvent());
    }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players); }

    public Player getPlayerExact(String name) {
        for (Player player : players) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public void addRecipe(Recipe recipe) { recipes.add(recipe); }
    public Iterator<Recipe> recipeIterator() { return recipes.iterator(); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return logger; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        sender.sendMessage("Unknown command: " + commandLine);
        return false;
    }

    /** What the command's tab completer offers for the line typed so far. */
    public List<String> tabComplete(CommandSender sender, String typed) {
        String[] words = typed.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Starts the server in the working folder with the Vault and ExecutableItems stand-ins and the plug-in
     * jars named as arguments, joins the player Steve, then runs console commands from standard input, ticking
     * the scheduler between them; the end of input stops the server.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("plugins"));
        server.addPlugin(new VaultStandIn(), "Vault", "stand-in");
        server.addPlugin(new ExecutableItemsStandIn(), "ExecutableItems", "stand-in");
        for (String jar : args)
            server.loadPlugin(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
        server.enablePlugins();
        server.join("Steve");
        server.getLogger().info("Steve joined. Console commands are read from standard input; its end stops the server.");

        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(Optional.of(line));
            } catch (IOException e) {
                server.getLogger().warning("Console closed: " + e.getMessage());
            }
            lines.add(Optional.empty());
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // Each pass is one tick; the poll waits up to 50 ms, a server tick's length, but
            // returns as soon as a line arrives, so typed commands can make ticks come faster than
            // Paper's steady 20 per second.
            Optional<String> line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && line.isEmpty()) break;
            if (line != null && !line.get().isBlank()) server.dispatchCommand(server.getConsoleSender(), line.get().strip());
            server.getScheduler().tick();
        }
        server.shutdown();
    }
}
