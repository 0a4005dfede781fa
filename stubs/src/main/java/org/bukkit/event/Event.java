// Stand-in for Paper's Event (not the real server API).
package org.bukkit.event;

public abstract class Event {
}
