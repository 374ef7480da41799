/*
 * Covers the job list of the editor. The console is refused, a player creates a job from a
 * template by typing its ID, an ID whose file exists changes nothing, and deleting passes through
 * a confirm page whose cancel keeps the file. The second test starts from a copy of the built
 * classes without warrior.yml; the template at slot 16 then writes a minimal job, and cancelling
 * the ID prompt creates none.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EditorJobsTest extends EditorTest {

    @Test
    void listCreatesFromTemplateAndDeletesAfterConfirming() {
        start();
        List<String> out = run("muj editor");
        assertShown(out, "[console] This command is only for players!");

        out = openEditor();
        assertShown(out, "[Steve opens] MUJ » Editor (27)");
        out = run("click Steve 11", "inv Steve");
        assertShown(out, "\"Farmer (farmer)\"");
        assertSlot(out, 53, "+ CREATE NEW JOB");

        // From the job list, slot 53 opens the template choice and slot 10 picks a template, which
        // then asks for the ID.
        out = run("click Steve 53", "click Steve 10");
        assertShown(out, "[Steve] MUJ » Type the unique ID of the new job:");
        // The typed ID keeps its case as JobConfigName and in the name, while the file and the key
        // in brackets are myminer; the job count goes from 7 to 8.
        out = run("Steve: MyMiner", "inv Steve");
        assertShown(out, "[Steve] MUJ » New job created successfully.");
        assertShown(out, "Loaded 8 job configuration(s)");
        int slot = slot(out, "\"MyMiner (myminer)\"");
        YamlConfiguration job = yaml("Jobs/myminer.yml");
        assertEquals("MyMiner", job.getString("MrUltimateJobs.Job.JobConfigName"));
        assertEquals("&eMyMiner", job.getString("MrUltimateJobs.Job.Name"));
        assertEquals("STONE, 0.5, 0.1", job.getStringList("MrUltimateJobs.Job.System.Actions.Mine-Blocks").get(0));

        // An ID whose file exists leaves that file alone
        run("click Steve 53", "click Steve 12", "Steve: farmer");
        assertEquals("Farmer", yaml("Jobs/farmer.yml").getString("MrUltimateJobs.Job.JobConfigName"));

        out = run("click Steve " + slot + " DROP", "inv Steve");
        assertShown(out, "[Steve opens] MRULTIMATEJOBS » Delete Job (27)");
        assertShown(out, "Are you sure you want to delete job");
        // Slot 15 of the confirm page goes back to the list and leaves the file; slot 11, below,
        // confirms.
        out = run("click Steve 15");
        assertShown(out, "[Steve opens] MUJ » Job Configurations (54)");
        assertTrue(dataFile("Jobs/myminer.yml").exists());

        out = run("click Steve " + slot + " DROP", "click Steve 11", "inv Steve");
        assertShown(out, "[Steve] MUJ » Job deleted successfully.");
        assertShown(out, "Loaded 7 job configuration(s)");
        assertNotShown(out, "(myminer)");
        assertFalse(dataFile("Jobs/myminer.yml").exists());
    }

    @Test
    void templateWithoutBundledFileGetsTheMinimalJob() throws IOException {
        Path classes = new File("target/classes").toPath();
        Path copy = folder.toPath().resolve("classes");
        try (Stream<Path> files = Files.walk(classes)) {
            // Files.walk lists each directory before its contents, so copying in that order
            // creates each folder before the files inside it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, copy.resolve(classes.relativize(p).toString()));
            }
        }
        Files.delete(copy.resolve("Jobs/warrior.yml"));
        // The server starts from the copied classes instead of target/classes.
        start(null, copy.toFile());

        openEditor();
        List<String> out = run("click Steve 11", "click Steve 53", "click Steve 16", "Steve: Knight", "inv Steve");
        assertShown(out, "[Steve] MUJ » New job created successfully.");
        assertShown(out, "\"Knight (knight)\"");
        YamlConfiguration job = yaml("Jobs/knight.yml");
        assertEquals("Custom template created job", job.getString("MrUltimateJobs.Job.Description"));
        // The minimal job has this description, level 1 at 100 XP and one COAL_ORE mining entry.
        assertEquals(100, job.getInt("MrUltimateJobs.Job.System.Levels.1"));
        assertEquals(List.of("COAL_ORE, 5, 1.0"), job.getStringList("MrUltimateJobs.Job.System.Actions.Mine-Blocks"));

        out = run("click Steve 53", "click Steve 10", "Steve: cancel");
        assertShown(out, "[Steve opens] MUJ » Job Configurations (54)");
        assertFalse(dataFile("Jobs/miner_new.yml").exists());
    }
}
