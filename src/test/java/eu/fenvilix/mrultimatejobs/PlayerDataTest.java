/*
 * Checks that a player's jobs, levels, XP, money and claimed rewards are written to the YAML
 * player file and survive both a rejoin and a full server restart. One player is driven through
 * join, earn, claim and quit steps; the file is then read back with the shared yaml helper, and
 * the next session is checked for refused duplicates. A second test covers auto-join, which puts
 * only first-time players into the configured jobs.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PlayerDataTest extends ServerTest {

    @Test
    void keepsJobsAcrossQuitJoinAndRestart() throws Exception {
        start();
        // Swaps the farmer level table for a shorter one, so three wheat breaks are enough to
        // reach level 2 and claim its reward.
        JobPayTest.edit(dataFile("Jobs/farmer.yml"), LevelUpTest.LEVELS, LevelUpTest.SHORT_LEVELS);
        // The maxjobs.2 permission lets Steve hold farmer and fisher at once; the player file is
        // read only after the quit at the end of this run.
        run("jobs reload", "join Steve", "perm Steve mrultimatejobs.maxjobs.2", "Steve: /jobs join farmer",
                "break Steve WHEAT", "break Steve WHEAT", "break Steve WHEAT",
                // joining a second job keeps what the first one earned
                "Steve: /jobs join fisher", "Steve: /jobs claim farmer 2", "quit Steve");
        YamlConfiguration data = yaml(STEVE_DATA);
        assertEquals(List.of("farmer", "fisher"), data.getStringList("Active-Jobs"));
        assertEquals(2, data.getInt("jobs.farmer.level"));
        assertEquals(1.0, data.getDouble("jobs.farmer.xp"));
        // Three wheat at 0.40 each: 3 × 0.40 = 1.20, compared with a tolerance because the sum is
        // a floating-point value.
        assertEquals(1.2, data.getDouble("jobs.farmer.moneyEarned"), 1e-9);
        assertEquals(3, data.getInt("jobs.farmer.blocks_broken"));

        // Rejoining without a restart: the second join of farmer and the second claim are both
        // refused, and fisher is still active.
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "Steve: /jobs claim farmer 2", "fish Steve COD");
        assertShown(out, "You are already in farmer.");
        assertShown(out, "You already claimed this reward.");
        assertShown(out, "[Steve bossbar] Fisher Lv 1");

        server.stop();
        start();
        out = run("join Steve", "Steve: /jobs claim farmer 2", "break Steve WHEAT", "fish Steve COD", "quit Steve");
        assertShown(out, "You already claimed this reward.");
        assertShown(out, "[Steve bossbar] Farmer Lv 2 +1.00 XP +$0.40 (2.00/3.00)");
        assertShown(out, "[Steve bossbar] Fisher Lv 1");
        data = yaml(STEVE_DATA);
        // One more wheat after the restart gives 1.20 + 0.40 = 1.60; the total of 3.6 less
        // farmer's 1.6 leaves 2.0 earned outside farmer.
        assertEquals(1.6, data.getDouble("jobs.farmer.moneyEarned"), 1e-9);
        assertEquals(4.0, data.getDouble("jobs.fisher.xp"), 1e-9);
        assertEquals(3.6, data.getDouble("total-money-earned"), 1e-9);

        // leaving every job sticks: the jobs section alone does not bring them back
        run("join Steve", "Steve: /jobs leave farmer", "Steve: /jobs leave fisher", "quit Steve");
        server.stop();
        start();
        assertShown(run("join Steve", "Steve: /jobs leave farmer"), "You are not in farmer.");
    }

    @Test
    void autoJoinPutsFirstTimePlayersIntoTheJobs() throws Exception {
        start();
        run("join Steve", "quit Steve");
        JobPayTest.edit(dataFile("config.yml"), "Enabled: false\\s+First-Join-Only: false\\s+Jobs: \\[\\]",
                "Enabled: true\n    First-Join-Only: true\n    Jobs: [fisher]");
        run("jobs reload", "join Alex", "quit Alex");
        server.stop();
        start();
        // Alex is still in fisher after the restart, while Steve, who already had data before
        // auto-join was switched on, was never put in.
        List<String> out = run("join Alex", "Alex: /jobs join fisher", "join Steve", "Steve: /jobs leave fisher");
        assertShown(out, "[Alex] [Jobs] You are already in fisher.");
        assertShown(out, "[Steve] [Jobs] You are not in fisher.");
    }
}
