/*
 * Holds one skill definition read from a configuration section, with the skill's id given
 * separately as the section's key. The constructor copies each setting into final fields once, and
 * the getters return those copies along with the section itself.
 */
package eu.fenvilix.mrultimatejobs.skills;

import org.bukkit.configuration.ConfigurationSection;

public class Skill {

    private final String id;
    private final String name;
    private final String type;
    private final String job;
    private final int level;
    private final String tool;
    private final boolean enabled;
    private final int cooldown;
    private final int duration;
    private final String activation;
    private final ConfigurationSection config;

    /**
     * Missing keys fall back as follows: Name, Type, Job and Tool become null, Level, Cooldown and
     * Duration become 0, Enabled becomes true and Activation becomes "PASSIVE". The fields are
     * read only here, so later edits to the section show up through getConfig but not in these
     * getters.
     */
    public Skill(String id, ConfigurationSection config) {
        this.id = id;
        this.config = config;
        this.name = config.getString("Name");
        this.type = config.getString("Type");
        this.job = config.getString("Job");
        this.level = config.getInt("Level");
        this.tool = config.getString("Tool");
        this.enabled = config.getBoolean("Enabled", true);
        this.cooldown = config.getInt("Cooldown", 0);
        this.duration = config.getInt("Duration", 0);
        this.activation = config.getString("Activation", "PASSIVE");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getJob() {
        return job;
    }

    public int getLevel() {
        return level;
    }

    public String getTool() {
        return tool;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCooldown() {
        return cooldown;
    }

    public int getDuration() {
        return duration;
    }

    public String getActivation() {
        return activation;
    }

    public ConfigurationSection getConfig() {
        return config;
    }
}
