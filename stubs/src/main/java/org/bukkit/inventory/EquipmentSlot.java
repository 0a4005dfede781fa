// Stand-in for Paper's EquipmentSlot (not the real server API): the hand an interaction comes from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
