package eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide;

import org.bukkit.inventory.ItemStack;

/**
 * One entry of the guide: an id and the item it shows.
 */
public class GuideItem {

    private final String id;
    private final ItemStack item;

    /**
     * Both values are stored as given; null is accepted.
     */
    public GuideItem(String id, ItemStack item) {
        this.id = id;
        this.item = item;
    }

    public String getId() { return id; }
}
