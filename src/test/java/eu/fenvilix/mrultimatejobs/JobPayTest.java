/*
 * Checks the money, XP and points that the default jobs pay for their actions. Balances come from
 * the console lines of "balance Steve", and totals come from the player YAML saved when Steve
 * quits. edit rewrites a data-folder file by regex and fails when nothing matched, so a stale
 * pattern cannot let a test run on the old config. Tests here and elsewhere follow an edit with
 * "jobs reload" to apply it.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class JobPayTest extends ServerTest {

    /** Rewrites a file of the data folder (regex replace); the pattern must match. */
    static void edit(File file, String regex, String to) throws IOException {
        String text = Files.readString(file.toPath());
        // replaceAll also reads `to` as a replacement pattern, so a $ or \ in it has special
        // meaning.
        String changed = text.replaceAll(regex, to);
        // An unchanged file means the regex missed, and the test would otherwise go on with the
        // old settings.
        assertNotEquals(text, changed, regex);
        Files.writeString(file.toPath(), changed);
    }

    /** The balances that "balance Steve" lines showed, in order. */
    static List<String> balances(List<String> out) {
        List<String> shown = new ArrayList<>();
        for (String line : out) {
            // Keeps the text after the 17-character prefix "[console] Steve: ", so "[console]
            // Steve: 0.40" gives "0.40".
            if (line.startsWith("[console] Steve: ")) shown.add(line.substring(17));
        }
        return shown;
    }

    @Test
    void defaultJobsPayTheirOwnAction() {
        start();
        // With maxjobs.6, Steve can hold all six jobs joined below.
        run("join Steve", "perm Steve mrultimatejobs.maxjobs.6");
        for (String job : List.of("farmer", "builder", "warrior", "fisher", "enchanter", "lumberjack")) {
            run("Steve: /jobs join " + job);
        }
        List<String> out = run("break Steve WHEAT", "balance Steve", "place Steve STONE", "balance Steve",
                "kill Steve ZOMBIE", "balance Steve", "fish Steve COD", "balance Steve", "enchant Steve BOOK", "balance Steve",
                "bonemeal Steve WHEAT", "balance Steve", "hold Steve IRON_AXE", "strip Steve OAK_LOG", "balance Steve",
                "break Steve OAK_LOG", "balance Steve", "hold Steve WHEAT", "breed Steve COW",
                "hold Steve COD", "breed Steve COW", "balance Steve", "quit Steve");  // breeding with cod (cats) is no catch
        // The steps are: wheat +0.40, stone +0.50, zombie +1.00, cod +1.00, book +2.00, bone meal
        // +0.20, strip +0.20 and oak log +0.50. The last step, +1.00, covers both breedings
        // together.
        assertEquals(List.of("0.40", "0.90", "1.90", "2.90", "4.90", "5.10", "5.30", "5.80", "6.80"), balances(out));
        assertShown(out, "[Steve bossbar] Farmer Lv 1");

        YamlConfiguration data = yaml(STEVE_DATA);
        assertEquals(3.5, data.getDouble("jobs.farmer.xp"), 1e-9);  // wheat 1 + bone meal 0.5 + breeding 2
        // 0.40 for wheat, 0.20 for bone meal and 1.00 for breeding with wheat, so the cod breeding
        // paid the farmer nothing.
        assertEquals(1.6, data.getDouble("jobs.farmer.moneyEarned"), 1e-9);
        assertEquals(1.5, data.getDouble("jobs.lumberjack.xp"), 1e-9);
        // 0.20 for stripping plus 0.50 for the log.
        assertEquals(0.7, data.getDouble("jobs.lumberjack.moneyEarned"), 1e-9);
        // Equals the last balance shown, 6.80.
        assertEquals(6.8, data.getDouble("total-money-earned"), 1e-9);
        assertEquals(1, data.getInt("jobs.warrior.mobs_killed"));
    }

    @Test
    void rulesThatStopThePay() throws Exception {
        start();
        run("join Steve", "perm Steve mrultimatejobs.maxjobs.3", "Steve: /jobs join farmer", "Steve: /jobs join builder",
                "Steve: /jobs join lumberjack");
        List<String> out = run(
                "break Steve WHEAT 3", "balance Steve",       // a crop not fully grown
                "place Steve STONE", "balance Steve",         // placed where a block was broken 2 ticks ago
                "place Steve MELON", "break Steve MELON", "balance Steve", // a block the player placed
                "wait 5.1", "place Steve STONE", "balance Steve",        // 5 s later the place pays
                "hold Steve STONE", "break Steve OAK_LOG", "balance Steve", // a tool not allowed
                "hold Steve IRON_AXE", "break Steve OAK_LOG", "balance Steve");
        // Only the stone placed after the 5 s wait and the log broken with the iron axe pay, 0.50
        // each.
        assertEquals(List.of("0.00", "0.00", "0.00", "0.50", "0.50", "1.00"), balances(out));

        // Once the config names "world" under Worlds and is reloaded, the log, wheat and zombie
        // pay nothing there, so the balance stays 1.00.
        edit(dataFile("config.yml"), "Worlds: \\[\\]", "Worlds: [world]");
        run("jobs reload");
        assertEquals(List.of("1.00"), balances(run("break Steve OAK_LOG", "break Steve WHEAT", "kill Steve ZOMBIE",
                "balance Steve")));
    }

    @Test
    void newBalanceSystemPaysEveryRequiredActions() {
        start();
        run("join Steve", "Steve: /jobs join examplejob");
        // Nine breaks, a balance, the tenth break, a balance, then ten more: money is paid only at
        // every tenth break.
        List<String> lines = new ArrayList<>(Collections.nCopies(9, "break Steve STONE"));
        lines.add("balance Steve");
        lines.add("break Steve STONE");
        lines.add("balance Steve");
        lines.addAll(Collections.nCopies(10, "break Steve STONE"));
        lines.add("balance Steve");
        lines.add("quit Steve");
        // money 2*[Level] every 10 breaks, XP 1+0.5*[Level] every break, 1 point every 20
        assertEquals(List.of("0.00", "2.00", "4.00"), balances(run(lines.toArray(new String[0]))));
        YamlConfiguration data = yaml(STEVE_DATA);
        // At level 1 each break gives 1 + 0.5 × 1 = 1.5 XP, so 20 breaks give 30.
        assertEquals(30.0, data.getDouble("jobs.examplejob.xp"), 1e-9);
        assertEquals(4.0, data.getDouble("jobs.examplejob.moneyEarned"), 1e-9);
        assertEquals(1, data.getInt("jobs.examplejob.points"));
    }
}
