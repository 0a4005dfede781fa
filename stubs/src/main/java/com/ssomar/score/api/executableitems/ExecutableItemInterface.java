// Stand-in for the ExecutableItems API (not the real plug-in): the item members EIHook looks up by name.
package com.ssomar.score.api.executableitems;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ExecutableItemInterface {
    String getId();
    ItemStack buildItem(int amount, Optional<Player> creator, Optional<Player> owner);
}
