package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.events.JobLevelUpEvent;
import eu.fenvilix.mrultimatejobs.events.JobMoneyEarnedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class PlayerJobManager {
    
    private final MrUltimateJobs plugin;
    private final Map<UUID, Set<String>> activeJobs;
    private final Map<UUID, Map<String, Integer>> jobLevels;
    private final Map<UUID, Map<String, Double>> jobXP;
    private final Map<UUID, Map<String, Double>> jobMoney;
    
    public PlayerJobManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        this.activeJobs = new HashMap<>();
        this.jobLevels = new HashMap<>();
        this.jobXP = new HashMap<>();
        this.jobMoney = new HashMap<>();
    }

    /**
     * Empties the in-memory maps only; nothing is saved from here.
     */
    public void clearAllMemory() {
        activeJobs.clear();
        jobLevels.clear();
        jobXP.clear();
        jobMoney.clear();
    }
    
    /**
     * Returns a copy, so callers may modify it without touching the stored set. Iteration over the
     * copy is also safe while jobs are added or removed.
     */
    public Set<String> getActiveJobs(Player player) {
        return new HashSet<>(activeJobs.getOrDefault(player.getUniqueId(), Collections.emptySet()));
    }
    
    /**
     * Keys are lowercased in memory, but the name is passed to the data manager as given. Missing
     * saved stats start at level 1 with 0 XP and 0 money. The loaded values are written straight
     * back through setPlayerJobStats.
     */
    public void addJob(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        activeJobs.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(jobName.toLowerCase());
        
        // Load player data if not loaded
        if (plugin.getPlayerDataManager().getPlayerData(playerUUID) == null) plugin.getPlayerDataManager().loadPlayerData(player);
        
        // Load job-specific stats from player data
        FileConfiguration playerData = plugin.getPlayerDataManager().getPlayerData(playerUUID);
        int level = 1;
        double xp = 0;
        double moneyEarned = 0;
        
        if (playerData != null) {
            level = playerData.getInt("jobs." + jobName.toLowerCase() + ".level", 1);
            xp = playerData.getDouble("jobs." + jobName.toLowerCase() + ".xp", 0);
            moneyEarned = playerData.getDouble("jobs." + jobName.toLowerCase() + ".moneyEarned", 0);
        }
        
        // Set values in memory
        jobLevels.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(jobName.toLowerCase(), level);
        jobXP.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(jobName.toLowerCase(), xp);
        jobMoney.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(jobName.toLowerCase(), moneyEarned);
        
        // Sync to player data manager
        plugin.getPlayerDataManager().setPlayerJobStats(player, jobName, level, xp, moneyEarned);
        
        // Add to active jobs list
        plugin.getPlayerDataManager().addActiveJob(player, jobName);
    }
    
    /**
     * Inner maps that become empty are removed, so hasJob and areJobStatsLoaded turn false once
     * the last job is gone.
     */
    public void removePlayerJob(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        Set<String> playerJobs = activeJobs.get(playerUUID);

        if (playerJobs != null) {
            playerJobs.remove(jobName.toLowerCase());
            if (playerJobs.isEmpty()) {
                activeJobs.remove(playerUUID);
            }
        }
        
        Map<String, Integer> levels = jobLevels.get(playerUUID);
        if (levels != null) {
            levels.remove(jobName.toLowerCase());
            if (levels.isEmpty()) jobLevels.remove(playerUUID);
        }
        
        Map<String, Double> xps = jobXP.get(playerUUID);
        if (xps != null) {
            xps.remove(jobName.toLowerCase());
            if (xps.isEmpty()) jobXP.remove(playerUUID);
        }
        
        Map<String, Double> money = jobMoney.get(playerUUID);
        if (money != null) {
            money.remove(jobName.toLowerCase());
            if (money.isEmpty()) jobMoney.remove(playerUUID);
        }
        
        // Remove from active jobs list
        plugin.getPlayerDataManager().removeActiveJob(player, jobName);
    }
    
    /**
     * A stored active-jobs list wins and ends the restore, even an empty one left by leaving every
     * job. Otherwise (older data without that list) the "current-job"
     * entry, the current-jobs list and every key under "jobs" are all applied in turn. Repeats are
     * harmless, since the set ignores duplicates and addJob reads the same saved stats. No job
     * limit is checked here.
     */
    public void restorePlayerJobFromData(Player player) {
        if (plugin.getPlayerDataManager().getPlayerData(player.getUniqueId()) == null) plugin.getPlayerDataManager().loadPlayerData(player);
        FileConfiguration playerData = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        
        if (playerData == null) return;
        
        // First, try to load from activeJobs list
        List<String> activeJobsList = plugin.getPlayerDataManager().getActiveJobs(player.getUniqueId());
        if (playerData.contains("Active-Jobs")) {
            for (String jobName : activeJobsList) {
                addJob(player, jobName);
            }
            return;
        }
        
        // Fallback: single "current-job" entry
        String oldJobName = playerData.getString("current-job");
        if (oldJobName != null && !oldJobName.isEmpty()) {
            addJob(player, oldJobName);
        }
        
        // Fallback: current jobs list
        List<String> currentJobs = plugin.getPlayerDataManager().getCurrentJobs(player.getUniqueId());
        if (currentJobs != null && !currentJobs.isEmpty()) {
            for (String jobName : currentJobs) {
                addJob(player, jobName);
            }
        }
        
        // Fallback: load every job found in the saved "jobs" section
        if (playerData.isConfigurationSection("jobs")) {
            Set<String> savedJobs = playerData.getConfigurationSection("jobs").getKeys(false);
            for (String jobName : savedJobs) {
                addJob(player, jobName);
            }
        }
    }
    
    public boolean isPlayerInJob(Player player, String jobName) {
        return activeJobs.getOrDefault(player.getUniqueId(), Collections.emptySet())
                .contains(jobName.toLowerCase());
    }

    public int getPlayerJobLevel(Player player, String jobName) {
        return jobLevels.getOrDefault(player.getUniqueId(), Collections.emptyMap())
                .getOrDefault(jobName.toLowerCase(), 1);
    }

    /**
     * Targets whichever active job a HashSet iterates first, which has no defined order when
     * several jobs are active.
     */
    public void setPlayerJobLevel(Player player, int level) {
        UUID uuid = player.getUniqueId();
        String firstJob = getActiveJobs(player).stream().findFirst().orElse(null);
        if (firstJob != null) {
            jobLevels.computeIfAbsent(uuid, k -> new HashMap<>())
                    .put(firstJob.toLowerCase(), level);
            
            // Sync to player data manager
            double currentXP = getPlayerJobXP(player, firstJob);
            double currentMoney = getPlayerMoneyEarned(player, firstJob);
            plugin.getPlayerDataManager().setPlayerJobStats(player, firstJob, level, currentXP, currentMoney);
        }
    }
    
    public void setPlayerJobLevel(Player player, String jobName, int level) {
        if (jobName == null || jobName.isEmpty()) return;
        UUID uuid = player.getUniqueId();
        jobLevels.computeIfAbsent(uuid, k -> new HashMap<>())
                .put(jobName.toLowerCase(), level);
        
        // Sync to player data manager
        double currentXP = getPlayerJobXP(player, jobName);
        double currentMoney = getPlayerMoneyEarned(player, jobName);
        plugin.getPlayerDataManager().setPlayerJobStats(player, jobName, level, currentXP, currentMoney);
    }

    public double getPlayerJobXP(Player player, String jobName) {
        return jobXP.getOrDefault(player.getUniqueId(), Collections.emptyMap())
                .getOrDefault(jobName.toLowerCase(), 0.0);
    }

    /**
     * XP is ignored entirely once the level reaches the job's max level. A job with no config or
     * no Levels section has max level 1, so it never gains XP.
     */
    public void addPlayerJobXP(Player player, String jobName, double xp) {
        UUID uuid = player.getUniqueId();
        
        // Check if player is at max level first
        int currentLevel = getPlayerJobLevel(player, jobName);
        int maxLevel = getMaxLevelForJob(jobName);
        
        if (currentLevel >= maxLevel) {
            return; // Do not add XP if at max level
        }
        
        // Get current XP
        double currentXP = getPlayerJobXP(player, jobName);
        double newXP = currentXP + xp;
        
        // Set new XP
        jobXP.computeIfAbsent(uuid, k -> new HashMap<>()).put(jobName.toLowerCase(), newXP);
        
        // Check for level up
        checkForLevelUp(player, jobName, newXP);
        
        // Sync to player data manager (XP may have been reset by a level up)
        int levelAfterCheck = getPlayerJobLevel(player, jobName);
        double currentMoney = getPlayerMoneyEarned(player, jobName);
        plugin.getPlayerDataManager().setPlayerJobStats(player, jobName, levelAfterCheck, getPlayerJobXP(player, jobName), currentMoney);
    }

    public double getPlayerMoneyEarned(Player player, String jobName) {
        return jobMoney.getOrDefault(player.getUniqueId(), Collections.emptyMap())
                .getOrDefault(jobName.toLowerCase(), 0.0);
    }
    
    /**
     * Gets the maximum level for a specific job
     * @param jobName The job name
     * @return Maximum level for the job
     */
    public int getMaxLevelForJob(String jobName) {
        // Get job config
        org.bukkit.configuration.file.FileConfiguration jobConfig = 
            plugin.getJobManager().getJobConfig(jobName);
        
        if (jobConfig == null) {
            return 1; // Default max level if config not found
        }
        
        // Get Levels section
        org.bukkit.configuration.ConfigurationSection levelsSection = 
            jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels");
        
        if (levelsSection == null) {
            return 1; // Default max level if levels section not found
        }
        
        // Find highest level number
        int maxLevel = 1;
        for (String levelKey : levelsSection.getKeys(false)) {
            try {
                int level = Integer.parseInt(levelKey);
                if (level > maxLevel) {
                    maxLevel = level;
                }
            } catch (NumberFormatException e) {
                // Skip non-numeric keys
            }
        }
        
        return maxLevel;
    }

    /**
     * Updates memory, syncs the full stats and also reports the delta to the data manager. The
     * event is fired last, and any Throwable from it is swallowed so earning cannot fail.
     */
    public void addPlayerMoneyEarned(Player player, String jobName, double money) {
        UUID uuid = player.getUniqueId();
        
        // Get current money
        double currentMoney = getPlayerMoneyEarned(player, jobName);
        double newMoney = currentMoney + money;
        
        // Set new money
        jobMoney.computeIfAbsent(uuid, k -> new HashMap<>()).put(jobName.toLowerCase(), newMoney);
        
        // Sync to player data manager
        int currentLevel = getPlayerJobLevel(player, jobName);
        double currentXP = getPlayerJobXP(player, jobName);
        plugin.getPlayerDataManager().setPlayerJobStats(player, jobName, currentLevel, currentXP, currentMoney);
        
        // Also record the earned amount in the player data manager (adds it to the job's and the total)
        plugin.getPlayerDataManager().addPlayerMoneyEarned(player, jobName, money);

        // Fire extension event (best-effort)
        try {
            plugin.getServer().getPluginManager().callEvent(new JobMoneyEarnedEvent(player, jobName, money));
        } catch (Throwable ignored) {}
    }
    
    public boolean hasJob(Player player) {
        return !activeJobs.getOrDefault(player.getUniqueId(), Collections.emptySet()).isEmpty();
    }

    /**
     * Points are read from the player's data config, not from the in-memory maps the other stats
     * use.
     */
    public int getJobPoints(Player player, String jobName) {
        FileConfiguration data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return 0;
        return data.getInt("jobs." + jobName.toLowerCase() + ".points", 0);
    }

    /**
     * Edits only the loaded config in memory and clamps at 0, so a negative amount larger than the
     * balance leaves 0. Nothing is written when the player's data is not loaded.
     */
    public void addJobPoints(Player player, String jobName, int amount) {
        FileConfiguration data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;
        String path = "jobs." + jobName.toLowerCase() + ".points";
        int current = data.getInt(path, 0);
        data.set(path, Math.max(0, current + amount));
    }

    public int getTotalJobPoints(Player player) {
        int sum = 0;
        for (String jobName : getActiveJobs(player)) {
            sum += getJobPoints(player, jobName);
        }
        return sum;
    }

    /**
     * All or nothing: the total is checked first, so no points are taken when the total is short.
     * Points are drained job by job in set iteration order. With 3 and 5 points and amount 6, the
     * first job visited gives all it has and the next gives the rest.
     */
    public boolean takeJobPoints(Player player, int amount) {
        int left = amount;
        if (getTotalJobPoints(player) < amount) return false;
        for (String jobName : getActiveJobs(player)) {
            int have = getJobPoints(player, jobName);
            int take = Math.min(have, left);
            addJobPoints(player, jobName, -take);
            left -= take;
            if (left <= 0) break;
        }
        return true;
    }
    
    public boolean hasJob(Player player, String jobName) {
        return isPlayerInJob(player, jobName);
    }
    
    /**
     * Get maximum number of jobs a player can have based on permission
     * @param player The player
     * @return Maximum number of jobs allowed
     */
    public int getMaxJobsForPlayer(Player player) {
        // Check config default value
        int maxJobs = plugin.getConfig().getInt("MrUltimateJobs.Jobs-System.Max-Jobs-Per-Player", 1);
        
        // Check player permissions for higher limits
        // Get all permissions and check for mrultimatejobs.maxjobs.X pattern
        for (PermissionAttachmentInfo permInfo : player.getEffectivePermissions()) {
            String permission = permInfo.getPermission();
            
            // Check if permission is mrultimatejobs.maxjobs.X and is active
            if (permInfo.getValue() && permission.startsWith("mrultimatejobs.maxjobs.")) {
                try {
                    // Extract the number after the prefix
                    String numberPart = permission.substring("mrultimatejobs.maxjobs.".length());
                    int jobLimit = Integer.parseInt(numberPart);
                    
                    // Use the highest limit found
                    if (jobLimit > maxJobs) {
                        maxJobs = jobLimit;
                    }
                } catch (NumberFormatException ignored) {
                    // Invalid number format, skip
                }
            }
        }
        
        return maxJobs;
    }
    
    /**
     * Get the number of jobs a player currently has
     * @param player The player
     * @return Current number of jobs
     */
    public int getPlayerJobCount(Player player) {
        return activeJobs.getOrDefault(player.getUniqueId(), Collections.emptySet()).size();
    }
    
    /**
     * Check if player can join another job (not at max limit)
     * @param player The player
     * @return true if player can join another job, false if at max limit
     */
    public boolean canJoinAnotherJob(Player player) {
        int maxJobs = getMaxJobsForPlayer(player);
        int currentJobs = getPlayerJobCount(player);
        return currentJobs < maxJobs;
    }
    
    /**
     * Counts only players whose jobs are loaded in memory, case-insensitively.
     */
    public int getEmployedCount(String jobName) {
        int count = 0;
        for (Set<String> jobs : activeJobs.values()) {
            if (jobs.stream().anyMatch(job -> job.equalsIgnoreCase(jobName))) {
                count++;
            }
        }
        return count;
    }
    
    // ==================== IN-MEMORY STAT ACCESS METHODS ====================
    
    /**
     * Get total levels of all loaded jobs for a player
     * @param player The player 
     * @return Total levels of all jobs
     */
    public int getTotalJobLevels(Player player) {
        UUID playerUUID = player.getUniqueId();
        Map<String, Integer> levels = jobLevels.getOrDefault(playerUUID, Collections.emptyMap());
        return levels.values().stream().mapToInt(Integer::intValue).sum();
    }
    
    /**
     * Get total levels of all loaded jobs for a player
     * @param playerUUID The player UUID
     * @return Total levels of all jobs
     */
    public int getTotalJobLevels(UUID playerUUID) {
        Map<String, Integer> levels = jobLevels.getOrDefault(playerUUID, Collections.emptyMap());
        return levels.values().stream().mapToInt(Integer::intValue).sum();
    }
    
    /**
     * Get first active job for a player
     * @param playerUUID The player UUID
     * @return First active job name or null
     */
    public String getPlayerJob(UUID playerUUID) {
        return activeJobs.getOrDefault(playerUUID, Collections.emptySet())
                .stream().findFirst().orElse(null);
    }
    
    /**
     * Get first job level for a player
     * @param playerUUID The player UUID
     * @return First job level or 1 if no jobs
     */
    public int getPlayerJobLevel(UUID playerUUID) {
        Map<String, Integer> levels = jobLevels.getOrDefault(playerUUID, Collections.emptyMap());
        return levels.values().stream().findFirst().orElse(1);
    }
    
    /**
     * Get player job level for specific job
     * @param playerUUID The player UUID
     * @param jobName The job name
     * @return Job level or 1 if not found
     */
    public int getPlayerJobLevel(UUID playerUUID, String jobName) {
        return jobLevels.getOrDefault(playerUUID, Collections.emptyMap())
                .getOrDefault(jobName.toLowerCase(), 1);
    }
    
    /**
     * Get player XP for specific job
     * @param playerUUID The player UUID
     * @param jobName The job name
     * @return Job XP or 0 if not found
     */
    public double getPlayerJobXP(UUID playerUUID, String jobName) {
        return jobXP.getOrDefault(playerUUID, Collections.emptyMap())
                .getOrDefault(jobName.toLowerCase(), 0.0);
    }
    
    /**
     * Get player money earned for specific job
     * @param playerUUID The player UUID
     * @param jobName The job name
     * @return Money earned or 0 if not found
     */
    public double getPlayerMoneyEarned(UUID playerUUID, String jobName) {
        return jobMoney.getOrDefault(playerUUID, Collections.emptyMap())
                .getOrDefault(jobName.toLowerCase(), 0.0);
    }
    
    /**
     * Get money earned in the first loaded job
     * @param playerUUID The player UUID
     * @return Money earned in the first job or 0 if no jobs
     */
    public double getPlayerMoneyEarned(UUID playerUUID) {
        Map<String, Double> moneyMap = jobMoney.getOrDefault(playerUUID, Collections.emptyMap());
        return moneyMap.values().stream().findFirst().orElse(0.0);
    }
    
    /**
     * Get total money earned from all loaded jobs
     * @param playerUUID The player UUID
     * @return Total money earned from all jobs
     */
    public double getTotalMoneyEarned(UUID playerUUID) {
        Map<String, Double> moneyMap = jobMoney.getOrDefault(playerUUID, Collections.emptyMap());
        return moneyMap.values().stream().mapToDouble(Double::doubleValue).sum();
    }
    
    /**
     * Check if player has job stats loaded
     * @param playerUUID The player UUID
     * @return true if player has job stats in memory
     */
    public boolean areJobStatsLoaded(UUID playerUUID) {
        return jobLevels.containsKey(playerUUID);
    }
    
    /**
     * Advances at most one level per call: it only compares against the requirement of
     * currentLevel + 1. The "-1" default means a missing level key never levels up. Any XP above
     * the requirement is discarded, because XP is reset to 0.
     */
    private void checkForLevelUp(Player player, String jobName, double currentXP) {
        int currentLevel = getPlayerJobLevel(player, jobName);
        int nextLevel = currentLevel + 1;
        
        // Get job config
        org.bukkit.configuration.file.FileConfiguration jobConfig = 
            plugin.getJobManager().getJobConfig(jobName);
        
        // Get XP required for next level
        double xpRequiredForNextLevel = jobConfig.getDouble("MrUltimateJobs.Job.System.Levels." + nextLevel, -1);
        
        // Check if player leveled up (only if xpRequired is found - positive value)
        if (xpRequiredForNextLevel > 0 && currentXP >= xpRequiredForNextLevel) {
            // Level up!
            setPlayerJobLevel(player, jobName, nextLevel);

            // Fire extension event (best-effort)
            try {
                plugin.getServer().getPluginManager().callEvent(new JobLevelUpEvent(player, jobName, nextLevel));
            } catch (Throwable ignored) {}
            
            // Reset XP
            jobXP.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                    .put(jobName.toLowerCase(), 0.0);
            
            // Send level up message
            sendLevelUpMessage(player, jobName, nextLevel);
            
            // Give level up rewards
            giveLevelUpRewards(player, jobName, nextLevel);
            
            // Reset accumulated action values
            resetAccumulatedValues(player);
            
            // Sync to player data manager (after resetting XP)
            if (jobName != null) {
                int actualLevel = getPlayerJobLevel(player, jobName);
                double money = getPlayerMoneyEarned(player, jobName);
                plugin.getPlayerDataManager().setPlayerJobStats(player, jobName, actualLevel, 0.0, money);
            }
        }
    }
    
    /**
     * Give level up rewards (ALL-Levels section only)
     * @param player The player
     * @param jobName The job name
     * @param level The new level
     */
    private void giveLevelUpRewards(Player player, String jobName, int level) {
        // Use try-catch to prevent blocking level up if reward execution fails
        try {
            org.bukkit.configuration.file.FileConfiguration jobConfig = 
                plugin.getJobManager().getJobConfig(jobName);
            
            if (jobConfig == null) {
                return;
            }
            
            // Only check ALL-Levels
            List<String> rewards = jobConfig.getStringList("MrUltimateJobs.Job.System.Levels-Rewards.ALL-Levels");
            
            // Execute rewards
            for (String reward : rewards) {
                executeRewardCommand(player, reward);
            }
        } catch (Exception ignored) {
            // Don't block level up if reward execution fails
        }
    }
    
    /**
     * Execute reward command
     * @param player The player
     * @param command The command to execute
     */
    private void executeRewardCommand(Player player, String command) {
        if (command == null || command.trim().isEmpty()) return;
        
        // Replace [PlayerName] placeholder
        String finalCommand = command.replace("[PlayerName]", player.getName());
        
        // Execute command via console
        plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), finalCommand);
    }
    
    private void sendLevelUpMessage(Player player, String jobName, int newLevel) {
        // Get job config
        org.bukkit.configuration.file.FileConfiguration jobConfig = 
            plugin.getJobManager().getJobConfig(jobName);
        
        if (jobConfig == null) {
            return;
        }
        
        // Get LevelUP-Message from job config
        List<String> levelUpMessages = jobConfig.getStringList("MrUltimateJobs.Job.System.LevelUP-Message");
        
        // Without a configured LevelUP-Message list, the default "jobs.level-up" message is sent
        // with Level and Job filled in.
        if (levelUpMessages.isEmpty()) {
            // Send default message if LevelUP-Message is empty
            String message = plugin.getMessageManager().getMessage("jobs.level-up", 
                    "Level", String.valueOf(newLevel),
                    "Job", jobName);
            plugin.sendMessage(player, message);
            return;
        }
        
        double moneyValue = 0;
        int actionRequired = 0;
        
        // Get money and required values from job config
        try {
            String moneyFormula = jobConfig.getString("MrUltimateJobs.Job.System.Actions.Money.Money", "0");
            String actionRequiredFormula = jobConfig.getString("MrUltimateJobs.Job.System.Actions.Money.Required", "0");
            
            // Evaluate money formula
            moneyValue = evaluateExpression(moneyFormula, newLevel);
            
            // Evaluate required formula (in case it contains math expressions)
            double requiredDouble = evaluateExpression(actionRequiredFormula, newLevel);
            actionRequired = (int) Math.floor(requiredDouble);
        } catch (Exception ignored) {}
        
        // Collect TITLE/SUBTITLE lines separately so they are sent together
        StringBuilder titleMessages = new StringBuilder();
        
        // Send all messages from LevelUP-Message
        for (String levelUpMessage : levelUpMessages) {
            String message = levelUpMessage
                    .replace("[Level]", String.valueOf(newLevel))
                    .replace("[Job]", jobName)
                    .replace("[PlayerName]", player.getName())
                    .replace("[Money]", String.format("%.2f", moneyValue))
                    .replace("[ActionRequired]", String.valueOf(actionRequired));
            
            // Get REW (Reward) XP value and Required
            double rewardXPValue = evaluateExpression(
                jobConfig.getString("MrUltimateJobs.Job.System.Actions.XP.XP", "0"), newLevel);
            int xpRequiredValue = (int) Math.floor(evaluateExpression(
                jobConfig.getString("MrUltimateJobs.Job.System.Actions.XP.Required", "1"), newLevel));
            
            // Get REW (Reward) Points value and Required
            double rewardPointsValue = evaluateExpression(
                jobConfig.getString("MrUltimateJobs.Job.System.Actions.Points.Points", "0"), newLevel);
            int pointsRequiredValue = (int) Math.floor(evaluateExpression(
                jobConfig.getString("MrUltimateJobs.Job.System.Actions.Points.Required", "1"), newLevel));
            
            // Replace reward placeholders (REW format)
            message = message
                    .replace("[XPReward]", String.format("%.2f", rewardXPValue))
                    .replace("[XPRequired]", String.valueOf(xpRequiredValue))
                    .replace("[PointsReward]", String.format("%.2f", rewardPointsValue))
                    .replace("[PointsRequired]", String.valueOf(pointsRequiredValue));
            
            // Also support [ActionXP] and the other alternative placeholder names
            message = message
                    .replace("[ActionXP]", String.format("%.2f", rewardXPValue))
                    .replace("[ActionXPRequired]", String.valueOf(xpRequiredValue))
                    .replace("[ActionPoints]", String.format("%.2f", rewardPointsValue))
                    .replace("[ActionPointsRequired]", String.valueOf(pointsRequiredValue));
            
            // Check if message has visible text (after removing all formatting codes)
            String cleanedForCheck = message.replaceAll("(?i)\\(![^)]*!\\)", ""); // Remove (!ACTIONBAR!), (!TITLE!) etc
            cleanedForCheck = cleanedForCheck.replaceAll("(?i)&[0-9A-FK-OR]", ""); // Remove & codes
            cleanedForCheck = cleanedForCheck.replaceAll("\\{#[0-9A-Fa-f]{6}[^}]*}", ""); // Remove {#hex} codes
            cleanedForCheck = cleanedForCheck.trim();
            
            // Skip empty messages (lines with only color codes)
            if (cleanedForCheck.isEmpty()) {
                // Empty line - just send empty line
                player.sendMessage("");
                continue;
            }
            
            // Check if message uses the TITLE or SUBTITLE format
            String messageUpper = message.toUpperCase(Locale.ROOT);
            if (messageUpper.contains("(!TITLE!)") || messageUpper.contains("(!SUBTITLE!)")) {
                // TITLE or SUBTITLE: collect and send combined after the loop
                // so they are applied together.
                if (titleMessages.length() > 0) {
                    titleMessages.append(' ');
                }
                titleMessages.append(message);
            } else {
                // Other formats: send immediately
                plugin.sendMessage(player, message);
            }
        }

        // Send combined Title/Subtitle at the same time
        if (titleMessages.length() > 0) {
            plugin.sendMessage(player, titleMessages.toString());
        }
    }
    
    /**
     * Reset accumulated values when player levels up
     * @param player The player
     */
    private void resetAccumulatedValues(Player player) {
        // Get JobListener instance and reset all accumulated values
        eu.fenvilix.mrultimatejobs.listeners.JobListener jobListener = plugin.getJobListener();
        if (jobListener != null) {
            jobListener.resetPlayerAccumulatedValues(player);
        }
    }
    
    /**
     * Evaluates mathematical expressions with [Level] placeholder and basic math operations
     * Supports: +, -, *, /, decimal numbers
     * Example: "500*[Level]" with level 1 = 500
     */
    private double evaluateExpression(String expression, int level) {
        if (expression == null || expression.trim().isEmpty()) return 0;
        
        // Replace [Level] placeholder with actual level value
        String evaluatedExpression = expression.replace("[Level]", String.valueOf(level));
        
        // Remove all whitespace
        evaluatedExpression = evaluatedExpression.replaceAll("\\s+", "");
        
        // Always evaluate as math expression (no simple number check)
        // This handles cases like "0.5+0.5" which should be calculated
        return evaluateSimpleMath(evaluatedExpression);
    }
    
    
    /**
     * Evaluates basic math expressions (+, -, *, /)
     * Processes operations with proper precedence (*, / first, then +, -)
     */
    private double evaluateSimpleMath(String expr) {
        // Handle multiplication and division first
        while (expr.contains("*") || expr.contains("/")) {
            int mulIndex = expr.indexOf("*");
            int divIndex = expr.indexOf("/");
            
            int opIndex;
            char op;
            
            if (mulIndex != -1 && divIndex != -1) {
                opIndex = Math.min(mulIndex, divIndex);
                op = expr.charAt(opIndex);
            } else if (mulIndex != -1) {
                opIndex = mulIndex;
                op = '*';
            } else {
                opIndex = divIndex;
                op = '/';
            }
            
            // Find numbers before and after operator
            int leftStart = findNumberStart(expr, opIndex - 1);
            int rightEnd = findNumberEnd(expr, opIndex + 1);
            
            double left = Double.parseDouble(expr.substring(leftStart, opIndex));
            double right = Double.parseDouble(expr.substring(opIndex + 1, rightEnd + 1));
            
            double result = op == '*' ? left * right : left / right;
            expr = expr.substring(0, leftStart) + plain(result) + expr.substring(rightEnd + 1);
        }
        
        // Handle addition and subtraction; a leading minus is a sign, so "-1.0-3" still subtracts
        while (expr.contains("+") || expr.indexOf("-", 1) > 0) {
            int addIndex = expr.indexOf("+");
            int subIndex = expr.indexOf("-", 1); // Start from index 1 to skip leading minus
            
            int opIndex;
            char op;
            
            if (addIndex != -1 && subIndex != -1) {
                opIndex = Math.min(addIndex, subIndex);
                op = expr.charAt(opIndex);
            } else if (addIndex != -1) {
                opIndex = addIndex;
                op = '+';
            } else {
                opIndex = subIndex;
                op = '-';
            }
            
            // Find numbers before and after operator
            int leftStart = findNumberStart(expr, opIndex - 1);
            int rightEnd = findNumberEnd(expr, opIndex + 1);
            
            double left = Double.parseDouble(expr.substring(leftStart, opIndex));
            double right = Double.parseDouble(expr.substring(opIndex + 1, rightEnd + 1));
            
            double result = op == '+' ? left + right : left - right;
            expr = expr.substring(0, leftStart) + plain(result) + expr.substring(rightEnd + 1);
        }
        
        // Final result
        return Double.parseDouble(expr);
    }
    
    /**
     * Finds the start position of a number before the given index
     */
    private int findNumberStart(String expr, int startIndex) {
        // Scans left from the operator over digits and dots. A '-' is taken as the number's sign
        // only at the start or after a non-digit. So in "-2*4" the left operand is -2, while in
        // "3-2*4" it is 2 and the minus stays a subtraction.
        int i = startIndex;
        while (i >= 0 && (Character.isDigit(expr.charAt(i)) || expr.charAt(i) == '.')) {
            i--;
        }
        if (i >= 0 && expr.charAt(i) == '-' && (i == 0 || !Character.isDigit(expr.charAt(i - 1)))) {
            i--;
        }
        return i + 1;
    }
    
    /**
     * Finds the end position of a number after the given index
     */
    private int findNumberEnd(String expr, int startIndex) {
        // Returns the index of the last digit or dot, not one past it, so callers add 1 when
        // cutting the substring. A sign right after the operator is not consumed.
        int i = startIndex;
        while (i < expr.length() && (Character.isDigit(expr.charAt(i)) || expr.charAt(i) == '.')) {
            i++;
        }
        return i - 1;
    }

    /**
     * A partial result as text without an exponent (1.0E-4 becomes 0.00010), so the next pass
     * reads it back; Infinity and NaN stay as Double writes them.
     */
    public static String plain(double value) {
        return Double.isFinite(value) ? java.math.BigDecimal.valueOf(value).toPlainString() : String.valueOf(value);
    }
    
    /**
     * Get top players for a specific job
     * @param jobName The job name (or "All" for overall ranking)
     * @param startIndex Starting index for pagination
     * @param count Number of players to return
     * @return List of top player data
     */
    public List<eu.fenvilix.mrultimatejobs.menus.TopPlayerData> getTopPlayers(String jobName, int startIndex, int count) {
        List<eu.fenvilix.mrultimatejobs.menus.TopPlayerData> allPlayers = new ArrayList<>();
        
        // Get all player data from PlayerDataManager
        Map<UUID, FileConfiguration> allPlayerData = plugin.getPlayerDataManager().getAllPlayerData();
        
        for (Map.Entry<UUID, FileConfiguration> entry : allPlayerData.entrySet()) {
            UUID playerUUID = entry.getKey();
            FileConfiguration playerData = entry.getValue();
            
            if (playerData == null || !playerData.isConfigurationSection("jobs")) {
                continue;
            }
            
            // Get jobs section
            org.bukkit.configuration.ConfigurationSection jobsSection = playerData.getConfigurationSection("jobs");
            if (jobsSection == null) {
                continue;
            }
            
            if (jobName.equalsIgnoreCase("All")) {
                // Calculate overall ranking across all jobs
                int totalLevel = 0;
                double totalXp = 0;
                double totalMoney = 0;
                long totalBlocksBroken = 0;
                long totalBlocksPlaced = 0;
                long totalItemsCrafted = 0;
                long totalFishCaught = 0;
                long totalMobsKilled = 0;
                long totalItemsEnchanted = 0;
                int totalClaimedRewards = 0;
                
                // Create allJobs map for overall category
                Map<String, eu.fenvilix.mrultimatejobs.menus.TopPlayerData.JobStats> allJobs = new HashMap<>();
                
                for (String job : jobsSection.getKeys(false)) {
                    String jobPath = "jobs." + job;
                    int level = playerData.getInt(jobPath + ".level", 1);
                    double xp = playerData.getDouble(jobPath + ".xp", 0);
                    double money = playerData.getDouble(jobPath + ".moneyEarned", 0);
                    long blocksBroken = playerData.getLong(jobPath + ".blocks_broken", 0);
                    long blocksPlaced = playerData.getLong(jobPath + ".blocks_placed", 0);
                    long itemsCrafted = playerData.getLong(jobPath + ".items_crafted", 0);
                    long fishCaught = playerData.getLong(jobPath + ".fish_caught", 0);
                    long mobsKilled = playerData.getLong(jobPath + ".mobs_killed", 0);
                    long itemsEnchanted = playerData.getLong(jobPath + ".items_enchanted", 0);
                    
                    // Count claimed rewards for this job
                    int jobClaimedRewards = 0;
                    if (playerData.isConfigurationSection(jobPath + ".claimedRewards")) {
                        jobClaimedRewards = playerData.getConfigurationSection(jobPath + ".claimedRewards").getKeys(false).size();
                    }
                    
                    totalLevel += level;
                    totalXp += xp;
                    totalMoney += money;
                    totalBlocksBroken += blocksBroken;
                    totalBlocksPlaced += blocksPlaced;
                    totalItemsCrafted += itemsCrafted;
                    totalFishCaught += fishCaught;
                    totalMobsKilled += mobsKilled;
                    totalItemsEnchanted += itemsEnchanted;
                    totalClaimedRewards += jobClaimedRewards;
                    
                    // Add to allJobs map
                    allJobs.put(job, new eu.fenvilix.mrultimatejobs.menus.TopPlayerData.JobStats(level, xp, money, jobClaimedRewards));
                }
                
                if (totalLevel > 0) {
                    String playerName = Bukkit.getOfflinePlayer(playerUUID).getName();
                    if (playerName == null) playerName = "Unknown";
                    
                    allPlayers.add(new eu.fenvilix.mrultimatejobs.menus.TopPlayerData(
                        playerUUID,
                        playerName,
                        totalLevel,
                        totalXp,
                        totalMoney,
                        totalBlocksBroken,
                        totalBlocksPlaced,
                        totalItemsCrafted,
                        totalFishCaught,
                        totalMobsKilled,
                        totalItemsEnchanted,
                        totalClaimedRewards,
                        allJobs
                    ));
                }
            } else {
                // Get data for specific job only
                if (jobsSection.contains(jobName.toLowerCase())) {
                    String playerName = Bukkit.getOfflinePlayer(playerUUID).getName();
                    if (playerName == null) playerName = "Unknown";
                    
                    String jobPath = "jobs." + jobName.toLowerCase();
                    int level = playerData.getInt(jobPath + ".level", 1);
                    double xp = playerData.getDouble(jobPath + ".xp", 0);
                    double money = playerData.getDouble(jobPath + ".moneyEarned", 0);
                    
                    // Read statistics from player data
                    long blocksBroken = playerData.getLong(jobPath + ".blocks_broken", 0);
                    long blocksPlaced = playerData.getLong(jobPath + ".blocks_placed", 0);
                    long itemsCrafted = playerData.getLong(jobPath + ".items_crafted", 0);
                    long fishCaught = playerData.getLong(jobPath + ".fish_caught", 0);
                    long mobsKilled = playerData.getLong(jobPath + ".mobs_killed", 0);
                    long itemsEnchanted = playerData.getLong(jobPath + ".items_enchanted", 0);
                    
                    // Count claimed rewards for this job
                    int claimedRewards = 0;
                    if (playerData.isConfigurationSection(jobPath + ".claimedRewards")) {
                        claimedRewards = playerData.getConfigurationSection(jobPath + ".claimedRewards").getKeys(false).size();
                    }
                    
                    allPlayers.add(new eu.fenvilix.mrultimatejobs.menus.TopPlayerData(
                        playerUUID,
                        playerName,
                        level,
                        xp,
                        money,
                        blocksBroken,
                        blocksPlaced,
                        itemsCrafted,
                        fishCaught,
                        mobsKilled,
                        itemsEnchanted,
                        claimedRewards,
                        null
                    ));
                }
            }
        }
        
        // Sort by level (desc), then by XP (desc)
        allPlayers.sort((p1, p2) -> {
            if (p1.getLevel() != p2.getLevel()) {
                return Integer.compare(p2.getLevel(), p1.getLevel());
            }
            return Double.compare(p2.getXp(), p1.getXp());
        });
        
        // Return paginated subset
        int endIndex = Math.min(startIndex + count, allPlayers.size());
        return allPlayers.subList(Math.min(startIndex, allPlayers.size()), endIndex);
    }
    
    /**
     * Get player's position in the ranking
     * @param player The player
     * @param jobName The job name (or "All")
     * @return 1-based position or -1 if the player is not ranked
     */
    public int getTopPosition(Player player, String jobName) {
        // Get all ranked players
        List<eu.fenvilix.mrultimatejobs.menus.TopPlayerData> allTopPlayers = getTopPlayers(jobName, 0, Integer.MAX_VALUE);
        
        for (int i = 0; i < allTopPlayers.size(); i++) {
            if (allTopPlayers.get(i).getPlayerUUID().equals(player.getUniqueId())) {
                return i + 1; // Return 1-based position
            }
        }
        
        return -1; // Not ranked
    }

    /**
     * A null formula evaluates as "0".
     */
    public double evaluateJobFormula(String formula, int level) {
        String safe = formula == null ? "0" : formula.replace("[Level]", String.valueOf(level));
        return evaluateExpression(safe, level);
    }
}
