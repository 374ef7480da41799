/*
 * Checks that /jobs reload reads job pay, messages, config limits and booster items from disk
 * again, that a player without permission is refused, and that an unknown subcommand is rejected.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReloadTest extends ServerTest {

    @Test
    void reloadReadsConfigMessagesJobsAndBoostersAgain() throws Exception {
        start();
        run("join Steve");
        JobPayTest.edit(dataFile("Jobs/farmer.yml"), "WHEAT, 1, 0.4", "WHEAT, 1, 3");
        JobPayTest.edit(dataFile("language/english/messages.yml"), "You joined \\[Job\\]!", "Welcome to [Job]!");
        JobPayTest.edit(dataFile("config.yml"), "Max-Jobs-Per-Player: 1", "Max-Jobs-Per-Player: 2");
        JobPayTest.edit(dataFile("boosters.yml"), "\"&aXP Booster\"", "\"&aNew Booster\"");

        // Steve lacks the reload permission, so nothing is read again until the console runs the
        // command on the next line.
        assertShown(run("Steve: /jobs reload"), JoinLeaveTest.NO_PERMISSION);
        assertShown(run("jobs reload"), "[console] [Jobs] MrUltimateJobs reloaded.");

        List<String> out = run("Steve: /jobs join farmer", "Steve: /jobs join fisher", "break Steve WHEAT",
                "balance Steve", "muj give booster 1 Steve 1", "inv Steve self");
        assertShown(out, "[Steve] [Jobs] Welcome to farmer!");
        assertShown(out, "[Steve] [Jobs] Welcome to fisher!");
        // The wheat pay, edited from 0.4 to 3, shows as a 3.00 balance; the second job join above
        // succeeds only because the limit was raised to 2.
        assertShown(out, "[console] Steve: 3.00");
        assertShown(out, "EXPERIENCE_BOTTLE x1 \"New Booster\"");
    }

    @Test
    void unknownSubcommandIsInvalid() {
        start();
        assertShown(run("jobs dance"), "[console] [Jobs] Unknown command. Try /jobs help or /muj help.");
    }
}
