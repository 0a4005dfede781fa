// Stand-in for Paper's PlayerQuitEvent (not the real server API): raised when a player leaves.
package org.bukkit.event.player;

import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {
}
