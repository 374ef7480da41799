/*
 * Collects a material, an optional name and optional lore, then makes a new item stack from them
 * on each build call, colouring the name and every lore line through MrLibColors.colorize. The
 * setters return the builder, so calls can be chained before build.
 */
package eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds a menu item; name and lore are coloured with {@link MrLibColors}.
 */
public class MrLibItemBuilder {

    private final Material material;
    private String name;
    private List<String> lore;

    public MrLibItemBuilder(Material material) {
        this.material = material;
    }

    public MrLibItemBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public MrLibItemBuilder setLore(String... lore) {
        return setLore(lore == null ? null : Arrays.asList(lore));
    }

    public MrLibItemBuilder setLore(List<String> lore) {
        // The list is copied, so later changes to the caller's list do not reach items built
        // afterwards; null clears the lore.
        this.lore = lore == null ? null : new ArrayList<>(lore);
        return this;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // When the stack has no meta (Bukkit gives none for air), the item is returned without a
        // name or lore.
        if (meta == null) return item;
        if (name != null) meta.setDisplayName(MrLibColors.colorize(name));
        if (lore != null) {
            List<String> colored = new ArrayList<>();
            for (String line : lore) {
                colored.add(MrLibColors.colorize(line));
            }
            meta.setLore(colored);
        }
        // getItemMeta hands out a copy, so the meta must be set back for the name and lore to show
        // on the item.
        item.setItemMeta(meta);
        return item;
    }
}
