/*
 * Handles the admin command, after one permission check that covers both sub-commands. The first
 * argument picks the action. "reload" re-reads the config and reruns every recipe and whitelist
 * loader. "give" builds a compressor head with the configured slot count for the named player or
 * the calling player. Any other argument gets the usage line. Tab completion offers the
 * sub-commands, then online player names after "give", and keeps only the options that start with
 * what was typed, ignoring case. Every reply goes through send, which adds the configured prefix
 * and turns & codes into colours.
 */
package de.veltatia.commands;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.manager.RecipeManager;
import de.veltatia.model.CompressorItem;
import de.veltatia.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /itemcompressor give [player] and /itemcompressor reload.
 */
public class VeltaTiaCommand implements CommandExecutor, TabCompleter {

    private static final String PERMISSION = "itemcompressor.admin";
    private static final List<String> SUB_COMMANDS = List.of("give", "reload");

    private final VeltaTiaPlugin plugin;

    public VeltaTiaCommand(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the sub-command is read, so a sender without the permission never sees
        // even the usage text; the fallback message is used when the config has no
        // messages.no-permission entry.
        if (!sender.hasPermission(PERMISSION)) {
            send(sender, plugin.getConfig().getString("messages.no-permission", "&cNo permission."));
            return true;
        }
        // Lower-casing lets "Reload" or "GIVE" match; with no arguments sub is empty and falls
        // through to the usage branch.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (sub.equals("reload")) {
            // The same loaders as onEnable's second pass, in the same order, after the readers of the
            // reloaded file.
            plugin.reloadConfig();
            plugin.getWhitelistConfig().reload();
            plugin.getUpgradeConfig().reload();
            RecipeManager rm = plugin.getRecipeManager();
            rm.loadExecutableCraftingRecipes();
            rm.loadManualEIRecipes();
            rm.loadEIGiveWhitelist();
            rm.loadEIMaterialMap();
            // Sent only after every loader has returned, so an exception in any of them leaves the
            // sender without the success line.
            send(sender, "&aConfig reloaded.");
        } else if (sub.equals("give")) {
            // The console has no inventory, so it must name the player.
            Player target = args.length > 1 ? Bukkit.getPlayerExact(args[1])
                    : sender instanceof Player self ? self : null;
            // Null has two causes: a named player who is not online, or a console that gave no
            // name; the message below picks the wording by whether a name was given.
            if (target == null) {
                send(sender, args.length > 1 ? "&cPlayer not found: &e" + args[1]
                        : "&cUsage: /" + label + " give <player>");
                return true;
            }
            // Falls back to one slot when the config has no "slots" key.
            ItemStack compressor = CompressorItem.create(plugin.getConfig().getInt("slots", 1));
            // addItem returns the stacks that did not fit, so a full inventory still gets the
            // head, dropped at the player's feet instead of lost.
            for (ItemStack drop : target.getInventory().addItem(compressor).values())
                target.getWorld().dropItemNaturally(target.getLocation(), drop);
            send(sender, "&aGave an Item Compressor to &e" + target.getName() + "&a.");
        } else {
            send(sender, "&cUsage: /" + label + " <give [player]|reload>");
        }
        // Returning true in every branch keeps Bukkit from printing the command's own usage on top
        // of these messages.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(SUB_COMMANDS);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            for (Player player : Bukkit.getOnlinePlayers()) options.add(player.getName());
        }
        // The prefix is taken from the last argument only; with no arguments it is empty and every
        // option survives the filter.
        String typed = args.length > 0 ? args[args.length - 1].toLowerCase() : "";
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }

    private void send(CommandSender sender, String msg) {
        // Read from the config on each call, so a reload changes the prefix at once.
        String prefix = Utils.colorize(plugin.getConfig().getString("prefix",
                "&8[&bItem Compressor&8] &r"));
        sender.sendMessage(prefix + Utils.colorize(msg));
    }
}
