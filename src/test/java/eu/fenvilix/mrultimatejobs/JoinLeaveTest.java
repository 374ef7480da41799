/*
 * Covers /jobs join and /jobs leave: their messages, the command and per-job permission nodes, the
 * op override, the job limit from permissions and config, unknown jobs, usage lines, console
 * refusal and tab completion. Permissions set in one run carry into the next, so the steps of the
 * permission test must stay in order.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class JoinLeaveTest extends ServerTest {

    /**
     * The refusal line shared by every denied join or leave below.
     */
    static final String NO_PERMISSION = "[Steve] [Jobs] You do not have permission to do that.";

    @Test
    void joinsAndLeavesAJob() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "Steve: /jobs leave farmer");
        assertShown(out, "[Steve] [Jobs] You joined farmer!");
        assertShown(out, "[Steve] [Jobs] You left farmer.");
    }

    @Test
    void permissionGatesOfJoinAndLeave() {
        start();
        run("join Steve");
        // Without the base join node, even farmer is refused.
        assertShown(run("perm Steve mrultimatejobs.jobs.join false", "Steve: /jobs join farmer"), NO_PERMISSION);
        // With join granted but join.* denied, only a job given by its own node can be joined.
        run("perm Steve mrultimatejobs.jobs.join true", "perm Steve mrultimatejobs.jobs.join.* false");
        // The job is matched whatever the case, since "Farmer" joins and "farmer" later leaves it.
        // The message echoes the name as typed.
        assertShown(run("perm Steve mrultimatejobs.jobs.join.farmer", "Steve: /jobs join Farmer"), "You joined Farmer!");
        assertShown(run("Steve: /jobs join fisher"), NO_PERMISSION);

        assertShown(run("perm Steve mrultimatejobs.jobs.leave false", "Steve: /jobs leave farmer"), NO_PERMISSION);
        // Denying leave.* refuses farmer even though the base leave node is granted.
        assertShown(run("perm Steve mrultimatejobs.jobs.leave true", "perm Steve mrultimatejobs.jobs.leave.* false",
                "Steve: /jobs leave farmer"), NO_PERMISSION);
        assertShown(run("perm Steve mrultimatejobs.jobs.leave.farmer", "Steve: /jobs leave farmer"), "You left farmer.");

        // the admin node opens every gate
        run("perm Steve mrultimatejobs.jobs.join false", "perm Steve mrultimatejobs.jobs.leave false", "op Steve");
        // Op joins and leaves even though both base nodes are set to false.
        assertShown(run("Steve: /jobs join fisher"), "You joined fisher!");
        assertShown(run("Steve: /jobs leave fisher"), "You left fisher.");
    }

    @Test
    void jobLimitUnknownJobsAndUsage() throws Exception {
        start();
        run("join Steve", "Steve: /jobs join farmer");
        // already in the job is told before the limit
        assertShown(run("Steve: /jobs join FARMER"), "[Steve] [Jobs] You are already in FARMER.");
        // By default one job is allowed.
        assertShown(run("Steve: /jobs join fisher"), "[Steve] [Jobs] You cannot have more than 1 job(s).");
        // The maxjobs.2 node raises the limit to two.
        assertShown(run("perm Steve mrultimatejobs.maxjobs.2", "Steve: /jobs join fisher"), "You joined fisher!");
        assertShown(run("Steve: /jobs join builder"), "You cannot have more than 2 job(s).");
        JobPayTest.edit(dataFile("config.yml"), "Max-Jobs-Per-Player: 1", "Max-Jobs-Per-Player: 3");
        run("jobs reload");
        // With Max-Jobs-Per-Player at 3 after the reload, a third job is accepted while the node
        // still says 2.
        assertShown(run("Steve: /jobs join builder"), "You joined builder!");

        assertShown(run("Steve: /jobs join miner"), "[Steve] [Jobs] The job miner does not exist.");
        assertShown(run("Steve: /jobs leave warrior"), "[Steve] [Jobs] You are not in warrior.");
        assertShown(run("Steve: /jobs join"), "[Steve] [Jobs] Usage: /jobs join <job>");
        assertShown(run("Steve: /jobs leave"), "[Steve] [Jobs] Usage: /jobs leave <job>");
        List<String> console = run("jobs join farmer", "jobs leave farmer");
        // Exactly two refusals, one for each console command.
        assertEquals(2, console.stream().filter(l -> l.equals("[console] [Jobs] Only players can use this command.")).count());
    }

    @Test
    void tabCompletesJobs() {
        start();
        run("join Steve");
        assertShown(run("tab Steve jobs "), "[Steve tab] help, join, leave, rewards, claim, top");
        // The console is offered reload, which is absent from Steve's list above.
        assertShown(run("tab console jobs r"), "[console tab] rewards, reload");
        assertShown(run("tab Steve jobs join f"), "[Steve tab] farmer, fisher");
        assertShown(run("tab Steve jobs top a"), "[Steve tab] All");
        // After a joined job, the claim argument completes to "1".
        assertShown(run("Steve: /jobs join farmer", "tab Steve jobs claim farmer "), "[Steve tab] 1");
    }
}
