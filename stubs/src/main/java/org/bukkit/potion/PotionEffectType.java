// Stand-in for the Paper API type org.bukkit.potion.PotionEffectType: only the members MrUltimateJobs calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class PotionEffectType implements Keyed {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType("speed", "SPEED");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness", "SLOW");
    public static final PotionEffectType HASTE = new PotionEffectType("haste", "FAST_DIGGING");
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("mining_fatigue", "SLOW_DIGGING");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength", "INCREASE_DAMAGE");
    public static final PotionEffectType INSTANT_HEALTH = new PotionEffectType("instant_health", "HEAL");
    public static final PotionEffectType INSTANT_DAMAGE = new PotionEffectType("instant_damage", "HARM");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost", "JUMP");
    public static final PotionEffectType NAUSEA = new PotionEffectType("nausea", "CONFUSION");
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration", "REGENERATION");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance", "DAMAGE_RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance", "FIRE_RESISTANCE");
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("water_breathing", "WATER_BREATHING");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility", "INVISIBILITY");
    public static final PotionEffectType BLINDNESS = new PotionEffectType("blindness", "BLINDNESS");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision", "NIGHT_VISION");
    public static final PotionEffectType HUNGER = new PotionEffectType("hunger", "HUNGER");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness", "WEAKNESS");
    public static final PotionEffectType POISON = new PotionEffectType("poison", "POISON");
    public static final PotionEffectType WITHER = new PotionEffectType("wither", "WITHER");
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("health_boost", "HEALTH_BOOST");
    public static final PotionEffectType ABSORPTION = new PotionEffectType("absorption", "ABSORPTION");
    public static final PotionEffectType SATURATION = new PotionEffectType("saturation", "SATURATION");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing", "GLOWING");
    public static final PotionEffectType LEVITATION = new PotionEffectType("levitation", "LEVITATION");
    public static final PotionEffectType LUCK = new PotionEffectType("luck", "LUCK");
    public static final PotionEffectType UNLUCK = new PotionEffectType("unluck", "UNLUCK");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling", "SLOW_FALLING");
    public static final PotionEffectType CONDUIT_POWER = new PotionEffectType("conduit_power", "CONDUIT_POWER");
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType("dolphins_grace", "DOLPHINS_GRACE");
    public static final PotionEffectType BAD_OMEN = new PotionEffectType("bad_omen", "BAD_OMEN");
    public static final PotionEffectType HERO_OF_THE_VILLAGE = new PotionEffectType("hero_of_the_village", "HERO_OF_THE_VILLAGE");
    public static final PotionEffectType DARKNESS = new PotionEffectType("darkness", "DARKNESS");

    private final NamespacedKey key;

    private PotionEffectType(String key, String legacyName) {
        this.key = NamespacedKey.minecraft(key);
        BY_NAME.put(legacyName, this);
        BY_NAME.putIfAbsent(key.toUpperCase(Locale.ROOT), this);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /** By the old or the new name (FAST_DIGGING and HASTE both work), any case; null when unknown. */
    @Deprecated
    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_NAME.get(name.trim().toUpperCase(Locale.ROOT));
    }
}
