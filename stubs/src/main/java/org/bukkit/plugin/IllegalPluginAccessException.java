// Stand-in for the Paper API type org.bukkit.plugin.IllegalPluginAccessException: a plugin used the server wrongly.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
