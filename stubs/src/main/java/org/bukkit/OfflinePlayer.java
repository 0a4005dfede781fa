// Stand-in for Paper's OfflinePlayer (not the real server API).
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
