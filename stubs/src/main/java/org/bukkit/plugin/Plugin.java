// Stand-in for Paper's Plugin (not the real server API).
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
    boolean isEnabled();
}
