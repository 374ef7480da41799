/*
 * Checks that player data kept in SQLite survives a restart, and that it reaches the table only on
 * the five-minute autosave and on stop.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SqliteDataTest extends DataTestBase {

    @Test
    void keepsPlayerDataInTheFileAcrossRestart() throws Exception {
        engine("Method: yml", "Method: sqlite");
        keepsDataAcrossRestart("sqlite");
    }

    @Test
    void autoSavesEveryFiveMinutesAndOnStop() throws Exception {
        engine("Method: yml", "Method: sqlite");
        start();
        String level = "SELECT level FROM muj_jobs";
        run("join Steve", "Steve: /jobs join farmer", "muj give level farmer Steve 2");
        assertEquals(List.of(), rows(level));
        System.setProperty("standin.fastwait", "true");
        try {
            run("wait 290");
            assertEquals(List.of(), rows(level));
            // After 290 seconds nothing is saved; by 301 seconds the autosave has run and written
            // level 3 (1 + 2).
            run("wait 11");
            assertEquals(List.of("3"), rows(level));
        } finally {
            System.clearProperty("standin.fastwait");
        }
        run("muj give level farmer Steve 1");
        server.stop();
        // Stopping saves the extra level: 3 + 1 = 4.
        assertEquals(List.of("4"), rows(level));
    }
}
