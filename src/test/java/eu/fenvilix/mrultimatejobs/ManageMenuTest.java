/*
 * Walks the per-job manage menu through each of its buttons, before and after joining. The menu
 * opens from slot 49 of the rewards menu. The second test checks that a language without its own
 * manage file uses the English one. Most buttons open another menu, so each later click first
 * reopens the manage menu through /jobs rewards and slot 49.
 */
package eu.fenvilix.mrultimatejobs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ManageMenuTest extends ServerTest {

    @Test
    void manageMenuOffersJoinOrLeaveRewardsTopMissionsAndBack() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs rewards farmer", "click Steve 49", "inv Steve");
        assertShown(out, "[Steve opens] Job: farmer (36)");
        // Before joining, the book shows level 0/10 with no XP or points, and slot 10 is a join
        // button.
        assertShown(out, "4: BOOK x1 \"farmer\" | Level: 0/10");
        assertShown(out, "10: LIME_DYE x1 \"Join farmer\"");
        // The mission slots list the job's default missions with their progress and rewards.
        assertShown(out, "20: WHEAT x1 \"Harvest\" | Harvest 64 grown wheat. | Progress: 0/64 | Reward: 10 points");
        assertShown(out, "23: GRAY_DYE x1 \"No mission\"");
        assertShown(run("click Steve 10"), "[Steve] [Jobs] You joined farmer!");

        out = run("Steve: /jobs rewards farmer", "click Steve 49", "inv Steve");
        // After joining, the book adds XP, points and open missions, and slot 10 turns into the
        // leave button.
        assertShown(out, "4: BOOK x1 \"farmer\" | Level: 1/10 | XP: 0.0/100 | Points: 0 | Missions open: 3/3");
        assertShown(out, "10: RED_DYE x1 \"Leave farmer\"");
        assertNotShown(out, "Join farmer");
        // Slot 12 opens the job's rewards menu.
        assertShown(run("click Steve 12"), "[Steve opens] Rewards | Farmer (54)");
        // The previous click left the rewards menu open, so slot 49 returns to the manage menu,
        // and slot 14 opens the top list.
        assertShown(run("click Steve 49", "click Steve 14"), "[Steve opens] Top | farmer (54)");
        out = run("click Steve 49", "click Steve 13", "inv Steve");
        // Slot 13 opens the missions menu.
        assertShown(out, "[Steve opens] Missions: farmer (27)");
        assertShown(out, "11: BONE_MEAL x1 \"Fertilizer\" | Use bone meal on crops. | Progress: 0/20");
        // Slot 16 opens the shop, slot 31 goes back to the head menu, and slot 10 leaves the job.
        assertShown(run("Steve: /jobs rewards farmer", "click Steve 49", "click Steve 16"), "[Steve opens] Jobs Shop (36)");
        assertShown(run("Steve: /jobs rewards farmer", "click Steve 49", "click Steve 31"), "[Steve opens] Jobs Menu (45)");
        assertShown(run("Steve: /jobs rewards farmer", "click Steve 49", "click Steve 10"), "[Steve] [Jobs] You left farmer.");
    }

    @Test
    void anotherLanguageWithoutItsManageFileUsesTheEnglishOne() throws Exception {
        // The engine file is copied from the resources with the language set to german. Only
        // rewards.yml is given a german copy, so the manage menu must come from the English files.
        write("engine.yml", Files.readString(Path.of("src/main/resources/engine.yml")).replace("Language: english", "Language: german"));
        write("language/german/Menus/rewards.yml", Files.readString(Path.of("src/main/resources/language/english/Menus/rewards.yml")));
        start();
        assertShown(run("join Steve", "Steve: /jobs rewards farmer", "click Steve 49"), "[Steve opens] Job: farmer (36)");
    }
}
