/*
 * Resolves %...% placeholders under the mrultimatejobs_ and muj_ prefixes through the `papi`
 * console command. twoFarmers sets up one online and one offline farmer with known wheat, levels
 * and points. The second test checks the fallbacks: unknown names, stats, positions and boosters,
 * and offline players. It also checks how the worker and job counts change when a player leaves a
 * job.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    /** The one console line that `papi <player> <text>` prints. */
    String papi(String player, String text) {
        List<String> out = run("papi " + player + " " + text);
        // Exactly one output line is expected; its "[console] " prefix is cut off.
        assertEquals(1, out.size(), out.toString());
        return out.get(0).substring("[console] ".length());
    }

    /** Steve (1 wheat, then level 3 and 1234 points) online; Alex (3 wheat) saved and offline; Steve's file saved by a quit. */
    void twoFarmers() {
        start();
        // Alex breaks three grown wheat and is saved by quitting. Steve breaks one, and his quit
        // saves his file. Steve then rejoins and is given two levels, taking him from 1 to 3, and
        // 1234 points.
        run("join Alex", "Alex: /jobs join farmer", "break Alex WHEAT 7", "break Alex WHEAT 7", "break Alex WHEAT 7", "quit Alex",
                "join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "quit Steve", "join Steve",
                "muj give level farmer Steve 2", "muj give points Steve 1234");
    }

    @Test
    void nativeAndMujPlaceholdersResolve() {
        twoFarmers();
        // In order: 1234 points, formatted with a comma, 1 current job, 1 allowed, 0.4 earned from
        // one wheat, and 3 total levels.
        assertEquals("1234 1,234 1 1 0.4 3", papi("Steve", "%mrultimatejobs_points% %mrultimatejobs_points_formatted% "
                + "%mrultimatejobs_current_jobs% %mrultimatejobs_max_jobs% %mrultimatejobs_total_money_earned% "
                + "%mrultimatejobs_total_job_levels%"));
        assertTrue(papi("Steve", "%mrultimatejobs_shop_refresh%").matches("\\d+m \\d+s"));
        // The XP stays at the 1 from the single wheat; the levels given by command added none.
        assertTrue(papi("Steve", "%mrultimatejobs_job_farmer_level% %mrultimatejobs_job_farmer_xp% "
                + "%mrultimatejobs_job_farmer_money% %mrultimatejobs_job_farmer_top_position%").matches("3 1 [0-9.]+ 1"));

        // Offline Alex counts among the 2 workers.
        assertEquals("2 1 1 3 1234 1,234", papi("Steve", "%muj_jobs_total_workers% %muj_job_current_jobs% %muj_job_max_jobs% "
                + "%muj_job_total_levels% %muj_job_points% %muj_job_points_formatted%"));
        // At level 3 the XP needed is 450, against 100 at level 1 and 250 at level 2 in the tests
        // above.
        assertEquals("2 3 10 1 450", papi("Steve", "%muj_job_Farmer_total_workers% %muj_job_Farmer_current_level% "
                + "%muj_job_Farmer_max_level% %muj_job_Farmer_current_exp% %muj_job_Farmer_max_exp%"));
        // Alex, with three wheat, ranks first by money and Steve second; the job name matches
        // whatever its case.
        assertEquals("Alex Steve 0", papi("Steve", "%muj_job_Farmer_topn_moneymaked_1% %muj_job_farmer_topn_moneymaked_2% "
                + "%muj_job_Farmer_topv_moneymaked_2%"));
        assertTrue(papi("Steve", "%muj_job_totalmoneymaked%/%muj_job_Farmer_money_maked%").matches("[0-9.]+/[0-9.]+"));

        run("muj give booster 1 Steve 1", "use Steve");
        // Booster 1 has just been used, so less than 10 minutes remain at the x2 multiplier.
        assertTrue(papi("Steve", "%muj_active_booster_1_name%|%muj_active_booster_1_time%|%muj_active_booster_1_multiplier%")
                .matches("XP Booster x2\\|9m \\d+s\\|2\\.0x"));
    }

    @Test
    void unknownJobsStatsPositionsAndOfflinePlayersGiveTheirDefaults() {
        twoFarmers();
        // Unknown jobs, stats and positions give an empty string, except that the muj_ current
        // level of an unknown job gives 0.
        assertEquals("|||0||", papi("Steve", "%mrultimatejobs_job_nojob_level%|%mrultimatejobs_job_farmer_bogus%|"
                + "%mrultimatejobs_bogus%|%muj_job_nojob_current_level%|%muj_job_farmer_bogus_stat%|"
                + "%muj_job_farmer_topn_level_3%"));
        // With no active booster, and with a non-numeric index, the values are empty.
        assertEquals("|", papi("Steve", "%muj_active_booster_1_name%|%muj_active_booster_x_time%"));
        // Offline Alex gets the defaults: 0 points and 0 jobs even though he is a farmer, and a
        // limit of 1.
        assertEquals("0 0 1 0", papi("Alex", "%mrultimatejobs_points% %muj_job_current_jobs% %muj_job_max_jobs% %muj_job_points%"));

        run("Steve: /jobs leave farmer", "quit Steve");
        // Once Steve has left farmer and gone offline, only Alex counts as a worker.
        assertEquals("1 1", papi("Alex", "%muj_jobs_total_workers% %muj_job_farmer_total_workers%"));
        run("join Steve");
        // After rejoining, Steve has no jobs under either prefix.
        assertEquals("0 0", papi("Steve", "%muj_job_current_jobs% %mrultimatejobs_current_jobs%"));
    }
}
