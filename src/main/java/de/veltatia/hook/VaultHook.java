/*
 * Binds to the Vault Economy service entirely through reflection, with no compile-time reference
 * to Vault classes. The constructor runs init() once: it looks up the registered provider, caches
 * four Economy methods and only then sets available. When Vault is absent or disabled, or has no
 * provider, has and withdraw report success, getBalance returns 0 and format builds a plain dollar
 * string. Errors during a call are logged where shown and turned into false, -1 or the fallback
 * string.
 */
package de.veltatia.hook;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultHook {

    private static final String VAULT_ECONOMY_CLASS = "net.milkbowl.vault.economy.Economy";
    private final Logger logger;
    private boolean available = false;
    /**
     * Typed as Object because the Economy class is known only by name; every cached Method is
     * invoked on this instance.
     */
    private Object economy;

    private Method methodHas;
    private Method methodWithdraw;
    private Method methodBalance;
    private Method methodFormat;

    public VaultHook(Plugin plugin) {
        this.logger = plugin.getLogger();
        init();
    }

    private void init() {
        Plugin vaultPlugin = Bukkit.getPluginManager().getPlugin("Vault");
        if (vaultPlugin == null || !vaultPlugin.isEnabled()) return;  // silent: not installed

        try {
            Class<?> econClass = Class.forName(VAULT_ECONOMY_CLASS);
            RegisteredServiceProvider<?> rsp = Bukkit.getServicesManager()
                    .getRegistration(econClass);
            // available stays false here, so every method takes its no-economy path.
            if (rsp == null) {
                logger.warning("[ItemCompressor] Vault found but no Economy provider registered.");
                return;
            }
            economy = rsp.getProvider();
            methodHas = econClass.getMethod("has", OfflinePlayer.class, double.class);
            methodWithdraw = econClass.getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
            methodBalance = econClass.getMethod("getBalance", OfflinePlayer.class);
            methodFormat = econClass.getMethod("format", double.class);
            // Set last, so a missing method throws first and leaves the hook unavailable.
            available = true;
            logger.info("[ItemCompressor] Vault economy hooked successfully.");
        } catch (Exception e) {
            logger.warning("[ItemCompressor] Could not hook Vault: " + e.getMessage());
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean has(Player player, double amount) {
        if (!available) return true;  // no economy -> always allow
        try {
            Object result = methodHas.invoke(economy, player, amount);
            // A Boolean result is returned directly. For any other result, transactionSuccess() is
            // looked up on its class. If that method is missing, the catch returns false.
            if (result instanceof Boolean b) return b;
            return (boolean) result.getClass().getMethod("transactionSuccess").invoke(result);
        } catch (Exception e) {
            logger.warning("[ItemCompressor] Vault has() failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the player's current balance, 0 if no economy is hooked, or -1 if the lookup fails.
     */
    public double getBalance(Player player) {
        if (!available) return 0;
        try {
            // A result that is not a Double fails the cast, is caught and gives -1.
            return (double) methodBalance.invoke(economy, player);
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean withdraw(Player player, double amount) {
        // A zero or negative amount reports success without calling the provider.
        if (!available || amount <= 0) return true;
        try {
            Object result = methodWithdraw.invoke(economy, player, amount);
            if (result instanceof Boolean b) return b;
            return (boolean) result.getClass().getMethod("transactionSuccess").invoke(result);
        } catch (Exception e) {
            logger.warning("[ItemCompressor] Vault withdraw() failed: " + e.getMessage());
            return false;
        }
    }

    public String format(double amount) {
        // Rounds to two decimals, so 12.5 becomes "$12.50".
        if (!available || methodFormat == null) return String.format("$%.2f", amount);
        try {
            return (String) methodFormat.invoke(economy, amount);
        } catch (Exception e) {
            return String.format("$%.2f", amount);
        }
    }
}
