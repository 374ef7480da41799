// Stand-in for the Paper API type org.bukkit.boss.BarFlag: extra boss bar effects.
package org.bukkit.boss;

/**
 * Empty here; Bukkit has DARKEN_SKY, PLAY_BOSS_MUSIC and CREATE_FOG.
 */
public enum BarFlag {
}
