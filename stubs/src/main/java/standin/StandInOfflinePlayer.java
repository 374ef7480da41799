// Stand-in server: a player known by id who need not be online (joins kept as world/playerdata/<uuid>.dat).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final UUID id;
    private final String name;

    public StandInOfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    static File dataFile(File serverFolder, UUID id) {
        return new File(serverFolder, "world/playerdata/" + id + ".dat");
    }

    /**
     * Here the .dat file holds only the player's name as UTF-8 text, whereas a real server keeps
     * gzipped NBT player data at that path.
     */
    public static String nameFromDisk(File serverFolder, UUID id) {
        File f = dataFile(serverFolder, id);
        try {
            return f.isFile() ? Files.readString(f.toPath(), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveToDisk(File serverFolder, UUID id, String name) {
        File f = dataFile(serverFolder, id);
        f.getParentFile().mkdirs();
        try {
            Files.writeString(f.toPath(), name, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Out.trace(e);
        }
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getPlayer(id);
    }

    @Override
    public void setOp(boolean value) {
        Bukkit.getServer().setOp(id, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer p && id.equals(p.getUniqueId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
