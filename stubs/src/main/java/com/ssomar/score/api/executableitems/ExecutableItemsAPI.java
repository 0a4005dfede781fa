// Stand-in for the ExecutableItems API (not the real plug-in): the entry point EIHook looks up by name.
package com.ssomar.score.api.executableitems;

import org.bukkit.Bukkit;

public final class ExecutableItemsAPI {

    private ExecutableItemsAPI() {
    }

    /** The enabled ExecutableItems plug-in is the manager. */
    public static ExecutableItemsManagerInterface getExecutableItemsManager() {
        return (ExecutableItemsManagerInterface) Bukkit.getPluginManager().getPlugin("ExecutableItems");
    }
}
