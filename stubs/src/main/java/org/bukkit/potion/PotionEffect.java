// Stand-in for the Paper API type org.bukkit.potion.PotionEffect: only the members MrUltimateJobs calls.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    /**
     * Ambient and particles are dropped here; Bukkit's PotionEffect keeps them.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        if (type == null) {
            throw new IllegalArgumentException("effect type cannot be null");
        }
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    /** In ticks; -1 for an endless effect. */
    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public PotionEffect withDuration(int newDuration) {
        return new PotionEffect(type, newDuration, amplifier, true, true);
    }
}
