/*
 * Drives the jobs head menu through scripted server sessions and checks the printed inventory and
 * chat lines. In each session a player joins, opens /jobs, dumps the open inventory and clicks
 * slots. The first test covers the default layout and the left, shift-left and right click routes.
 * The second writes a head menu file before start() so that layout is loaded. The others check
 * that a right click on a job not held only reopens the menu, and that clicks move no items
 * between the menu and the player.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class HeadMenuTest extends ServerTest {

    @Test
    void headMenuShowsEveryJobAndClicksJoinLeaveAndOpenRewards() {
        start();
        // "inv Steve" dumps the open menu so that slot() can find job heads in it further down.
        List<String> out = run("join Steve", "Steve: /jobs", "inv Steve");
        assertShown(out, "[Steve opens] Jobs Menu (45)");
        // Each of the seven default jobs must show as not joined, with 0 employed and a max level
        // of 10.
        for (String job : new String[] {"\"Builder\"", "\"Enchanter\"", "\"Example Job\"", "\"Farmer\"", "\"Fisher\"",
                "\"Lumberjack\"", "\"Warrior\""}) {
            assertShown(out, job + " |  | Employed: 0 | Max Level: 10 | Left click | To join this job!");
        }
        assertShown(out, "0: BLACK_STAINED_GLASS_PANE x1");
        assertShown(out, "40: EMERALD x1 \"Jobs Shop\" | Your points: 0 | Click to open");
        // The Farmer slot is read from the dump, so the clicks below hit it wherever the layout
        // puts it.
        int farmer = slot(out, "\"Farmer\"");

        // A plain left click on a job not held joins it.
        assertShown(run("click Steve " + farmer), "[Steve] [Jobs] You joined farmer!");
        // The menu is reopened first; a second left click on the held job gives the already-in
        // message rather than joining again.
        out = run("Steve: /jobs", "inv Steve", "click Steve " + farmer);
        assertShown(out, farmer + ": WHEAT x1 \"Farmer (your job)\" |  | Employed: 1 | Level: 1/10 | XP: 0.0/100");
        assertShown(out, "[Steve] [Jobs] You are already in farmer.");
        // Shift-left on a held job opens its 54-slot rewards menu.
        assertShown(run("click Steve " + farmer + " SHIFT_LEFT"), "[Steve opens] Rewards | Farmer (54)");
        // The previous click left the rewards menu open, so /jobs reopens the head menu before the
        // right click that leaves the held job.
        assertShown(run("Steve: /jobs", "click Steve " + farmer + " RIGHT"), "[Steve] [Jobs] You left farmer.");
        assertShown(run("Steve: /jobs", "click Steve 40"), "[Steve opens] Jobs Shop (36)");
    }

    @Test
    void configuredHeadItemsOpenTheManageMenu() {
        // Written before start() so the plugin loads this layout: 27 slots, Farmer at 13 with a
        // placeholder lore, and an entry naming a job that does not exist at 14.
        write("language/english/Menus/headmenu.yml", """
                MrUltimateJobs:
                  HeadMenu:
                    title: "Pick"
                    size: 27
                    items:
                      f: {job: Farmer, slot: 13, lore: ["[Job] [PlayerLevel]/[MaxLevel] [Employed]"]}
                      x: {job: nojob, slot: 14}
                """);
        start();
        List<String> out = run("join Steve", "Steve: /jobs", "inv Steve", "click Steve 13 RIGHT");
        // For a job not joined, the placeholders give the lowercase job name, level 0 of max 10
        // and 0 employed.
        assertShown(out, "13: WHEAT x1 \"Farmer\" | farmer 0/10 0");
        // The entry for nojob puts nothing in slot 14, and jobs left out of the file, such as
        // Warrior, do not show.
        assertNotShown(out, "14: ");
        assertNotShown(out, "\"Warrior\"");
        // With this configured menu, a right click on Farmer, which is not joined, opens the job's
        // 36-slot manage menu.
        assertShown(out, "[Steve opens] Job: farmer (36)");
    }

    @Test
    void rightClickOnAnotherJobOnlyReopens() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs", "inv Steve");
        int warrior = slot(out, "\"Warrior\"");
        // A right click on Warrior, which Steve does not hold, reopens the head menu and leaves no
        // job.
        out = run("click Steve " + warrior + " RIGHT");
        assertShown(out, "[Steve opens] Jobs Menu (45)");
        assertNotShown(out, "You left");
    }

    @Test
    void clicksNeverMoveItemsIntoOrOutOfMenus() {
        start();
        // Before any click, Steve holds a job and has five diamonds in his own inventory.
        run("join Steve", "Steve: /jobs join farmer", "give Steve DIAMOND 5");
        // The script clicks filler panes in the menu with plain, shift and drop clicks. It also
        // clicks slot 72, past the menu's 45 slots, with shift and plain clicks. "inv Steve self"
        // then dumps the player's own inventory.
        List<String> out = run("Steve: /jobs", "click Steve 0", "click Steve 0 SHIFT_LEFT", "click Steve 1 DROP",
                "click Steve 72 SHIFT_LEFT", "click Steve 72", "inv Steve", "inv Steve self");
        // The panes stay put and the diamonds stay in the player's slot 0, with nothing dropped.
        assertShown(out, "0: BLACK_STAINED_GLASS_PANE x1");
        assertShown(out, "1: BLACK_STAINED_GLASS_PANE x1");
        assertShown(out, "[Steve inv] 0: DIAMOND x5");
        assertNotShown(out, "[drop]");
        // Top heads and manage fillers carry no click handler of their own, and the menu listener's rewards
        // branch leaves them be
        out = run("Steve: /jobs top farmer", "click Steve 10", "inv Steve",
                "Steve: /jobs rewards farmer", "click Steve 49", "click Steve 24", "inv Steve");
        // The clicked top head and the manage menu's dye are still in place afterwards.
        assertShown(out, "10: PLAYER_HEAD x1 \"#1 Steve\"");
        assertShown(out, "24: GRAY_DYE x1 \"No mission\"");
    }
}
