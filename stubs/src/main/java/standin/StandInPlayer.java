// Stand-in server: an online player (a new object at each join, as on a real server). Shown as `[Steve] text`.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.PluginManager;

public class StandInPlayer extends StandInHumanEntity implements Player {
    private final Server server;
    private final Spigot spigot = new Spigot(this);
    private volatile boolean online;
    private boolean playedBefore;

    public StandInPlayer(Server server, String name, UUID uuid) {
        super(name, uuid, EntityType.PLAYER);
        this.server = server;
    }

    /** The id an offline-mode server gives the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void setOnline(boolean value) {
        online = value;
    }

    public void setPlayedBefore(boolean value) {
        playedBefore = value;
    }

    // ---- messages ----

    @Override
    public void sendMessage(String message) {
        if (!online || message == null) {
            return;
        }
        Out.lines("[" + getName() + "] ", message);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (online) {
            Out.line("[" + getName() + " title] " + Out.strip(title == null ? "" : title) + " | "
                    + Out.strip(subtitle == null ? "" : subtitle));
        }
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** Fires the chat event and, unless a listener cancels it, shows `<Steve> text`. */
    public void sayInChat(String message, boolean async) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, this, message,
                new LinkedHashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // Only `<name> message` is printed, so the event's format and recipient set are
            // ignored, whereas a real server formats the line with getFormat and sends it only to
            // the recipients.
            Out.line(Out.strip("<" + getName() + "> " + event.getMessage()));
        }
    }

    // ---- experience (not kept: nothing reads it) ----

    @Override
    public void giveExp(int amount) {
    }

    /**
     * Neither this nor giveExp keeps anything, whereas Bukkit adds the points or levels to the
     * player's experience.
     */
    @Override
    public void giveExpLevels(int amount) {
    }

    // ---- offline player ----

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    // ---- permissions: plugin.yml defaults, then `perm` grants (children follow their parent); else ops only ----

    @Override
    public boolean isOp() {
        return server.isOp(getUniqueId());
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(getUniqueId(), value);
    }

    private Map<String, Boolean> effective() {
        Map<String, Boolean> map = new LinkedHashMap<>();
        boolean op = isOp();
        PluginManager pm = server.getPluginManager();
        for (Permission p : pm.getPermissions()) {
            if (p.getDefault().getValue(op)) {
                put(map, p.getName(), true, pm, 0);
            }
        }
        for (Map.Entry<String, Boolean> e : server.grants(getUniqueId()).entrySet()) {
            put(map, e.getKey(), e.getValue(), pm, 0);
        }
        return map;
    }

    private static void put(Map<String, Boolean> map, String node, boolean value, PluginManager pm, int depth) {
        String key = node.toLowerCase(Locale.ROOT);
        map.put(key, value);
        Permission p = pm.getPermission(key);
        if (p != null && depth < 16) {
            for (Map.Entry<String, Boolean> child : p.getChildren().entrySet()) {
                put(map, child.getKey(), child.getValue() ^ !value, pm, depth + 1);
            }
        }
    }

    @Override
    public boolean hasPermission(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Map<String, Boolean> map = effective();
        if (map.containsKey(key)) {
            return map.get(key);
        }
        Permission p = server.getPluginManager().getPermission(key);
        return p == null && isOp();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> out = new LinkedHashSet<>();
        effective().forEach((k, v) -> out.add(new PermissionAttachmentInfo(k, v)));
        return out;
    }

    /** As on a real server: the same session's object, or an offline-player handle with the same id. */
    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof org.bukkit.OfflinePlayer p && !(o instanceof Player)
                && p.getUniqueId().equals(getUniqueId()));
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }
}
