package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesAnswersCommandsAndStopsWithDataSaved() {
        start();
        List<String> startLines = server.getStartLines();
        assertShown(startLines, "Plugin has been successfully loaded!");
        assertShown(startLines, "Loaded 7 job configuration(s)");
        assertTrue(dataFile("Jobs/farmer.yml").exists());
        assertTrue(dataFile("language/english/messages.yml").exists());

        List<String> out = run("join Steve", "Steve: /jobs join farmer");
        assertShown(out, "[Steve] [Jobs] You joined farmer!");

        assertShown(server.stop(), "Disabling MrUltimateJobs");
        assertTrue(dataFile("playerData/5627dd98-e6be-3c21-b8a8-e92344183641.yml").exists());

        start();
        assertNotShown(server.getStartLines(), "Old configuration format detected");
        assertShown(run("join Steve", "Steve: /jobs join farmer"), "You are already in farmer");
    }
}
