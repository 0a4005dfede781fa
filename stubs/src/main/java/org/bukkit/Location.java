// Stand-in for Paper's Location (not the real server API): the stand-in world has no coordinates.
package org.bukkit;

public final class Location {
}
