package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;

import eu.fenvilix.mrultimatejobs.events.JobLevelUpEvent;

class LevelUpTest extends ServerTest {

    /** Levels 1 (0 XP), 2 (2 XP) and 3 (3 XP) in place of the ten default levels. */
    static final String LEVELS = "'2': 100[\\s\\S]*'10': 3200";
    /**
     * The '3' line's indent must match the nesting of the '2' key where the LEVELS match begins,
     * or the YAML no longer parses.
     */
    static final String SHORT_LEVELS = "'2': 2\n        '3': 3";

    final List<String> levelUps = new ArrayList<>();

    @Test
    void levelsUpWithMessageCommandsAndEvent() throws Exception {
        start();
        JobPayTest.edit(dataFile("Jobs/farmer.yml"), LEVELS, SHORT_LEVELS);
        JobPayTest.edit(dataFile("Jobs/examplejob.yml"), LEVELS, SHORT_LEVELS);
        // a formula that goes below zero at its first subtraction still reads (-2 at level 2)
        JobPayTest.edit(dataFile("Jobs/examplejob.yml"), "Points: \"1\"", "Points: \"1-[Level]-1\"");
        // Reload picks up the edited job files. Two jobs need maxjobs.2.
        run("jobs reload", "join Steve", "perm Steve mrultimatejobs.maxjobs.2", "Steve: /jobs join farmer",
                "Steve: /jobs join examplejob");
        PluginManager plugins = server.getServer().getPluginManager();
        // The listener is registered under the plugin after the joins and records every
        // JobLevelUpEvent from here on.
        plugins.registerEvents(new Listener() {
            @EventHandler
            public void onLevelUp(JobLevelUpEvent event) {
                levelUps.add(event.getPlayer().getName() + " " + event.getJobName() + " " + event.getNewLevel());
            }
        }, plugins.getPlugin("MrUltimateJobs"));

        // One wheat gives 1 XP, short of the 2 XP for level 2. The second wheat reaches it.
        List<String> out = run("break Steve WHEAT");
        assertNotShown(out, "is now level");
        out = run("break Steve WHEAT");
        // no LevelUP-Message in farmer.yml: jobs.level-up; then the ALL-Levels command from the console
        assertShown(out, "[Steve] [Jobs] Your farmer job is now level 2!");
        assertShown(out, "[Steve] received 1 EXPERIENCE_BOTTLE");
        assertEquals(List.of("Steve farmer 2"), levelUps);

        // examplejob's own LevelUP-Message: title and subtitle together, then the chat line
        out = run("break Steve STONE", "break Steve STONE");
        assertShown(out, "[Steve title] Level 2 | examplejob");
        assertShown(out, "[Steve] [Jobs] Now 2.00 XP every 1 actions and $4.00 every 10.");
        assertNotShown(out, "Your examplejob job is now level");

        // level 3 is the highest: XP stops there and no further level-up comes
        out = run("break Steve WHEAT", "break Steve WHEAT", "break Steve WHEAT", "break Steve WHEAT", "break Steve WHEAT",
                "quit Steve");
        assertShown(out, "Your farmer job is now level 3!");
        assertEquals(List.of("Steve farmer 2", "Steve examplejob 2", "Steve farmer 3"), levelUps);
        YamlConfiguration data = yaml(STEVE_DATA);
        assertEquals(3, data.getInt("jobs.farmer.level"));
        assertEquals(0.0, data.getDouble("jobs.farmer.xp"));
        assertEquals(2, data.getInt("jobs.examplejob.level"));
    }
}
