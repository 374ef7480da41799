// Stand-in for the Paper API type org.bukkit.profile.PlayerProfile: only the members MrUltimateJobs calls.
package org.bukkit.profile;

import java.util.Objects;
import java.util.UUID;

public class PlayerProfile {
    /**
     * Bukkit's profile also carries a name; this one has none.
     */
    private final UUID uniqueId;
    private PlayerTextures textures = new PlayerTextures();

    /** Profiles come from Bukkit.createPlayerProfile(UUID). */
    public PlayerProfile(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** A copy of the textures; change it and hand it back with {@link #setTextures}. */
    public PlayerTextures getTextures() {
        return textures.clone();
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = textures == null ? new PlayerTextures() : textures.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerProfile o && Objects.equals(uniqueId, o.uniqueId) && textures.equals(o.textures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, textures);
    }
}
