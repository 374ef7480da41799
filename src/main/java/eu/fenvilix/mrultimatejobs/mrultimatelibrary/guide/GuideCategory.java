/*
 * Holds one node of a guide tree: a category's id, name and icon, plus ordered lists of its items
 * and child categories, which can nest to any depth. Null items and null sub-categories are
 * dropped when added.
 */
package eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * A category of the guide: a name and icon, its items and its sub-categories, in the order added.
 */
public class GuideCategory {

    private final String id;
    private final String name;
    private final ItemStack icon;
    private final List<GuideItem> items = new ArrayList<>();
    private final List<GuideCategory> subCategories = new ArrayList<>();

    public GuideCategory(String id, String name, ItemStack icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public void addItem(GuideItem item) {
        if (item != null) items.add(item);
    }

    public void addSubCategory(GuideCategory category) {
        if (category != null) subCategories.add(category);
    }

    public String getId() { return id; }
    /**
     * Returns the live list, so changes made by callers alter the category itself.
     */
    public List<GuideItem> getItems() { return items; }
    public List<GuideCategory> getSubCategories() { return subCategories; }
}
