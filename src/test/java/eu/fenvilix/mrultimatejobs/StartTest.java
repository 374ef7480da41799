/*
 * Checks that the plugin starts, writes its default files, stops and starts again, and that a
 * failed backup leaves an old-format config as it was.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesStopsAndStartsAgain() {
        start();
        List<String> startLines = server.getStartLines();
        assertShown(startLines, "Plugin has been successfully loaded!");
        assertShown(startLines, "Loaded 7 job configuration(s)");
        assertTrue(dataFile("Jobs/farmer.yml").exists());
        assertTrue(dataFile("language/english/messages.yml").exists());

        assertShown(server.stop(), "Disabling MrUltimateJobs");
        start();
        // Files written by the first start are read on the second start without being taken for
        // the old format.
        assertNotShown(server.getStartLines(), "Old configuration format detected");
    }

    @Test
    void oldConfigStaysWhenItsBackupFails() {
        write("config.yml", "MrUltimateJobs:\n  Settings:\n    Debug-Mode: true\n");
        write("backup", ""); // a file where the backup folder would go
        start();
        assertShown(server.getStartLines(), "Failed to backup file: config.yml");
        // The debug flag still reads true, so the config was not rewritten.
        assertTrue(yaml("config.yml").getBoolean("MrUltimateJobs.Settings.Debug-Mode"));
    }
}
