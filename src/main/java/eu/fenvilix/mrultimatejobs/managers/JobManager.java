/*
 * Loads every .yml job file from the plugin's Jobs folder, checks it, and keeps the usable ones
 * under their lower-cased JobConfigName. Each file is read through an MrLibWrappedConfig built
 * with the MrUltimateJobs.Job prefix, and buildCaches turns its action, tool, material and mob
 * lists into sets and maps so that hasMaterial, hasEntity, isToolAllowed, jobHasAction and
 * getEntryFormulas avoid re-parsing, tag entries aside. The constructor only creates the folder;
 * loadJobs must run before anything is found, and it clears every map first. The cache lookups
 * take the job name as stored, so callers pass it lower-cased; only getJobConfig lower-cases for
 * them.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.config.MrLibWrappedConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

public class JobManager {
    private final MrUltimateJobs plugin;
    /**
     * Lower-cased JobConfigName to its wrapped config; its key set is also the list of loaded
     * jobs.
     */
    private final Map<String, FileConfiguration> jobConfigs;
    private final File jobsFolder;

    // Optimalizované cache struktury — build 1× při loadJobs/reloadJobs
    private final Map<String, Map<String, Set<Material>>> materialSetCache = new HashMap<>();
    /**
     * Job to list name (only Kill-Mobs) to the entity types named in that list.
     */
    private final Map<String, Map<String, Set<EntityType>>> entitySetCache = new HashMap<>();
    /**
     * Job to parsed Allowed-Tools materials; an empty set means no restriction.
     */
    private final Map<String, Set<Material>> toolSetCache = new HashMap<>();
    /**
     * Job to its Action strings, stored exactly as written.
     */
    private final Map<String, Set<String>> actionSetCache = new HashMap<>();
    /**
     * Job to list name to material to the second and third comma fields of that entry; all tag
     * entries share one AIR key.
     */
    private final Map<String, Map<String, Map<Material, String[]>>> entryCache = new HashMap<>();

    /**
     * Creates the Jobs folder if absent but loads nothing; if the folder is still missing,
     * loadJobs logs a warning.
     */
    public JobManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        this.jobConfigs = new HashMap<>();
        this.jobsFolder = new File(plugin.getDataFolder(), "Jobs");

        if (!jobsFolder.exists()) {
            jobsFolder.mkdirs();
        }
    }

    /**
     * Load all job configurations from the Jobs folder
     */
    public void loadJobs() {
        // All six maps are cleared before loading so a reload drops jobs whose files were removed;
        // a missing or empty folder leaves the manager with no jobs.
        jobConfigs.clear();
        materialSetCache.clear();
        entitySetCache.clear();
        toolSetCache.clear();
        actionSetCache.clear();
        entryCache.clear();

        if (!jobsFolder.exists() || !jobsFolder.isDirectory()) {
            plugin.getLogger().warning("Jobs folder not found: " + jobsFolder.getAbsolutePath());
            return;
        }

        // The extension test ignores case, so Miner.YML loads too; listFiles returns files in no
        // set order, and that order decides which file wins a duplicate name.
        File[] jobFiles = jobsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));

        if (jobFiles == null || jobFiles.length == 0) {
            plugin.getLogger().warning("No job configuration files found in " + jobsFolder.getAbsolutePath());
            return;
        }

        for (File jobFile : jobFiles) {
            loadJobFile(jobFile);
        }

        plugin.getLogger().info("Loaded " + jobConfigs.size() + " job configuration(s): " +
                jobConfigs.keySet());
    }

    /**
     * Load a single job configuration file and build optimized caches
     */
    private void loadJobFile(File jobFile) {
        try {
            YamlConfiguration rawConfig = YamlConfiguration.loadConfiguration(jobFile);
            FileConfiguration config = new MrLibWrappedConfig("MrUltimateJobs.Job", rawConfig);

            // Any failed check skips the file with a logged reason; a JobConfigName that is
            // present but empty is caught just after.
            String validationError = validateJobConfig(config, jobFile.getName());
            if (validationError != null) {
                plugin.getLogger().warning("Skipped job " + jobFile.getName() + ": " + validationError);
                return;
            }

            String jobName = config.getString("JobConfigName");
            if (jobName == null || jobName.isEmpty()) {
                plugin.getLogger().warning("Skipped job " + jobFile.getName() + ": empty JobConfigName");
                return;
            }

            boolean modified = false;
            // Missing Economy keys are filled with VAULT and an empty currency and saved to the
            // job file; this runs before the duplicate check, so a skipped duplicate file is still
            // rewritten.
            if (!config.contains("Economy.Provider")) { config.set("Economy.Provider", "VAULT"); modified = true; }
            if (!config.contains("Economy.Currency")) { config.set("Economy.Currency", ""); modified = true; }
            if (modified) {
                // A failed save only prints the stack trace; the job still loads with the defaults
                // held in memory.
                try { config.save(jobFile); } catch (IOException e) { e.printStackTrace(); }
            }

            // The first file with a given lower-cased name wins and later ones are skipped without
            // a log, e.g. Miner and miner collide.
            if (jobConfigs.containsKey(jobName.toLowerCase())) {
                return;
            }

            jobConfigs.put(jobName.toLowerCase(), config);
            buildCaches(jobName.toLowerCase(), config);

        } catch (Exception e) {
            // Any other exception while reading one file skips only that file, so the rest still
            // load.
            plugin.getLogger().warning("Failed to load job " + jobFile.getName() + ": " + e.getMessage());
        }
    }

    // --- Pre-parsované optimalizované cache — build 1× při loadJobs/reloadJobs ---

    private static final String[] MATERIAL_LISTS = {
            "Mine-Blocks", "Place-Blocks", "Catch-Items", "Enchant-Items", "Bone-Meal", "Feed", "Strip-Logs"
    };
    private static final String[] ENTITY_LISTS = { "Kill-Mobs" };

    /**
     * Builds every cache entry for one job from its System.Actions section; it runs only for a job
     * just added to jobConfigs.
     */
    private void buildCaches(String jobName, FileConfiguration cfg) {
        // actionSet
        java.util.Set<String> actions = new java.util.HashSet<>();
        // Action may be one string or a list; non-string list items are dropped and nothing is
        // upper-cased, so jobHasAction matches exactly.
        Object actionObj = cfg.get("System.Actions.Action");
        if (actionObj instanceof String) {
            actions.add((String) actionObj);
        } else if (actionObj instanceof java.util.List) {
            for (Object o : (java.util.List<?>) actionObj) {
                if (o instanceof String) actions.add((String) o);
            }
        }
        actionSetCache.put(jobName, actions);

        // toolSet
        List<String> toolList = cfg.getStringList("System.Actions.Allowed-Tools");
        java.util.Set<Material> tools = new java.util.HashSet<>();
        for (String t : toolList) {
            // Names are trimmed and upper-cased; unknown materials are dropped, so a list holding
            // only bad names ends up empty and allows every tool.
            try { tools.add(Material.valueOf(t.trim().toUpperCase())); } catch (IllegalArgumentException ignored) {}
        }
        toolSetCache.put(jobName, tools);

        // materialSets + entryCache
        Map<String, java.util.Set<Material>> matMap = new java.util.HashMap<>();
        Map<String, Map<Material, String[]>> entryMap = new java.util.HashMap<>();
        // Each list in MATERIAL_LISTS gets a set and an entry map even when absent from the file,
        // so a missing list gives empty collections rather than null.
        for (String listName : MATERIAL_LISTS) {
            List<String> entries = cfg.getStringList("System.Actions." + listName);
            java.util.Set<Material> mats = new java.util.HashSet<>();
            Map<Material, String[]> entryData = new java.util.HashMap<>();
            for (String entry : entries) {
                // Entries look like "NAME,a,b". split drops trailing empty strings, so an entry of
                // only commas such as ",," gives a zero-length array and is skipped.
                String[] parts = entry.split(",");
                if (parts.length == 0) continue;
                String rawName = parts[0].trim().toUpperCase();
                // Tag reference #MINEABLE/... -> store as AIR + tag key
                if (rawName.startsWith("#")) {
                    mats.add(Material.AIR); // sentinel — hasMaterial handles tag check
                    entryData.put(Material.AIR, new String[]{ "TAG:" + rawName.substring(1).toLowerCase() });
                    continue;
                }
                try {
                    Material mat = Material.valueOf(rawName);
                    mats.add(mat);
                    // Entries with fewer than three fields still count for hasMaterial but have no
                    // formulas: STONE,5 matches, yet getEntryFormulas returns null for it; fields
                    // after the third are ignored.
                    if (parts.length >= 3) {
                        entryData.put(mat, new String[]{ parts[1].trim(), parts[2].trim() });
                    }
                } catch (IllegalArgumentException ignored) {}
            }
            matMap.put(listName, mats);
            entryMap.put(listName, entryData);
        }
        materialSetCache.put(jobName, matMap);
        entryCache.put(jobName, entryMap);

        // entitySets
        Map<String, java.util.Set<EntityType>> entityMap = new java.util.HashMap<>();
        // Only the name field of each mob entry is kept; unknown EntityType names are dropped.
        for (String listName : ENTITY_LISTS) {
            List<String> entries = cfg.getStringList("System.Actions." + listName);
            java.util.Set<EntityType> types = new java.util.HashSet<>();
            for (String entry : entries) {
                String[] parts = entry.split(",");
                if (parts.length == 0) continue;
                try { types.add(EntityType.valueOf(parts[0].trim().toUpperCase())); } catch (IllegalArgumentException ignored) {}
            }
            entityMap.put(listName, types);
        }
        entitySetCache.put(jobName, entityMap);
    }

    /**
     * Zkontroluje zda materiál je v seznamu listName pro daný job.
     * Supports both plain material entries and #TAG_NAME tag entries.
     */
    public boolean hasMaterial(String jobName, String listName, Material mat) {
        // A job or list name that was never cached gives false; names must match the cache keys
        // exactly, e.g. a lower-cased job and Mine-Blocks.
        Map<String, java.util.Set<Material>> lists = materialSetCache.get(jobName);
        if (lists == null) return false;
        java.util.Set<Material> mats = lists.get(listName);
        if (mats == null) return false;
        if (mats.contains(mat)) return true;
        // Tag check: materials slot with AIR sentinel = at least one tag entry stored
        return mats.contains(Material.AIR) && checkTagsForMaterial(jobName, listName, mat);
    }

    /**
     * Reads the job's entry list again on each call instead of using the caches, and tries each #
     * entry as a block tag in the minecraft namespace until one contains mat.
     */
    private boolean checkTagsForMaterial(String jobName, String listName, Material mat) {
        FileConfiguration cfg = jobConfigs.get(jobName);
        if (cfg == null) return false;
        List<String> entries = cfg.getStringList("System.Actions." + listName);
        for (String entry : entries) {
            String rawName = entry.split(",")[0].trim().toUpperCase();
            if (!rawName.startsWith("#")) continue;
            String tagName = rawName.substring(1).toLowerCase();
            try {
                NamespacedKey key = NamespacedKey.minecraft(tagName);
                // A tag the server does not know comes back null and is passed over; any throw,
                // such as from a key with characters NamespacedKey rejects, is swallowed so the
                // remaining entries are still tried.
                Tag<Material> tag = Bukkit.getTag("blocks", key, Material.class);
                if (tag != null && tag.isTagged(mat)) {
                    return true;
                }
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Exact lookup in entitySetCache with no tag support; an unknown job or list gives false.
     */
    public boolean hasEntity(String jobName, String listName, EntityType type) {
        Map<String, java.util.Set<EntityType>> lists = entitySetCache.get(jobName);
        if (lists == null) return false;
        java.util.Set<EntityType> types = lists.get(listName);
        return types != null && types.contains(type);
    }

    /** true = nástroj povolen (nebo není nastaven seznam povolených) */
    public boolean isToolAllowed(String jobName, Material tool) {
        java.util.Set<Material> tools = toolSetCache.get(jobName);
        // An unknown job, no Allowed-Tools list, or no valid names in it all mean any tool is
        // accepted, including before loadJobs has run.
        if (tools == null || tools.isEmpty()) return true;
        return tools.contains(tool);
    }

    /** true = job obsahuje danou akci */
    public boolean jobHasAction(String jobName, String action) {
        // Compares against the Action strings as written, so case must match the file.
        java.util.Set<String> actions = actionSetCache.get(jobName);
        if (actions == null) return false;
        return actions.contains(action);
    }

    /**
     * Vrátí pre-parsované položky seznamu akcí jako String[], nebo null pokud nenalezeny.
     * Vrácené pole: [0] = druhé pole položky, [1] = třetí pole položky; u tag položek (AIR) jen [0] = "TAG:<name>"
     */
    public String[] getEntryFormulas(String jobName, String listName, Material mat) {
        // Returns the array stored by buildCaches itself, so changes to it alter the cache; for
        // tag entries the lookup key is Material.AIR.
        Map<String, Map<Material, String[]>> listMap = entryCache.get(jobName);
        if (listMap == null) return null;
        Map<Material, String[]> matMap = listMap.get(listName);
        if (matMap == null) return null;
        return matMap.get(mat);
    }

    /**
     * Get a job configuration by name
     */
    public FileConfiguration getJobConfig(String jobName) {
        // The only accessor that lower-cases the name; a null name throws NullPointerException.
        return jobConfigs.get(jobName.toLowerCase());
    }

    /**
     * Get all loaded job names
     */
    public Set<String> getJobNames() {
        // A live view of the jobConfigs keys, so it changes when jobs are reloaded.
        return jobConfigs.keySet();
    }

    /**
     * Get count of loaded jobs
     */
    public int getJobCount() {
        return jobConfigs.size();
    }

    /**
     * Reload all jobs
     */
    public void reloadJobs() {
        loadJobs();
    }

    /**
     * Validate job configuration
     * @return Error message if invalid, null if valid
     */
    private String validateJobConfig(FileConfiguration config, String fileName) {
        // Check if MrUltimateJobs section exists
        if (!config.contains("MrUltimateJobs.Job")) {
            // Checks run in this order and only the first failing one's message is returned.
            return "Missing MrUltimateJobs.Job section";
        }

        // Check JobConfigName
        if (!config.contains("JobConfigName")) {
            return "Missing JobConfigName field";
        }

        // Check Name
        if (!config.contains("Name")) {
            return "Missing Name field";
        }

        // Check System section
        if (!config.contains("System")) {
            return "Missing System section";
        }

        // Check Action field - can be either String or List
        Object action = config.get("System.Actions.Action");
        if (action == null) {
            return "Missing Action field";
        }

        // isValidAction is case-sensitive, so an Action of mine fails validation.
        if (action instanceof String) {
            if (!isValidAction((String) action)) {
                return "Invalid Action type: " + action + ". Valid actions are: MINE, PLACE, KILL, CRAFT, BREW, CATCH, ENCHANT, BONEMEAL, FEED, STRIP";
            }
        } else if (action instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> actions = (List<Object>) action;
            for (Object a : actions) {
                // Non-string items in an Action list pass validation and are later ignored by
                // buildCaches.
                if (a instanceof String) {
                    if (!isValidAction((String) a)) {
                        return "Invalid Action type: " + a + ". Valid actions are: MINE, PLACE, KILL, CRAFT, BREW, CATCH, ENCHANT, BONEMEAL, FEED, STRIP";
                    }
                }
            }
        } else {
            return "Invalid Action field format. Must be a string or list of strings";
        }

        // Check optional BalanceSystem validation
        String balanceSystem = config.getString("System.Actions.BalanceSystem");
        // BalanceSystem is optional; when present it must be exactly OLD or NEW, case included.
        if (balanceSystem != null && !balanceSystem.equals("OLD") && !balanceSystem.equals("NEW")) {
            return "Invalid BalanceSystem: " + balanceSystem + ". Must be either OLD or NEW";
        }

        return null; // Configuration is valid
    }

    /**
     * Check if action is valid
     */
    private boolean isValidAction(String action) {
        // Exact, case-sensitive match against the ten supported action names.
        return action.equals("MINE") ||
                action.equals("PLACE") ||
                action.equals("KILL") ||
                action.equals("CRAFT") ||
                action.equals("BREW") ||
                action.equals("CATCH") ||
                action.equals("ENCHANT") ||
                action.equals("BONEMEAL") ||
                action.equals("FEED") ||
                action.equals("STRIP");
    }
}
