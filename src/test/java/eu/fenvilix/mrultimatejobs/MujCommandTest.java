/*
 * Checks bare /muj, the permission gate of each admin subcommand, the reply to an unknown
 * subcommand, and tab completion of the give and take arguments.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class MujCommandTest extends ServerTest {

    @Test
    void bareMujShowsBannerToPlayerAndHelpKeysToConsole() {
        start();
        // A player gets the version banner, while the console gets the command list instead.
        List<String> out = run("join Steve", "Steve: /muj", "muj");
        assertShown(out, "[Steve]   MrUltimateJobs v1.0.0");
        assertShown(out, "[Steve]   Type /muj help for commands.");
        assertShown(out, "[console] [Jobs] MrUltimateJobs commands:");
        assertShown(out, "[console] [Jobs] /muj event <start [id]|end|status> - job events");
    }

    @Test
    void permissionsUnknownSubcommandsAndTabCompletion() {
        start();
        // Seven subcommands are tried before any grant. Then only mrultimatejobs.give is granted,
        // so give works and reload is still refused.
        List<String> out = run("join Steve", "Steve: /muj reload", "Steve: /muj give xp farmer Steve 1",
                "Steve: /muj take points Steve 1", "Steve: /muj tournament status", "Steve: /muj event end", "Steve: /muj editor", "Steve: /muj data", "Steve: /muj bogus",
                "perm Steve mrultimatejobs.give", "Steve: /muj give points Steve 1", "Steve: /muj reload");
        assertShown(out, "[Steve] [Jobs] Gave 1 points to Steve.");
        assertNotShown(out, "reloaded");
        long refused = out.stream().filter(l -> l.equals("[Steve] [Jobs] You do not have permission to do that.")).count();
        // The seven refusals before the grant plus the reload after it make 8; "bogus" gets the
        // unknown-command line instead.
        org.junit.jupiter.api.Assertions.assertEquals(8, refused, out.toString());
        assertShown(out, "[Steve] [Jobs] Unknown command. Try /jobs help or /muj help.");

        // In order, completions for the subcommand, the give type, a job starting with f, a
        // player, the booster amount and the points value.
        out = run("tab Steve muj ", "tab Steve muj give ", "tab Steve muj give xp f", "tab Steve muj give level farmer S",
                "tab Steve muj give booster 1 Steve ", "tab Steve muj take points Steve 5");
        assertShown(out, "[Steve tab] help, reload, give, take, tournament, event, editor, data");
        assertShown(out, "[Steve tab] xp, level, booster, points");
        assertShown(out, "[Steve tab] Farmer, Fisher");
        assertShown(out, "[Steve tab] Steve");
        assertShown(out, "[Steve tab] 1, 2, 3");
        assertShown(out, "[Steve tab] 500");
    }
}
