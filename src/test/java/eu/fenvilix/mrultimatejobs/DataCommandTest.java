/*
 * Runs the /muj data export, import and reset commands. Under YML storage the confirmed forms fail
 * for lack of a database. After engine.yml is switched to SQLite, each command first asks for
 * confirmation and changes nothing, then on confirm copies player files into the muj_jobs and
 * muj_rewards tables, rebuilds the files from those rows, or wipes both.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class DataCommandTest extends DataTestBase {

    @Test
    void exportImportAndResetAskForConfirm() throws Exception {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "muj give level farmer Steve 2",
                "Steve: /jobs claim farmer 2", "join Alex", "Alex: /jobs join fisher",
                "muj data export confirm", "muj data import confirm");
        // Both export confirm and import confirm fail this way, hence the count of 2.
        assertEquals(2, out.stream().filter(l -> l.equals("[console] Error: Database is not connected! Check database credentials in config.yml.")).count());
        server.stop();
        File steve = dataFile(STEVE_DATA);
        // This file in playerData holds no player, and the export below still reports only 2
        // files, Steve and Alex.
        write("playerData/notes.yml", "not: a player\n");

        engine("Method: yml", "Method: sqlite");
        start();
        out = run("muj data export");
        assertShown(out, "[console] To confirm this action, type: /muj data export confirm");
        assertEquals(List.of(), rows(JOBS));
        assertShown(run("muj data export confirm"), "[console] Successfully exported 2 player data files to the database!");
        // Steve's level 3 is the starting level 1 plus the 2 levels given, and his claimed level 2
        // reward becomes the single muj_rewards row.
        assertEquals(List.of(ALEX + " fisher 1 active", STEVE + " farmer 3 active"), rows(JOBS));
        assertEquals(List.of(STEVE + " farmer 2"), rows(REWARDS));

        assertTrue(steve.delete());
        assertShown(run("muj data import"), "[console] To confirm this action, type: /muj data import confirm");
        assertFalse(steve.exists());
        assertShown(run("muj data import confirm"), "[console] Successfully imported 2 player records from database into local YML files!");
        YamlConfiguration yml = yaml(STEVE_DATA);
        assertEquals(3, yml.getInt("jobs.farmer.level"));
        assertTrue(yml.getBoolean("jobs.farmer.claimedRewards.2"));

        out = run("join Steve", "muj data reset");
        assertShown(out, "[console] To confirm this action, type: /muj data reset confirm");
        assertTrue(steve.exists());
        // Reset also clears the jobs the online Steve has loaded, so leaving farmer right after
        // reports he is not in it.
        out = run("muj data reset confirm", "Steve: /jobs leave farmer");
        assertShown(out, "[console] Successfully reset all player data!");
        assertShown(out, "[Steve] [Jobs] You are not in farmer.");
        assertEquals(List.of(), rows(JOBS));
        assertEquals(List.of(), rows(REWARDS));
        assertEquals(0, dataFile("playerData").list().length);
    }
}
