// Stand-in for the ExecutableItems API (not the real plug-in): the manager members EIHook looks up by name.
package com.ssomar.score.api.executableitems;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface ExecutableItemsManagerInterface {
    Optional<ExecutableItemInterface> getExecutableItem(String id);
    Optional<ExecutableItemInterface> getExecutableItem(ItemStack item);
    boolean isValidID(String id);
    Optional<String> getExecutableItemIdInItemStack(ItemStack item);
}
