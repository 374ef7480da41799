package eu.fenvilix.mrultimatejobs.api;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Public API for MrUltimateJobs integration
 */
public class MrUltimateJobsAPI {

	/**
	 * Every call delegates to this plugin's managers; the API holds no state of its own.
	 */
	private final MrUltimateJobs plugin;

	public MrUltimateJobsAPI(MrUltimateJobs plugin) {
		this.plugin = plugin;
	}

	/**
	 * Get job level for a player
	 *
	 * @param player  Player
	 * @param jobName Name of the job
	 * @return Job level
	 */
	public int getPlayerJobLevel(Player player, String jobName) {
		return plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
	}

	/**
	 * Get job level for an offline player
	 *
	 * @param offlinePlayer Offline player
	 * @param jobName       Name of the job
	 * @return Job level or 1 if no data is stored
	 */
	public int getPlayerJobLevel(OfflinePlayer offlinePlayer, String jobName) {
		// Reads the stored player data by UUID instead of the job manager, so this works for
		// players who are not online.
		FileConfiguration cfg = plugin.getPlayerDataManager().getPlayerData(offlinePlayer.getUniqueId());
		// With no stored data the player counts as level 1, the same value used when the level key
		// is absent.
		if (cfg == null) return 1;
		// Job names are lowercased for the config path, so "Miner" and "miner" read the same
		// entry.
		return cfg.getInt("jobs." + jobName.toLowerCase() + ".level", 1);
	}

	/**
	 * Get job XP for a player
	 *
	 * @param player  Player
	 * @param jobName Name of the job
	 * @return Job XP
	 */
	public double getPlayerJobXP(Player player, String jobName) {
		return plugin.getPlayerJobManager().getPlayerJobXP(player, jobName);
	}

	/**
	 * Get money earned in a job for a player
	 *
	 * @param player  Player
	 * @param jobName Name of the job
	 * @return Money earned
	 */
	public double getPlayerJobMoney(Player player, String jobName) {
		return plugin.getPlayerJobManager().getPlayerMoneyEarned(player, jobName);
	}

	/**
	 * Get total money earned across all jobs for a player
	 *
	 * @param offlinePlayer Offline player
	 * @return Total money earned
	 */
	public double getPlayerTotalMoney(OfflinePlayer offlinePlayer) {
		return plugin.getPlayerDataManager().getTotalMoneyEarned(offlinePlayer.getUniqueId());
	}

	/**
	 * Check if player is in a job
	 *
	 * @param player  Player
	 * @param jobName Name of the job
	 * @return true if the player is in the specified job
	 */
	public boolean isInJob(Player player, String jobName) {
		return plugin.getPlayerJobManager().isPlayerInJob(player, jobName);
	}
}
