// Stand-in for Vault's Economy (not Vault itself): the members VaultHook looks up by name.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    double getBalance(OfflinePlayer player);
    String format(double amount);
}
