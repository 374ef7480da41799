// Stand-in for the Paper API type org.bukkit.profile.PlayerTextures: only the members MrUltimateJobs calls.
package org.bukkit.profile;

import java.net.URL;
import java.util.Objects;

/**
 * Keeps only the skin; Bukkit's PlayerTextures also holds a cape and model.
 */
public class PlayerTextures implements Cloneable {
    private URL skin;

    public PlayerTextures() {
    }

    public void setSkin(URL skinUrl) {
        this.skin = skinUrl;
    }

    @Override
    public PlayerTextures clone() {
        PlayerTextures t = new PlayerTextures();
        t.skin = skin;
        return t;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerTextures o && Objects.equals(String.valueOf(skin), String.valueOf(o.skin));
    }

    @Override
    public int hashCode() {
        return String.valueOf(skin).hashCode();
    }
}
