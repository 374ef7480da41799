/*
 * Exposes the plugin's job, booster and player data as text placeholders in two ways. One is a
 * native PlaceholderAPI expansion under its own identifier, which asks the managers for live
 * values. The other is a set of "muj" handlers stored in the library's placeholder registry, with
 * a fallback expansion that routes PlaceholderAPI requests into them. Most muj handlers read YAML
 * from playerData/, through PlayerDataManager or by loading the file, and several scan every file
 * in that folder per request. topn/topv leaderboards come from such a scan, sorted descending and
 * held in a shared concurrent cache per job and type.
 */
package eu.fenvilix.mrultimatejobs.integrations;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.managers.BoosterManager;
import eu.fenvilix.mrultimatejobs.managers.PlayerDataManager;
import eu.fenvilix.mrultimatejobs.managers.PlayerJobManager;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.placeholders.MrLibRegisterPlaceholders;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Serves job, booster and player-stat placeholders, reading player data from the per-player files
 * under playerData/ and from the manager classes.
 */
public class PlaceholderAPIIntegration {

    private final MrUltimateJobs plugin;
    private final PlayerDataManager data;
    private final PlayerJobManager playerJobManager;

    /**
     * Keyed by job name, an underscore and the leaderboard type id. Each entry is served until it
     * is CACHE_TTL_MS old and then rebuilt by a full scan of playerData/.
     */
    private final Map<String, CachedLeaderboard> cache = new ConcurrentHashMap<>();
    /**
     * A leaderboard built at time 0 is served until 29999 ms; the first request at 30000 ms or
     * later rebuilds it.
     */
    private final long CACHE_TTL_MS = 30_000L;

    /**
     * Both manager references are read once here, so the plugin must have created its
     * PlayerDataManager and PlayerJobManager before this object is built.
     */
    public PlaceholderAPIIntegration(MrUltimateJobs plugin) {
        this.plugin     = plugin;
        this.data       = plugin.getPlayerDataManager();
        this.playerJobManager = plugin.getPlayerJobManager();
    }

