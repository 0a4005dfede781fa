// Stand-in for Paper's Cancellable (not the real server API).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
