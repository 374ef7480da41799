/*
 * Turns numbered booster definitions from the boosters configuration into tagged items, and
 * activates one when a player right-clicks it. Active boosters are kept per player as timed
 * multipliers for XP, money and level. Activation reads the definition and enforces a
 * permission-based cap on distinct types. It then either extends a booster of the same value,
 * refuses a different one, or stores a new booster, writes every booster to active-boosters.yml
 * and schedules a self-rescheduling expiry task. Multiplier lookups return 1.0 when nothing is
 * active, dropping expired entries as they are read. Boosters are restored from the file, with
 * their original start times, when the manager is built, and are written again on shutdown.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * A single instance is both the booster service and the Bukkit listener that turns booster items
 * into active boosters.
 */
public class BoosterManager implements Listener {
    
    private final MrUltimateJobs plugin;
    private FileConfiguration boostersConfig;
    /**
     * The outer map is concurrent but each inner map is a plain HashMap, so a player holds at most
     * one booster per type. The removal paths drop a player's entry once the inner map becomes
     * empty.
     */
    private final Map<UUID, Map<BoosterType, ActiveBooster>> activeBoosters;
    
    public enum BoosterType {
        XP, MONEY, LEVEL
    }
    
    /**
     * Holds one running booster: value is the multiplier returned by lookups, and startTime and
     * duration are wall-clock milliseconds. startTime is not final so the loader can put back the
     * time recorded in the file.
     */
    public static class ActiveBooster {
        private final BoosterType type;
        private final double value;
        private final String rarity;
        private long startTime;
        private long duration;
        private final String placeholderName;
        
        public ActiveBooster(BoosterType type, double value, String rarity, long duration, String placeholderName) {
            this.type = type;
            this.value = value;
            this.rarity = rarity;
            this.startTime = System.currentTimeMillis();
            this.duration = duration;
            this.placeholderName = placeholderName;
        }
        
        public String getPlaceholderName() { return placeholderName; }
        
        public boolean isExpired() {
            // The comparison is strict, so at exactly startTime + duration the booster still
            // counts as active.
            return System.currentTimeMillis() > startTime + duration;
        }
        
        public long getRemainingTime() {
            // Example: start 1000, duration 60000, now 70000 gives 61000 - 70000 = -9000, which is
            // clamped to 0.
            long remaining = (startTime + duration) - System.currentTimeMillis();
            return Math.max(0, remaining);
        }
        
        public void extendDuration(long additionalDuration) {
            // Only duration grows and startTime stays, so the end time moves later. The expiry
            // task notices this through isExpired and reschedules itself.
            this.duration += additionalDuration;
        }
        
        public BoosterType getType() { return type; }
        public double getValue() { return value; }
        public String getRarity() { return rarity; }
        public long getDuration() { return duration; }
    }
    
    
    /**
     * Registering as a listener and loading the saved file here means both the interaction handler
     * and the restored expiry tasks are live as soon as construction returns. The config reference
     * is cached until reloadConfig replaces it.
     */
    public BoosterManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        this.boostersConfig = plugin.getConfigManager().getBoostersConfig();
        this.activeBoosters = new ConcurrentHashMap<>();
        
        Bukkit.getPluginManager().registerEvents(this, plugin);
        
