// Stand-in for the Paper API type org.bukkit.profile.PlayerProfile: only the members MrUltimateJobs calls.
package org.bukkit.profile;

import java.util.Objects;
import java.util.UUID;

public class PlayerProfile implements Cloneable {
    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    /** Profiles come from Bukkit.createPlayerProfile(UUID[, String]). */
    public PlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("UUID or name must not be null");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    /** A copy of the textures; change it and hand it back with {@link #setTextures}. */
    public PlayerTextures getTextures() {
        return textures.clone();
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = textures == null ? new PlayerTextures() : textures.clone();
    }

    @Override
    public PlayerProfile clone() {
        PlayerProfile p = new PlayerProfile(uniqueId, name);
        p.textures = textures.clone();
        return p;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerProfile o && Objects.equals(uniqueId, o.uniqueId) && Objects.equals(name, o.name)
                && textures.equals(o.textures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures);
    }
}
