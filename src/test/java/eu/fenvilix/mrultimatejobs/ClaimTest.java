/*
 * Exercises /jobs claim on the scripted test server: a level reward is refused below its level,
 * paid and recorded once the level is reached, and refused on a second try. Bad arguments, an
 * unknown or unjoined job and a revoked permission each get their own message.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClaimTest extends ServerTest {

    @Test
    void claimsALevelRewardOnce() throws Exception {
        start();
        // The short level table lets two WHEAT breaks lift Steve from level 1 to 2, as the
        // successful claim after them shows, and /jobs reload must pick the table up before he
        // joins.
        JobPayTest.edit(dataFile("Jobs/farmer.yml"), LevelUpTest.LEVELS, LevelUpTest.SHORT_LEVELS);
        run("jobs reload", "join Steve", "Steve: /jobs join farmer");
        assertShown(run("Steve: /jobs claim farmer 2"), "[Steve] [Jobs] This reward needs level 2; you are level 1.");

        run("break Steve WHEAT", "break Steve WHEAT");
        List<String> out = run("Steve: /jobs claim farmer 2");
        assertShown(out, "[Steve] received 1 DIAMOND");
        assertShown(out, "[Steve] [Jobs] You claimed the level 2 reward of farmer!");
        assertTrue(yaml(STEVE_DATA).getBoolean("jobs.farmer.claimedRewards.2"));

        // The capitalised job name still finds farmer, so the already-claimed check is what
        // answers.
        out = run("Steve: /jobs claim Farmer 2");
        assertShown(out, "[Steve] [Jobs] You already claimed this reward.");
        assertNotShown(out, "DIAMOND");
    }

    @Test
    void claimErrorPaths() {
        start();
        run("join Steve", "Steve: /jobs join farmer");
        assertShown(run("Steve: /jobs claim farmer 1"), "[Steve] [Jobs] There is no reward for level 1.");
        assertShown(run("Steve: /jobs claim fisher 1"), "[Steve] [Jobs] You are not in fisher.");
        assertShown(run("Steve: /jobs claim farmer two"), "[Steve] [Jobs] That is not a valid level.");
        assertShown(run("Steve: /jobs claim nojob 1"), "[Steve] [Jobs] The job nojob does not exist.");
        assertShown(run("Steve: /jobs claim farmer"), "[Steve] [Jobs] Usage: /jobs claim <job> <level>");
        // Level 1 has no reward, yet the permission message is what appears, so permission is
        // checked before the reward lookup.
        assertShown(run("perm Steve mrultimatejobs.rewards.claim false", "Steve: /jobs claim farmer 1"),
                JoinLeaveTest.NO_PERMISSION);
    }
}
