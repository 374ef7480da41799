/*
 * Runs the /muj admin command and suggests its arguments. onCommand lowercases the first word,
 * checks a permission for that subcommand, then passes the whole argument array to a handler. Each
 * handler reads its values from fixed positions (args[1], args[2], …) and replies through
 * message-manager keys or plain chat strings. The work itself is done by the job, player-job,
 * booster, tournament, event, editor and player-data managers, all reached through the one plugin
 * reference. onTabComplete follows the same positional layout: it picks candidates by argument
 * count and the earlier words, then narrows them with a case-insensitive prefix match.
 */
package eu.fenvilix.mrultimatejobs.commands;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;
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
import org.bukkit.inventory.ItemStack;

/**
 * One object both runs /muj and completes its arguments, so a change to a subcommand's argument
 * order has to be made in onCommand's handlers and in onTabComplete together.
 */
public class MUJCommand implements CommandExecutor, TabCompleter {

    /**
     * The plugin reference is the only field. Managers and the message manager are fetched through
     * it on every call and are not kept here.
     */
    private final MrUltimateJobs plugin;

    public MUJCommand(MrUltimateJobs plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /muj prints an info banner or key list instead of an error message.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes the subcommand case-insensitive, so "/muj RELOAD" reaches the reload
        // branch. Every branch returns true, so the server never falls back to printing the
        // command's registered usage text.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "help":
                if (sender instanceof Player) {
                    int page = 1;
                    if (args.length > 1) {
                        // A page that is not a number, as in "/muj help abc", is silently ignored
                        // and page stays 1. Zero, negative or very large numbers are passed to
                        // showPluginHelp unchanged.
                        try { page = Integer.parseInt(args[1]); } catch (Exception ignored) {}
                    }
                    MrLibHelper.showPluginHelp((Player) sender, "MrUltimateJobs", page);
                } else {
                    sendHelp(sender);
                }
                return true;
            case "reload":
                if (sender.hasPermission("mrultimatejobs.reload")) {
                    // The plugin is reloaded before the guide, and the success message is sent
                    // only after both calls return without throwing.
                    plugin.reload();
                    plugin.reloadGuide();
                    plugin.getMessageManager().sendMessage(sender, "general.config-reloaded");
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            case "give":
                if (sender.hasPermission("mrultimatejobs.give")) {
                    handleGiveCommand(sender, args);
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            case "take":
                // Taking points is gated by the same permission as giving; there is no separate
                // take permission.
                if (sender.hasPermission("mrultimatejobs.give")) {
                    handleTakeCommand(sender, args);
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            case "tournament":
                if (sender.hasPermission("mrultimatejobs.tournament")) {
                    handleTournamentCommand(sender, args);
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            case "event":
                // Event control shares the tournament permission.
                if (sender.hasPermission("mrultimatejobs.tournament")) {
                    handleEventCommand(sender, args);
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            case "editor":
                if (sender.hasPermission("mrultimatejobs.editor")) {
                    // The editor opens a menu for a Player. Any other sender, such as the console,
                    // gets a fixed uncoloured text rather than a message key.
                    if (sender instanceof Player) {
                        plugin.getEditorManager().openMainMenu((Player) sender);
                    } else {
                        sender.sendMessage("This command is only for players!");
                    }
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            case "data":
                if (sender.hasPermission("mrultimatejobs.admin")) {
                    // The data subcommand needs the admin permission, and each destructive action
                    // also asks for a typed confirmation inside the handler.
                    handleDataCommand(sender, args);
                } else {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                }
                return true;
            default:
                // Any first word not matched above, including a typo of a valid subcommand, ends
                // here.
                plugin.getMessageManager().sendMessage(sender, "general.invalid-command");
                return true;
        }
    }

    private void sendHelp(CommandSender sender) {
        // Players get a hard-coded coloured banner whose version is read from the plugin
        // description. Other senders get configurable message keys instead. That key list covers
        // help, reload, give, tournament and event only.
        if (sender instanceof Player) {
            sender.sendMessage(MrLibColors.colorize(""));
            sender.sendMessage(MrLibColors.colorize("  {#4facfe>}&lMrUltimateJobs{#00f2fe<} &7v" + plugin.getDescription().getVersion()));
            sender.sendMessage(MrLibColors.colorize("  &7Modern job system for your server."));
            sender.sendMessage(MrLibColors.colorize(""));
            sender.sendMessage(MrLibColors.colorize("  &fStatus: &aOperational"));
            sender.sendMessage(MrLibColors.colorize("  &fAuthor: &eExampleAuthor"));
            sender.sendMessage(MrLibColors.colorize(""));
            sender.sendMessage(MrLibColors.colorize("  &7Type {#4facfe>}/muj help{#00f2fe<} &7for commands."));
            sender.sendMessage(MrLibColors.colorize(""));
        } else {
            plugin.getMessageManager().sendMessage(sender, "muj.header");
            plugin.getMessageManager().sendMessage(sender, "muj.help");
            plugin.getMessageManager().sendMessage(sender, "muj.reload");
            plugin.getMessageManager().sendMessage(sender, "muj.give");
            plugin.getMessageManager().sendMessage(sender, "muj.tournament");
            plugin.getMessageManager().sendMessage(sender, "muj.event");
        }
    }

    private void handleGiveCommand(CommandSender sender, String[] args) {
        // args[0] is "give" and args[1] the type. Three words is the smallest form any type could
        // take, and each type then checks its own required length.
        if (args.length < 3) {
            plugin.getMessageManager().sendMessage(sender, "muj.usage-give");
            return;
        }
        String type = args[1].toLowerCase();

        switch (type) {
            case "points": {
                if (args.length < 4) {
                    sender.sendMessage("/muj give points <player> <amount>");
                    return;
                }
                // getPlayerExact matches only an online player by full name, so an offline player
                // or a partial name gives null.
                Player pointsTarget = plugin.getServer().getPlayerExact(args[2]);
                if (pointsTarget == null) { sender.sendMessage("Player not found."); return; }
                try {
                    // Points go to the first job returned by getActiveJobs, or to "miner" when the
                    // player has none. The amount is parsed inside the call, so a bad number is
                    // caught before the success message. That message echoes the raw args[3] text.
                    plugin.getPlayerJobManager().addJobPoints(pointsTarget,
                        plugin.getPlayerJobManager().getActiveJobs(pointsTarget).stream().findFirst().orElse("miner"),
                        Integer.parseInt(args[3]));
                    plugin.getMessageManager().sendMessage(sender, "muj.give-points-success", "PlayerName", pointsTarget.getName(), "Amount", args[3]);
                } catch (NumberFormatException e) {
                    sender.sendMessage("Invalid amount.");
                }
                break;
            }
            case "xp":
            case "level": {
                // xp and level share the layout give <xp|level> <job> <player> <amount>, with the
                // job before the player, so five words are needed.
                if (args.length < 5) {
                    plugin.getMessageManager().sendMessage(sender, "muj.usage-give");
                    return;
                }
                String jobInput = args[2];
                String playerName = args[3];
                String amountStr = args[4];

                // The job is resolved before the player is looked up, so an unknown job is
                // reported even when the player is also offline.
                String jobKey = resolveJobKey(jobInput);
                if (jobKey == null) {
                    plugin.getMessageManager().sendMessage(sender, "general.job-not-found", "Job", jobInput);
                    return;
                }

                Player targetPlayer = plugin.getServer().getPlayerExact(playerName);
                if (targetPlayer == null) {
                    plugin.getMessageManager().sendMessage(sender, "muj.player-not-found", "PlayerName", playerName);
                    return;
                }

                if (type.equals("xp")) {
                    double amountXp;
                    try {
                        // XP accepts decimals such as "2.5", while level needs a whole number.
                        // Neither branch rejects negative values.
                        amountXp = Double.parseDouble(amountStr);
                    } catch (NumberFormatException e) {
                        plugin.getMessageManager().sendMessage(sender, "muj.invalid-amount", "Amount", amountStr);
                        return;
                    }
                    // A player not yet in the job is enrolled first, so giving XP also makes them
                    // join it.
                    if (!plugin.getPlayerJobManager().isPlayerInJob(targetPlayer, jobKey)) {
                        plugin.getPlayerJobManager().addJob(targetPlayer, jobKey);
                    }
                    plugin.getPlayerJobManager().addPlayerJobXP(targetPlayer, jobKey, amountXp);
                    plugin.getMessageManager().sendMessage(sender, "muj.give-xp-success", "PlayerName", targetPlayer.getName(), "Amount", String.valueOf(amountXp));
                } else {
                    int amountLvl;
                    try {
                        amountLvl = Integer.parseInt(amountStr);
                    } catch (NumberFormatException e) {
                        plugin.getMessageManager().sendMessage(sender, "muj.invalid-amount", "Amount", amountStr);
                        return;
                    }
                    if (!plugin.getPlayerJobManager().isPlayerInJob(targetPlayer, jobKey)) {
                        plugin.getPlayerJobManager().addJob(targetPlayer, jobKey);
                    }
                    // The level is set to the current level plus the amount. For example, level 4
                    // given 3 becomes 7, and given -2 it becomes 2.
                    int currentLevel = plugin.getPlayerJobManager().getPlayerJobLevel(targetPlayer, jobKey);
                    plugin.getPlayerJobManager().setPlayerJobLevel(targetPlayer, jobKey, currentLevel + amountLvl);
                    plugin.getMessageManager().sendMessage(sender, "muj.give-level-success", "PlayerName", targetPlayer.getName(), "Amount", String.valueOf(amountLvl));
                }
                break;
            }
            case "booster": {
                // The booster layout is give booster <amount> <player> <id>. Here the amount comes
                // before the player, unlike xp and level.
                if (args.length < 5) {
                    plugin.getMessageManager().sendMessage(sender, "muj.usage-give-booster");
                    return;
                }
                String amountStrBooster = args[2];
                String boosterPlayerName = args[3];
                String boosterIdStr = args[4];

                int amount;
                try {
                    // The amount is checked before the player lookup, so a bad amount is reported
                    // even when the name is also wrong.
                    amount = Integer.parseInt(amountStrBooster);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().sendMessage(sender, "muj.invalid-amount", "Amount", amountStrBooster);
                    return;
                }

                Player boosterTarget = plugin.getServer().getPlayerExact(boosterPlayerName);
                if (boosterTarget == null) {
                    plugin.getMessageManager().sendMessage(sender, "muj.player-not-found", "PlayerName", boosterPlayerName);
                    return;
                }

                try {
                    // A booster id that is not a number is reported as an invalid type. A numeric
                    // id for which createBoosterItem returns null is reported as a creation
                    // failure instead.
                    int boosterId = Integer.parseInt(boosterIdStr);
                    ItemStack boosterItem = plugin.getBoosterManager().createBoosterItem(boosterId);
                    if (boosterItem != null) {
                        // The stack size is set directly from the argument with no range check.
                        // addItem returns whatever did not fit, and that remainder is dropped at
                        // the player's feet.
                        boosterItem.setAmount(amount);
                        for (ItemStack left : boosterTarget.getInventory().addItem(boosterItem).values()) {
                            boosterTarget.getWorld().dropItemNaturally(boosterTarget.getLocation(), left);
                        }
                        plugin.getMessageManager().sendMessage(sender, "muj.give-booster-success", "PlayerName", boosterTarget.getName(), "Amount", String.valueOf(amount));
                    } else {
                        plugin.getMessageManager().sendMessage(sender, "muj.booster-creation-failed");
                    }
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().sendMessage(sender, "muj.invalid-booster-type", "Type", boosterIdStr);
                }
                break;
            }
            default:
                // Any type other than points, xp, level or booster is echoed back in the
                // invalid-type message.
                plugin.getMessageManager().sendMessage(sender, "muj.invalid-give-type", "Type", type);
                break;
        }
    }

    private void handleTakeCommand(CommandSender sender, String[] args) {
        // Only take points <player> <amount> is accepted. A missing word or any other type prints
        // the usage line.
        if (args.length >= 4 && args[1].equalsIgnoreCase("points")) {
            Player target = plugin.getServer().getPlayerExact(args[2]);
            if (target == null) { sender.sendMessage("Player not found."); return; }
            try {
                int amount = Integer.parseInt(args[3]);
                // The amount is capped at the player's total points. Asking for 500 from a player
                // with 120 takes 120, and the message reports 120. A negative amount passes
                // through min unchanged.
                int taken = Math.min(amount, plugin.getPlayerJobManager().getTotalJobPoints(target));
                plugin.getPlayerJobManager().takeJobPoints(target, taken);
                plugin.getMessageManager().sendMessage(sender, "muj.take-points-success",
                    "PlayerName", target.getName(), "Amount", String.valueOf(taken));
            } catch (NumberFormatException e) {
                sender.sendMessage("Invalid amount.");
            }
        } else {
            sender.sendMessage("/muj take points <player> <amount>");
        }
    }

    // Matches the input against the job key, its configured name or its uncoloured display name.
    private String resolveJobKey(String input) {
        // Colour codes and surrounding spaces are removed from the input before any comparison, so
        // " Miner " compares as "Miner".
        String needle = MrLibColors.stripColor(input).trim();
        for (String jobKey : plugin.getJobManager().getJobNames()) {
            // Each job is tested in getJobNames order against three forms: the key, then
            // JobConfigName (which defaults to the key), then the uncoloured Name. The first job
            // matching any form wins, so when two jobs share a display name the earlier one is
            // picked.
            if (jobKey.equalsIgnoreCase(needle)) {
                return jobKey;
            }
            try {
                FileConfiguration cfg = plugin.getJobManager().getJobConfig(jobKey);
                String jobConfigName = cfg.getString("MrUltimateJobs.Job.JobConfigName", jobKey);
                String displayName = MrLibColors.stripColor(cfg.getString("MrUltimateJobs.Job.Name", jobKey));
                if (jobConfigName != null && jobConfigName.equalsIgnoreCase(needle)) return jobKey;
                if (displayName != null && displayName.equalsIgnoreCase(needle)) return jobKey;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private void handleTournamentCommand(CommandSender sender, String[] args) {
        // The layout is tournament <start|end|status> [id]. A missing or unknown action prints the
        // tournament usage.
        if (args.length < 2) {
            plugin.getMessageManager().sendMessage(sender, "muj.usage-tournament");
            return;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "start":
                if (args.length < 3) {
                    // Without an id a random tournament is started, and a false result from the
                    // manager is reported as a start failure.
                    if (plugin.getTournamentManager().startRandomTournament()) {
                        plugin.getMessageManager().sendMessage(sender, "tournament.started-random");
                    } else {
                        plugin.getMessageManager().sendMessage(sender, "tournament.start-failed");
                    }
                } else {
                    String tournamentId = args[2];
                    try {
                        // An id that is not a number is reported as not found, the same as a
                        // numeric id the manager rejects.
                        int id = Integer.parseInt(tournamentId);
                        if (plugin.getTournamentManager().startTournament(id)) {
                            plugin.getMessageManager().sendMessage(sender, "tournament.started-specific", "Tournament", tournamentId);
                        } else {
                            plugin.getMessageManager().sendMessage(sender, "tournament.not-found", "Tournament", tournamentId);
                        }
                    } catch (NumberFormatException e) {
                        plugin.getMessageManager().sendMessage(sender, "tournament.not-found", "Tournament", tournamentId);
                    }
                }
                break;
            case "end":
                // endTournament's boolean tells whether anything was ended. False is reported as
                // no active tournament.
                if (plugin.getTournamentManager().endTournament()) {
                    plugin.getMessageManager().sendMessage(sender, "tournament.ended");
                } else {
                    plugin.getMessageManager().sendMessage(sender, "tournament.no-active");
                }
                break;
            case "status":
                // Status only says whether a tournament is running; no details are shown.
                if (plugin.getTournamentManager().isTournamentActive()) {
                    plugin.getMessageManager().sendMessage(sender, "tournament.active-status");
                } else {
                    plugin.getMessageManager().sendMessage(sender, "tournament.no-active");
                }
                break;
            default:
                plugin.getMessageManager().sendMessage(sender, "muj.usage-tournament");
                break;
        }
    }

    /**
     * Works exactly like the tournament handler, but uses the event manager and event message
     * keys.
     */
    private void handleEventCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.getMessageManager().sendMessage(sender, "muj.usage-event");
            return;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "start":
                if (args.length < 3) {
                    // Without an id a random event is started, and a false result is reported as a
                    // start failure.
                    if (plugin.getEventManager().startRandomEvent()) {
                        plugin.getMessageManager().sendMessage(sender, "event.started-random");
                    } else {
                        plugin.getMessageManager().sendMessage(sender, "event.start-failed");
                    }
                } else {
                    String eventId = args[2];
                    try {
                        // An id that is not a number gives the same not-found message as an
                        // unknown numeric id.
                        int id = Integer.parseInt(eventId);
                        if (plugin.getEventManager().startEvent(id)) {
                            plugin.getMessageManager().sendMessage(sender, "event.started-specific", "Event", eventId);
                        } else {
                            plugin.getMessageManager().sendMessage(sender, "event.not-found", "Event", eventId);
                        }
                    } catch (NumberFormatException e) {
                        plugin.getMessageManager().sendMessage(sender, "event.not-found", "Event", eventId);
                    }
                }
                break;
            case "end":
                // endEvent's false result is shown as no active event.
                if (plugin.getEventManager().endEvent()) {
                    plugin.getMessageManager().sendMessage(sender, "event.ended");
                } else {
                    plugin.getMessageManager().sendMessage(sender, "event.no-active");
                }
                break;
            case "status":
                if (plugin.getEventManager().isEventActive()) {
                    plugin.getMessageManager().sendMessage(sender, "event.active-status");
                } else {
                    plugin.getMessageManager().sendMessage(sender, "event.no-active");
                }
                break;
            default:
                plugin.getMessageManager().sendMessage(sender, "muj.usage-event");
                break;
        }
    }

    private void handleDataCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            // Data messages are hard-coded coloured strings, not message-manager keys, so they
            // cannot be changed through the message files.
            sender.sendMessage(MrLibColors.colorize("&cUsage: /muj data <export|import|reset> [confirm]"));
            return;
        }

        String sub = args[1].toLowerCase();
        // Only a third word equal to "confirm" (any case) counts. Anything else leaves the action
        // unconfirmed, so each destructive action takes two commands: one to see the warning and
        // one to confirm.
        boolean confirmed = args.length >= 3 && args[2].equalsIgnoreCase("confirm");

        switch (sub) {
            case "export":
            // Three spellings lead to the same export.
            case "export-mysql":
            case "yml-to-mysql":
                if (!confirmed) {
                    sender.sendMessage(MrLibColors.colorize("&c[!] Warning: This action will export all local YML player data to the database, overwriting existing DB records."));
                    sender.sendMessage(MrLibColors.colorize("&cTo confirm this action, type: &e/muj data export confirm"));
                    return;
                }
                // exportToDatabase returning -1 is read as no database connection. Any other value
                // is shown as the number of exported files.
                int exportCount = plugin.getPlayerDataManager().exportToDatabase();
                if (exportCount == -1) {
                    sender.sendMessage(MrLibColors.colorize("&cError: Database is not connected! Check database credentials in config.yml."));
                } else {
                    sender.sendMessage(MrLibColors.colorize("&aSuccessfully exported &e" + exportCount + " &aplayer data files to the database!"));
                }
                break;
            case "import":
            case "import-mysql":
            case "mysql-to-yml":
                if (!confirmed) {
                    sender.sendMessage(MrLibColors.colorize("&c[!] Warning: This action will import database records into local YML files, overwriting existing local files."));
                    sender.sendMessage(MrLibColors.colorize("&cTo confirm this action, type: &e/muj data import confirm"));
                    return;
                }
                // importFromDatabase uses the same -1 convention for a missing connection.
                int importCount = plugin.getPlayerDataManager().importFromDatabase();
                if (importCount == -1) {
                    sender.sendMessage(MrLibColors.colorize("&cError: Database is not connected! Check database credentials in config.yml."));
                } else {
                    sender.sendMessage(MrLibColors.colorize("&aSuccessfully imported &e" + importCount + " &aplayer records from database into local YML files!"));
                }
                break;
            case "reset":
                if (!confirmed) {
                    sender.sendMessage(MrLibColors.colorize("&c[!] Warning: This action will PERMANENTLY ERASE ALL PLAYER DATA (YML files and Database tables)!"));
                    sender.sendMessage(MrLibColors.colorize("&cTo confirm this action, type: &e/muj data reset confirm"));
                    return;
                }
                // resetAllData returns nothing to check, so the success text is sent whenever the
                // call returns without throwing.
                plugin.getPlayerDataManager().resetAllData();
                sender.sendMessage(MrLibColors.colorize("&aSuccessfully reset all player data!"));
                break;
            default:
                sender.sendMessage(MrLibColors.colorize("&cUsage: /muj data <export|import|reset> [confirm]"));
                break;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The word being typed is args[args.length - 1], so the branches are chosen by argument
        // count plus the earlier words. The first branch that matches returns.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>(Arrays.asList("help", "reload", "give", "take", "tournament", "event", "editor", "data"));
        return filterCompletions(completions, args[0]);
    }

        if (args.length == 2 && args[0].equalsIgnoreCase("data")) {
            // Suggestions are export, import, reset and two aliases. The handler also accepts
            // export-mysql and import-mysql, which are not suggested.
            List<String> sub = Arrays.asList("export", "import", "reset", "yml-to-mysql", "mysql-to-yml");
            return filterCompletions(sub, args[1]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("data")) {
            // The only third word offered for data is the confirmation keyword the handler checks
            // for.
            return filterCompletions(Collections.singletonList("confirm"), args[2]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            List<String> types = Arrays.asList("xp", "level", "booster", "points");
        // These are the four types handleGiveCommand's switch accepts.
        return filterCompletions(types, args[1]);
    }

        if (args.length == 2 && args[0].equalsIgnoreCase("take")) {
            return filterCompletions(Collections.singletonList("points"), args[1]);
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("tournament") || args[0].equalsIgnoreCase("event"))) {
            List<String> actions = Arrays.asList("start", "end", "status");
        return filterCompletions(actions, args[1]);
    }

        if (args.length == 3 && args[0].equalsIgnoreCase("tournament") && args[1].equalsIgnoreCase("start")) {
            // Tournament ids come from the manager; the start handler parses the chosen id as an
            // integer.
            List<String> tournamentIds = plugin.getTournamentManager().getAvailableTournamentIds();
            return filterCompletions(tournamentIds, args[2]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("event") && args[1].equalsIgnoreCase("start")) {
            List<String> eventIds = plugin.getEventManager().getAvailableEventIds();
        // Event ids come from the event manager in the same way.
        return filterCompletions(eventIds, args[2]);
    }

        if (args.length == 3 && args[0].equalsIgnoreCase("give") && (args[1].equalsIgnoreCase("xp") || args[1].equalsIgnoreCase("level"))) {
            List<String> jobs = new ArrayList<>();
            for (String jobKey : plugin.getJobManager().getJobNames()) {
                // Job suggestions use JobConfigName (or the key when it is not set), and
                // duplicates are removed. resolveJobKey accepts this form. Unlike resolveJobKey,
                // this lookup is not wrapped in a try block.
                String jobConfigName = plugin.getJobManager().getJobConfig(jobKey).getString("MrUltimateJobs.Job.JobConfigName", jobKey);
                if (!jobs.contains(jobConfigName)) {
                    jobs.add(jobConfigName);
                }
            }
            return filterCompletions(jobs, args[2]);
        }

        if (args.length == 3 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("take")) && args[1].equalsIgnoreCase("points")) {
            // For points, the third word is the player, so online player names are offered.
            return filterCompletions(plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList(), args[2]);
        }

        if (args.length == 4 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("take")) && args[1].equalsIgnoreCase("points")) {
            // These fixed amounts are only hints; the handlers accept any integer.
            return filterCompletions(Arrays.asList("1", "10", "100", "500", "1000"), args[3]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("give") && args[1].equalsIgnoreCase("booster")) {
            // For boosters the third word is the amount, so numbers are offered here instead of
            // player names.
            return filterCompletions(Arrays.asList("1", "5", "10", "25", "50", "100", "250", "500", "1000"), args[2]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("give") && (args[1].equalsIgnoreCase("xp") || args[1].equalsIgnoreCase("level"))) {
            // The fourth word for xp and level is the player name.
            List<String> playerNames = new ArrayList<>();
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                playerNames.add(player.getName());
            }
            return filterCompletions(playerNames, args[3]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("give") && args[1].equalsIgnoreCase("booster")) {
            List<String> playerNames = new ArrayList<>();
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                playerNames.add(player.getName());
            }
            return filterCompletions(playerNames, args[3]);
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("give") && (args[1].equalsIgnoreCase("xp") || args[1].equalsIgnoreCase("level"))) {
            // The fifth word for xp and level is the amount.
            return filterCompletions(Arrays.asList("1", "5", "10", "25", "50", "100", "250", "500", "1000"), args[4]);
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("give") && args[1].equalsIgnoreCase("booster")) {
            // Booster ids are copied into a new list before filtering.
            List<String> boosterIds = new ArrayList<>(plugin.getBoosterManager().getAvailableBoosterIds());
            return filterCompletions(boosterIds, args[4]);
        }

        // Returning an empty list rather than null gives no suggestions at all for positions not
        // handled above.
        return Collections.emptyList();
    }

    /**
     * Keeps the candidates whose lowercase form starts with the lowercase typed text, in their
     * original order. An empty argument matches everything, and "RE" matches both "reload" and
     * "reset".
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
