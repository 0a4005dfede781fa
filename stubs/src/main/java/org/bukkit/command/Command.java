// Stand-in for Paper's Command (not the real server API).
package org.bukkit.command;

public class Command {
}
