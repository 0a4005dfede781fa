// Stand-in for Paper's PlayerTextures (not the real server API): the skin address; nothing is downloaded.
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {

    private URL skin;

    public void setSkin(URL skin) { this.skin = skin; }
}
