package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the plugin from target/classes and plays console lines.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    StandInServer server;

    StandInServer start() {
        System.setProperty("standin.quiet", "true");
        server = StandInServer.start(folder, new File("target/classes"));
        return server;
    }

    List<String> run(String... lines) {
        return server.run(lines);
    }

    File dataFile(String path) {
        return new File(folder, "plugins/MrUltimateJobs/" + path);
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
