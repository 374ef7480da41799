/*
 * Checks that the plugin registers its boosters under its own category in the shared guide
 * registry, both at enable and again after /muj reload, with one item per numeric booster id.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide.GuideCategory;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide.GuideItem;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide.MrLibGuideManager;

class GuideTest extends ServerTest {

    /** The ids of the boosters category's items in the guide registry. */
    static List<String> guideBoosters() {
        // The boosters category must be the first sub-category of the plugin's category.
        GuideCategory main = MrLibGuideManager.getInstance().getPluginCategory("MrUltimateJobs");
        GuideCategory boosters = main.getSubCategories().get(0);
        assertEquals("boosters", boosters.getId());
        return boosters.getItems().stream().map(GuideItem::getId).collect(Collectors.toList());
    }

    @Test
    void boostersCategoryIsRegisteredAtEnableAndAgainAfterReload() throws Exception {
        // The guide manager is a single shared instance, so the category is removed first to prove
        // that start registers it afresh.
        MrLibGuideManager.getInstance().unregisterPluginCategory("MrUltimateJobs");
        start();
        assertEquals(List.of("booster_1", "booster_2", "booster_3"), guideBoosters());

        // A new booster (and an id that is no number, which the guide skips) shows after /muj reload
        Files.writeString(dataFile("boosters.yml").toPath(),
                "    '9':\n      Item:\n        material: DIAMOND\n    vip:\n      Item:\n        material: DIAMOND\n",
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        // It is removed again so that the reload has to register the category itself; the '9'
        // booster then shows as booster_9 and vip is left out.
        MrLibGuideManager.getInstance().unregisterPluginCategory("MrUltimateJobs");
        assertShown(run("muj reload"), "[console] [Jobs] MrUltimateJobs configuration reloaded.");
        assertEquals(List.of("booster_1", "booster_2", "booster_3", "booster_9"), guideBoosters());
        // boosters exists only as a sub-category, never as a top-level category.
        assertNull(MrLibGuideManager.getInstance().getPluginCategory("boosters"));
    }
}
