package de.veltatia.listener;

import de.veltatia.VeltaTiaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Saves compressor data when players log out (debounced to avoid one
 * disk write per disconnect).
 */
public class PlayerListener implements Listener {

    private final VeltaTiaPlugin plugin;
    private BukkitTask pendingSave = null;

    public PlayerListener(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Debounced save: cancels any pending save task and schedules a new one
     * 3 seconds (60 ticks) in the future. Ensures a single flush happens after
     * the last logout in a burst, instead of one write per player disconnect.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Each quit restarts the delay, so a burst of quits ends in a single save.
        if (pendingSave != null) pendingSave.cancel();
        pendingSave = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            plugin.getCompressorManager().saveData();
            // The field is cleared once the task has run, so the next quit does not cancel a
            // finished task.
            pendingSave = null;
        }, 60L);
    }
}
