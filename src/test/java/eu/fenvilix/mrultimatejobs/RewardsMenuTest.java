/*
 * Checks the job rewards menu: each reward level gets a slot whose item and status follow the
 * player's level and claims, a click claims the reward or refuses it, and the previous and next
 * keys page through the levels. Levels are changed with the console give command between menu
 * openings.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class RewardsMenuTest extends ServerTest {

    @Test
    void rewardsMenuShowsEachLevelWithItsStateAndClaimsByClick() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "Steve: /jobs rewards farmer", "inv Steve");
        assertShown(out, "[Steve opens] Rewards | Farmer (54)");
        assertShown(out, "10: ORANGE_STAINED_GLASS_PANE x1 \"Level 2 reward\" | Reward: 1 diamond | Status: Next level");
        assertShown(out, "11: RED_STAINED_GLASS_PANE x1 \"Level 5 reward\" | Reward: 3 diamonds | Status: Locked");
        assertShown(out, "12: RED_STAINED_GLASS_PANE x1 \"Level 10 reward\" | Reward: 64 golden carrots | Status: Locked");
        assertShown(out, "49: BARRIER x1 \"Back\"");

        // Giving 4 levels takes Steve from level 1 to level 5, so the level 2 and level 5 rewards
        // both become claimable.
        out = run("muj give level farmer Steve 4", "Steve: /jobs rewards farmer", "inv Steve", "click Steve 10");
        assertShown(out, "10: CHEST x1 \"Level 2 reward\" | Reward: 1 diamond | Status: Click to claim");
        assertShown(out, "11: CHEST x1 \"Level 5 reward\" | Reward: 3 diamonds | Status: Click to claim");
        assertShown(out, "[Steve] received 1 DIAMOND");
        assertShown(out, "[Steve] [Jobs] You claimed the level 2 reward of farmer!");

        // Slot 10 was claimed above, slot 12 is the level 10 reward that Steve has not reached,
        // and slot 49 is the back key to the job menu.
        out = run("Steve: /jobs rewards farmer", "inv Steve", "click Steve 10", "click Steve 12", "click Steve 49");
        assertShown(out, "10: GREEN_STAINED_GLASS_PANE x1 \"Level 2 reward\" | Reward: 1 diamond | Status: Claimed");
        assertShown(out, "[Steve] [Jobs] You already claimed this reward.");
        assertShown(out, "[Steve] [Jobs] This reward is not available yet.");
        assertShown(out, "[Steve opens] Job: farmer (36)");
        assertShown(run("Steve: /jobs rewards nojob"), "[Steve] [Jobs] The job nojob does not exist.");
    }

    @Test
    void nextAndPreviousPageThroughTheRewardLevels() {
        // Gives the menu a single reward slot, so each page shows one level; the previous key is
        // set as a number and the next key as a string, and both work as slots.
        write("language/english/Menus/rewards.yml", """
                MrUltimateJobs:
                  Rewards:
                    title: "R [JobName]"
                    keys:
                      previous: {type: previous, slots: 48}
                      next: {type: next, slots: "50"}
                    rewards:
                      rewardslots: {slots: "10", display-name: "L[Level]"}
                """);
        start();
        // Pressing previous on the first page keeps the menu there, still showing level 2.
        List<String> out = run("join Steve", "Steve: /jobs rewards farmer", "click Steve 48", "inv Steve");
        assertShown(out, "10: RED_STAINED_GLASS_PANE x1 \"L2\" |  | 1 diamond |  | Locked");
        assertShown(out, "48: PAPER x1 \"Previous Page\"");
        assertShown(run("click Steve 50", "inv Steve"), "10: RED_STAINED_GLASS_PANE x1 \"L5\"");
        assertShown(run("click Steve 50", "inv Steve"), "10: RED_STAINED_GLASS_PANE x1 \"L10\"");
        assertShown(run("click Steve 48", "inv Steve"), "10: RED_STAINED_GLASS_PANE x1 \"L5\"");
    }
}
