/*
 * Checks the points shop: items priced in points, limited stock that drops with each sale and
 * comes back after the refresh time, and the checks that refuse a purchase for missing permission,
 * missing job, too low a job level or too few points. Points are given by the console and read
 * back from the sunflower item in slot 4.
 */
package eu.fenvilix.mrultimatejobs;

import java.util.List;

import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {

    @Test
    void shopSellsItsStockForPoints() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "muj give points Steve 60", "Steve: /jobs shop", "inv Steve");
        assertShown(out, "[Steve opens] Jobs Shop (36)");
        assertShown(out, "4: SUNFLOWER x1 \"Your points: 60\" | New stock in 59m");
        assertShown(out, "x1 \"Diamond\" | Cost: 50 points | Stock: 3");
        assertShown(out, "x1 \"16 Bottles o' Enchanting\" | Cost: 20 points | Stock: 5");
        int diamond = slot(out, "\"Diamond\"");
        // 60 points less the 50-point diamond leaves 10, and the diamond's stock falls from 3 to
        // 2.
        out = run("click Steve " + diamond, "inv Steve", "inv Steve self");
        assertShown(out, "[Steve] [Jobs] You bought Diamond!");
        assertShown(out, "4: SUNFLOWER x1 \"Your points: 10\"");
        assertShown(out, diamond + ": DIAMOND x1 \"Diamond\" | Cost: 50 points | Stock: 2");
        assertShown(out, "[Steve inv] 0: DIAMOND x1");
        // Slot 31 of the default shop goes back to the jobs menu.
        assertShown(run("click Steve 31"), "[Steve opens] Jobs Menu (45)");
    }

    @Test
    void shopRefusesWhatCannotBeBoughtAndRefreshesItsStock() {
        // A small shop that refreshes every 4 seconds, with one item for each refusal reason; One
        // shows its remaining stock as its lore.
        write("language/english/Menus/shop.yml", """
                MrUltimateJobs:
                  Shop:
                    size: 27
                    refresh-seconds: 4
                    items:
                      one: {display-name: One, cost: 5, stock: 1, lore: ["[Stock]"], rewards: {xp: {job: farmer, amount: 100}, level: {amount: 1}}}
                      vip: {display-name: Vip, permission: shop.vip}
                      war: {display-name: War, requirement: {job: warrior}}
                      lvl: {display-name: Lvl, requirement: {job: farmer, level: 9}}
                      big: {display-name: Big, cost: 1000}
                """);
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "muj give points Steve 8", "Steve: /jobs shop", "inv Steve");
        int one = slot(out, "\"One\"");
        // Every slot is looked up in the listing from before these clicks, since out is reassigned
        // only after run returns; the second click on One finds it sold out.
        out = run("click Steve " + one, "click Steve " + one, "click Steve " + slot(out, "\"Vip\""),
                "click Steve " + slot(out, "\"War\""), "click Steve " + slot(out, "\"Lvl\""),
                "click Steve " + slot(out, "\"Big\""), "inv Steve");
        assertShown(out, "[Steve] [Jobs] You bought One!");
        assertShown(out, "[Steve] [Jobs] This item is sold out.");
        assertShown(out, "[Steve] [Jobs] You cannot buy this item.");
        assertShown(out, "[Steve] [Jobs] You need the warrior job to buy this.");
        // Buying One added its XP and level rewards to farmer, which is why Steve is at level 3
        // here.
        assertShown(out, "[Steve] [Jobs] You need farmer level 9; you are level 3.");
        // 8 points less 5 for One leaves 3, and 1000 − 3 = 997 missing.
        assertShown(out, "[Steve] [Jobs] This costs 1000 points; you have 3 (997 missing).");
        assertShown(out, one + ": CHEST x1 \"One\" | 0");

        out = run("wait 4", "Steve: /jobs shop", "inv Steve");
        assertShown(out, "[Steve] [Jobs] The jobs shop has new stock!");
        assertShown(out, ": CHEST x1 \"One\" | 1");

        // Closing first keeps an earlier shop view from matching the opens check below.
        out = run("close Steve", "perm Steve mrultimatejobs.shop false", "Steve: /jobs shop");
        assertShown(out, "[Steve] [Jobs] You do not have permission to do that.");
        assertNotShown(out, "opens");
    }
}
