/*
 * Routes the plugin's command to subcommands and offers tab completion for them. With no arguments
 * a player gets the head menu; otherwise the first argument, lowercased, picks a branch in
 * onCommand that either acts directly or passes the player to a private handler. Each handler
 * checks permission, argument count, job existence and player state in a fixed order, replies
 * through the message manager, and returns at the first failed check. Work on jobs, menus and
 * stored data goes through the plugin's managers, and onTabComplete suggests the same subcommands
 * and job names that those handlers accept.
 */
package eu.fenvilix.mrultimatejobs.commands;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.menus.MenuManager;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class JobsCommand implements CommandExecutor, TabCompleter {

	private final MrUltimateJobs plugin;

	public JobsCommand(MrUltimateJobs plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// With no subcommand the sender must be a player, because the head menu can only open for
		// one; a console sender gets the player-only message instead.
		if (args.length == 0) {
			if (sender instanceof Player) {
				openJobsMenu((Player) sender);
				return true;
			} else {
				plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				return true;
			}
		}

		// The switch lowercases only the subcommand, so "JOIN" works, while the job name and page
		// arguments pass on exactly as typed. Every branch returns true, so Bukkit never prints
		// the usage text from the plugin description.
		switch (args[0].toLowerCase()) {
			case "help":
				// Check if sender is a player
				if (sender instanceof Player player) {
					// Only one, two or three arguments are handled here; with more, nothing is
					// sent and the command still returns true.
					if (args.length == 1) {
						// Show registered plugins only
						MrLibHelper.showRegisteredPlugins(player);
					} else if (args.length == 2) {
						// Show first page of specific plugin commands
						MrLibHelper.showPluginHelp(player, args[1], 1);
					} else if (args.length == 3) {
						// Show specific page of plugin commands
						try {
							// A non-numeric page such as "two" throws here and is reported with
							// the raw text filled into the Page placeholder.
							int page = Integer.parseInt(args[2]);
							MrLibHelper.showPluginHelp(player, args[1], page);
						} catch (NumberFormatException e) {
							// A page that is not a number is named as an invalid page.
							plugin.getMessageManager().sendMessage(player, "help.invalid-page", "Page", args[2], "&cPage &e[Page] &cis not a valid page.");
						}
					}
				} else {
					plugin.getMessageManager().sendMessage(sender, "help.use-help");
				}
				return true;
			case "join":
				if (sender instanceof Player) {
					handleJoinCommand((Player) sender, args);
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				}
				return true;
			case "leave":
				if (sender instanceof Player) {
					handleLeaveCommand((Player) sender, args);
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				}
				return true;
			case "rewards":
				if (sender instanceof Player) {
					handleRewardsCommand((Player) sender, args);
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				}
				return true;
			case "claim":
				if (sender instanceof Player) {
					handleClaimCommand((Player) sender, args);
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				}
				return true;
			case "top":
				if (sender instanceof Player) {
					handleTopCommand((Player) sender, args);
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				}
				return true;
			case "shop":
				if (sender instanceof Player) {
					// The shop needs its own permission node, checked after the player check, so a
					// console sender gets the player-only message rather than a permission error.
					if (!sender.hasPermission("mrultimatejobs.shop")) {
						plugin.getMessageManager().sendMessage(sender, "general.no-permission");
						return true;
					}
					plugin.getMenuManager().openShop((Player) sender);
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.player-only-command");
				}
				return true;
			case "reload":
				// A reload is allowed from the console as well, since only the admin permission is
				// checked.
				if (sender.hasPermission("mrultimatejobs.admin")) {
					plugin.reload();
					plugin.getMessageManager().sendMessage(sender, "general.jobs-reloaded");
				} else {
					plugin.getMessageManager().sendMessage(sender, "general.no-permission");
				}
				return true;
			default:
				plugin.getMessageManager().sendMessage(sender, "general.invalid-command");
				return true;
		}
	}

	/**
	 * Handles the join command
	 */
	private void handleJoinCommand(Player player, String[] args) {
		// Without a job name, args[1] would be out of range, so the usage message is sent first.
		if (args.length < 2) {
			plugin.getMessageManager().sendMessage(player, "general.usage-join");
			return;
		}

		String jobName = args[1];

		// Two permission layers apply: the general join node, then either the wildcard node or a
		// node for the lowercased job name. For a job typed as "Miner" the second check accepts
		// "mrultimatejobs.jobs.join.miner"; admin passes both.
		if (!player.hasPermission("mrultimatejobs.jobs.join") && !player.hasPermission("mrultimatejobs.admin")) {
			plugin.getMessageManager().sendMessage(player, "general.no-permission");
			return;
		}

		// Kontrola všeobecného oprávnenia alebo konkrétneho povolenia pre tento job
		if (!player.hasPermission("mrultimatejobs.jobs.join.*") && !player.hasPermission("mrultimatejobs.admin")
				&& !player.hasPermission("mrultimatejobs.jobs.join." + jobName.toLowerCase())) {
			plugin.getMessageManager().sendMessage(player, "general.no-permission");
			return;
		}

		// The job must exist before membership or job limits are checked, so an unknown name is
		// never added.
		if (plugin.getJobManager().getJobConfig(jobName) == null) {
			plugin.getMessageManager().sendMessage(player, "general.job-not-found", "Job", jobName);
			return;
		}

		if (plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) {
			plugin.getMessageManager().sendMessage(player, "general.already-in-job", "Job", jobName);
			return;
		}

		// The job limit is checked last, just before the join, and the message reports the
		// player's own maximum from the manager.
		if (!plugin.getPlayerJobManager().canJoinAnotherJob(player)) {
			int maxJobs = plugin.getPlayerJobManager().getMaxJobsForPlayer(player);
			plugin.getMessageManager().sendMessage(player, "general.max-jobs-reached", "Max", String.valueOf(maxJobs));
			return;
		}

		// Pripoj hráča k jobu
		plugin.getPlayerJobManager().addJob(player, jobName);
		plugin.getMessageManager().sendMessage(player, "general.join-job", "Job", jobName);
	}

	/**
	 * Handles the leave command
	 */
	private void handleLeaveCommand(Player player, String[] args) {
		// Leaving uses the same two-layer permission pattern as joining, with "leave" in place of
		// "join".
		if (args.length < 2) {
			plugin.getMessageManager().sendMessage(player, "general.usage-leave");
			return;
		}

		String jobName = args[1];

		if (!player.hasPermission("mrultimatejobs.jobs.leave") && !player.hasPermission("mrultimatejobs.admin")) {
			plugin.getMessageManager().sendMessage(player, "general.no-permission");
			return;
		}

		// Kontrola všeobecného oprávnenia alebo konkrétneho povolenia pre tento job
		if (!player.hasPermission("mrultimatejobs.jobs.leave.*") && !player.hasPermission("mrultimatejobs.admin")
				&& !player.hasPermission("mrultimatejobs.jobs.leave." + jobName.toLowerCase())) {
			plugin.getMessageManager().sendMessage(player, "general.no-permission");
			return;
		}

		// Unlike join, leave does not check the job config, so only membership decides whether a
		// name is accepted.
		if (!plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) {
			plugin.getMessageManager().sendMessage(player, "general.not-in-job", "Job", jobName);
			return;
		}

		// Odpoj hráča od jobu
		plugin.getPlayerJobManager().removePlayerJob(player, jobName);
		plugin.getMessageManager().sendMessage(player, "general.leave-job", "Job", jobName);
	}

	/**
	 * Handles the rewards command
	 */
	private void handleRewardsCommand(Player player, String[] args) {
		if (args.length < 2) {
			plugin.getMessageManager().sendMessage(player, "general.usage-rewards");
			return;
		}

		String jobName = args[1];

		// Only the job's existence is checked; the rewards menu opens even for players who are not
		// in that job.
		if (plugin.getJobManager().getJobConfig(jobName) == null) {
			plugin.getMessageManager().sendMessage(player, "general.job-not-found", "Job", jobName);
			return;
		}

		// Otvor menu s odmenami pre daný job
		MenuManager menuManager = plugin.getMenuManager();
		menuManager.openRewardsMenu(player, jobName);
	}

	/**
	 * Opens the GUI menu for jobs
	 */
	private void openJobsMenu(Player player) {
		MenuManager menuManager = plugin.getMenuManager();
		menuManager.openHeadMenu(player);
	}

	/**
	 * Sends a header and then one line per job, or a single no-jobs line when the job manager
	 * reports zero jobs.
	 */
	private void listJobs(CommandSender sender) {
		plugin.getMessageManager().sendMessage(sender, "jobs.header");

		if (plugin.getJobManager().getJobCount() == 0) {
			plugin.getMessageManager().sendMessage(sender, "jobs.no-jobs");
		} else {
			for (String jobName : plugin.getJobManager().getJobNames()) {
				FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
				// Both strings fall back to the raw job name when the job has no config.
				String jobDisplayName = jobName;
				String jobDescription = jobName;

				if (jobConfig != null) {
					jobDisplayName = jobConfig.getString("MrUltimateJobs.Job.Name", jobName);
					// The two patterns remove a colour code written with "&" or "§" and one hex
					// digit, so "&aMiner" becomes "Miner".
					jobDescription = jobDisplayName.replaceAll("&[0-9a-fA-F]", "").replaceAll("§[0-9a-fA-F]", "");
				}

				plugin.getMessageManager().sendMessage(sender, "jobs.job-entry", 
					"Job", jobName, 
					"Description", jobDisplayName);
			}
		}
	}

	/**
	 * Handles the claim command
	 */
	private void handleClaimCommand(Player player, String[] args) {
		// Claiming needs both a job and a level, so fewer than three arguments get the usage
		// message after the permission check.
		if (!player.hasPermission("mrultimatejobs.rewards.claim")) {
			plugin.getMessageManager().sendMessage(player, "general.no-permission");
			return;
		}

		if (args.length < 3) {
			plugin.getMessageManager().sendMessage(player, "general.usage-claim");
			return;
		}

		String jobName = args[1];
		String levelStr = args[2];

		if (plugin.getJobManager().getJobConfig(jobName) == null) {
			plugin.getMessageManager().sendMessage(player, "general.job-not-found", "Job", jobName);
			return;
		}

		// Parsuj level z argumentu
		int level;
		try {
			// A level that is not an integer, such as "5a", stops the claim before any player data
			// is read.
			level = Integer.parseInt(levelStr);
		} catch (NumberFormatException e) {
			plugin.getMessageManager().sendMessage(player, "general.invalid-level");
			return;
		}

		// Skontroluj, či je hráč v jobe
		if (!plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) {
			plugin.sendMessage(player, plugin.getMessageManager().getMessage("jobs.not-in-job", "Job", jobName));
			return;
		}

		// Skontroluj level hráča
		int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
		// A player at level 4 asking for level 5 is refused, while any level at or below the
		// current one can be claimed.
		if (playerLevel < level) {
			plugin.getMessageManager().sendMessage(player, "general.level-too-low", 
				"Level", String.valueOf(level),
				"PlayerLevel", String.valueOf(playerLevel));
			return;
		}

		// Skontroluj, či už hráč získal odmenu pre tento level
		if (plugin.getPlayerDataManager().isRewardClaimed(player, jobName, level)) {
			plugin.getMessageManager().sendMessage(player, "general.reward-already-claimed", "Level", String.valueOf(level));
			return;
		}

		// Získaj konfiguráciu jobu a odmenu pre aktuálny level
		FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
		// For level 5 the commands are read from
		// "MrUltimateJobs.Job.System.Levels-Rewards.5.Commands"; a level with no such list gets
		// the no-reward message and is not marked as claimed.
		String rewardsPath = "MrUltimateJobs.Job.System.Levels-Rewards." + level;

		if (!jobConfig.contains(rewardsPath + ".Commands")) {
			plugin.getMessageManager().sendMessage(player, "general.no-reward-for-level", "Level", String.valueOf(level));
			return;
		}

		// Získaj a vykonaj príkazy odmeny
		List<String> commands = jobConfig.getStringList(rewardsPath + ".Commands");
		for (String command : commands) {
			// Blank entries are skipped, and each remaining entry runs as the console with
			// [PlayerName] replaced by the player's name.
			if (command != null && !command.trim().isEmpty()) {
				// Nahraď [PlayerName] s menom hráča
				String processedCommand = command.replace("[PlayerName]", player.getName());
				plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), processedCommand);
			}
		}

		// Označ odmenu ako získanú
		plugin.getPlayerDataManager().setRewardClaimed(player, jobName, level);

		// Informuj hráča o získaní odmeny
		plugin.getMessageManager().sendMessage(player, "general.reward-claimed", "Level", String.valueOf(level), "Job", jobName);
	}

	/**
	 * Handles the top command
	 */
	private void handleTopCommand(Player player, String[] args) {
		if (!player.hasPermission("mrultimatejobs.top")) {
			plugin.getMessageManager().sendMessage(player, "general.no-permission");
			return;
		}

		// Without a job argument the top menu shows the "All" ranking.
		String jobName = "All";

		if (args.length >= 2) {
			jobName = args[1];

			// Overenie či job existuje (okrem "All")
			if (!jobName.equalsIgnoreCase("All") && plugin.getJobManager().getJobConfig(jobName) == null) {
				plugin.getMessageManager().sendMessage(player, "general.job-not-found", "Job", jobName);
				return;
			}
		}

		// Otvor TopMenu
		MenuManager menuManager = plugin.getMenuManager();
		menuManager.openTopMenu(player, jobName);
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// The first argument lists the subcommands, and "reload" appears only for senders with the
		// admin permission.
		if (args.length == 1) {
			List<String> completions = new ArrayList<>(Arrays.asList("help", "join", "leave", "rewards", "claim", "top"));
			if (sender.hasPermission("mrultimatejobs.admin")) {
				completions.add("reload");
			}
			return filterCompletions(completions, args[0]);
		} else if (args.length == 2 && (args[0].equalsIgnoreCase("join") ||
				args[0].equalsIgnoreCase("leave") ||
				args[0].equalsIgnoreCase("rewards") ||
				args[0].equalsIgnoreCase("claim") ||
				args[0].equalsIgnoreCase("top"))) {
			// The job names are copied into a new list so that adding "All" for the top subcommand
			// leaves the manager's collection unchanged.
			List<String> jobNames = new ArrayList<>(plugin.getJobManager().getJobNames());
			if (args[0].equalsIgnoreCase("top")) {
				jobNames.add(0, "All");
			}
			return filterCompletions(jobNames, args[1]);
		} else if (args.length == 3 && args[0].equalsIgnoreCase("claim")) {
			String jobName = args[1];
			// Level suggestions need a player and an existing job; a player at level 3 is offered
			// "1", "2" and "3".
			if (plugin.getJobManager().getJobConfig(jobName) != null && sender instanceof Player player) {
				int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
				List<String> levels = new ArrayList<>();
				for (int i = 1; i <= playerLevel; i++) {
					levels.add(String.valueOf(i));
				}
				return filterCompletions(levels, args[2]);
			}
		}

		// Any other position or subcommand gets no suggestions.
		return Collections.emptyList();
	}

	/**
	 * Keeps entries whose lowercase form starts with the lowercase argument, so "Jo" matches
	 * "join" and an empty argument keeps every entry in its original order.
	 */
	private List<String> filterCompletions(List<String> completions, String arg) {
		List<String> result = new ArrayList<>();
		for (String completion : completions) {
			if (completion.toLowerCase().startsWith(arg.toLowerCase())) {
				result.add(completion);
			}
		}
		return result;
	}
}
