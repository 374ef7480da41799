// Stand-in for the Paper API type org.bukkit.plugin.PluginDescriptionFile: the parsed plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();
    private final PermissionDefault defaultPerm;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(load(stream));
    }

    /** For the stand-in plugins, which have no plugin.yml. */
    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this(Map.of("name", pluginName, "version", pluginVersion, "main", mainClass));
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<?, ?> map) {
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        // A missing version becomes the text "null" here, while Bukkit rejects the file because
        // version is not defined.
        version = String.valueOf(map.get("version"));
        depend = strings(map.get("depend"));
        softDepend = strings(map.get("softdepend"));
        PermissionDefault dp = map.get("default-permission") == null ? null
                : PermissionDefault.getByName(String.valueOf(map.get("default-permission")));
        defaultPerm = dp == null ? PermissionDefault.OP : dp;
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> e : cmds.entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> m) {
                    m.forEach((k, v) -> props.put(String.valueOf(k), v));
                }
                commands.put(String.valueOf(e.getKey()), props);
            }
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            for (Map.Entry<?, ?> e : perms.entrySet()) {
                Map<?, ?> m = e.getValue() instanceof Map<?, ?> mm ? mm : Map.of();
                PermissionDefault d = m.get("default") == null ? null
                        : PermissionDefault.getByName(String.valueOf(m.get("default")));
                Map<String, Boolean> children = new LinkedHashMap<>();
                if (m.get("children") instanceof Map<?, ?> ch) {
                    ch.forEach((k, v) -> children.put(String.valueOf(k), !Boolean.FALSE.equals(v)));
                } else if (m.get("children") instanceof List<?> ch) {
                    ch.forEach(k -> children.put(String.valueOf(k), true));
                }
                permissions.add(new Permission(String.valueOf(e.getKey()),
                        m.get("description") == null ? null : String.valueOf(m.get("description")),
                        d == null ? defaultPerm : d, children));
            }
        }
    }

    private static Map<?, ?> load(InputStream stream) throws InvalidDescriptionException {
        try (stream) {
            Object o = new Yaml().load(stream);
            if (!(o instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) {
                throw new InvalidDescriptionException("plugin.yml needs name and main");
            }
            return map;
        } catch (java.io.IOException | RuntimeException e) {
            throw new InvalidDescriptionException(e.getMessage());
        }
    }

    /**
     * A single value counts as a one-entry list here. Bukkit rejects a depend or softdepend that
     * is not a list, and it replaces spaces in the names with underscores.
     */
    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List<?> l) {
            l.forEach(x -> out.add(String.valueOf(x)));
        } else if (o != null) {
            out.add(String.valueOf(o));
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Callers can change these lists here, while Bukkit returns immutable ones.
     */
    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
