/*
 * Checks the enchanter skills: enchanting gives levels back and, from a higher job level, also a
 * book, lapis and an experience bottle, while anvil use refunds part of its cost.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class SkillEnchantTest extends ServerTest {

    @Test
    void enchantingRefundsAndGivesBackByLevel() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join enchanter", "enchant Steve DIAMOND_SWORD 30 2");
        assertShown(out, "[Steve] [Jobs] You got 3 level(s) back.");
        assertNotShown(out, "book back");

        // At level 4 the 30-level enchant also returns the book, saves two lapis and adds a
        // bottle.
        out = run("muj give level enchanter Steve 3", "enchant Steve DIAMOND_SWORD 30 1", "inv Steve self");
        assertShown(out, "[Steve] [Jobs] You got 3 level(s) back.");
        assertShown(out, "[Steve] [Jobs] You got a book back.");
        assertShown(out, "[Steve] [Jobs] Your lapis was saved.");
        assertShown(out, "[Steve] [Jobs] You got a bottle o' enchanting.");
        assertShown(out, ": BOOK x1");
        assertShown(out, ": LAPIS_LAZULI x2");
        assertShown(out, ": EXPERIENCE_BOTTLE x1");
    }

    @Test
    void anvilRefundsPartOfTheCost() {
        start();
        assertNotShown(run("join Steve", "anvil Steve 12"), "level(s) back");
        assertShown(run("Steve: /jobs join enchanter", "anvil Steve 12"), "[Steve] [Jobs] You got 2 level(s) back.");
        // An anvil use that costs nothing refunds nothing.
        assertNotShown(run("anvil Steve 0"), "level(s) back");
    }
}
