package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

/** Helpers of the editor tests: Steve, an op, opens /muj editor; slots are read from `inv Steve`. */
abstract class EditorTest extends ServerTest {

    List<String> openEditor() {
        // Starts a server only when none is running, so a test may first start its own with other
        // settings.
        if (server == null || !server.isRunning()) start();
        return run("join Steve", "op Steve", "Steve: /muj editor");
    }

    /** Opens the job editor hub of the job from the main editor menu. */
    List<String> openJob(String key) {
        List<String> out = run("click Steve 11", "inv Steve");
        // Job entries show as "Name (key)", so the key in brackets finds the slot.
        return run("click Steve " + slot(out, "(" + key + ")"));
    }

    static void assertSlot(List<String> out, int slot, String text) {
        // The slot number must be followed by ": ", so slot 1 does not match a line of slot 10.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Steve inv] " + slot + ": ") && l.contains(text)),
                "expected slot " + slot + " with \"" + text + "\" in " + out);
    }
}
