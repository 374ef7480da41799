/*
 * Checks potion skills: a passive effect renewed while the job, level and held tool fit; an active
 * effect started by use, with a cooldown; and a bleeding effect put on a hit mob from a set job
 * level with the right tool.
 */
package eu.fenvilix.mrultimatejobs;

import static eu.fenvilix.mrultimatejobs.SkillSwitchTest.edit;

import java.util.List;

import org.junit.jupiter.api.Test;

class SkillEffectTest extends ServerTest {

    @Test
    void passivePotionIsKeptWhileJobLevelAndToolFit() {
        start();
        // With a stick in hand, the effect that needs a fishing rod is not given.
        List<String> out = run("join Steve", "Steve: /jobs join fisher", "hold Steve STICK", "wait 2");
        assertNotShown(out, "WATER_BREATHING");
        assertShown(run("hold Steve FISHING_ROD", "wait 2"), "[Steve effect] WATER_BREATHING 0 3s");
        // out of the job it runs out; back in the job it is applied anew
        run("Steve: /jobs leave fisher", "wait 4");
        assertShown(run("Steve: /jobs join fisher", "wait 2"), "[Steve effect] WATER_BREATHING 0 3s");
    }

    @Test
    void activePotionOnUseThenCooldown() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join warrior", "use Steve");
        assertNotShown(out, "Rage");
        out = run("hold Steve IRON_SWORD", "use Steve");
        assertShown(out, "[Steve effect] STRENGTH 0 10s");
        assertShown(out, "[Steve] [Jobs] Rage activated!");
        out = run("use Steve");
        assertShown(out, "[Steve] [Jobs] Rage is ready again in ");
        assertNotShown(out, "STRENGTH");

        edit(dataFile("skills.yml"), "Cooldown: 60", "Cooldown: 1");
        // The cooldown is cut to 1 second and the wait goes past it, so the next use fires again.
        run("muj reload", "wait 1.1");
        out = run("use Steve");
        assertShown(out, "[Steve] [Jobs] Rage activated!");
    }

    @Test
    void bleedingOnHitFromItsLevelWithItsTool() {
        start();
        List<String> out = run("join Steve", "Steve: /jobs join warrior", "hold Steve IRON_SWORD", "hit Steve ZOMBIE");
        assertNotShown(out, "bleeding");
        // Warrior level 2 is where bleeding starts; at level 1 the hit above did nothing.
        out = run("muj give level warrior Steve 1", "hit Steve ZOMBIE");
        assertShown(out, "[Zombie effect] WITHER 0 5s");
        assertShown(out, "[Steve] [Jobs] Zombie is bleeding!");
        assertNotShown(run("hold Steve STICK", "hit Steve ZOMBIE"), "bleeding");
    }
}
