// Stand-in for Paper's EventPriority (not the real server API): handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH
}
