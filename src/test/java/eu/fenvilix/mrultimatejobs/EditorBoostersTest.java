/*
 * Drives the booster pages of the editor by clicks and chat: creating boosters of each type,
 * editing type, value and duration with the result written to boosters.yml, giving booster items
 * from the list, and deleting one. New ids continue after the highest id in use, so 4 to 6 follow
 * the bundled 1 to 3, and the one created after 5 is deleted gets 7.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EditorBoostersTest extends EditorTest {

    /**
     * Key prefix of each booster section in boosters.yml.
     */
    private static final String B = "MrUltimateJobs.Boosters.";

    @Test
    void createsEditsGivesAndDeletesBoosters() {
        openEditor();
        List<String> out = run("click Steve 12", "inv Steve");
        assertSlot(out, slot(out, "(2)"), "Type: MONEY");
        // After each click on 53, slots 11, 12 and 13 create an XP, a MONEY and a LEVEL booster,
        // which become ids 4, 5 and 6.
        out = run("click Steve 53", "click Steve 11", "click Steve 53", "click Steve 12", "click Steve 53", "click Steve 13", "inv Steve");
        assertShown(out, "[Steve] MUJ » New booster created successfully.");
        assertSlot(out, slot(out, "\"Custom XP Booster (4)\""), "Duration: 300s");
        assertShown(out, "\"Custom MONEY Booster (5)\"");
        assertShown(out, "\"Custom LEVEL Booster (6)\"");
        assertEquals("LEVEL", yaml("boosters.yml").getString(B + "6.Booster.type"));

        int four = slot(out, "(4)");
        run("click Steve " + four + " RIGHT");
        out = run("click Steve 10", "Steve: money", "click Steve 11", "Steve: 3.5", "click Steve 12", "Steve: 900", "inv Steve");
        assertShown(out, "[Steve] MUJ » Settings saved and reloaded.");
        assertNotShown(out, "Skipped job");
        assertSlot(out, 10, "Current: MONEY");
        assertSlot(out, 11, "Current: 3.5");
        assertSlot(out, 12, "Current: 900s");
        // A booster id must not be mistaken for a job: saving creates no Jobs/4.yml and logs no
        // skipped job.
        assertFalse(dataFile("Jobs/4.yml").exists());
        out = run("click Steve 11", "Steve: lots");
        assertShown(out, "[Steve] Error saving value: For input string: \"lots\"");

        out = run("Steve: /muj editor", "click Steve 12", "click Steve " + four, "inv Steve self");
        assertShown(out, "[Steve] [Jobs] Gave 1 booster(s) to Steve.");
        assertShown(out, "BEACON x1 \"Custom XP Booster\"");
        // Right-clicking opens the booster's settings, and slot 14 there gives one more item, so
        // the stack grows to two.
        out = run("click Steve " + four + " RIGHT", "click Steve 14", "inv Steve self");
        assertShown(out, "BEACON x2 \"Custom XP Booster\"");

        out = run("click Steve 22", "inv Steve");
        out = run("click Steve " + slot(out, "(5)") + " DROP", "inv Steve");
        assertShown(out, "[Steve] MUJ » Booster type deleted.");
        assertNotShown(out, "(5)");
        YamlConfiguration boosters = yaml("boosters.yml");
        assertFalse(boosters.contains(B + "5"));
        assertEquals("MONEY", boosters.getString(B + "4.Booster.type"));
        assertEquals(3.5, boosters.getDouble(B + "4.Booster.value"));
        assertEquals(900, boosters.getInt(B + "4.Booster.duration"));

        run("click Steve 53", "click Steve 11");
        boosters = yaml("boosters.yml");
        assertEquals("LEVEL", boosters.getString(B + "6.Booster.type"));
        assertEquals("XP", boosters.getString(B + "7.Booster.type"));
    }
}
