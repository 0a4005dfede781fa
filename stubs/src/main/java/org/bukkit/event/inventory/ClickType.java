// Stand-in for Paper's ClickType (not the real server API).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, DOUBLE_CLICK
}
