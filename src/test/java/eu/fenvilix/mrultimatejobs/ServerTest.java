package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the plugin from target/classes and plays console lines.
 */
abstract class ServerTest {

    /** Steve's YAML player data, relative to the data folder. */
    static final String STEVE_DATA = "playerData/5627dd98-e6be-3c21-b8a8-e92344183641.yml";

    @TempDir
    File folder;
    StandInServer server;

    StandInServer start() {
        return start(null, new File("target/classes"));
    }

    /** Starts with the named stand-in plugins (null: the default ones) and the plugin classes of the folder. */
    StandInServer start(List<String> standIns, File classes) {
        System.setProperty("standin.quiet", "true");
        server = standIns == null ? StandInServer.start(folder, classes) : StandInServer.start(folder, standIns, classes);
        return server;
    }

    List<String> run(String... lines) {
        return server.run(lines);
    }

    File dataFile(String path) {
        return new File(folder, "plugins/MrUltimateJobs/" + path);
    }

    YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(dataFile(path));
    }

    /** Writes a file of the data folder, creating its folders. */
    void write(String path, String text) {
        try {
            File file = dataFile(path);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The slot of the last `inv` line that holds the text, e.g. "\"Farmer\"". */
    static int slot(List<String> out, String text) {
        for (int i = out.size() - 1; i >= 0; i--) {
            String line = out.get(i);
            int at = line.indexOf(" inv] ");
            if (at < 0 || !line.contains(text)) continue;
            String rest = line.substring(at + 6);
            try {
                return Integer.parseInt(rest.substring(0, Math.max(0, rest.indexOf(':'))));
            } catch (NumberFormatException ignored) {
            }
        }
        return fail("no slot with \"" + text + "\" in " + out);
    }

    static void assertShown(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), "expected \"" + text + "\" in " + out);
    }

    static void assertNotShown(List<String> out, String text) {
        if (out.stream().anyMatch(line -> line.contains(text))) fail("did not expect \"" + text + "\" in " + out);
    }

    @AfterEach
    void stopServer() {
        if (server != null && server.isRunning()) server.stop();
    }
}
