// Stand-in for the Paper API type org.bukkit.entity.LivingEntity: only the members MrUltimateJobs calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    Player getKiller();

    Location getEyeLocation();

    boolean addPotionEffect(PotionEffect effect);

    PotionEffect getPotionEffect(PotionEffectType type);

}
