// Stand-in for Paper's Sound (not the real server API): the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_ENDER_CHEST_CLOSE, BLOCK_ENDER_CHEST_OPEN, BLOCK_LEVER_CLICK, BLOCK_NOTE_BLOCK_BASS,
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
