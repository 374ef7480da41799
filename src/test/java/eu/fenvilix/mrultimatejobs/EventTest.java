/*
 * Runs job events through /muj event. Unknown ids are refused, and event 1 doubles XP while event
 * 2 multiplies money by 1.5, each for 15 minutes with a broadcast and a boss bar. Ending an event
 * announces it, and a running event is kept in active-event.yml across a restart.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class EventTest extends ServerTest {

    @Test
    void eventStartsMultipliesEndsAndSurvivesRestart() {
        start();
        List<String> out = run("join Steve", "join Alex", "Steve: /jobs join farmer", "muj event status",
                "muj event start 9", "muj event start x", "muj event start 1",
                "muj event status", "break Steve WHEAT");
        assertShown(out, "[console] [Jobs] No job event is running.");
        assertShown(out, "[console] [Jobs] Job event 9 was not found.");
        assertShown(out, "[console] [Jobs] Job event x was not found.");
        assertShown(out, "[Alex] A double job XP event started for 15 minutes!");
        assertShown(out, "[console] [Jobs] Job event 1 started.");
        assertShown(out, "[Alex bossbar] Double job XP - 15 min left 1.00");
        assertShown(out, "[console] [Jobs] A job event is running.");
        // Under double XP one WHEAT break shows +2.00 XP while the money stays at +$0.40.
        assertShown(out, "[Steve bossbar] Farmer Lv 1 +2.00 XP +$0.40");

        out = run("muj event end", "muj event end", "muj event start 2", "break Steve WHEAT", "balance Steve");
        assertShown(out, "[Alex] The double job XP event is over.");
        assertShown(out, "[console] [Jobs] The job event ended.");
        assertShown(out, "[console] [Jobs] No job event is running.");
        assertShown(out, "[Alex] A job money x1.5 event started for 15 minutes!");
        // 1.00 is 0.40 from the break before the first event ended plus 0.40 × 1.5 = 0.60 under
        // the money event.
        assertShown(out, "[console] Steve: 1.00");

        server.stop();
        assertTrue(dataFile("active-event.yml").exists());
        start();
        out = run("muj event status", "join Steve", "break Steve WHEAT", "balance Steve");
        assertShown(out, "[console] [Jobs] A job event is running.");
        // After the restart, one break alone gives 0.60, the money event's rate.
        assertShown(out, "[console] Steve: 0.60");
    }
}
