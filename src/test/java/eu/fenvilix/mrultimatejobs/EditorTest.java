package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/** Helpers of the editor tests: Steve, an op, opens /muj editor; slots are read from `inv Steve`. */
abstract class EditorTest extends ServerTest {

    List<String> openEditor() {
        if (server == null || !server.isRunning()) start();
        return run("join Steve", "op Steve", "Steve: /muj editor");
    }

    /** Opens the job editor hub of the job from the main editor menu. */
    List<String> openJob(String key) {
        List<String> out = run("click Steve 11", "inv Steve");
        return run("click Steve " + slot(out, "(" + key + ")"));
    }

    /** The slot of the last `inv Steve` line that holds the text. */
    static int slot(List<String> out, String text) {
        for (int i = out.size() - 1; i >= 0; i--) {
            String line = out.get(i);
            if (line.startsWith("[Steve inv] ") && line.contains(text) && line.indexOf(':') > 12) {
                try {
                    return Integer.parseInt(line.substring(12, line.indexOf(':')));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return fail("no slot with \"" + text + "\" in " + out);
    }

    static void assertSlot(List<String> out, int slot, String text) {
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Steve inv] " + slot + ": ") && l.contains(text)),
                "expected slot " + slot + " with \"" + text + "\" in " + out);
    }

    YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(dataFile(path));
    }
}
