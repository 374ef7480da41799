/*
 * Adds the jobs plugin's booster items to the library's guide menu and removes them again.
 * register builds a main category with a boosters sub-category, fills that from the booster
 * manager, and registers the tree under the key MrUltimateJobs; unregister drops that same key.
 * Both return at once unless the version detector reports at least 21, so on older servers neither
 * touches the guide manager.
 */
package eu.fenvilix.mrultimatejobs.integrations;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.MrLibVersionDetector;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide.GuideCategory;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide.GuideItem;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide.MrLibGuideManager;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MrLibGuideIntegration {
    
    private final MrUltimateJobs plugin;
    
    public MrLibGuideIntegration(MrUltimateJobs plugin) {
        this.plugin = plugin;
    }
    
    public void register() {
        if (!MrLibVersionDetector.isAtLeast(21)) {
            return;
        }
        
        MrLibGuideManager manager = MrLibGuideManager.getInstance();
        
        // Main category - MrUltimateJobs
        GuideCategory mainCategory = new GuideCategory(
            "MrUltimateJobs",
            "&6MrUltimateJobs",
            new ItemStack(Material.IRON_PICKAXE)
        );
        
        // Sub-category: Boosters
        GuideCategory boostersCategory = new GuideCategory(
            "boosters",
            "&6Boosters",
            new ItemStack(Material.EXPERIENCE_BOTTLE)
        );
            
            // Ids arrive as strings and each is parsed to an int before its item is built, so "3"
            // becomes the entry key booster_3; non-numeric ids throw and are skipped by the catch.
            Set<String> boosterIds = plugin.getBoosterManager().getAvailableBoosterIds();
            
            // Add all available boosters to the category
            for (String boosterId : boosterIds) {
                try {
                    int id = Integer.parseInt(boosterId);
                    ItemStack booster = plugin.getBoosterManager().createBoosterItem(id);
                    // An id whose item comes back null gets no guide entry.
                    if (booster != null) {
                        boostersCategory.addItem(new GuideItem("booster_" + boosterId, booster));
                    }
                } catch (NumberFormatException e) {
                    // Skip invalid booster IDs
                }
            }
            
            // The sub-category is attached once filled, and the whole tree is then registered
            // under the key that unregister removes.
            mainCategory.addSubCategory(boostersCategory);
            
            // Register category in guide manager
            manager.registerPluginCategory("MrUltimateJobs", mainCategory);
    }
    
    public void unregister() {
        if (!MrLibVersionDetector.isAtLeast(21)) {
            return;
        }
        
        MrLibGuideManager.getInstance().unregisterPluginCategory("MrUltimateJobs");
    }
}
