// Stand-in for the Paper API type org.bukkit.potion.PotionEffectType: only the members MrUltimateJobs calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    /**
     * Only these four effects exist, so getByName gives null for every other vanilla effect Bukkit
     * knows.
     */
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("water_breathing");
    public static final PotionEffectType WITHER = new PotionEffectType("wither");

    private final NamespacedKey key;

    private PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_NAME.put(key.toUpperCase(Locale.ROOT), this);
    }

    public NamespacedKey getKey() {
        return key;
    }

    /** By name (STRENGTH), any case; null when unknown. */
    @Deprecated
    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_NAME.get(name.trim().toUpperCase(Locale.ROOT));
    }
}
