// Stand-in for Paper's PlayerProfile (not the real server API): holds the textures set on it.
package org.bukkit.profile;

public class PlayerProfile {

    private PlayerTextures textures = new PlayerTextures();

    public PlayerTextures getTextures() { return textures; }
    public void setTextures(PlayerTextures textures) { this.textures = textures; }
}
