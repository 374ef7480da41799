// Stand-in for the Paper API type org.bukkit.boss.BarColor: a boss bar's colour.
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
