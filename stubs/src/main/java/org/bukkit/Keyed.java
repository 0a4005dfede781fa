// Stand-in for Paper's Keyed (not the real server API).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
