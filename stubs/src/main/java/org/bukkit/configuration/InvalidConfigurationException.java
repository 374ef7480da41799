// Stand-in for the Bukkit API type org.bukkit.configuration.InvalidConfigurationException: only the members MrUltimateJobs needs.
package org.bukkit.configuration;

/** Thrown when a configuration text cannot be read (bad YAML, or a top level that is not a map). */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