    /**
     * Registers the native {@link me.clip.placeholderapi.expansion.PlaceholderExpansion} with identifier
     * {@code mrultimatejobs} when PlaceholderAPI is present, so placeholders resolve as
     * {@code %mrultimatejobs_*%}, and registers the {@code muj} placeholders through
     * {@link MrLibRegisterPlaceholders}.
     */
    public void register() {
        // The native expansion extends a PlaceholderAPI type, so it is only built when that plugin
        // is loaded; the muj registrations below run either way.
        if (org.bukkit.Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new MrUltimateJobsExpansion(plugin).register();
            plugin.getLogger().info("Registered PlaceholderAPI expansion: %mrultimatejobs_*%");
        }
        // jobs_total_workers
        MrLibRegisterPlaceholders.register("muj", "jobs_total_workers", "Total number of workers across all jobs.", java.util.Collections.singletonList(""), (player, params) -> String.valueOf(getTotalWorkers()));

        // job_current_jobs – number of jobs the player is currently in (from playerData/<uuid>.yml)
        MrLibRegisterPlaceholders.register("muj", "job_current_jobs", "Number of active jobs the player is currently in.", java.util.Collections.singletonList(""), (player, params) -> {
            // Counts come from loadPlayerConfig, so they reflect the player's file on disk rather
            // than the copy PlayerDataManager may hold; a player with no file shows 0.
            if (player == null) return "0";
            try {
                FileConfiguration cfg = loadPlayerConfig(player.getUniqueId());
                if (cfg == null) return "0";
                java.util.List<String> active = cfg.getStringList("Active-Jobs");
                // A stored Active-Jobs list wins, even an empty one left by leaving every job. The
                // older current-jobs list is used only when Active-Jobs is missing.
                if (cfg.contains("Active-Jobs")) return String.valueOf(active.size());
                java.util.List<String> legacy = cfg.getStringList("current-jobs");
                if (legacy != null && !legacy.isEmpty()) return String.valueOf(legacy.size());
                // A non-empty jobs section counts as exactly one job however many keys it holds,
                // so a file with farmer and miner entries but neither list still shows 1.
                if (cfg.isConfigurationSection("jobs") && !cfg.getConfigurationSection("jobs").getKeys(false).isEmpty()) {
                    return "1"; // legacy single job fallback
                }
                return "0";
            } catch (Exception ignored) {
                return "0";
            }
        });
        // job_max_jobs – maximum number of jobs the player can have
        MrLibRegisterPlaceholders.register("muj", "job_max_jobs", "Maximum number of jobs the player can join.", java.util.Collections.singletonList(""), (player, params) -> {
            if (player == null) return "1";
            // The job limit needs an online Player; when getPlayer() gives null a lookup by UUID
            // is tried, and a player found by neither shows 1.
            org.bukkit.entity.Player onlinePlayer = player.getPlayer();
            if (onlinePlayer == null) {
                try {
                    onlinePlayer = org.bukkit.Bukkit.getPlayer(player.getUniqueId());
                } catch (Exception ignored) {
                }
            }
            if (onlinePlayer != null) {
                return String.valueOf(playerJobManager.getMaxJobsForPlayer(onlinePlayer));
            }
            return "1";
        });
        // job_totalmoneymaked
        MrLibRegisterPlaceholders.register("muj", "job_totalmoneymaked", "Total money the player has earned from all jobs combined.", java.util.Collections.singletonList(""), (player, params) -> {
            if (player == null) return "0";
            // Money is rounded to two decimals by formatDouble, so 12.345 shows as 12.35.
            return formatDouble(getTotalMoneyForPlayer(player.getUniqueId()));
        });
        // job_total_levels
        MrLibRegisterPlaceholders.register("muj", "job_total_levels", "Total levels the player has across all jobs.", java.util.Collections.singletonList(""), (player, params) -> {
            if (player == null) return "0";
            return String.valueOf(getTotalLevelsForPlayer(player.getUniqueId()));
        });
        
        // Jobs Points
        MrLibRegisterPlaceholders.register("muj", "job_points", "Total raw Jobs Points.", java.util.Collections.singletonList(""), (player, params) -> {
            // Points are only read for online players; offline players show 0.
            return player != null && player.getPlayer() != null ? String.valueOf(playerJobManager.getTotalJobPoints(player.getPlayer())) : "0";
        });
        MrLibRegisterPlaceholders.register("muj", "job_points_formatted", "Jobs Points with formatting.", java.util.Collections.singletonList(""), (player, params) -> {
            // US grouping is used regardless of server locale, so 1234567 points show as
            // 1,234,567.
            return player != null && player.getPlayer() != null ? java.text.NumberFormat.getInstance(java.util.Locale.US).format(playerJobManager.getTotalJobPoints(player.getPlayer())) : "0";
        });

        // job_<JobName>_<Stat>
        MrLibRegisterPlaceholders.register("muj", "job", "Job-specific stats. Format: %muj_job_<JobName>_<Stat>%. Stat types: total_workers, current_level, max_level, money_maked, current_exp, max_exp, topn_<type>_<pos>, topv_<type>_<pos>.", 
            Arrays.asList("farmer_total_workers", "farmer_current_level", "farmer_max_level", "farmer_money_maked", "farmer_current_exp", "farmer_max_exp", "farmer_topn_level_1", "farmer_topv_level_1"), 
            (player, params) -> {
                // params is the text after "job_", for example farmer_current_level, and is parsed
                // by handleJobPlaceholders.
                if (params == null || params.isEmpty()) return null;
                return handleJobPlaceholders(player, params);
            });
            
        MrLibRegisterPlaceholders.register("muj", "active", "Active booster information. Format: %muj_active_booster_<index>_<type>%. Booster types: name, time, multiplier.", 
            Arrays.asList("booster_1_name", "booster_1_time", "booster_1_multiplier"), 
            (player, params) -> {
                // params looks like booster_2_time; every malformed form, including a null player,
                // yields an empty string rather than an error.
                if (player == null || params == null || params.isEmpty()) return "";
                String[] split = params.split("_");
                if (split.length < 3 || !split[0].equalsIgnoreCase("booster")) return "";
                String indexStr = split[1];
                String type = split[2];
                
                int index;
                try {
                    index = Integer.parseInt(indexStr);
                } catch (NumberFormatException ex) {
                    return "";
                }
                
                List<BoosterManager.ActiveBooster> boosters = plugin.getBoosterManager().getSortedActiveBoosters(player.getPlayer());
                // The index is 1-based: booster_1 reads element 0 of the sorted list, and 0,
                // negatives or positions past the end give an empty string.
                if (index <= 0 || index > boosters.size()) return "";
                
                BoosterManager.ActiveBooster booster = boosters.get(index - 1);
                switch (type.toLowerCase(Locale.ROOT)) {
                    case "name": return MrLibColors.colorize(booster.getPlaceholderName());
                    case "time":
                        long remainingMs = booster.getRemainingTime();
                        // Remaining milliseconds are cut to whole seconds: 3725000 ms becomes 3725
                        // s and shows as "1h 2m 5s". Exactly 3600 s takes the minute branch ("60m
                        // 0s") and exactly 60 s shows as "60s".
                        long seconds = remainingMs / 1000;
                        if (seconds > 3600) {
                            return String.format("%dh %dm %ds", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
                        } else if (seconds > 60) {
                            return String.format("%dm %ds", seconds / 60, seconds % 60);
                        }
                        return seconds + "s";
                    // Both spellings return the multiplier with an x suffix, so a value of 1.5
                    // shows as "1.5x".
                    case "multiplayer":
                    case "multiplier": return String.valueOf(booster.getValue()) + "x";
                }
                return "";
            });
        // Runs after every muj handler above is stored, so the fallback expansion can serve
        // %muj_*% from the registry when nothing else has claimed that identifier.
        registerFallbackExpansion("muj");
    }

    /**
     * Native PlaceholderAPI expansion with identifier {@code mrultimatejobs}, enabling
     * placeholders like %mrultimatejobs_points_formatted% and %mrultimatejobs_current_jobs%.
     */
    private static final class MrUltimateJobsExpansion extends me.clip.placeholderapi.expansion.PlaceholderExpansion {
        private final MrUltimateJobs plugin;

        private MrUltimateJobsExpansion(MrUltimateJobs plugin) {
            this.plugin = plugin;
        }

        @Override public String getIdentifier() { return "mrultimatejobs"; }
        @Override public String getAuthor() { return "ExampleDev"; }
        @Override public String getVersion() { return plugin.getDescription().getVersion(); }
        /**
         * Returning true keeps the expansion registered across PlaceholderAPI reloads.
         */
        @Override public boolean persist() { return true; }

        @Override
        public String onPlaceholderRequest(Player player, String params) {
            // Unknown placeholders give an empty string, while a null player or null params give
            // "0".
            if (player == null || params == null) return "0";
            // Matching is case-insensitive, but the job_ branch passes the original-case text on
            // to jobValue.
            String p = params.toLowerCase(java.util.Locale.ROOT);
            if (p.equals("points")) {
                return String.valueOf(plugin.getPlayerJobManager().getTotalJobPoints(player));
            }
            if (p.equals("points_formatted")) {
                return java.text.NumberFormat.getInstance(java.util.Locale.US).format(plugin.getPlayerJobManager().getTotalJobPoints(player));
            }
            if (p.equals("current_jobs")) {
                return String.valueOf(plugin.getPlayerJobManager().getPlayerJobCount(player));
            }
            if (p.equals("max_jobs")) {
                return String.valueOf(plugin.getPlayerJobManager().getMaxJobsForPlayer(player));
            }
            if (p.equals("total_money_earned")) {
                return format(plugin.getPlayerDataManager().getTotalMoneyEarned(player.getUniqueId()));
            }
            if (p.equals("total_job_levels")) {
                return String.valueOf(plugin.getPlayerJobManager().getTotalJobLevels(player));
            }
            if (p.equals("shop_refresh")) {
                // With no shop manager the countdown shows "0s".
                return plugin.getShopManager() == null ? "0s" : formatRefresh(plugin.getShopManager().getSecondsLeft());
            }
            if (p.startsWith("job_")) {
                return jobValue(player, params.substring(4));
            }
            return "";
        }

        /**
         * Once an hour is reached seconds are dropped: 3725 gives "1h 2m", 125 gives "2m 5s", 59
         * gives "59s".
         */
        private String formatRefresh(long seconds) {
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long secs = seconds % 60;
            if (hours > 0) return hours + "h " + minutes + "m";
            if (minutes > 0) return minutes + "m " + secs + "s";
            return secs + "s";
        }

        private String jobValue(Player player, String raw) {
            // Splits only at the first underscore, so "Miner_top_position" gives job Miner and
            // stat top_position; a job name itself cannot contain an underscore here.
            String[] parts = raw.split("_", 2);
            if (parts.length < 2) return "";
            String job = parts[0];
            String stat = parts[1].toLowerCase(Locale.ROOT);
            // The job name is looked up as typed, and an unknown job gives an empty string.
            if (plugin.getJobManager().getJobConfig(job) == null) return "";
            switch (stat) {
                case "level": return String.valueOf(plugin.getPlayerJobManager().getPlayerJobLevel(player, job));
                case "xp": return format(plugin.getPlayerJobManager().getPlayerJobXP(player, job));
                case "money": return format(plugin.getPlayerJobManager().getPlayerMoneyEarned(player, job));
                case "top_position": return String.valueOf(plugin.getPlayerJobManager().getTopPosition(player, job));
                default: return "";
            }
        }

        private String format(double value) {
            // Going through Double.toString avoids the binary expansion of the double, and nothing
            // is rounded: 12.50 gives "12.5" and 100.0 gives "100".
            return new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
        }
    }

    /**
     * Only acts when PlaceholderAPI is loaded and the identifier is not yet registered; any
     * exception during setup is swallowed, leaving no fallback registered.
     */
    private void registerFallbackExpansion(String identifier) {
        if (org.bukkit.Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                if (!me.clip.placeholderapi.PlaceholderAPI.isRegistered(identifier)) {
                    new me.clip.placeholderapi.expansion.PlaceholderExpansion() {
                        @org.jetbrains.annotations.NotNull
                        @Override
                        public String getIdentifier() { return identifier; }
                        @org.jetbrains.annotations.NotNull
                        @Override
                        public String getAuthor() { return "ExampleDev"; }
                        @org.jetbrains.annotations.NotNull
                        @Override
                        public String getVersion() { return "1.0.0"; }
                        @Override
                        public boolean persist() { return true; }
                        @Override
                        public String onPlaceholderRequest(org.bukkit.entity.Player player, @org.jetbrains.annotations.NotNull String params) {
                            // The first underscore separates the registered placeholder name from
                            // its arguments: "job_farmer_max_level" gives placeholder job and
                            // sub-params farmer_max_level, while "jobs_total_workers" gives jobs
                            // and total_workers.
                            String[] parts = params.split("_", 2);
                            String placeholder = parts[0];
                            String subParams = parts.length > 1 ? parts[1] : "";
                            try {
                                // The later fallbacks run only when this call throws; a normal
                                // result, including null, is returned as is.
                                return MrLibRegisterPlaceholders.getPlaceholder(identifier, placeholder, player, subParams);
                            } catch (LinkageError | Exception ignored) {
                                // Fall back to the shared placeholder map
                                try {
                                    java.util.Map<String, java.util.Map<String, java.util.function.BiFunction<org.bukkit.entity.Player, String, String>>> sharedMap =
                                        MrLibRegisterPlaceholders.getSharedPlaceholders();
                                    if (sharedMap != null) {
                                        java.util.Map<String, java.util.function.BiFunction<org.bukkit.entity.Player, String, String>> pluginMap = sharedMap.get(identifier);
                                        if (pluginMap != null) {
                                            // The shared map is looked up with a lowercased name
                                            // and the same sub-params as the first attempt.
                                            java.util.function.BiFunction<org.bukkit.entity.Player, String, String> handler = pluginMap.get(placeholder.toLowerCase());
                                            if (handler != null) return handler.apply(player, subParams);
                                        }
                                    }
                                } catch (Exception ignored2) {}
                                try {
                                    // Second interpretation: the whole params string as one
                                    // placeholder name with empty arguments, which fits names
                                    // containing underscores such as jobs_total_workers.
                                    return MrLibRegisterPlaceholders.getPlaceholder(identifier, params, player, "");
                                } catch (LinkageError | Exception ignored3) {
                                    try {
                                        java.util.Map<String, java.util.Map<String, java.util.function.BiFunction<org.bukkit.entity.Player, String, String>>> sharedMap =
                                            MrLibRegisterPlaceholders.getSharedPlaceholders();
                                        if (sharedMap == null) return null;
                                        java.util.Map<String, java.util.function.BiFunction<org.bukkit.entity.Player, String, String>> pluginMap = sharedMap.get(identifier);
                                        if (pluginMap == null) return null;
                                        java.util.function.BiFunction<org.bukkit.entity.Player, String, String> handler = pluginMap.get(params.toLowerCase());
                                        if (handler != null) return handler.apply(player, "");
                                    } catch (Exception ignored4) {}
                                    // Every path that finds no handler ends in null.
                                    return null;
                                }
                            }
                        }
                    }.register();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Splits at every underscore, so "farmer_topv_level_3" gives [farmer, topv, level, 3]; the
     * first part is resolved to a job key and fewer than two parts give "0".
     */
    private String handleJobPlaceholders(OfflinePlayer player, String params) {
        String[] parts = params.split("_");
        if (parts.length < 2) return "0";
        String jobToken = parts[0];
        String jobKey = resolveJobKey(jobToken);
        // An unresolved job or one without a config gives "0", while unknown stats further down
        // give an empty string.
        if (jobKey == null || plugin.getJobManager().getJobConfig(jobKey) == null) return "0";
        if (parts.length >= 2) {
            String subKey = parts[1].toLowerCase(Locale.ROOT);
            // Parts 1 and 2 are joined so two-word stats match: "farmer_current_level" gives
            // current_level. A fourth part is ignored here, so "farmer_max_level_x" still matches
            // max_level.
            String placeholderBase = parts.length >= 3 ? (parts[1] + "_" + parts[2]).toLowerCase(Locale.ROOT) : subKey;
            switch (placeholderBase) {
                case "total_workers": return String.valueOf(getJobWorkersCount(jobKey));
                case "current_level":
                    // Without a player, level placeholders default to 1 and amount placeholders to
                    // 0.
                    if (player == null) return "1";
                    return String.valueOf(getPlayerJobLevel(player, jobKey));
                case "max_level": return String.valueOf(getJobMaxLevel(jobKey));
                case "money_maked":
                    if (player == null) return "0";
                    return formatDouble(getPlayerMoneyEarned(player, jobKey));
                case "current_exp":
                    if (player == null) return "0";
                    return formatDouble(getPlayerJobXP(player, jobKey));
                case "max_exp":
                    if (player == null) return "0";
                    // At or above the level count, "MAX" is shown; otherwise the XP configured for
                    // the next level is shown, so a level-3 player reads the key for level 4.
                    int lvl = getPlayerJobLevel(player, jobKey);
                    int maxLvl = getJobMaxLevel(jobKey);
                    if (lvl >= maxLvl) return "MAX";
                    return formatDouble(getJobNextLevelXP(jobKey, lvl));
            }
            
            // handle generic topn / topv leaderboards
            switch (subKey) {
                case "topn":
                case "topv":
                   // The leaderboard needs a type and a 1-based position: "farmer_topn_level_1"
                   // gives the top player's name and topv gives that entry's value. An unknown
                   // type, empty board or bad position gives an empty string.
                   if (parts.length < 4) return "";
                   String type = parts[2];
                   String positionStr = parts[3];
                   LBType t = LBType.fromString(type);
                   if (t == null) return "";
                   List<LBEntry> entries = getLeaderboard(jobKey, t);
                   if (entries.isEmpty()) return "";
                   int pos;
                   try {
                       pos = Integer.parseInt(positionStr);
                   } catch (NumberFormatException e) {
                       return "";
                   }
                   if (pos <= 0 || pos > entries.size()) return "";
                   LBEntry entry = entries.get(pos - 1);
                   return subKey.equals("topn") ? entry.name : String.valueOf(entry.value);
            }
        }
        
        if (parts.length >= 4 && (parts[1].equals("topn") || parts[1].equals("topv"))) {
             String type = parts[2];
             String positionStr = parts[3];
             LBType t = LBType.fromString(type);
             if (t == null) return "";
             List<LBEntry> entries = getLeaderboard(jobKey, t);
             if (entries.isEmpty()) return "";
             int pos;
             try { pos = Integer.parseInt(positionStr); } catch (NumberFormatException e) { return ""; }
             if (pos <= 0 || pos > entries.size()) return "";
             LBEntry entry = entries.get(pos - 1);
             if (parts[1].equals("topn")) return entry.name;
             return String.valueOf(entry.value);
        }
        
        return "";
    }

    /**
     * Each job, in the order getJobNames returns them, is tried against its key, then its
     * JobConfigName, then its color-stripped display name, all case-insensitively; the first match
     * wins and no match gives null.
     */
    private String resolveJobKey(String input) {
        if (input == null) return null;
        String needle = MrLibColors.stripColor(input).trim();
        for (String jobKey : plugin.getJobManager().getJobNames()) {
            if (jobKey.equalsIgnoreCase(needle)) return jobKey;
            try {
                FileConfiguration cfg = plugin.getJobManager().getJobConfig(jobKey);
                if (cfg == null) continue;
                // Missing names fall back to the job key itself, so those checks repeat the key
                // match.
                String jobConfigName = cfg.getString("MrUltimateJobs.Job.JobConfigName", jobKey);
                String displayName = cfg.getString("MrUltimateJobs.Job.Name", jobKey);
                if (jobConfigName != null && jobConfigName.equalsIgnoreCase(needle)) return jobKey;
                // A failure reading one job's config skips that job instead of ending the search.
                if (displayName != null && MrLibColors.stripColor(displayName).equalsIgnoreCase(needle)) return jobKey;
            } catch (Exception ignored) {}
        }
        return null;
    }

    // --- Helper methods ---

    private int getTotalWorkers() {
        // Every call loads every .yml file under playerData/, so the cost grows with the number of
        // stored players; an unreadable folder gives 0.
        int total = 0;
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        File[] files = dataFolder.listFiles((d, name) -> name.endsWith(".yml"));
        if (files == null) return 0;
        for (File f : files) {
            try {
                FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
                java.util.List<String> active = cfg.getStringList("Active-Jobs");
                // A player counts once, no matter how many jobs they have. A stored Active-Jobs
                // list wins, even an empty one left by leaving every job; only when it is missing
                // are current-job, then a non-empty jobs section tried.
                if (cfg.contains("Active-Jobs")) {
                    if (!active.isEmpty()) total++;
                } else if (cfg.getString("current-job") != null && !cfg.getString("current-job").isEmpty()) {
                    total++;
                } else if (cfg.isConfigurationSection("jobs") && !cfg.getConfigurationSection("jobs").getKeys(false).isEmpty()) {
                    total++;
                }
            } catch (Exception ignored) {}
        }
        return total;
    }

    /**
     * Counts players whose data names jobName case-insensitively; the break stops a duplicate
     * entry in Active-Jobs from counting one player twice.
     */
    private int getJobWorkersCount(String jobName) {
        int count = 0;
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        File[] files = dataFolder.listFiles((d, name) -> name.endsWith(".yml"));
        if (files == null) return 0;
        for (File f : files) {
            try {
                FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
                java.util.List<String> active = cfg.getStringList("Active-Jobs");
                // A stored Active-Jobs list wins, even an empty one, as in getTotalWorkers; only
                // when it is missing are current-job, then the jobs section tried.
                if (cfg.contains("Active-Jobs")) {
                    for (String j : active) {
                        if (j.equalsIgnoreCase(jobName)) {
                            count++;
                            break;
                        }
                    }
                } else {
                    String currentJob = cfg.getString("current-job");
                    if (currentJob != null && currentJob.equalsIgnoreCase(jobName)) {
                        count++;
                    } else if (cfg.isConfigurationSection("jobs") && cfg.getConfigurationSection("jobs").getKeys(false).stream().anyMatch(k -> k.equalsIgnoreCase(jobName))) {
                        count++;
                    }
                }
            } catch (Exception ignored) {}
        }
        return count;
    }

    /**
     * Prefers the copy held by PlayerDataManager and only reads the file when that gives null;
     * null means neither source has data.
     */
    private FileConfiguration getPlayerConfig(UUID uuid) {
        FileConfiguration cfg = plugin.getPlayerDataManager().getPlayerData(uuid);
        if (cfg != null) return cfg;
        return loadPlayerConfig(uuid);
    }

    private int getPlayerJobLevel(OfflinePlayer player, String jobName) {
        FileConfiguration cfg = getPlayerConfig(player.getUniqueId());
        if (cfg == null) return 1;
        try {
            // Stats live under jobs.<lowercased job name>, so "Farmer" reads jobs.farmer.level; a
            // missing level counts as 1.
            return cfg.getInt("jobs." + jobName.toLowerCase() + ".level", 1);
        } catch (Exception ignored) {}
        return 1;
    }

    /**
     * The max level is the number of direct keys under Levels, not the largest key, so keys 1 to
     * 50 give 50; a missing job or section gives 1.
     */
    private int getJobMaxLevel(String jobName) {
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        if (jobConfig == null) return 1;
        org.bukkit.configuration.ConfigurationSection section = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels");
        if (section == null) return 1;
        return section.getKeys(false).size();
    }

    private double getPlayerMoneyEarned(OfflinePlayer player, String jobName) {
        FileConfiguration cfg = getPlayerConfig(player.getUniqueId());
        if (cfg == null) return 0.0;
        try {
            return cfg.getDouble("jobs." + jobName.toLowerCase() + ".moneyEarned", 0.0);
        } catch (Exception ignored) {}
        return 0.0;
    }

    private double getPlayerJobXP(OfflinePlayer player, String jobName) {
        FileConfiguration cfg = getPlayerConfig(player.getUniqueId());
        if (cfg == null) return 0.0;
        try {
            return cfg.getDouble("jobs." + jobName.toLowerCase() + ".xp", 0.0);
        } catch (Exception ignored) {}
        return 0.0;
    }

    /**
     * Levels.<n> holds the XP needed to reach level n; a missing key gives 0.
     */
    private double getJobNextLevelXP(String jobName, int currentLevel) {
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        if (jobConfig == null) return 0.0;
        int nextLevel = currentLevel + 1;
        return jobConfig.getDouble("MrUltimateJobs.Job.System.Levels." + nextLevel, 0.0);
    }

    /**
     * Sums moneyEarned under every key in the jobs section, with missing values counted as 0; a
     * partial sum is kept if reading fails midway.
     */
    private double getTotalMoneyForPlayer(UUID uuid) {
        FileConfiguration cfg = getPlayerConfig(uuid);
        if (cfg == null) return 0.0;
        double sum = 0.0;
        try {
            if (cfg.isConfigurationSection("jobs")) {
                for (String key : cfg.getConfigurationSection("jobs").getKeys(false)) {
                    sum += cfg.getDouble("jobs." + key + ".moneyEarned", 0.0);
                }
            }
        } catch (Exception ignored) {}
        return sum;
    }

    private int getTotalLevelsForPlayer(UUID uuid) {
        FileConfiguration cfg = getPlayerConfig(uuid);
        if (cfg == null) return 0;
        int sum = 0;
        try {
            if (cfg.isConfigurationSection("jobs")) {
                for (String key : cfg.getConfigurationSection("jobs").getKeys(false)) {
                    // A job key with no stored level adds 1, matching the default used by
                    // getPlayerJobLevel.
                    sum += cfg.getInt("jobs." + key + ".level", 1);
                }
            }
        } catch (Exception ignored) {}
        return sum;
    }

    /**
     * Rounds half up to two decimals, then drops trailing zeros: 12.345 gives "12.35", 10.0 gives
     * "10" and 0.005 gives "0.01".
     */
    private String formatDouble(double value) {
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return bd.toPlainString();
    }

    // Leaderboard helpers
    private int getPlayerIndex(List<LBEntry> list, UUID uuid) {
        // Returns the zero-based position of the uuid in the list, or -1 when it is absent.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid.equals(uuid)) return i;
        }
        return -1;
    }

    private FileConfiguration loadPlayerConfig(UUID uuid) {
        // The file name is the UUID string plus .yml; null is returned when the file does not
        // exist or cannot be loaded.
        File playerFile = new File(plugin.getDataFolder(), "playerData/" + uuid + ".yml");
        if (!playerFile.exists()) return null;
        try {
            return YamlConfiguration.loadConfiguration(playerFile);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Here a player qualifies through any of three sources, checked in turn: Active-Jobs,
     * current-job or a jobs key, all compared case-insensitively. An empty Active-Jobs list
     * therefore does not block the other two, unlike getJobWorkersCount.
     */
    public List<LBEntry> getLeaderboard(String jobName, LBType type) {
        String key = jobName + "_" + type.id;
        long now = System.currentTimeMillis();
        CachedLeaderboard cached = cache.get(key);
        // The cached list itself is returned, so every caller within the time window shares the
        // same instance.
        if (cached != null && (now - cached.timestamp) < CACHE_TTL_MS) return cached.entries;

        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        File[] files = dataFolder.listFiles((d, name) -> name.endsWith(".yml"));
        if (files == null) {
            // A missing or unreadable folder is cached as an empty board, so rescans wait out the
            // same 30 seconds.
            cache.put(key, new CachedLeaderboard(now, Collections.emptyList()));
            return Collections.emptyList();
        }

        List<LBEntry> entries = new ArrayList<>(files.length);
        for (File f : files) {
            try {
                // Drops the four-character .yml suffix; a file whose remaining name is not a UUID
                // throws and is skipped by the catch below.
                String uuidStr = f.getName().substring(0, f.getName().length() - 4);
                UUID uuid = UUID.fromString(uuidStr);
                FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
                
                boolean hasJob = false;
                List<String> active = cfg.getStringList("Active-Jobs");
                if (active != null && !active.isEmpty()) {
                    for (String j : active) {
                        if (j.equalsIgnoreCase(jobName)) {
                            hasJob = true;
                            break;
                        }
                    }
                }
                if (!hasJob) {
                    String currentJob = cfg.getString("current-job");
                    if (currentJob != null && currentJob.equalsIgnoreCase(jobName)) {
                        hasJob = true;
                    }
                }
                if (!hasJob && cfg.isConfigurationSection("jobs") && cfg.getConfigurationSection("jobs").getKeys(false).stream().anyMatch(k -> k.equalsIgnoreCase(jobName))) {
                     hasJob = true;
                }

                if (hasJob) {
                    long value;
                    switch (type) {
                        // Stats are read under the lowercased job name, like the per-player
                        // getters above. Money is cut to a whole number, so 12.9 is ranked as 12.
                        case LEVEL: value = cfg.getLong("jobs." + jobName.toLowerCase() + ".level", 1L); break;
                        case MONEYMAKED: value = (long) cfg.getDouble("jobs." + jobName.toLowerCase() + ".moneyEarned", 0.0); break;
                        default: value = 0L;
                    }
                    // Players the server has no name for are listed under their UUID string.
                    String name = Optional.ofNullable(Bukkit.getOfflinePlayer(uuid).getName()).orElse(uuid.toString());
                    entries.add(new LBEntry(uuid, name, value));
                }
            } catch (Exception ignored) {
            }
        }

        // Highest value first; List.sort is stable, so ties keep the order in which the files were
        // listed.
        entries.sort(Comparator.comparingLong((LBEntry e) -> e.value).reversed());
        // Two requests that both find the entry expired each rebuild it, and the later put
        // replaces the earlier one.
        cache.put(key, new CachedLeaderboard(now, entries));
        return entries;
    }
}
