/*
 * Covers the give and take admin commands: job XP and levels by a job's coloured display name,
 * points that are taken at most down to what the player holds, and booster items built from
 * boosters.yml. Each bad job, player, amount or missing argument gets its own message.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class GiveTest extends ServerTest {

    @Test
    void giveXpAndLevelsByColouredNameKeepEveryJob() throws IOException {
        start();
        // Jobs are found by display name with colour codes such as &f and &e. Steve joined neither
        // job, yet both are written to his data file.
        List<String> out = run("join Steve", "muj give level &fWarrior Steve 3", "muj give xp &eFarmer Steve 100");
        assertShown(out, "[console] [Jobs] Gave 100.0 job XP to Steve.");
        assertShown(out, "[console] [Jobs] Gave 3 level(s) to Steve.");
        server.stop();
        String data = Files.readString(dataFile(STEVE_DATA).toPath());
        // 100 XP takes farmer from level 1 to 2 with 0.0 XP left, and warrior goes from 1 to 1 + 3
        // = 4.
        assertTrue(data.contains("farmer:\n    level: 2\n    xp: 0.0"), data);
        assertTrue(data.contains("warrior:\n    level: 4"), data);
    }

    @Test
    void giveXpAndLevelRefuseUnknownJobPlayerAndAmount() {
        start();
        List<String> out = run("join Steve", "muj give xp miner Steve 1", "muj give xp farmer Bob 1",
                "muj give level farmer Steve 1.5", "muj give xp farmer Steve", "muj give", "muj give gold Steve 1");
        assertShown(out, "[console] [Jobs] The job miner does not exist.");
        assertShown(out, "[console] [Jobs] Player Bob is not online.");
        // Levels take whole numbers only, so 1.5 is refused.
        assertShown(out, "[console] [Jobs] 1.5 is not a valid amount.");
        // The usage line comes twice: once for the missing amount and once for the bare give.
        assertEquals(2, out.stream().filter(l -> l.equals("[console] [Jobs] Usage: /muj give <xp|level> <job> <player> <amount>")).count(), out.toString());
        assertShown(out, "[console] [Jobs] Unknown give type gold.");
    }

    @Test
    void pointsAreGivenAndTakenAtMostWhatThePlayerHolds() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "muj give points Steve 100",
                "muj take points Steve 30", "muj take points Steve 500",
                "muj give points Bob 1", "muj take points Steve many", "muj take points Steve");
        assertShown(out, "[console] [Jobs] Gave 100 points to Steve.");
        assertShown(out, "[console] [Jobs] Took 30 points from Steve.");
        // Steve holds 70 after 30 of his 100 are taken, so asking for 500 takes only those 70.
        assertShown(out, "[console] [Jobs] Took 70 points from Steve.");
        assertShown(out, "[console] Player not found.");
        assertShown(out, "[console] Invalid amount.");
        assertShown(out, "[console] /muj take points <player> <amount>");
    }

    @Test
    void boosterItemsLandInTheInventoryWithTheirLore() {
        start();
        // Arguments run amount, player, booster id: id 2 is the money booster, 9 is an id that
        // boosters.yml cannot build, and xp is no id at all.
        List<String> out = run("join Steve", "muj give booster 3 Steve 2", "muj give booster 1 Steve 9",
                "muj give booster 1 Steve xp", "muj give booster lots Steve 1", "muj give booster 1 Bob 1",
                "muj give booster 1 Steve", "inv Steve self");
        assertShown(out, "[console] [Jobs] Gave 3 booster(s) to Steve.");
        // Slot 0 of Steve's own inventory holds the three items, shown as the name followed by
        // each lore line, separated by |.
        assertShown(out, "[Steve inv] 0: GOLD_INGOT x3 \"Money Booster\" | Job money x1.5 for 600s | Rarity: Rare |");
        assertShown(out, "[console] [Jobs] That booster could not be made; check boosters.yml.");
        assertShown(out, "[console] [Jobs] Unknown booster id xp.");
        assertShown(out, "[console] [Jobs] lots is not a valid amount.");
        assertShown(out, "[console] [Jobs] Player Bob is not online.");
        assertShown(out, "[console] [Jobs] Usage: /muj give booster <amount> <player> <id>");
    }
}
