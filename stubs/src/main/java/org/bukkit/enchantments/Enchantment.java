// Stand-in for the Paper API type org.bukkit.enchantments.Enchantment: only the members MrUltimateJobs calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only ten enchantments with fixed maximum levels, keyed by old constant name, so getByName
 * gives null for any other name the Paper API still knows.
 */
public class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = new Enchantment("PROTECTION_ENVIRONMENTAL", 4);
    public static final Enchantment SHARPNESS = new Enchantment("DAMAGE_ALL", 5);
    public static final Enchantment EFFICIENCY = new Enchantment("DIG_SPEED", 5);
    public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH", 1);
    public static final Enchantment UNBREAKING = new Enchantment("DURABILITY", 3);
    public static final Enchantment POWER = new Enchantment("ARROW_DAMAGE", 5);
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("LUCK", 3);
    public static final Enchantment LURE = new Enchantment("LURE", 3);
    public static final Enchantment LOYALTY = new Enchantment("LOYALTY", 3);
    public static final Enchantment QUICK_CHARGE = new Enchantment("QUICK_CHARGE", 3);

    private final int maxLevel;

    private Enchantment(String legacyName, int maxLevel) {
        this.maxLevel = maxLevel;
        BY_NAME.put(legacyName, this);
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** By the old constant name (DURABILITY for UNBREAKING); null when unknown. */
    @Deprecated
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toUpperCase(Locale.ROOT));
    }
}
