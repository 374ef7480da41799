/*
 * Checks the editor's player list: each player's slot lists their jobs or "No jobs", and clicking
 * a job on a player's page removes them from it, as /jobs leave and the refreshed list confirm.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class EditorPlayersTest extends EditorTest {

    @Test
    void listsPlayersWithJobsAndAClickRemovesAJob() {
        start();
        run("join Alex", "Alex: /jobs join farmer");
        openEditor();
        List<String> out = run("click Steve 14", "inv Steve");
        int alex = slot(out, "\"Alex\"");
        assertSlot(out, alex, "- farmer");
        assertSlot(out, slot(out, "\"Steve\""), "- No jobs");

        out = run("click Steve " + alex, "inv Steve");
        assertSlot(out, 11, "\"farmer\"");
        // Slot 11 holds Alex's only job, farmer.
        out = run("click Steve 11", "inv Steve");
        assertShown(out, "[Steve] MUJ » Unemployed Alex from farmer.");
        assertSlot(out, 13, "No Active Jobs");
        assertShown(run("Alex: /jobs leave farmer"), "[Alex] [Jobs] You are not in farmer");
        assertSlot(run("click Steve 22", "inv Steve"), alex, "- No jobs");
    }
}
