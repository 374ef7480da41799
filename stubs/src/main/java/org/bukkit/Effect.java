// Stand-in for the Paper API type org.bukkit.Effect: only the members MrUltimateJobs calls.
package org.bukkit;

public enum Effect {
    STEP_SOUND
}
