/*
 * Tracks per-player job missions. Mission definitions come from missions.yml, held in this
 * manager's own config, while each player's progress and claimed flag live in that player's cached
 * data under missions.<job>.<id>. recordAction checks a game action against every mission of a job
 * (permission, job requirement, action name, material) and sends each match to addProgress.
 * addProgress caps progress at the mission amount and sends progress and completion messages.
 * claim then grants the rewards once. Methods that read player data treat an unloaded player as
 * having zero progress, or do nothing.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class MissionManager {
    /**
     * config holds only mission definitions and is replaced on each reload; player progress is
     * never written into it.
     */
    private final MrUltimateJobs plugin; private FileConfiguration config;
    public MissionManager(MrUltimateJobs plugin) { this.plugin = plugin; reload(); }
    /**
     * The constructor calls this, so the lookups have a config from the start, and later calls
     * swap in a fresh read of missions.yml from the data folder.
     */
    public void reload() { File f = new File(plugin.getDataFolder(), "missions.yml"); config = YamlConfiguration.loadConfiguration(f); }
    public FileConfiguration getConfig() { return config; }
    /**
     * Only the job name is lowercased; mission ids keep their case. For example, job Miner and
     * mission m1 under the nested root give MrUltimateJobs.Missions.miner.m1.
     */
    public String getMissionPath(String jobName, String missionId) {
        return missionRoot() + "." + jobName.toLowerCase() + "." + missionId;
    }
    private String missionRoot() {
        // Definitions may sit under either root. The nested one wins when present; otherwise the
        // top-level Missions path is used even if it is absent too.
        return config.contains("MrUltimateJobs.Missions") ? "MrUltimateJobs.Missions" : "Missions";
    }
    /**
     * Read from the main plugin config on every call, so toggling it needs no reload here; a
     * missing key counts as enabled.
     */
    private boolean enabled() { return plugin.getConfig().getBoolean("MrUltimateJobs.Config.Features.Missions.Enabled", true); }
    public List<String> getMissionIds(String jobName) {
        // With the feature off there are no ids, which also makes getAvailableMissions return 0.
        if (!enabled()) return Collections.emptyList();
        ConfigurationSection s = config.getConfigurationSection(missionRoot() + "." + jobName.toLowerCase());
        // Only the direct child keys of the job section are mission ids; a job without a section
        // yields an empty list.
        return s == null ? Collections.emptyList() : new ArrayList<>(s.getKeys(false));
    }
    public int getProgress(Player p, String jobName, String missionId) {
        FileConfiguration data = plugin.getPlayerDataManager().getPlayerData(p.getUniqueId());
        // Zero when the player has no loaded data or no progress entry yet.
        return data == null ? 0 : data.getInt("missions." + jobName.toLowerCase() + "." + missionId + ".progress", 0);
    }
    public void addProgress(Player p, String jobName, String missionId, int amount) {
        FileConfiguration data = plugin.getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        String path = "missions." + jobName.toLowerCase() + "." + missionId;
        // A claimed mission gains no more progress.
        if (data.getBoolean(path + ".claimed", false)) return;
        // A mission with no amount has need 0, so progress stays 0 and neither message is sent.
        int need = config.getInt(missionRoot() + "." + jobName.toLowerCase() + "." + missionId + ".amount", 0);
        int before = getProgress(p, jobName, missionId);
        // Progress is capped at the requirement; for example, need 10, before 9 and amount 5 store
        // 10.
        int now = Math.min(need, before + amount);
        data.set(path + ".progress", now);
        String missionName = config.getString(missionRoot() + "." + jobName.toLowerCase() + "." + missionId + ".name", missionId);
        // The message step is clamped to 1–100 percent, so a configured 0 becomes 1 and 250
        // becomes 100.
        int step = Math.max(1, Math.min(100, plugin.getConfig().getInt(
                "MrUltimateJobs.Config.Features.Missions.Progress-Message-Percent", 25)));
        // Notify whenever progress crosses into a new percentage step
        boolean progressAlert = need > 0 && (now * 100 / need) / step > (before * 100 / need) / step;
        // Integer division puts both values into step buckets. For example, need 40 and step 25:
        // before 9 is 22% in bucket 0, and now 10 is 25% in bucket 1, so the message goes out with
        // Percent 25. The need > 0 test guards the division.
        if (progressAlert) plugin.getMessageManager().sendMessage(p, "missions.progress",
                "Mission", missionName, "Progress", String.valueOf(now), "Required", String.valueOf(need),
                "Percent", String.valueOf(now * 100 / need));
        // Sent only on the call that first reaches need, since before must still be below it.
        if (now >= need && before < need) plugin.getMessageManager().sendMessage(p, "missions.completed",
                "Mission", missionName, "Job", jobName);
    }
    public int getAvailableMissions(Player p, String jobName) {
        // Counts missions neither claimed nor finished; an unloaded player gets 0.
        if (plugin.getPlayerDataManager().getPlayerData(p.getUniqueId()) == null) return 0;
        int c = 0;
        for (String id : getMissionIds(jobName)) {
            String path = missionRoot() + "." + jobName.toLowerCase() + "." + id;
            if (!plugin.getPlayerDataManager().getPlayerData(p.getUniqueId())
                    .getBoolean("missions." + jobName.toLowerCase() + "." + id + ".claimed", false)
                    && getProgress(p, jobName, id) < config.getInt(path + ".amount", 0)) c++;
        }
        return c;
    }
    /**
     * Each matching mission gains exactly 1 per call; target is compared with the mission's
     * material key.
     */
    public void recordAction(Player p, String jobName, String action, String target) {
        if (!enabled()) return;
        for (String id : getMissionIds(jobName)) {
            String path = missionRoot() + "." + jobName.toLowerCase() + "." + id;
            String permission = config.getString(path + ".permission", "");
            // An empty permission means none is required.
            if (!permission.isEmpty() && !p.hasPermission(permission)) continue;
            String requiredJob = config.getString(path + ".requirement.job", ""); int requiredLevel = config.getInt(path + ".requirement.level", 0);
            // A set requirement job must be one the player is in. The level check uses that job,
            // or this job when none is set.
            if ((!requiredJob.isEmpty() && !plugin.getPlayerJobManager().isPlayerInJob(p, requiredJob))
                    || (requiredLevel > 0 && plugin.getPlayerJobManager().getPlayerJobLevel(p, requiredJob.isEmpty() ? jobName : requiredJob) < requiredLevel)) continue;
            // Long action names map to short ones, e.g. Mine-Blocks becomes mine; other names pass
            // through lowercased, and the comparison below ignores case.
            String normalized = switch (action.toLowerCase()) {
                case "mine-blocks" -> "mine"; case "place-blocks" -> "place"; case "kill-mobs" -> "kill"; case "catch-items" -> "catch";
                case "enchant-items" -> "enchant"; case "bone-meal", "bonemeal" -> "bonemeal"; case "strip-logs", "stripped-logs", "strip" -> "strip";
                default -> action.toLowerCase(); };
            if (!config.getString(path + ".action", "").equalsIgnoreCase(normalized)) continue;
            String wanted = config.getString(path + ".material", "");
            // An empty material matches any target; a set material needs a non-null target equal
            // to it, ignoring case.
            if (!wanted.isEmpty() && (target == null || !wanted.equalsIgnoreCase(target))) continue;
            addProgress(p, jobName, id, 1);
        }
    }
    public boolean isComplete(Player p, String jobName, String missionId) {
        String path = missionRoot() + "." + jobName.toLowerCase() + "." + missionId;
        // A mission with no amount counts as complete at once, since progress is never below 0.
        return getProgress(p, jobName, missionId) >= config.getInt(path + ".amount", 0);
    }
    public void claim(Player p, String jobName, String missionId) {
        // Both completion and the claimed flag must pass before any reward is given.
        if (!isComplete(p, jobName, missionId)) return;
        FileConfiguration data = plugin.getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        String path = missionRoot() + "." + jobName.toLowerCase() + "." + missionId;
        if (data.getBoolean("missions." + jobName.toLowerCase() + "." + missionId + ".claimed", false)) return;
        // Points go to this job; XP goes to rewards.xp.job, and levels are added to the current
        // level of rewards.level.job, both defaulting to this job. Zero amounts are skipped.
        int points = config.getInt(path + ".rewards.points", 0); if (points != 0) plugin.getPlayerJobManager().addJobPoints(p, jobName, points);
        String xpJob = config.getString(path + ".rewards.xp.job", jobName); double xp = config.getDouble(path + ".rewards.xp.amount", 0);
        if (xp != 0) plugin.getPlayerJobManager().addPlayerJobXP(p, xpJob, xp);
        String levelJob = config.getString(path + ".rewards.level.job", jobName); int levels = config.getInt(path + ".rewards.level.amount", 0);
        if (levels != 0) plugin.getPlayerJobManager().setPlayerJobLevel(p, levelJob, plugin.getPlayerJobManager().getPlayerJobLevel(p, levelJob) + levels);
        // Each command runs as the console, with [Player] replaced by the player's name.
        for (String command : config.getStringList(path + ".rewards.commands"))
            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("[Player]", p.getName()));
        // Written only to the cached data, so it reaches storage with the next save; from then on
        // claim and addProgress return early.
        data.set("missions." + jobName.toLowerCase() + "." + missionId + ".claimed", true);
    }
}
