/*
 * Edits the bundled farmer job through the editor hub and its sub-menus, checking after each
 * change both what the menu shows and what Jobs/farmer.yml stores. Typed text is normalised on
 * save: enum values are upper-cased, comma lists become YAML lists, and a typed \n splits the
 * level-up message into lines. Levels are added, retyped and deleted together with their reward
 * commands. Entries of an action list are added, edited and dropped, and each save reloads the
 * jobs.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EditorJobEditTest extends EditorTest {

    /**
     * Key prefix of the job section in a job file.
     */
    private static final String J = "MrUltimateJobs.Job.";

    @Test
    void editsEachFieldSavesReloadsAndShowsIt() {
        openEditor();
        openJob("farmer");
        // cancel returns to the menu, saves nothing, and the next line is chat again
        List<String> out = run("click Steve 10", "click Steve 10", "Steve: cancel", "Steve: hello");
        assertShown(out, "[Steve opens] MUJ » Edit Job » farmer (36)");
        assertShown(out, "<Steve> hello");
        assertEquals("&eFarmer", yaml("Jobs/farmer.yml").getString(J + "Name"));

        // hub slot, field slot, click, typed text (null: a toggle), path, stored value, shown text
        Object[][] fields = {
                {10, 10, "LEFT", "&bHarvester", "Name", "&bHarvester", "Harvester"},
                {10, 11, "LEFT", "Grows things", "Description", "Grows things", "Grows things"},
                {10, 13, "LEFT", null, "System.Actions.BalanceSystem", "NEW", "❘ NEW"},
                {10, 15, "LEFT", "mine, bonemeal", "System.Actions.Action", List.of("MINE", "BONEMEAL"), "MINE, BONEMEAL"},
                {11, 10, "LEFT", null, "Progress.Bossbar.Enabled", false, "DISABLED"},
                {11, 11, "LEFT", "red", "Progress.Bossbar.Color", "RED", "RED"},
                {11, 12, "LEFT", "notched_6", "Progress.Bossbar.Style", "NOTCHED_6", "NOTCHED_6"},
                {11, 13, "LEFT", "&aLv [Level]", "Progress.Bossbar.Text", "&aLv [Level]", "Lv [Level]"},
                {11, 15, "LEFT", null, "Progress.ActionBar.Enabled", true, "ENABLED"},
                {11, 16, "LEFT", "[XP] xp", "Progress.ActionBar.Text", "[XP] xp", "[XP] xp"},
                {12, 10, "LEFT", "5", "System.Actions.Money.Required", "5", "❘ 5"},
                {12, 11, "LEFT", "0.5*[Level]", "System.Actions.Money.Money", "0.5*[Level]", "0.5*[Level]"},
                {12, 13, "LEFT", "2", "System.Actions.XP.Required", "2", "❘ 2"},
                {12, 14, "LEFT", "1+[Level]", "System.Actions.XP.XP", "1+[Level]", "1+[Level]"},
                {12, 16, "LEFT", "mrultimateeconomy", "Economy.Provider", "MRULTIMATEECONOMY", "Provider: MRULTIMATEECONOMY"},
                {12, 16, "RIGHT", "gems", "Economy.Currency", "gems", "Currency: gems"},
                {14, 11, "LEFT", "diamond_hoe, iron_hoe", "System.Actions.Allowed-Tools", List.of("DIAMOND_HOE", "IRON_HOE"), "- IRON_HOE"},
                {14, 15, "LEFT", "&aUp!\\n&7Now [Level]", "System.LevelUP-Message", List.of("&aUp!", "&7Now [Level]"), "2. Now [Level]"},
        };
        // Each row opens its hub slot and clicks the field with the given button, then types the
        // value; a toggle flips on the click alone, so the script gets only a "#" line there. The
        // shown text must be in that field's slot and the stored value at its path, with the path
        // as the failure message, and slot 22 returns to the hub for the next row.
        for (Object[] f : fields) {
            String click = "click Steve " + f[1] + " " + f[2];
            out = run("click Steve " + f[0], click, f[3] == null ? "# toggle" : "Steve: " + f[3], "inv Steve");
            assertSlot(out, (Integer) f[1], (String) f[6]);
            assertEquals(f[5], yaml("Jobs/farmer.yml").get(J + f[4]), (String) f[4]);
            run("click Steve 22");
        }
        assertShown(out, "[Steve] MUJ » Settings saved and reloaded.");
        // Seven jobs are loaded after the last save, so no edit added or lost a job file.
        assertShown(out, "Loaded 7 job configuration(s)");
    }

    @Test
    void levelsAndTheirRewardCommands() {
        openEditor();
        openJob("farmer");
        // Slot 15 opens the level list and 53 adds a level; the prompt asks for level 11, one past
        // the highest existing level.
        List<String> out = run("click Steve 15", "click Steve 53", "Steve: 4000", "inv Steve");
        assertShown(out, "[Steve] MUJ » Type XP required for Level 11:");
        assertSlot(out, slot(out, "\"Level 11\""), "XP Required: 4000");
        // One slot per level from slot 10, so slot 11 is level 2 and takes 150 XP, and slot 14
        // below is level 5.
        out = run("click Steve 11", "Steve: 150", "inv Steve");
        assertSlot(out, 11, "XP Required: 150");
        out = run("click Steve 14 DROP", "inv Steve");
        assertNotShown(out, "\"Level 5\"");
        // after a middle level is deleted, a new level is one past the highest (12), not 11 again
        run("click Steve 53", "Steve: 5000");

        // Right-clicking a level opens its reward commands, with the first command in slot 10.
        out = run("click Steve 11 RIGHT", "inv Steve");
        assertShown(out, "[Steve opens] MUJ » List Editor » LEVEL_CMD (54)");
        assertSlot(out, 10, "give [PlayerName] diamond 1");
        run("click Steve 53", "Steve: say hi [PlayerName]", "click Steve 10", "Steve: give [PlayerName] emerald 2");
        out = run("click Steve 11 RIGHT", "inv Steve");
        assertSlot(out, 10, "give [PlayerName] emerald 2");
        assertNotShown(out, "say hi");

        // Deleting level 5 removes both its XP entry and its reward section, and the new levels
        // land at 11 and 12.
        YamlConfiguration job = yaml("Jobs/farmer.yml");
        assertEquals(150, job.getInt(J + "System.Levels.2"));
        assertEquals(4000, job.getInt(J + "System.Levels.11"));
        assertEquals(5000, job.getInt(J + "System.Levels.12"));
        assertFalse(job.contains(J + "System.Levels.5"));
        assertFalse(job.contains(J + "System.Levels-Rewards.5"));
        assertEquals(List.of("give [PlayerName] emerald 2"), job.getStringList(J + "System.Levels-Rewards.2.Commands"));
    }

    @Test
    void actionRewardEntriesOfAList() {
        openEditor();
        openJob("farmer");
        run("click Steve 16", "click Steve 10");
        // Slot 16 opens the action lists and slot 10 the Mine-Blocks list; each entry is typed as
        // material, XP and money, and each add saves and reloads.
        List<String> out = run("click Steve 53", "Steve: STONE, 1, 1", "click Steve 53", "Steve: SPARE, 2, 2", "inv Steve");
        assertShown(out, "[Steve] MUJ » Settings saved and reloaded.");
        run("click Steve " + slot(out, "\"STONE\""), "Steve: STONE, 3, 0.5");
        out = run("click Steve " + slot(out, "\"SPARE\"") + " DROP", "inv Steve");
        // The edited STONE entry shows its new XP and money, and it is the last entry of the saved
        // list.
        assertSlot(out, slot(out, "\"STONE\""), "XP Gained: 3 |    ➪ | Money Gained: 0.5");
        assertNotShown(out, "SPARE");
        List<String> saved = yaml("Jobs/farmer.yml").getStringList(J + "System.Actions.Mine-Blocks");
        assertEquals("STONE, 3, 0.5", saved.get(saved.size() - 1));
        assertFalse(saved.contains("SPARE, 2, 2"));
    }
}
