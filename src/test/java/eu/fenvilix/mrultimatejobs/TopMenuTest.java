/*
 * Checks the top menus: one job ranked by level and then by XP, all jobs together, paging, and
 * refusal for an unknown job or without permission. A player who has quit still appears in the
 * ranking.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class TopMenuTest extends ServerTest {

    @Test
    void topRanksPlayersByLevelThenXpWithTheTagsOfTopYml() {
        start();
        // Alex ends at level 3 (1 + 2) and quits; Steve stays at level 1 with 50 XP, which puts
        // him above Bob with 0 XP.
        run("join Steve", "join Alex", "join Bob", "Steve: /jobs join farmer", "Alex: /jobs join farmer",
                "Bob: /jobs join farmer", "muj give level farmer Alex 2", "muj give xp farmer Steve 50", "quit Alex");
        List<String> out = run("Steve: /jobs top farmer", "inv Steve");
        assertShown(out, "[Steve opens] Top | farmer (54)");
        assertShown(out, "10: PLAYER_HEAD x1 \"#1 Alex\" | Level: 3 | XP: 0.00 | Money earned: 0.00 | Blocks broken: 0");
        assertShown(out, "11: PLAYER_HEAD x1 \"#2 Steve\" | Level: 1 | XP: 50.00");
        assertShown(out, "12: PLAYER_HEAD x1 \"#3 Bob\" | Level: 1 | XP: 0.00");
        assertShown(run("click Steve 49"), "[Steve opens] Job: farmer (36)");

        // From the all-jobs top, the back key opens the jobs menu rather than a job menu.
        out = run("Steve: /jobs top", "inv Steve", "click Steve 49");
        assertShown(out, "[Steve opens] Top | All Jobs (54)");
        assertShown(out, "10: PLAYER_HEAD x1 \"#1 Alex\" | Jobs: |  farmer: Lvl 3 $0.00");
        assertShown(out, "[Steve opens] Jobs Menu (45)");
    }

    @Test
    void topPagesAndChecksPermissionAndJob() {
        // One ranking slot per page, so each page shows one player; the rank placeholder gives the
        // number without a #.
        write("language/english/Menus/top.yml", """
                MrUltimateJobs:
                  tops:
                    keys:
                      previous: {type: previous, slots: "48"}
                      next: {type: next, slots: "50"}
                    top:
                      topslots: {slots: "10", display-name: "[Rank] [PlayerName]"}
                """);
        start();
        run("join Steve", "join Alex", "Steve: /jobs join farmer", "Alex: /jobs join farmer", "muj give level farmer Alex 1");
        // Pressing previous on the first page keeps Alex, one level ahead, in view.
        assertShown(run("Steve: /jobs top farmer", "click Steve 48", "inv Steve"), "10: PLAYER_HEAD x1 \"1 Alex\"");
        assertShown(run("click Steve 50", "inv Steve"), "10: PLAYER_HEAD x1 \"2 Steve\"");
        assertShown(run("click Steve 48", "inv Steve"), "10: PLAYER_HEAD x1 \"1 Alex\"");

        assertShown(run("Steve: /jobs top nojob"), "[Steve] [Jobs] The job nojob does not exist.");
        // Closing first keeps an earlier menu opening from matching the check below.
        List<String> out = run("close Steve", "perm Steve mrultimatejobs.top false", "Steve: /jobs top");
        assertShown(out, "[Steve] [Jobs] You do not have permission to do that.");
        assertNotShown(out, "opens");
    }
}
