/*
 * Checks, on a test server started through ServerTest, that another plugin can read a player's
 * jobs through MrUltimateJobsAPI. It reads them both while the player is online and, after the
 * player quits, from stored data.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import eu.fenvilix.mrultimatejobs.api.MrUltimateJobsAPI;

class ApiTest extends ServerTest {

    @Test
    void anotherPluginReadsLevelsXpMoneyAndMembership() {
        start();
        // After the grant of 2 levels, Steve is expected at level 3, and the seven wheat breaks
        // set the XP and money checked below.
        run("join Steve", "Steve: /jobs join farmer", "muj give level farmer Steve 2", "break Steve WHEAT 7");
        // As another plugin would: the MrUltimateJobs instance from the plugin manager
        MrUltimateJobsAPI api = new MrUltimateJobsAPI((MrUltimateJobs) Bukkit.getPluginManager().getPlugin("MrUltimateJobs"));
        Player steve = Bukkit.getPlayerExact("Steve");
        assertTrue(api.isInJob(steve, "farmer"));
        assertFalse(api.isInJob(steve, "fisher"));
        assertEquals(3, api.getPlayerJobLevel(steve, "farmer"));
        assertEquals(1.0, api.getPlayerJobXP(steve, "farmer"));
        // Money is a double, so it is compared within 1e-9 to absorb rounding.
        assertEquals(0.4, api.getPlayerJobMoney(steve, "farmer"), 1e-9);
        assertEquals(0.4, api.getPlayerTotalMoney(steve), 1e-9);

        // The offline form reads the stored data (job name in any case); a player without data is level 1
        run("quit Steve");
        OfflinePlayer offline = Bukkit.getOfflinePlayer(steve.getUniqueId());
        assertEquals(3, api.getPlayerJobLevel(offline, "Farmer"));
        // An unknown name still gives an offline player; with no stored data, the level reads as
        // 1.
        assertEquals(1, api.getPlayerJobLevel(Bukkit.getOfflinePlayer("Nobody"), "farmer"));
    }
}
