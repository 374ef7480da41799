// Stand-in for the Paper API type org.bukkit.boss.BarStyle: a boss bar's segments.
package org.bukkit.boss;

/**
 * Bukkit also has the SEGMENTED styles.
 */
public enum BarStyle {
    SOLID
}
