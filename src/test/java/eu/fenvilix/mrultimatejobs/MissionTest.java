/*
 * Checks job missions from a written missions.yml: progress messages, completion, claiming by
 * click in both the manage and the missions menu, what a claim grants, and that the claimed state
 * survives a restart. The last test uses the default missions and checks that one action of each
 * job adds exactly one to its mission.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class MissionTest extends ServerTest {

    /**
     * Must run before start(). It defines three farmer missions: crop (two wheat, with rewards),
     * vip (behind a node Steve lacks) and carrots (five).
     */
    private void writeMissions() {
        write("missions.yml", """
                Missions:
                  farmer:
                    crop:
                      name: "Crop"
                      action: mine
                      material: WHEAT
                      amount: 2
                      display: {material: WHEAT, lore: ["[Progress]/[Required]"]}
                      rewards: {points: 7, xp: {amount: 30}, level: {amount: 1}, commands: ["give [Player] diamond 1"]}
                    vip: {action: mine, permission: vip.missions, amount: 1}
                    carrots: {action: mine, material: CARROTS, amount: 5}
                """);
    }

    @Test
    void completedMissionIsClaimedByClickAndLeavesTheManageMenu() {
        writeMissions();
        start();
        // Each fully grown wheat break (age 7) adds one to crop.
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "break Steve WHEAT 7",
                "Steve: /jobs rewards farmer", "click Steve 49", "inv Steve");
        // After the first break the progress message shows 1 of 2, or 50%.
        assertShown(out, "[Steve] [Jobs] Crop: 1/2 (50%)");
        assertShown(out, "[Steve] [Jobs] Mission Crop of farmer is done! Claim it in the job menu.");
        assertShown(out, "20: WHEAT x1 \"Crop\" | 2/2");
        // vip has no display section and shows as a book with its key as the name.
        assertShown(out, "21: BOOK x1 \"vip\"");
        assertNotShown(out, "vip: ");

        // Clicks on vip and carrots claim nothing; the click on crop claims it and runs its
        // command once.
        out = run("click Steve 21", "click Steve 22", "click Steve 20", "inv Steve");
        assertShown(out, "[Steve] received 1 DIAMOND");
        // Level 2 comes from the reward's +1 level. The XP is 30 from the reward plus 1 from each
        // of the two wheat breaks, giving 32. The 7 points are the reward, and one of the three
        // missions is no longer open.
        assertShown(out, "4: BOOK x1 \"farmer\" | Level: 2/10 | XP: 32.0/250 | Points: 7 | Missions open: 2/3");
        // The claimed mission drops out of the manage menu, so vip moves up to slot 20.
        assertShown(out, "20: BOOK x1 \"vip\"");
        assertNotShown(out, "\"Crop\"");
        // Further wheat gives no more progress messages for the claimed mission.
        assertNotShown(run("break Steve WHEAT 7"), "Crop");

        // Stopping saves the data, which keeps the claim and the final progress.
        server.stop();
        YamlConfiguration data = yaml(STEVE_DATA);
        assertTrue(data.getBoolean("missions.farmer.crop.claimed"));
        assertEquals(2, data.getInt("missions.farmer.crop.progress"));
        start();
        out = run("join Steve", "Steve: /jobs rewards farmer", "click Steve 49", "inv Steve", "click Steve 13", "inv Steve",
                "click Steve 10");
        assertShown(out, "[Steve opens] Missions: farmer (27)");
        // After the restart, the missions menu still lists crop at 2/2, but the manage menu does
        // not show it, and clicking it grants nothing again.
        assertShown(out, "10: WHEAT x1 \"Crop\" | 2/2");
        assertNotShown(out, "20: WHEAT");
        assertNotShown(out, "received");
    }

    @Test
    void theMissionsMenuClaims() {
        writeMissions();
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "break Steve WHEAT 7",
                "Steve: /jobs rewards farmer", "click Steve 49", "click Steve 13", "click Steve 10",
                "inv Steve self");
        // Claiming from the missions menu puts the diamond into the player's first slot.
        assertShown(out, "[Steve inv] 0: DIAMOND x1");
    }

    @Test
    void eachJobActionCountsOnceTowardItsMissions() {
        start();
        // maxjobs.10 lets Steve hold all seven jobs.
        run("join Steve", "perm Steve mrultimatejobs.maxjobs.10 true");
        for (String job : new String[] {"builder", "warrior", "fisher", "enchanter", "farmer", "lumberjack", "examplejob"}) {
            run("Steve: /jobs join " + job);
        }
        List<String> out = run("place Steve BRICKS", "kill Steve ZOMBIE", "fish Steve COD", "enchant Steve DIAMOND_SWORD 30",
                "bonemeal Steve WHEAT", "hold Steve IRON_AXE", "strip Steve OAK_LOG", "break Steve STONE", "quit Steve");
        YamlConfiguration data = yaml(STEVE_DATA);
        for (String mission : new String[] {"builder.bricklayer", "warrior.zombie-slayer", "fisher.cod-catcher",
                "enchanter.apprentice", "farmer.fertilizer", "lumberjack.stripper", "examplejob.quarry"}) {
            // Each job's matching default mission must stand at exactly 1 after its one action.
            assertEquals(1, data.getInt("missions." + mission + ".progress"), mission + " in " + out);
        }
        // No wheat was broken, so harvest stays at 0, and bone meal on wheat did not count toward
        // it.
        assertEquals(0, data.getInt("missions.farmer.harvest.progress"));
    }
}
