// Stand-in for Paper's SkullMeta (not the real server API): a player head's meta with its owner profile.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {

    private PlayerProfile ownerProfile;

    public void setOwnerProfile(PlayerProfile profile) { ownerProfile = profile; }
}
