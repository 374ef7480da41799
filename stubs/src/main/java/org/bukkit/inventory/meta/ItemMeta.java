// Stand-in for the Paper API type org.bukkit.inventory.meta.ItemMeta: only the members MrUltimateJobs calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Integer customModelData;
    private PersistentDataContainer container = new PersistentDataContainer();

    /** Metas come from {@link org.bukkit.inventory.ItemStack#getItemMeta()}. */
    public ItemMeta() {
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    /**
     * The level restriction flag is ignored here, so any level is stored. In Bukkit, when the flag
     * is false, a level outside the enchantment's start and maximum level is not added and false
     * is returned.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    /** Stand-in only: true when nothing is set (an item without meta). */
    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && enchants.isEmpty() && customModelData == null
                && container.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.flags = EnumSet.noneOf(ItemFlag.class);
            m.flags.addAll(flags);
            m.enchants = new LinkedHashMap<>(enchants);
            m.container = container.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemMeta o) || o.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(displayName, o.displayName) && Objects.equals(lore, o.lore) && flags.equals(o.flags)
                && enchants.equals(o.enchants) && Objects.equals(customModelData, o.customModelData) && container.equals(o.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, enchants, customModelData, container);
    }
}
