// Stand-in for the Paper API type org.bukkit.inventory.EquipmentSlot: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
