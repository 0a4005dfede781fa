// Stand-in for the Vault plug-in (not Vault itself): an in-memory economy registered as the Economy provider.
// Starting balances are host data: balances.yml in its data folder (plugins/Vault/), "<player name>: <amount>".
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultStandIn extends JavaPlugin implements Economy {

    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "balances.yml"));
        for (String name : data.getKeys(false)) balances.put(name, data.getDouble(name, 0));
        Bukkit.getServicesManager().register(Economy.class, this);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getName(), 0.0); }

    /** Fails, taking nothing, beyond the balance. */
    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) return new EconomyResponse(false);
        balances.put(player.getName(), getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    @Override
    public String format(double amount) { return String.format(Locale.ROOT, "%.2f coins", amount); }
}
