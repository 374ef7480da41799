/*
 * Checks the /jobs help and /muj help pages: the plugin list, a plugin's own page, and the replies
 * for an out-of-range page, an unknown plugin, a plugin without commands, a non-numeric page and
 * the console.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class HelpTest extends ServerTest {

    @Test
    void helpPagesListPluginsAndTheirCommands() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs help", "Steve: /jobs help mrultimatejobs");
        // MrUltimateJobs is listed with its two commands, while Vault, which has none, is left
        // out.
        assertShown(out, "[Steve]  » MrUltimateJobs (2 commands)");
        assertNotShown(out, "Vault (");
        assertShown(out, "[Steve]  Help » MrUltimateJobs (page 1/1)");
        assertShown(out, "[Steve]  /muj [help|reload|give|take|tournament|event|editor|data] - MrUltimateJobs administration.");
        assertShown(run("Steve: /muj help"), "[Steve]  Help » MrUltimateJobs (page 1/1)");
        // After /muj help, a non-numeric argument still shows page 1.
        assertShown(run("Steve: /muj help x"), "(page 1/1)");
    }

    @Test
    void badPagesAndPluginsGetAMessageAndTheConsoleIsSentAway() {
        start();
        List<String> out = run("join Steve", "Steve: /muj help 2",
                "Steve: /jobs help Nope", "Steve: /jobs help Vault", "Steve: /jobs help MrUltimateJobs x",
                "jobs help", "muj help");
        assertShown(out, "[Steve] Page 2 does not exist. MrUltimateJobs has 1 page.");
        assertShown(out, "[Steve] No plugin named Nope.");
        assertShown(out, "[Steve] Vault has no commands.");
        // After a plugin name under /jobs help, a non-numeric page is refused, unlike the /muj
        // help x case above.
        assertShown(out, "[Steve] [Jobs] Page x is not a valid page.");
        // The console is pointed to /muj help instead of the player pages, and also gets that
        // command's usage line.
        assertShown(out, "[console] [Jobs] The help pages are for players; use /muj help from the console.");
        assertShown(out, "[console] [Jobs] /muj help [page] - command help");
    }
}
