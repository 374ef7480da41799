/*
 * Drives booster items through scripted server commands and checks chat, inventory, bossbar and
 * balance output. The first test checks that a booster activates, multiplies earnings, is used up,
 * extends when used again and survives a restart through active-boosters.yml. The second test
 * writes its own booster file to check the active-booster limit, the refusal of a different money
 * booster, and expiry after a three-second duration.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class BoosterTest extends ServerTest {

    @Test
    void boosterItemActivatesMultipliesIsUsedUpAndSurvivesRestart() throws IOException {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "muj give booster 2 Steve 2", "use Steve",
                "inv Steve self", "break Steve WHEAT", "balance Steve", "use Steve");
        // The later balance of 0.60 is a wheat break's base money of 0.40 under this x1.5 booster.
        assertShown(out, "[Steve] [Jobs] Your MONEY booster x1.5 is active for 600 seconds!");
        assertShown(out, "0: GOLD_INGOT x1 ");
        assertShown(out, "[console] Steve: 0.60");
        assertShown(out, "[Steve] [Jobs] Your MONEY booster was extended by 600 seconds.");
        // The second use consumes the last of the two items, so none remains.
        assertNotShown(run("inv Steve self"), "GOLD_INGOT");

        server.stop();
        // Stopping the server saves the active booster; the same 0.60 after the restart shows it
        // was loaded back.
        assertTrue(Files.readString(dataFile("active-boosters.yml").toPath()).contains("money:"));
        start();
        assertShown(run("join Steve", "break Steve WHEAT", "balance Steve"), "[console] Steve: 0.60");
    }

    @Test
    void limitConflictExtensionAndExpiry() {
        write("boosters.yml", """
                MrUltimateJobs:
                  Boosters:
                    '2': {Booster: {type: MONEY, value: 1.5}, Item: {material: GOLD_INGOT}}
                    '4': {Booster: {type: MONEY, value: 3.0, duration: 3}, Item: {material: GOLD_NUGGET}}
                    '5': {Booster: {type: XP, value: 2.0, duration: 3}, Item: {material: PAPER}}
                """);
        start();
        // Alex gets two XP boosters: the first activates and the second extends it. The money
        // booster is then refused because the default limit of one is reached, and it stays in
        // slot 0.
        List<String> out = run("join Alex", "Alex: /jobs join farmer", "muj give booster 2 Alex 5", "use Alex", "use Alex",
                "muj give booster 1 Alex 4", "use Alex", "inv Alex self");
        assertShown(out, "[Alex] [Jobs] Your XP booster was extended by 3 seconds.");
        assertShown(out, "[Alex] [Jobs] You have reached the maximum number of active boosters!");
        assertShown(out, "0: GOLD_NUGGET x1");

        // The permission raises the limit to two. The retried nugget booster activates, and the
        // gold ingot's different money booster is refused and stays in slot 0.
        out = run("perm Alex mrultimatejobs.boosters.maxactive.2", "use Alex", "muj give booster 1 Alex 2", "use Alex",
                "inv Alex self");
        assertShown(out, "[Alex] [Jobs] Your MONEY booster x3.0 is active for 3 seconds!");
        assertShown(out, "[Alex] [Jobs] You already have a different money booster active.");
        assertShown(out, "0: GOLD_INGOT x1");

        // The money booster ends after 3 s; the XP booster, extended to 6 s, still doubles the XP.
        out = run("wait 3.5", "break Alex WHEAT");
        assertShown(out, "[Alex] [Jobs] Your money booster expired.");
        assertNotShown(out, "Your xp booster expired.");
        // The +2.00 XP is the base 1.00 doubled by the XP booster, while the money is back to the
        // base 0.40.
        assertShown(out, "[Alex bossbar] Farmer Lv 1 +2.00 XP +$0.40");
        out = run("wait 3", "break Alex WHEAT");
        assertShown(out, "[Alex] [Jobs] Your xp booster expired.");
        assertShown(out, "[Alex bossbar] Farmer Lv 1 +1.00 XP +$0.40");
    }
}
