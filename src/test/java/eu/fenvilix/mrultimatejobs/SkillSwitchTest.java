/*
 * Checks that skills can be switched off at each level of the config, and that an upper-case
 * Skills.yml is read when no lower-case file exists. The edit helper here is also used by other
 * skill tests to change data files between reloads.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SkillSwitchTest extends ServerTest {

    /** Replaces the first occurrence of a text in a file of the data folder. */
    static void edit(File file, String from, String to) {
        try {
            String text = Files.readString(file.toPath());
            assertTrue(text.contains(from), from + " not in " + file);
            // The text to find is quoted so it matches as plain text, and the assertion fails the
            // test rather than leaving the file unchanged; the replacement is still read by
            // replaceFirst, so $ and \ in it keep their special meaning.
            Files.writeString(file.toPath(), text.replaceFirst(java.util.regex.Pattern.quote(from), to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void eachSwitchTurnsSkillsOff() {
        start();
        assertTrue(dataFile("skills.yml").exists());
        assertShown(run("join Steve", "Steve: /jobs join warrior", "muj give level warrior Steve 1", "hold Steve IRON_SWORD",
                "hit Steve ZOMBIE"), "Zombie is bleeding!");
        String[][] switches = {
            {"config.yml", "Skills:\n      Enabled: true", "Skills:\n      Enabled: false"},
            {"skills.yml", "Enabled: true", "Enabled: false"},
            {"Jobs/warrior.yml", "Skills:\n      Enabled: true", "Skills:\n      Enabled: false"},
            {"skills.yml", "Chance: 100\n      Duration: 5", "Chance: 100\n      Duration: 5\n      Enabled: false"},
        };
        // Each switch is turned off and checked, then restored and checked again before the next
        // one, so only one switch is off at a time.
        for (String[] s : switches) {
            edit(dataFile(s[0]), s[1], s[2]);
            assertNotShown(run("muj reload", "hit Steve ZOMBIE"), "bleeding");
            edit(dataFile(s[0]), s[2], s[1]);
            assertShown(run("muj reload", "hit Steve ZOMBIE"), "Zombie is bleeding!");
        }
    }

    @Test
    void upperCaseSkillsFileIsReadWhenThereIsNoLowerCaseOne() {
        write("Skills.yml", "MrUltimateJobs:\n  Skills:\n    cut:\n      Name: Cut\n      Type: BLEEDING\n      Chance: 100\n");
        start();
        assertShown(run("join Steve", "hit Steve PIG"), "[Steve] [Jobs] Pig is bleeding!");
        // No lower-case file is written beside it.
        assertFalse(dataFile("skills.yml").exists());
    }
}
