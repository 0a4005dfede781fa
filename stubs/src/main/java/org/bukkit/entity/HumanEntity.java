// Stand-in for Paper's HumanEntity (not the real server API): who clicks in a screen; players are the only kind.
package org.bukkit.entity;

public interface HumanEntity {
}