        loadActiveBoosters();
    }
    
    /**
     * Builds one booster item from the definition under the given ID. It returns null when the
     * definition, its Item section or the item meta is missing, so callers must check for null
     * before giving the item out.
     */
    public ItemStack createBoosterItem(int boosterId) {
        // Get booster configuration directly from boosters.yml
        ConfigurationSection boosterSection = boostersConfig.getConfigurationSection("MrUltimateJobs.Boosters." + boosterId);
        if (boosterSection == null) {
            return null;
        }
        
        // Get Item section
        ConfigurationSection itemSection = boosterSection.getConfigurationSection("Item");
        if (itemSection == null) {
            return null;
        }
        
        String materialName = itemSection.getString("material", "DIAMOND_SWORD");
        Material material;
        
        try {
            // Names are matched after upper-casing, so "diamond_pickaxe" works. Any unknown name
            // falls back to DIAMOND_SWORD instead of failing.
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.DIAMOND_SWORD;
        }
        
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        
        if (meta == null) return null;
        
        // Set display name with placeholder support from Item section (including MrLibrary colors)
        String displayName = itemSection.getString("display-name", "&6Booster");
        displayName = MrLibColors.colorize(displayName);
        
        meta.setDisplayName(displayName);
        
        // Set lore with placeholder support from Item section (including MrLibrary colors)
        List<String> lore = itemSection.getStringList("lore");
        List<String> coloredLore = new ArrayList<>();
        for (String line : lore) {
            // Replace placeholders from Booster section (supports multiple formats)
            ConfigurationSection booster = boosterSection.getConfigurationSection("Booster");
            if (booster != null) {
                double value = booster.getDouble("value", 1.0);
                int duration = booster.getInt("duration", 60);
                String rarity = booster.getString("rarity", "");
                
                // Lower case
                line = replacePlaceholder(line, "value", String.valueOf(value));
                line = replacePlaceholder(line, "duration", String.valueOf(duration));
                line = replacePlaceholder(line, "rarity", rarity);

                // Capital case
                line = replacePlaceholder(line, "Value", String.valueOf(value));
                line = replacePlaceholder(line, "Duration", String.valueOf(duration));
                line = replacePlaceholder(line, "Rarity", rarity);
            }
            
            // Coloured after the replacements, so a rarity like "&9Rare" is coloured too.
            coloredLore.add(MrLibColors.colorize(line));
        }
        meta.setLore(coloredLore);
        
        // Set glow effect from Item section
        if (itemSection.getBoolean("glowing", false)) {
            // The hidden enchantment gives the item its glint only. The true flag lets the level
            // be applied whatever the material is.
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        
        // Set custom model data if specified
        ConfigurationSection customModelData = itemSection.getConfigurationSection("custom-model-data");
        if (customModelData != null && customModelData.getBoolean("enabled", false)) {
            // Custom model data is applied only when enabled is true; its value defaults to 0.
            meta.setCustomModelData(customModelData.getInt("value", 0));
        }
        
        // Add booster ID to persistent data container
        PersistentDataContainer dataContainer = meta.getPersistentDataContainer();
        // onPlayerInteract recognises booster items by this same plugin-namespaced key, so
        // renaming it on either side stops items from activating.
        NamespacedKey boosterKey = new NamespacedKey(plugin, "booster_id");
        dataContainer.set(boosterKey, PersistentDataType.INTEGER, boosterId);
        
        item.setItemMeta(meta);
        
        return item;
    }
    
    /**
     * Each of the four bracket styles is replaced, so "%rarity%", "[rarity]", "{rarity}" and
     * "<rarity>" all become the rarity text. Matching is case-sensitive, which is why the caller
     * passes both lower- and capitalised names. Null in any argument returns the text unchanged.
     */
    private String replacePlaceholder(String text, String placeholder, String value) {
        if (text == null || placeholder == null || value == null) {
            return text;
        }
        
        // Replace all possible formats
        text = text.replace("%" + placeholder + "%", value);
        text = text.replace("[" + placeholder + "]", value);
        text = text.replace("{" + placeholder + "}", value);
        text = text.replace("<" + placeholder + ">", value);

        return text;
    }
    
    /**
     * Handles only items carrying the booster_id tag, and only for right-click actions, which
     * covers clicks on both air and blocks.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        if (item == null || !item.hasItemMeta()) return;
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer dataContainer = meta.getPersistentDataContainer();
        NamespacedKey boosterKey = new NamespacedKey(plugin, "booster_id");
        
        if (!dataContainer.has(boosterKey, PersistentDataType.INTEGER)) return;
        
        if (!event.getAction().name().contains("RIGHT_CLICK")) return;
        
        // The event is cancelled before activation is attempted, so the item's normal use is
        // blocked even when activation is refused.
        event.setCancelled(true);
        
        int boosterId = dataContainer.get(boosterKey, PersistentDataType.INTEGER);
        
        // Try to activate booster
        if (activateBooster(player, boosterId)) {
            // Consume one booster item
            if (item.getAmount() > 1) {
                // Only a successful activation consumes an item. A stack loses one, and a single
                // item is cleared from the hand reported by the event.
                item.setAmount(item.getAmount() - 1);
            } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(null);
            } else {
                // The last item is cleared from the hand it was used from.
                player.getInventory().setItemInMainHand(null);
            }
        }
    }
    
    /**
     * Returns true when a new booster starts or an existing one is extended. It returns false for
     * a missing definition, an unknown type, a reached cap or a conflicting value, and in those
     * cases the caller keeps the item.
     */
    public boolean activateBooster(Player player, int boosterId) {
        // Get booster configuration directly from boosters.yml
        ConfigurationSection boosterSection = boostersConfig.getConfigurationSection("MrUltimateJobs.Boosters." + boosterId);
        if (boosterSection == null) return false;
        
        // Get Booster section from config
        ConfigurationSection booster = boosterSection.getConfigurationSection("Booster");
        if (booster == null) return false;
        
        // Get booster data from Booster section
        String typeString = booster.getString("type", "XP").toUpperCase();
        BoosterType type;
        
        try {
            // The type is upper-cased first, so "money" maps to MONEY; any other text makes
            // activation fail.
            type = BoosterType.valueOf(typeString);
        } catch (IllegalArgumentException e) {
            return false;
        }
        
        double value = booster.getDouble("value", 1.0);
        String rarity = booster.getString("rarity", "");
        int durationSeconds = booster.getInt("duration", 60);
        // The 1000L literal keeps the multiplication in long, for example 90 seconds becomes 90000
        // ms.
        long durationMs = durationSeconds * 1000L;
        
        // Get placeholder name from booster or set default
        String placeholderName = booster.getString("placeholder-name");
        if (placeholderName == null) {
            // A missing placeholder-name is written into the boosters config and saved, so later
            // activations read the stored text.
            placeholderName = "&cChange me in boosters.yml"; // Default value
            booster.set("placeholder-name", placeholderName);
            plugin.getConfigManager().saveBoostersConfig();
        }
        
        // Get or create the player's active boosters
        Map<BoosterType, ActiveBooster> playerBoosters = activeBoosters.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        
        // Check max active boosters limit only if adding a NEW booster type
        if (!playerBoosters.containsKey(type)) {
            // Get max active boosters from permissions
            int maxActive = 0;
            // Levels are scanned from 50 down, and the first permission held wins, so holding
            // levels 3 and 5 gives a cap of 5. With none of them maxActive stays 0, and every new
            // type is refused. Extending a type the player already has skips this check.
            for (int i = 50; i >= 1; i--) { // Check permission levels up to 50
                if (player.hasPermission("mrultimatejobs.boosters.maxactive." + i)) {
                    maxActive = i;
                    break;
                }
            }
            
            // Check if player has reached the limit
            if (playerBoosters.size() >= maxActive) {
                plugin.sendMessage(player, plugin.getMessageManager().getMessage("boosters.max-active-reached", "&cYou have reached the maximum number of active boosters!"));
                return false;
            }
        }
        
        if (playerBoosters.containsKey(type)) {
            // A new value within 0.001 of the existing one counts as the same booster. For
            // example, an active 2.0 and a new 2.0 for 60 s adds 60000 ms. Any other value is a
            // conflict.
            ActiveBooster existingBooster = playerBoosters.get(type);
            
            // Check if it's the same multiplier
            if (Math.abs(existingBooster.getValue() - value) < 0.001) {
                // Same multiplier - increase duration
                existingBooster.extendDuration(durationMs);
                
                String message = plugin.getMessageManager().getMessage("boosters.extended",
                    "Type", type.name(),
                    "Duration", String.valueOf(durationSeconds));
                plugin.sendMessage(player, message);
                // No new task is scheduled for an extension; the booster's existing expiry task
                // reschedules itself until the added time has run out.
                return true;
                
            } else {
                // Different multiplier - block activation
                String message = plugin.getMessageManager().getMessage("boosters.conflict",
                    "Type", type.name().toLowerCase());
                plugin.sendMessage(player, message);
                return false;
            }
        }
        
        // No existing booster of this type - add new one
        ActiveBooster activeBooster = new ActiveBooster(type, value, rarity, durationMs, placeholderName);
        // The booster is stored before saving, so the written file already includes it.
        playerBoosters.put(type, activeBooster);
        
        saveActiveBoosters();
        
        String message = plugin.getMessageManager().getMessage("boosters.activated",
            "Type", type.name(),
            "Value", String.valueOf(value),
            "Duration", String.valueOf(durationSeconds));
        plugin.sendMessage(player, message);
        
        // Schedule booster expiration
        MrLibScheduler.runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                // An extended booster is not over yet: look again when the added time has run out.
                if (!activeBooster.isExpired()) {
                    // Remaining milliseconds are turned into ticks at 50 ms each, plus one. For
                    // example, 60000 ms gives 1201 ticks, so the next check lands just after the
                    // end time.
                    MrLibScheduler.runTaskLater(plugin, this, activeBooster.getRemainingTime() / 50 + 1);
                    return;
                }
                Map<BoosterType, ActiveBooster> boosters = activeBoosters.get(player.getUniqueId());
                // Only this booster is removed; a newer one of the same type stays.
                if (boosters != null) {
                    // The two-argument remove only takes the entry if it still maps to this exact
                    // instance.
                    boosters.remove(type, activeBooster);
                    if (boosters.isEmpty()) {
                        activeBoosters.remove(player.getUniqueId());
                    }
                }
            
                // Notify player if online
                if (player.isOnline()) {
                    String expiredMessage = plugin.getMessageManager().getMessage("boosters.expired",
                        "Type", type.name().toLowerCase());
                    plugin.sendMessage(player, expiredMessage);
                }
            }
        }, durationSeconds * 20L); // Convert seconds to ticks (20 ticks = 1 second)
        
        return true;
    }
    
    public double getBoosterMultiplier(Player player, BoosterType type) {
        Map<BoosterType, ActiveBooster> playerBoosters = activeBoosters.get(player.getUniqueId());
        // 1.0 is the neutral multiplier returned when the player has no booster of this type.
        if (playerBoosters == null) return 1.0;
        
        ActiveBooster booster = playerBoosters.get(type);
        if (booster == null || booster.isExpired()) {
            if (booster != null) {
                // An expired booster found here is dropped at once instead of waiting for its
                // task; a player left with none is removed entirely.
                playerBoosters.remove(type);
                if (playerBoosters.isEmpty()) {
                    activeBoosters.remove(player.getUniqueId());
                }
            }
            return 1.0;
        }
        
        // Example: an active XP booster with value 1.5 makes getXPMultiplier return 1.5.
        return booster.getValue();
    }
    
    public double getXPMultiplier(Player player) {
        return getBoosterMultiplier(player, BoosterType.XP);
    }
    
    public double getMoneyMultiplier(Player player) {
        return getBoosterMultiplier(player, BoosterType.MONEY);
    }
    
    /**
     * Expired entries are pruned first, and the caller receives a copy, so changing the result
     * does not touch stored boosters.
     */
    public Map<BoosterType, ActiveBooster> getActiveBoosters(Player player) {
        Map<BoosterType, ActiveBooster> playerBoosters = activeBoosters.get(player.getUniqueId());
        if (playerBoosters == null) return new HashMap<>();
        
        // Clean up expired boosters
        playerBoosters.entrySet().removeIf(entry -> entry.getValue().isExpired());
        if (playerBoosters.isEmpty()) {
            activeBoosters.remove(player.getUniqueId());
            return new HashMap<>();
        }
        
        return new HashMap<>(playerBoosters);
    }
    
    public List<ActiveBooster> getSortedActiveBoosters(Player player) {
        Map<BoosterType, ActiveBooster> boosters = getActiveBoosters(player);
        // Entries come from getActiveBoosters, so expired boosters are already gone. They are
        // sorted by startTime ascending, which the nested class lets this code read directly.
        List<ActiveBooster> sortedList = new ArrayList<>(boosters.values());
        
        // Sort by activation time (oldest first)
        sortedList.sort(Comparator.comparingLong(b -> b.startTime));
        
        return sortedList;
    }
    
    /**
     * A full sweep: each player's expired boosters are removed, then every player left with an
     * empty map is removed.
     */
    public void cleanupExpiredBoosters() {
        activeBoosters.entrySet().removeIf(entry -> {
            Map<BoosterType, ActiveBooster> playerBoosters = entry.getValue();
            playerBoosters.entrySet().removeIf(boosterEntry -> boosterEntry.getValue().isExpired());
            return playerBoosters.isEmpty();
        });
    }
    
    public void onPlayerQuit(Player player) {
        // Drops all in-memory boosters for the player; nothing is written to the file at this
        // point.
        activeBoosters.remove(player.getUniqueId());
    }
    
    public Set<String> getAvailableBoosterIds() {
        // The keys are the booster IDs, taken from the top level only, for example "1" and "2". An
        // empty set is returned when the section is missing.
        ConfigurationSection boostersSection = boostersConfig.getConfigurationSection("MrUltimateJobs.Boosters");
        if (boostersSection != null) {
            return boostersSection.getKeys(false);
        }
        return new HashSet<>();
    }
    
    /**
     * Reads active-boosters.yml, where each top-level key is a player UUID and each child key is a
     * booster type. A missing file leaves the map empty.
     */
    private void loadActiveBoosters() {
        File activeBoostersFile = new File(plugin.getDataFolder(), "active-boosters.yml");
        
        if (!activeBoostersFile.exists()) {
            return;
        }
        
        FileConfiguration activeBoostersConfig = YamlConfiguration.loadConfiguration(activeBoostersFile);
        
        for (String playerUuidStr : activeBoostersConfig.getKeys(false)) {
            try {
                // An invalid UUID throws IllegalArgumentException, and the outer catch skips that
                // whole player.
                UUID playerUuid = UUID.fromString(playerUuidStr);
                Map<BoosterType, ActiveBooster> playerBoosters = new HashMap<>();
                
                ConfigurationSection playerSection = activeBoostersConfig.getConfigurationSection(playerUuidStr);
                if (playerSection == null) continue;
                
                for (String boosterTypeStr : playerSection.getKeys(false)) {
                    try {
                        // An unknown type name throws IllegalArgumentException and skips only that
                        // entry; lower-case names saved by saveActiveBoosters are upper-cased
                        // back.
                        BoosterType boosterType = BoosterType.valueOf(boosterTypeStr.toUpperCase());
                        ConfigurationSection boosterSection = playerSection.getConfigurationSection(boosterTypeStr);
                        
                        if (boosterSection == null) continue;
                        
                        double value = boosterSection.getDouble("value", 1.0);
                        String rarity = boosterSection.getString("rarity", "");
                        long startTime = boosterSection.getLong("start-time", System.currentTimeMillis());
                        // A missing duration defaults to 0, which makes endTime equal to the
                        // current time, so the booster is not restored.
                        long duration = boosterSection.getLong("duration", 0);
                        String placeholderName = boosterSection.getString("placeholder-name", "&cChange me in boosters.yml");
                        
                        // Check if booster hasn't expired
                        long currentTime = System.currentTimeMillis();
                        long endTime = startTime + duration;
                        
                        if (currentTime < endTime) {
                            ActiveBooster booster = new ActiveBooster(boosterType, value, rarity, duration, placeholderName);
                            // The constructor stamps the current time, so the saved start is put
                            // back afterwards. For example, a 300 s booster started 100 s before
                            // load keeps 200 s.
                            booster.startTime = startTime; // Restore original start time
                            
                            playerBoosters.put(boosterType, booster);
                            
                            // Schedule expiration
                            long remainingTime = (endTime - currentTime) / 1000; // Convert to seconds
                            if (remainingTime > 0) {
                                MrLibScheduler.runTaskLater(plugin, new Runnable() {
                                    @Override
                                    public void run() {
                                        // An extended booster is not over yet: look again when the added time has run out.
                                        if (!booster.isExpired()) {
                                            MrLibScheduler.runTaskLater(plugin, this, booster.getRemainingTime() / 50 + 1);
                                            return;
                                        }
                                        Map<BoosterType, ActiveBooster> boosters = activeBoosters.get(playerUuid);
                                        if (boosters != null) {
                                            // Removal here is by type only.
                                            boosters.remove(boosterType);
                                            if (boosters.isEmpty()) {
                                                activeBoosters.remove(playerUuid);
                                            }
                                        }
                                    
                                        // No Player object exists at load time, so the player is
                                        // looked up by UUID when the task runs and is messaged
                                        // only if online.
                                        Player player = Bukkit.getPlayer(playerUuid);
                                        if (player != null && player.isOnline()) {
                                            String expiredMessage = plugin.getMessageManager().getMessage("boosters.expired",
                                                "Type", boosterType.name().toLowerCase());
                                            plugin.sendMessage(player, expiredMessage);
                                        }
                                    }
                                }, remainingTime * 20L);
                            }
                        }
                        
                    } catch (IllegalArgumentException e) {
                        // Invalid booster type, skip
                    }
                }
                
                // Only players with at least one restored booster get an entry.
                if (!playerBoosters.isEmpty()) {
                    activeBoosters.put(playerUuid, playerBoosters);
                }
                
            } catch (IllegalArgumentException e) {
                // Invalid UUID, skip
            }
        }
        
        if (!activeBoosters.isEmpty()) {
        }
    }
    
    /**
     * The file is rebuilt from scratch each time from the in-memory map, so anything no longer
     * held in memory disappears from it. Each booster is written under "uuid.type" with the type
     * in lower case.
     */
    private void saveActiveBoosters() {
        File activeBoostersFile = new File(plugin.getDataFolder(), "active-boosters.yml");
        FileConfiguration activeBoostersConfig = new YamlConfiguration();
        
        for (Map.Entry<UUID, Map<BoosterType, ActiveBooster>> entry : activeBoosters.entrySet()) {
            String playerUuidStr = entry.getKey().toString();
            Map<BoosterType, ActiveBooster> playerBoosters = entry.getValue();
            
            for (Map.Entry<BoosterType, ActiveBooster> boosterEntry : playerBoosters.entrySet()) {
                BoosterType boosterType = boosterEntry.getKey();
                ActiveBooster booster = boosterEntry.getValue();
                
                String path = playerUuidStr + "." + boosterType.name().toLowerCase();
                
                activeBoostersConfig.set(path + ".value", booster.getValue());
                activeBoostersConfig.set(path + ".rarity", booster.getRarity());
                activeBoostersConfig.set(path + ".start-time", booster.startTime);
                activeBoostersConfig.set(path + ".duration", booster.getDuration());
                activeBoostersConfig.set(path + ".placeholder-name", booster.getPlaceholderName());
            }
        }
        
        try {
            activeBoostersConfig.save(activeBoostersFile);
        } catch (Exception e) {
        }
    }
    
    /**
     * Only the cached config is replaced; boosters already running keep the values they were
     * activated with.
     */
    public void reloadConfig() {
        this.boostersConfig = plugin.getConfigManager().getBoostersConfig();
    }
    
    /**
     * Saving comes before clearing so the file still holds every booster for the next load.
     */
    public void shutdown() {
        saveActiveBoosters();
        activeBoosters.clear();
    }
    
}
