/*
 * Checks the break skills: telepathy, which moves drops into the inventory, and its cooldown;
 * double drops combined with telepathy; area break on blocks of one group; tree feller on
 * connected logs; and crop double drops and replanting by job level. Blocks are placed around the
 * broken one with offsets in the block command and read back afterwards.
 */
package eu.fenvilix.mrultimatejobs;

import static eu.fenvilix.mrultimatejobs.SkillSwitchTest.edit;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SkillBreakTest extends ServerTest {

    @Test
    void telepathyPutsDropsInTheInventoryUntilOnCooldown() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join examplejob", "hold Steve IRON_PICKAXE",
                "break Steve DIAMOND_ORE", "inv Steve self");
        assertShown(out, "[Steve inv] 1: DIAMOND x1");

        // Adds a 60-second cooldown under the pickaxe tool line, indented to match it, so the coal
        // break starts the cooldown and nothing of the emerald break right after it is shown.
        edit(dataFile("skills.yml"), "Tool: \"_PICKAXE\"", "Tool: \"_PICKAXE\"\n      Cooldown: 60");
        out = run("muj reload", "break Steve COAL_ORE", "break Steve EMERALD_ORE", "inv Steve self");
        assertShown(out, ": COAL x1");
        assertNotShown(out, "EMERALD");
    }

    @Test
    void telepathyWithDoubleDropsDoublesOnce() {
        start();
        List<String> out = run("join Steve", "perm Steve mrultimatejobs.maxjobs.2", "Steve: /jobs join farmer",
                "Steve: /jobs join examplejob", "hold Steve IRON_PICKAXE", "break Steve WHEAT", "inv Steve self");
        // The double-drop message must appear once even though two jobs handle the break, and the
        // wheat counts are added from the line ends, e.g. one ground WHEAT x1 plus one inventory
        // WHEAT x1 makes 2; each count must end its line to parse.
        assertEquals(1, out.stream().filter(l -> l.endsWith("double drops!")).count(), out.toString());
        // on the ground and in the inventory together: two wheat
        assertEquals(2, out.stream().filter(l -> l.contains("WHEAT x"))
                .mapToInt(l -> Integer.parseInt(l.substring(l.indexOf("WHEAT x") + 7))).sum(), out.toString());
    }

    @Test
    void areaBreakTakesNeighboursOfTheSameGroup() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join examplejob", "hold Steve IRON_SHOVEL",
                "block Steve 0 1 0 DIRT", "break Steve DIRT", "block Steve 0 1 0");
        assertShown(out, "[block] DIRT");
        // At level 5 the dirt above, the grass to the side and the diagonal sand go with the
        // broken dirt, while the stone stays.
        out = run("muj give level examplejob Steve 4", "block Steve 1 0 0 GRASS_BLOCK", "block Steve -1 -1 -1 SAND",
                "block Steve 0 0 1 STONE", "break Steve DIRT", "block Steve 0 1 0", "block Steve 1 0 0", "block Steve -1 -1 -1",
                "block Steve 0 0 1");
        assertNotShown(out, "[block] DIRT");
        assertNotShown(out, "GRASS_BLOCK");
        assertNotShown(out, "SAND");
        assertShown(out, "[block] STONE");
    }

    @Test
    void treeFellerTakesTheConnectedLogs() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join lumberjack", "muj give level lumberjack Steve 4",
                "hold Steve IRON_AXE", "block Steve 0 1 0 OAK_LOG", "block Steve 1 2 1 OAK_LOG", "block Steve 0 0 1 STONE",
                "block Steve 0 5 0 OAK_LOG", "break Steve OAK_LOG", "block Steve 0 1 0", "block Steve 1 2 1",
                "block Steve 0 0 1", "block Steve 0 5 0", "balance Steve");
        assertShown(out, "[block] AIR");
        assertShown(out, "[block] STONE");
        // the logs felled pay the job like any other break: three logs at 0.50
        assertShown(out, "[console] Steve: 1.50");
        // only the log that touches none of the others stays
        assertEquals(1, out.stream().filter(l -> l.equals("[block] OAK_LOG")).count(), out.toString());
    }

    @Test
    void doubleDropsAndAutoReplantOnCrops() {
        start();
        // At level 1 farmer doubles the drops but leaves the crop cleared; the short wait comes
        // before the block is read.
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT", "wait 0.2", "block Steve 0 0 0");
        assertShown(out, "[drop] WHEAT x1");
        assertShown(out, "[Steve] [Jobs] Double Harvest: double drops!");
        assertShown(out, "[block] AIR");
        assertNotShown(run("break Steve STONE"), "double drops");

        // Two more levels make the broken wheat come back at age 0, while breaking it with the
        // extra argument 3 still leaves air.
        out = run("muj give level farmer Steve 2", "break Steve WHEAT", "wait 0.2", "block Steve 0 0 0");
        assertShown(out, "[block] WHEAT age 0");
        assertShown(run("break Steve WHEAT 3", "wait 0.2", "block Steve 0 0 0"), "[block] AIR");
    }
}
