// Stand-in for the Paper API type org.bukkit.CropState: only the members MrUltimateJobs calls.
package org.bukkit;

public enum CropState {
    SEEDED, GERMINATED, VERY_SMALL, SMALL, MEDIUM, TALL, VERY_TALL, RIPE
}
