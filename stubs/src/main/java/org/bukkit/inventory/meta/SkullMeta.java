// Stand-in for the Paper API type org.bukkit.inventory.meta.SkullMeta: only the members MrUltimateJobs calls.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;
    private PlayerProfile ownerProfile;

    public SkullMeta() {
    }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owningPlayer = owner;
        this.ownerProfile = null;
        return true;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        this.ownerProfile = profile;
        this.owningPlayer = null;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && owningPlayer == null && ownerProfile == null;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(owningPlayer, ((SkullMeta) obj).owningPlayer)
                && Objects.equals(ownerProfile, ((SkullMeta) obj).ownerProfile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), owningPlayer, ownerProfile);
    }
}
