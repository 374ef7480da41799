/*
 * Builds a chain of chest-menu editors for job configs, boosters and online players' active jobs,
 * and writes each change straight into Jobs/<key>.yml or the boosters config before reloading the
 * matching manager. Menus open one another from click handlers, and a value that needs typed input
 * goes through startEditing. startEditing asks with a dialog when DialogCompat reports support,
 * and otherwise waits for the player's next chat message using the three per-player maps and
 * onPlayerChat. Both input paths end in applyEditorChange on a task run through MrLibScheduler.
 * There the EditorAction, the key (job key or booster ID) and the extra string (a level number, an
 * action type, or "type;index") decide which path is written and which menu reopens.
 */
package eu.fenvilix.mrultimatejobs.editor;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui.MrLibGUI;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui.MrLibItemBuilder;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Implements Listener so onPlayerChat can receive the chat messages used by the fallback input
 * path. Every menu is a new MrLibGUI built on each open, so reopening a menu is how it shows
 * values that were just saved.
 */
public class EditorManager implements Listener {

    /**
     * Source of the data folder, bundled resources, the job, player-job, booster and config
     * managers, and the scheduler owner for the tasks started here.
     */
    private final MrUltimateJobs plugin;

    /**
     * Titles without a placeholder are colorized once, when the manager is built. The ones holding
     * {key} or {type} stay raw so the placeholder is replaced first and the finished string is
     * colorized when its menu opens.
     */
    private final String MAIN_TITLE = MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fEditor");
    private final String JOBS_TITLE = MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fJob Configurations");
    private final String EDIT_JOB_TITLE = "{#0080c0>}&lMUJ{#00ffff<} &8» &fEdit Job &8» &f{key}";
    private final String LEVELS_TITLE = "{#0080c0>}&lMUJ{#00ffff<} &8» &fLevels &8» &f{key}";
    private final String ACTION_REWARDS_TITLE = "{#0080c0>}&lMUJ{#00ffff<} &8» &fAction Rewards &8» &f{key}";
    private final String LIST_EDITOR_TITLE = "{#0080c0>}&lMUJ{#00ffff<} &8» &fList Editor &8» &f{type}";
    private final String PLAYERS_TITLE = MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fPlayers");
    private final String PLAYER_JOBS_TITLE = "{#0080c0>}&lMUJ{#00ffff<} &8» &fPlayer &8» &f{key}";
    private final String BOOSTERS_TITLE = MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fBoosters");
    private final String EDIT_BOOSTER_TITLE = "{#0080c0>}&lMUJ{#00ffff<} &8» &fEdit Booster &8» &f{key}";

    /**
     * These maps hold in-progress chat edits per player. They are filled only on the chat fallback
     * path in startEditing, and they are emptied by the first message from that player. They are
     * concurrent because startEditing fills them on the main thread while the async chat handler
     * empties them.
     */
    private final Map<UUID, EditorAction> pendingActions = new ConcurrentHashMap<>();
    private final Map<UUID, String> editingKey = new ConcurrentHashMap<>();
    /**
     * editingExtra gets an entry only when the edit has a non-null extra, so onPlayerChat can read
     * back null from it.
     */
    private final Map<UUID, String> editingExtra = new ConcurrentHashMap<>();

    /**
     * Each constant picks two things in applyEditorChange: the config path written and the menu
     * reopened afterwards. startEditing's dismiss handler uses the same grouping to choose where
     * to go back to.
     */
    public enum EditorAction {
        CREATE_JOB,
        EDIT_JOB_NAME,
        EDIT_JOB_DESC,
        EDIT_JOB_BALANCE_SYS,
        EDIT_LEVEL_XP,
        CREATE_LEVEL,
        EDIT_ACTION_REWARD_ADD,
        EDIT_ACTION_REWARD_EDIT,
        EDIT_LEVEL_REWARD_ADD,
        EDIT_LEVEL_REWARD_EDIT,
        EDIT_BOOSTER_VALUE,
        EDIT_BOOSTER_DURATION,
        CREATE_BOOSTER,
        EDIT_BOOSTER_TYPE,
        EDIT_JOB_BOSSBAR_COLOR,
        EDIT_JOB_BOSSBAR_STYLE,
        EDIT_JOB_BOSSBAR_TEXT,
        EDIT_JOB_BOSSBAR_ENABLED,
        EDIT_JOB_ACTIONBAR_ENABLED,
        EDIT_JOB_ACTIONBAR_TEXT,
        EDIT_JOB_ALLOWED_TOOLS,
        EDIT_JOB_ACTION_TYPE,
        EDIT_JOB_MONEY_REQ,
        EDIT_JOB_MONEY_FORMULA,
        EDIT_JOB_XP_REQ,
        EDIT_JOB_XP_FORMULA,
        EDIT_JOB_LEVELUP_MSG,
        EDIT_JOB_ECO_PROVIDER,
        EDIT_JOB_ECO_CURRENCY
    }

    /**
     * Stores the plugin only; the menus read all their data from the plugin's managers at the
     * moment they open.
     */
    public EditorManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Frames the menu with iron bars in the four corners and black glass along the rest of the top
     * row, bottom row and both side columns. For a 27-slot menu the bars go in 0, 8, 18 and 26,
     * the glass in 1–7, 19–25, 9 and 17. This leaves slots 10–16 of the middle row free for
     * content. A single item of each kind is built and placed in every slot of its kind.
     */
    private void fillBorders(MrLibGUI gui) {
        ItemStack ironBar = new MrLibItemBuilder(Material.IRON_BARS).setName(" ").build();
        ItemStack glass = new MrLibItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setName(" ").build();
        int size = gui.getSize();
        gui.setItem(0, ironBar);
        gui.setItem(8, ironBar);
        gui.setItem(size - 9, ironBar);
        gui.setItem(size - 1, ironBar);
        for (int i = 1; i < 8; i++) {
            gui.setItem(i, glass);
        }
        // Bottom row from its second slot up to the slot before the last corner; for size 54 that
        // is 46 to 52.
        for (int i = size - 8; i < size - 1; i++) {
            gui.setItem(i, glass);
        }
        // Walks the left column in steps of 9 from the second row to the second-last; the right
        // column is eight slots further on. For size 54 this sets 9, 18, 27, 36 and 17, 26, 35,
        // 44.
        for (int i = 9; i < size - 9; i += 9) {
            gui.setItem(i, glass);
            gui.setItem(i + 8, glass);
        }
    }

    /**
     * Collects one text value and hands it on with the action, key and extra. With dialog support
     * the input arrives in a callback. Without it the request is parked in the per-player maps
     * until the next chat message. The inventory is closed on both paths so the player can type.
     * title is used only by the dialog, and initialVal only pre-fills the dialog, so chat users
     * see just the prompt.
     */
    private void startEditing(Player player, String key, String title, String prompt, String initialVal, EditorAction action, String extra) {
        if (eu.fenvilix.mrultimatejobs.compat.DialogCompat.isSupported()) {
            player.closeInventory();
            eu.fenvilix.mrultimatejobs.compat.DialogCompat.showInput(player, title, prompt, initialVal, input -> {
                // A null or empty answer counts as a dismissal: nothing is written and the player
                // is sent back to the menu the edit came from.
                if (input == null || input.isEmpty()) {
                    // Dialog was dismissed: reopen the menu the edit was started from
                    MrLibScheduler.runTask(plugin, () -> {
                        // The branches match applyEditorChange's own reopen routing, so dismissing
                        // lands on the same screen a save would. Action-reward edits take the
                        // action type from the part of extra before ';', e.g. "Mine-Blocks;3"
                        // reopens the Mine-Blocks list. Edits not named here, such as
                        // level-command edits, fall through to the job editor.
                        if (action == EditorAction.CREATE_JOB) openJobsList(player);
                        else if (action == EditorAction.CREATE_BOOSTER) openBoosterList(player);
                        else if (action == EditorAction.EDIT_BOOSTER_VALUE || action == EditorAction.EDIT_BOOSTER_DURATION || action == EditorAction.EDIT_BOOSTER_TYPE) openBoosterEditor(player, key);
                        else if (action == EditorAction.EDIT_LEVEL_XP || action == EditorAction.CREATE_LEVEL) openLevelsEditor(player, key);
                        else if (action == EditorAction.EDIT_ACTION_REWARD_ADD || action == EditorAction.EDIT_ACTION_REWARD_EDIT) openActionRewardsList(player, key, extra.split(";")[0]);
                        else if (action == EditorAction.EDIT_JOB_NAME || action == EditorAction.EDIT_JOB_DESC || action == EditorAction.EDIT_JOB_BALANCE_SYS || action == EditorAction.EDIT_JOB_ACTION_TYPE) openJobGeneralSettings(player, key);
                        else if (action == EditorAction.EDIT_JOB_BOSSBAR_COLOR || action == EditorAction.EDIT_JOB_BOSSBAR_STYLE || action == EditorAction.EDIT_JOB_BOSSBAR_TEXT || action == EditorAction.EDIT_JOB_BOSSBAR_ENABLED || action == EditorAction.EDIT_JOB_ACTIONBAR_TEXT || action == EditorAction.EDIT_JOB_ACTIONBAR_ENABLED) openJobProgressSettings(player, key);
                        else if (action == EditorAction.EDIT_JOB_MONEY_REQ || action == EditorAction.EDIT_JOB_MONEY_FORMULA || action == EditorAction.EDIT_JOB_XP_REQ || action == EditorAction.EDIT_JOB_XP_FORMULA || action == EditorAction.EDIT_JOB_ECO_PROVIDER || action == EditorAction.EDIT_JOB_ECO_CURRENCY) openJobFormulasSettings(player, key);
                        else if (action == EditorAction.EDIT_JOB_ALLOWED_TOOLS || action == EditorAction.EDIT_JOB_LEVELUP_MSG) openJobToolsSettings(player, key);
                        else openJobEditor(player, key);
                    });
                } else {
                    // The change is applied inside a task scheduled through MrLibScheduler, not
                    // directly in the dialog callback.
                    MrLibScheduler.runTask(plugin, () -> applyEditorChange(player, action, key, extra, input));
                }
            });
            // Returning here keeps the chat fallback from also being armed, which would make the
            // next chat message apply the same edit a second time.
            return;
        }

        // Fallback: the next chat message is taken as the input
        player.closeInventory();
        // The player's UUID is the key in all three maps, so a second startEditing before the
        // player chats replaces the parked action and key.
        pendingActions.put(player.getUniqueId(), action);
        editingKey.put(player.getUniqueId(), key);
        // ConcurrentHashMap rejects null values, so a null extra is left out and onPlayerChat
        // later reads null from the missing entry.
        if (extra != null) editingExtra.put(player.getUniqueId(), extra);
        // The prompt goes to the player in chat; onPlayerChat takes the next message, or "cancel",
        // as the answer.
        player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &f" + prompt));
    }


    /**
     * Three-row hub: jobs list, boosters and players on the middle row, a support notice at 15,
     * and a version panel at 22. Clicks are cancelled, so items cannot be taken out.
     */
    public void openMainMenu(Player player) {
        MrLibGUI gui = new MrLibGUI(MAIN_TITLE, 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        gui.setItem(11, new MrLibItemBuilder(Material.IRON_PICKAXE)
                .setName("{#0080c0>}&lJobs List{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fManage configured jobs",
                        "  &8 ➪ | &fConfigure levels, rewards & requirements",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Editor"
                ).build(), event -> openJobsList(player));
        gui.setItem(12, new MrLibItemBuilder(Material.BEACON)
                .setName("{#0080c0>}&lBoosters{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fView defined boosters",
                        "  &8 ➪ | &fCheck booster parameters",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Editor"
                ).build(), event -> openBoosterList(player));
        gui.setItem(14, new MrLibItemBuilder(Material.PLAYER_HEAD)
                .setName("{#0080c0>}&lPlayers List{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fView online players & current jobs",
                        "  &8 ➪ | &fUnemploy players from jobs",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Players"
                ).build(), event -> openPlayersList(player));
        ItemStack discordItem = new MrLibItemBuilder(Material.PAPER)
                .setName("{#0080c0>}&lDiscord Support{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fJoin community & report issues",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fJoin Discord Server",
                        "",
                        "&esupport.example"
                ).build();
        // Closes the menu and prints the support link in chat, since a link in item lore cannot be
        // clicked.
        gui.setItem(15, discordItem, event -> {
            player.closeInventory();
            player.sendMessage(MrLibColors.colorize("{#0080c0>}&lMRULTIMATEJOBS{#00ffff<}&8 » &fJoin our Discord:"));
            player.sendMessage(MrLibColors.colorize("&e> &bsupport.example"));
        });
        // Added without a click handler, so it is only informational.
        gui.setItem(22, new MrLibItemBuilder(Material.PAPER)
                .setName("{#0080c0>}&lVersion Information{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fStatus: &a&lFREE VERSION",
                        "  &8 ➪ | &fThank you for using MrUltimateJobs!"
                ).build());
        gui.open(player);
    }


    /**
     * Six-row list of every loaded job, without fillBorders, so slots 0–44 hold jobs, 45 is Back
     * and 53 is Create. Jobs beyond the 45th are not shown. The order follows the set returned by
     * getJobNames.
     */
    public void openJobsList(Player player) {
        MrLibGUI gui = new MrLibGUI(JOBS_TITLE, 6);
        gui.setCancelClick(true);
        Set<String> jobs = plugin.getJobManager().getJobNames();
        int slot = 0;
        for (String jobKey : jobs) {
            // Stops at slot 45 so a job item never lands on the Back button's slot.
            if (slot >= 45) break;
            org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(jobKey);
            // Display name and description come from the loaded job config, falling back to the
            // key and "No description" when those entries are absent.
            String displayName = config.getString("Name", jobKey);
            String desc = config.getString("Description", "No description");
            gui.setItem(slot, new MrLibItemBuilder(Material.PAPER)
                    .setName("{#0080c0>}&l" + MrLibColors.colorize(displayName) + "{#00ffff<} &8(&e" + jobKey + "&8)")
                    .setLore(
                            "&7",
                            " {#0080c0}&lINFORMATIONS:",
                            "  &8 ➪ | &fDescription: &7" + desc,
                            "&7",
                            " {#0080c0}&lACTIONS:",
                            "  {#0080c0}Left-Click &8❘ &fTo Edit",
                            "  {#EF4444}DROP (Q) &8❘ &fTo Delete"
                    ).build(), click -> {
                // isLeftClick covers plain and shift left clicks; both open the job editor.
                if (click.isLeftClick()) {
                    openJobEditor(player, jobKey);
                } else if (click.getClick() == ClickType.DROP || click.getClick() == ClickType.CONTROL_DROP) {
                    // Deletion waits for a yes/no dialog. Both answers reopen the list, so after a
                    // confirmed delete the removed job is no longer listed.
                    eu.fenvilix.mrultimatejobs.compat.DialogCompat.showConfirmation(player, "Delete Job", "Are you sure you want to delete job " + jobKey + "?", confirmed -> {
                        if (confirmed) {
                            deleteJob(jobKey);
                            player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &cJob deleted successfully."));
                            openJobsList(player);
                        } else {
                            openJobsList(player);
                        }
                    });
                }
            });
            slot++;
        }
        // Creation goes through the template picker, which supplies both the template name and the
        // ID prompt.
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK)
                .setName("&a&l+ CREATE NEW JOB")
                .setLore(
                        "",
                        "  {#0080c0}Left-Click &8❘ &fCreate a Job (Select template next)"
                ).build(), event -> openJobTemplateSelector(player));
        gui.setItem(45, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * Lets the player pick one of seven bundled templates in slots 10–16. Choosing one asks for
     * the new job's ID. The template name rides along as extra so createJobFile can copy the
     * matching resource.
     */
    public void openJobTemplateSelector(Player player) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fSelect Template"), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        // The two arrays are read in parallel by index and must stay the same length and order; a
        // longer templates array would throw at mats[i]. Seven entries fill exactly slots 10–16
        // inside the border.
        String[] templates = {"Miner", "Builder", "Farmer", "Enchanter", "Fisher", "LumberJack", "Warrior"};
        Material[] mats = {Material.DIAMOND_PICKAXE, Material.BRICKS, Material.WHEAT, Material.ENCHANTING_TABLE, Material.FISHING_ROD, Material.OAK_LOG, Material.DIAMOND_SWORD};
        for (int i = 0; i < templates.length; i++) {
            String template = templates[i];
            gui.setItem(10 + i, new MrLibItemBuilder(mats[i])
                    .setName("{#0080c0>}&l" + template + " Template{#00ffff<}")
                    .setLore("", "  {#0080c0}Click &8❘ &fCreate job using this template")
                    .build(), event -> {
                // The suggested ID is the lower-cased template plus "_new", e.g. "LumberJack"
                // gives "lumberjack_new". The typed answer becomes the job key, and extra keeps
                // the template name.
                startEditing(player, template, "Job unique ID", "Type the unique ID of the new job:", template.toLowerCase() + "_new", EditorAction.CREATE_JOB, template);
            });
        }
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobsList(player));
        gui.open(player);
    }

    /**
     * Shows up to 28 online players, each with their active jobs listed in the lore. Clicking a
     * player opens the editor for that player's jobs.
     */
    public void openPlayersList(Player player) {
        MrLibGUI gui = new MrLibGUI(PLAYERS_TITLE, 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        // The 28 inner slots of a bordered six-row menu: columns 1–7 of rows 2–5, i.e. every slot
        // fillBorders leaves empty. The same table appears in the level, reward and list editors.
        int[] lineSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        int i = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            // Players past the 28th are left out; the order is that of Bukkit.getOnlinePlayers().
            if (i >= lineSlots.length) break;
            // Reads the active jobs once while building, so the lore reflects the moment the menu
            // opened.
            java.util.Collection<String> activeJobs = plugin.getPlayerJobManager().getActiveJobs(target);
            List<String> lore = new ArrayList<>();
            lore.add("&7");
            lore.add(" {#0080c0}&lCurrent Jobs:");
            if (activeJobs.isEmpty()) {
                lore.add("  &8 - &cNo jobs");
            } else {
                for (String job : activeJobs) {
                    lore.add("  &8 - &e" + job);
                }
            }
            lore.add("&7");
            lore.add("  {#0080c0}Left-Click &8❘ &fManage Jobs / Unemploy");
            // The handler keeps the Player object from this moment, so the jobs editor works on
            // that same player even if the list is old.
            gui.setItem(lineSlots[i], new MrLibItemBuilder(Material.PLAYER_HEAD)
                    .setName("{#0080c0>}&l" + target.getName() + "{#00ffff<}")
                    .setLore(lore)
                    .build(), event -> openPlayerJobsEditor(player, target));
            i++;
        }
        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * Shows the target's active jobs on slots 11, 13 and 15 of a three-row menu, and clicking one
     * removes the target from that job. Reopening after each removal rebuilds the menu from the
     * current job list.
     */
    public void openPlayerJobsEditor(Player editor, Player target) {
        String title = MrLibColors.colorize(PLAYER_JOBS_TITLE.replace("{key}", target.getName()));
        MrLibGUI gui = new MrLibGUI(title, 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        java.util.Collection<String> activeJobs = plugin.getPlayerJobManager().getActiveJobs(target);
        int slot = 11;
        for (String jobName : activeJobs) {
            // Slots advance by two, so only the first three active jobs get a button: with four
            // jobs, the fourth would need slot 17, which is past the limit and stops the loop.
            if (slot > 15) break;
            gui.setItem(slot, new MrLibItemBuilder(Material.WRITABLE_BOOK)
                    .setName("{#0080c0>}&l" + jobName + "{#00ffff<}")
                    .setLore(
                            "&7",
                            " {#0080c0}&lOPTIONS:",
                            "  {#EF4444}Click &8❘ &fTo Unemploy from " + jobName
                    ).build(), event -> {
                // Any click type unemploys, since this handler does not check which button was
                // pressed.
                plugin.getPlayerJobManager().removePlayerJob(target, jobName);
                editor.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &aUnemployed " + target.getName() + " from " + jobName + "."));
                openPlayerJobsEditor(editor, target);
            });
            slot += 2;
        }
        // An empty job list puts a barrier in the middle slot, which the loop never used because
        // it had nothing to place.
        if (activeJobs.isEmpty()) {
            gui.setItem(13, new MrLibItemBuilder(Material.BARRIER)
                    .setName("&c&lNo Active Jobs")
                    .setLore("", " &7This player is not employed anywhere.")
                    .build());
        }
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openPlayersList(editor));
        gui.open(editor);
    }

    /**
     * Six-row list of available boosters, without borders, in slots 0–44. Left-click gives one
     * item, right-click opens the editor, and drop deletes. Values shown come from the boosters
     * config, with XP, 1.0 and 60 seconds as defaults.
     */
    public void openBoosterList(Player player) {
        MrLibGUI gui = new MrLibGUI(BOOSTERS_TITLE, 6);
        gui.setCancelClick(true);
        Set<String> boosters = plugin.getBoosterManager().getAvailableBoosterIds();
        int slot = 0;
        for (String boosterId : boosters) {
            // Stops at 45 so booster items never reach the Back slot.
            if (slot >= 45) break;
            org.bukkit.configuration.file.FileConfiguration config = plugin.getConfigManager().getBoostersConfig();
            // Every booster lives under MrUltimateJobs.Boosters.<id>, with the Booster section
            // holding type, value and duration and the Item section holding display details.
            String path = "MrUltimateJobs.Boosters." + boosterId + ".";
            String type = config.getString(path + "Booster.type", "XP");
            double val = config.getDouble(path + "Booster.value", 1.0);
            int duration = config.getInt(path + "Booster.duration", 60);
            String displayName = config.getString(path + "Item.display-name", "Booster " + boosterId);
            gui.setItem(slot, new MrLibItemBuilder(Material.BEACON)
                    .setName("{#0080c0>}&l" + MrLibColors.colorize(displayName) + "{#00ffff<} &8(&e" + boosterId + "&8)")
                    .setLore(
                            "&7",
                            " {#0080c0}&lINFORMATIONS:",
                            "  &8 ➪ | &fType: &e" + type,
                            "  &8 ➪ | &fValue: &a" + val,
                            "  &8 ➪ | &fDuration: &a" + duration + "s",
                            "&7",
                            " {#0080c0}&lACTIONS:",
                            "  {#0080c0}Left-Click &8❘ &fTo Give Item",
                            "  {#EC4899}Right-Click &8❘ &fTo Edit Booster",
                            "  {#EF4444}DROP (Q) &8❘ &fTo Delete"
                    ).build(), click -> {
                try {
                    // Only numeric booster ids react to clicks
                    Integer.parseInt(boosterId);
                    if (click.isLeftClick()) {
                        // performCommand runs the give command as the editor player, so it goes
                        // through that player's command permissions like a typed command.
                        player.performCommand("muj give booster 1 " + player.getName() + " " + boosterId);
                    } else if (click.isRightClick()) {
                        openBoosterEditor(player, boosterId);
                    } else if (click.getClick() == ClickType.DROP || click.getClick() == ClickType.CONTROL_DROP) {
                        // Deletion has no confirmation here, unlike job deletion; the list is
                        // rebuilt right after so the removed booster disappears.
                        deleteBooster(boosterId);
                        player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &cBooster type deleted."));
                        openBoosterList(player);
                    }
                } catch (NumberFormatException ignored) {
                }
            });
            slot++;
        }
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK)
                .setName("&a&l+ CREATE NEW BOOSTER")
                .setLore(
                        "",
                        "  {#0080c0}Left-Click &8❘ &fCreate booster from template"
                ).build(), event -> openBoosterTemplateSelector(player));
        gui.setItem(45, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * Offers XP, MONEY and LEVEL in slots 11–13. A click creates the booster at once with default
     * settings, without asking for input, and applyEditorChange then reopens the booster list.
     */
    public void openBoosterTemplateSelector(Player player) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fSelect Booster Template"), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        // types and mats are read in parallel by index, so both must keep the same length and
        // order.
        String[] types = {"XP", "MONEY", "LEVEL"};
        Material[] mats = {Material.EXPERIENCE_BOTTLE, Material.GOLD_INGOT, Material.BEACON};
        for (int i = 0; i < types.length; i++) {
            String typeName = types[i];
            gui.setItem(11 + i, new MrLibItemBuilder(mats[i])
                    .setName("{#0080c0>}&l" + typeName + " Booster Template{#00ffff<}")
                    .setLore("", "  {#0080c0}Click &8❘ &fCreate new " + typeName + " booster")
                    .build(), event -> {
                // The new ID is one past the highest numeric ID, so no booster is overwritten. For
                // example, boosters 1, 2 and 4 give ID "5", which is used as both the key and the extra.
                int nextId = plugin.getBoosterManager().getAvailableBoosterIds().stream()
                        .filter(id -> id.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0) + 1;
                // The chosen type name is passed as the input, which CREATE_BOOSTER upper-cases
                // and stores as Booster.type.
                applyEditorChange(player, EditorAction.CREATE_BOOSTER, String.valueOf(nextId), String.valueOf(nextId), typeName);
            });
        }
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openBoosterList(player));
        gui.open(player);
    }

    /**
     * Three-row editor for one booster's type, value and duration, plus a button that gives the
     * editor one item. Each typed edit reopens this menu after saving through applyEditorChange.
     */
    public void openBoosterEditor(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(EDIT_BOOSTER_TITLE.replace("{key}", key)), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        // Values are read once when the menu opens; the lore and the dialog pre-fill both use
        // these same snapshots.
        org.bukkit.configuration.file.FileConfiguration config = plugin.getConfigManager().getBoostersConfig();
        String path = "MrUltimateJobs.Boosters." + key + ".";
        String type = config.getString(path + "Booster.type", "XP");
        double val = config.getDouble(path + "Booster.value", 1.0);
        int duration = config.getInt(path + "Booster.duration", 60);
        // The current type is the pre-filled answer. The typed value is only upper-cased when
        // saved, so a value outside XP, MONEY and LEVEL is stored as typed.
        gui.setItem(10, new MrLibItemBuilder(Material.NAME_TAG)
                .setName("{#0080c0>}&lChange Booster Type{#00ffff<}")
                .setLore("", " {#0080c0}&lCurrent: &f" + type, "", "  {#0080c0}Left-Click &8❘ &fChange Type (XP, MONEY, LEVEL)")
                .build(), event -> startEditing(player, key, "Change Type", "Type booster type (XP, MONEY, LEVEL):", type, EditorAction.EDIT_BOOSTER_TYPE, null));
        // String.valueOf of the double puts a decimal point in the pre-fill, e.g. "2.0". The saved
        // value goes through Double.parseDouble, so text that is not a number leaves the value
        // unchanged and shows an error.
        gui.setItem(11, new MrLibItemBuilder(Material.BEACON)
                .setName("{#0080c0>}&lChange Value / Multiplier{#00ffff<}")
                .setLore("", " {#0080c0}&lCurrent: &f" + val, "", "  {#0080c0}Left-Click &8❘ &fChange Value")
                .build(), event -> startEditing(player, key, "Change Value", "Type new value:", String.valueOf(val), EditorAction.EDIT_BOOSTER_VALUE, null));
        // Duration is saved with Integer.parseInt, so an answer such as "30.5" fails and the old
        // duration stays.
        gui.setItem(12, new MrLibItemBuilder(Material.CLOCK)
                .setName("{#0080c0>}&lChange Duration{#00ffff<}")
                .setLore("", " {#0080c0}&lCurrent: &f" + duration + "s", "", "  {#0080c0}Left-Click &8❘ &fChange Duration")
                .build(), event -> startEditing(player, key, "Change Duration", "Type new duration (seconds):", String.valueOf(duration), EditorAction.EDIT_BOOSTER_DURATION, null));
        gui.setItem(14, new MrLibItemBuilder(Material.CHEST)
                .setName("{#0080c0>}&lGet Booster Item{#00ffff<}")
                .setLore("", "  {#0080c0}Left-Click &8❘ &fGet 1x item")
                .build(), event -> {
            // Same command as left-clicking the booster in the list.
            player.performCommand("muj give booster 1 " + player.getName() + " " + key);
        });
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openBoosterList(player));
        gui.open(player);
    }

    /**
     * Hub for one job: general, progress display, formulas and economy, tools and messages,
     * levels, and action rewards, with an overview item at 25. The menu has four rows, so the
     * bordered content slots are 10–16 and 19–25.
     */
    public void openJobEditor(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(EDIT_JOB_TITLE.replace("{key}", key)), 4);
        gui.setCancelClick(true);
        fillBorders(gui);
        // A key with no loaded config sends the player back to the jobs list instead of building
        // the hub.
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) {
            player.sendMessage(MrLibColors.colorize("&cError: Job not found!"));
            openJobsList(player);
            return;
        }
        String displayName = config.getString("Name", key);
        gui.setItem(10, new MrLibItemBuilder(Material.NAME_TAG)
                .setName("{#0080c0>}&lGeneral Settings{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fName, Description, Action Type",
                        "  &8 ➪ | &fBalance System (OLD/NEW)",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Settings"
                ).build(), event -> openJobGeneralSettings(player, key));
        gui.setItem(11, new MrLibItemBuilder(Material.BELL)
                .setName("{#0080c0>}&lProgress Display{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fBossBar color, style & text",
                        "  &8 ➪ | &fActionBar text layout",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Settings"
                ).build(), event -> openJobProgressSettings(player, key));
        gui.setItem(12, new MrLibItemBuilder(Material.GOLDEN_HORSE_ARMOR)
                .setName("{#0080c0>}&lFormulas & Economy{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fMoney & XP formulas",
                        "  &8 ➪ | &fRequired action counts",
                        "  &8 ➪ | &fEconomy provider settings",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Settings"
                ).build(), event -> openJobFormulasSettings(player, key));
        gui.setItem(14, new MrLibItemBuilder(Material.DIAMOND_PICKAXE)
                .setName("{#0080c0>}&lTools & Messages{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fAllowed tools list",
                        "  &8 ➪ | &fLevel-up chat messages",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Settings"
                ).build(), event -> openJobToolsSettings(player, key));
        gui.setItem(15, new MrLibItemBuilder(Material.EXPERIENCE_BOTTLE)
                .setName("{#0080c0>}&lLevels & Rewards{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fConfigure level XP thresholds",
                        "  &8 ➪ | &fSet reward commands per level",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Editor"
                ).build(), event -> openLevelsEditor(player, key));
        gui.setItem(16, new MrLibItemBuilder(Material.DIAMOND_ORE)
                .setName("{#0080c0>}&lAction Rewards{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lINFORMATIONS:",
                        "  &8 ➪ | &fMine, Place, Kill, Catch, Enchant",
                        "  &8 ➪ | &fConfigure XP & money per action",
                        "&7",
                        " {#0080c0}&lACTIONS:",
                        "  {#0080c0}Left-Click &8❘ &fTo Open Editor"
                ).build(), event -> openJobActionRewardsHub(player, key));
        // Has no click handler; it only shows the colorized display name next to the raw config
        // key.
        gui.setItem(25, new MrLibItemBuilder(Material.WRITABLE_BOOK)
                .setName("{#0080c0>}&lJob Overview{#00ffff<}")
                .setLore(
                        "&7",
                        " {#0080c0}&lCurrent State:",
                        "  &8 ➪ | &fDisplay: &r" + MrLibColors.colorize(displayName),
                        "  &8 ➪ | &fConfig Key: &e" + key
                ).build());
        // size - 5 is the middle of the bottom row; with four rows that is slot 31.
        gui.setItem(gui.getSize() - 5, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobsList(player));
        gui.open(player);
    }

    /**
     * Edits the job's display name, description, balance system and action types. Name,
     * description and action types go through startEditing, while the balance system toggles at
     * once with a click.
     */
    public void openJobGeneralSettings(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fGeneral &8» &f" + key), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        // Every sub-settings menu falls back to openJobEditor when the config is missing, and
        // openJobEditor then falls back to the jobs list.
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) {
            openJobEditor(player, key);
            return;
        }
        String displayName = config.getString("Name", key);
        String desc = config.getString("Description", "No description");
        String balanceSystem = config.getString("System.Actions.BalanceSystem", "OLD");
        // The action setting may be stored as a single string or as a list, so the raw value is
        // checked first. A list such as [MINE, PLACE] is shown as "MINE, PLACE", which is also the
        // form EDIT_JOB_ACTION_TYPE splits back into a list when saved.
        Object actionRaw = config.get("System.Actions.Action");
        String actionType;
        if (actionRaw instanceof List) {
            actionType = String.join(", ", config.getStringList("System.Actions.Action"));
        } else {
            actionType = config.getString("System.Actions.Action", "MINE");
        }

        gui.setItem(10, new MrLibItemBuilder(Material.NAME_TAG)
                .setName("{#0080c0>}&lDisplay Name{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &r" + MrLibColors.colorize(displayName), "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Name")
                .build(), event -> startEditing(player, key, "Change Display Name", "Type new display name:", displayName, EditorAction.EDIT_JOB_NAME, null));
        gui.setItem(11, new MrLibItemBuilder(Material.WRITABLE_BOOK)
                .setName("{#0080c0>}&lDescription{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &f" + desc, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Description")
                .build(), event -> startEditing(player, key, "Change Description", "Type new description:", desc, EditorAction.EDIT_JOB_DESC, null));
        String finalBs = balanceSystem;
        gui.setItem(13, new MrLibItemBuilder(Material.COMPARATOR)
                .setName("{#0080c0>}&lBalance System{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &e" + balanceSystem, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fToggle (OLD ↔ NEW)")
                .build(), event -> {
            // The toggle looks at the value when the menu was opened: "OLD" in any case becomes
            // NEW, and anything else, including "NEW" or an unknown word, becomes OLD.
            String next = finalBs.equalsIgnoreCase("OLD") ? "NEW" : "OLD";
            applyEditorChange(player, EditorAction.EDIT_JOB_BALANCE_SYS, key, null, next);
        });
        // The answer is split on commas, trimmed and upper-cased on save, so "mine, place" is
        // stored as the list [MINE, PLACE] even when one type was stored as a single string
        // before.
        gui.setItem(15, new MrLibItemBuilder(Material.BLAST_FURNACE)
                .setName("{#0080c0>}&lAction Type{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &e" + actionType, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange (MINE, PLACE, KILL, etc.)")
                .build(), event -> startEditing(player, key, "Change Action Type", "Type action types (comma separated, e.g. MINE, PLACE):", actionType, EditorAction.EDIT_JOB_ACTION_TYPE, null));
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    /**
     * Edits the boss bar's enabled flag, color, style and text, and the action bar's enabled flag
     * and text. The two enabled flags toggle on click; the rest go through typed input.
     */
    public void openJobProgressSettings(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fProgress &8» &f" + key), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) {
            openJobEditor(player, key);
            return;
        }
        String bColor = config.getString("Progress.Bossbar.Color", "GREEN");
        String bStyle = config.getString("Progress.Bossbar.Style", "PROGRESS");
        String bText = config.getString("Progress.Bossbar.Text", "");
        // Missing entries read as: boss bar on, color GREEN, style PROGRESS, empty texts, action
        // bar off. So the first toggle of an unset action bar turns it on.
        boolean bEnabled = config.getBoolean("Progress.Bossbar.Enabled", true);
        String actionText = config.getString("Progress.ActionBar.Text", "");
        boolean aEnabled = config.getBoolean("Progress.ActionBar.Enabled", false);
        // The negated snapshot is sent as text, e.g. enabled true sends "false".
        // Boolean.parseBoolean in applyEditorChange turns it back into a boolean.
        gui.setItem(10, new MrLibItemBuilder(bEnabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .setName("{#0080c0>}&lBossBar Enabled{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ " + (bEnabled ? "&a&lENABLED" : "&c&lDISABLED"), "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fToggle On/Off")
                .build(), event -> applyEditorChange(player, EditorAction.EDIT_JOB_BOSSBAR_ENABLED, key, null, String.valueOf(!bEnabled)));
        // Color and style are upper-cased on save but not checked against the listed names.
        gui.setItem(11, new MrLibItemBuilder(Material.PAINTING)
                .setName("{#0080c0>}&lBossBar Color{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &e" + bColor, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Color")
                .build(), event -> startEditing(player, key, "BossBar Color", "Type BossBar color (GREEN, BLUE, RED, YELLOW, WHITE, PINK, PURPLE):", bColor, EditorAction.EDIT_JOB_BOSSBAR_COLOR, null));
        gui.setItem(12, new MrLibItemBuilder(Material.IRON_BARS)
                .setName("{#0080c0>}&lBossBar Style{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &e" + bStyle, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Style")
                .build(), event -> startEditing(player, key, "BossBar Style", "Type BossBar style (PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20):", bStyle, EditorAction.EDIT_JOB_BOSSBAR_STYLE, null));
        // An empty text is shown as "(empty)" in the lore, while the dialog pre-fill stays an
        // empty string.
        gui.setItem(13, new MrLibItemBuilder(Material.OAK_SIGN)
                .setName("{#0080c0>}&lBossBar Text{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &7" + (bText.isEmpty() ? "&8(empty)" : bText), "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Text")
                .build(), event -> startEditing(player, key, "BossBar Text", "Type BossBar text (use [Level], [XP], [MONEY] placeholders):", bText, EditorAction.EDIT_JOB_BOSSBAR_TEXT, null));
        gui.setItem(15, new MrLibItemBuilder(aEnabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .setName("{#0080c0>}&lActionBar Enabled{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ " + (aEnabled ? "&a&lENABLED" : "&c&lDISABLED"), "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fToggle On/Off")
                .build(), event -> applyEditorChange(player, EditorAction.EDIT_JOB_ACTIONBAR_ENABLED, key, null, String.valueOf(!aEnabled)));
        gui.setItem(16, new MrLibItemBuilder(Material.COMPASS)
                .setName("{#0080c0>}&lActionBar Text{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &7" + (actionText.isEmpty() ? "&8(empty)" : actionText), "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Text")
                .build(), event -> startEditing(player, key, "ActionBar Text", "Type ActionBar text (use [Level], [XP], [MONEY] placeholders):", actionText, EditorAction.EDIT_JOB_ACTIONBAR_TEXT, null));
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    /**
     * Edits the job's money and XP "required" and per-action formulas, plus the economy provider
     * and currency. All are stored as text, so formulas such as 0.3*[Level] keep their exact form.
     */
    public void openJobFormulasSettings(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fFormulas &8» &f" + key), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) {
            openJobEditor(player, key);
            return;
        }
        // Read with getString rather than a number getter, so a plain number in the file shows
        // exactly as written and a formula is not lost.
        String moneyReq = config.getString("System.Actions.Money.Required", "1");
        String moneyFormula = config.getString("System.Actions.Money.Money", "0.1");
        String xpReq = config.getString("System.Actions.XP.Required", "1");
        String xpFormula = config.getString("System.Actions.XP.XP", "0.1");
        String ecoProvider = config.getString("Economy.Provider", "VAULT");
        String ecoCurrency = config.getString("Economy.Currency", "");

        gui.setItem(10, new MrLibItemBuilder(Material.GOLD_NUGGET)
                .setName("{#0080c0>}&lMoney Required{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &f" + moneyReq, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Value")
                .build(), event -> startEditing(player, key, "Money Required", "Actions needed to gain money (formula, e.g. 10-[Level]/10):", moneyReq, EditorAction.EDIT_JOB_MONEY_REQ, null));
        gui.setItem(11, new MrLibItemBuilder(Material.GOLD_INGOT)
                .setName("{#0080c0>}&lMoney Formula{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &a" + moneyFormula, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Formula")
                .build(), event -> startEditing(player, key, "Money Formula", "Money per action set (formula, e.g. 0.3*[Level]):", moneyFormula, EditorAction.EDIT_JOB_MONEY_FORMULA, null));
        gui.setItem(13, new MrLibItemBuilder(Material.LAPIS_LAZULI)
                .setName("{#0080c0>}&lXP Required{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &f" + xpReq, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Value")
                .build(), event -> startEditing(player, key, "XP Required", "Actions needed to gain XP (formula, e.g. 1):", xpReq, EditorAction.EDIT_JOB_XP_REQ, null));
        gui.setItem(14, new MrLibItemBuilder(Material.EXPERIENCE_BOTTLE)
                .setName("{#0080c0>}&lXP Formula{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &a" + xpFormula, "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Formula")
                .build(), event -> startEditing(player, key, "XP Formula", "XP per action set (formula, e.g. 0.3*[Level]):", xpFormula, EditorAction.EDIT_JOB_XP_FORMULA, null));
        // One button edits two settings: right-click edits the currency, and any other click edits
        // the provider. The provider is upper-cased on save; the currency is stored as typed.
        gui.setItem(16, new MrLibItemBuilder(Material.EMERALD)
                .setName("{#0080c0>}&lEconomy Provider{#00ffff<}")
                .setLore("&7", " {#0080c0}&lCurrent:", "  {#0080c0}&l❘ &eProvider: &f" + ecoProvider, "  {#0080c0}&l❘ &eCurrency: &f" + (ecoCurrency.isEmpty() ? "&8(default)" : ecoCurrency), "&7", " {#0080c0}&lActions:", "  {#0080c0}Left-Click &8❘ &fChange Provider", "  {#EC4899}Right-Click &8❘ &fChange Currency")
                .build(), event -> {
            if (event.isRightClick()) {
                startEditing(player, key, "Economy Currency", "Type economy currency name (blank = default):", ecoCurrency, EditorAction.EDIT_JOB_ECO_CURRENCY, null);
            } else {
                startEditing(player, key, "Economy Provider", "Type economy provider (VAULT, PLAYERPOINTS, etc.):", ecoProvider, EditorAction.EDIT_JOB_ECO_PROVIDER, null);
            }
        });
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    /**
     * Edits the allowed-tools list and the level-up chat messages. Both are lists in the file but
     * edited as one line of text, joined by ", " and by a literal "\n" respectively.
     */
    public void openJobToolsSettings(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fTools &8» &f" + key), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) {
            openJobEditor(player, key);
            return;
        }
        java.util.List<String> tools = config.getStringList("System.Actions.Allowed-Tools");
        // Ensures finalTools is never null for the lore and the dialog pre-fill.
        if (tools == null) tools = new java.util.ArrayList<>();
        java.util.List<String> finalTools = tools;
        java.util.List<String> levelUpMsgs = config.getStringList("System.LevelUP-Message");
        // Multi-line messages are edited as one line joined by a literal "\n"
        String currentLevelUpMsg = levelUpMsgs != null && !levelUpMsgs.isEmpty() ? String.join("\\n", levelUpMsgs) : "";
        java.util.List<String> toolsLore = new java.util.ArrayList<>();
        toolsLore.add("&7");
        toolsLore.add(" {#0080c0}&lCurrent Tools:");
        // An empty list is labelled as allowing every tool; the editor itself makes no such check
        // and only shows the label.
        if (finalTools.isEmpty()) {
            toolsLore.add("  &8 - &c(none set - all tools allowed)");
        } else {
            for (String t : finalTools) {
                toolsLore.add("  &8 - &e" + t);
            }
        }
        toolsLore.add("&7");
        toolsLore.add(" {#0080c0}&lActions:");
        toolsLore.add("  {#0080c0}Left-Click &8❘ &fChange Tools List");
        // The pre-fill joins the list with ", ", matching the comma split EDIT_JOB_ALLOWED_TOOLS
        // does on save, e.g. [IRON_PICKAXE, DIAMOND_PICKAXE] round-trips unchanged.
        gui.setItem(11, new MrLibItemBuilder(Material.DIAMOND_PICKAXE)
                .setName("{#0080c0>}&lAllowed Tools{#00ffff<}")
                .setLore(toolsLore)
                .build(), event -> startEditing(player, key, "Allowed Tools", "Type tools (comma separated, e.g. IRON_PICKAXE, DIAMOND_PICKAXE):", String.join(", ", finalTools), EditorAction.EDIT_JOB_ALLOWED_TOOLS, null));
        java.util.List<String> msgLore = new java.util.ArrayList<>();
        msgLore.add("&7");
        msgLore.add(" {#0080c0}&lCurrent Messages:");
        if (levelUpMsgs != null && !levelUpMsgs.isEmpty()) {
            for (int i = 0; i < Math.min(levelUpMsgs.size(), 5); i++) {
                msgLore.add("  &8 " + (i + 1) + ". &7" + levelUpMsgs.get(i));
            }
            if (levelUpMsgs.size() > 5) {
                msgLore.add("  &8 ... &7+" + (levelUpMsgs.size() - 5) + " more");
            }
        } else {
            msgLore.add("  &8 - &c(no messages set)");
        }
        msgLore.add("&7");
        msgLore.add(" {#0080c0}&lActions:");
        msgLore.add("  {#0080c0}Left-Click &8❘ &fEdit Messages");
        // The pre-fill is the joined text built above, so an unchanged answer splits back into the
        // same lines on save.
        gui.setItem(15, new MrLibItemBuilder(Material.PAPER)
                .setName("{#0080c0>}&lLevel-Up Messages{#00ffff<}")
                .setLore(msgLore)
                .build(), event -> startEditing(player, key, "LevelUP Message", "Type Level Up Chat Message (use \\n for new lines):", currentLevelUpMsg, EditorAction.EDIT_JOB_LEVELUP_MSG, null));
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    // ============================================================
    // ACTION REWARDS HUB & CATEGORIES
    // ============================================================

    public void openJobActionRewardsHub(Player player, String key) {
        // Lists the five reward categories with their entry counts. Each button opens
        // openActionRewardsList with the category's list name under System.Actions (Mine-Blocks,
        // Place-Blocks, Catch-Items, Kill-Mobs or Enchant-Items), which then serves as the action
        // type for every add, edit and delete.
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("{#0080c0>}&lMUJ{#00ffff<} &8» &fAction Rewards &8» &f" + key), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) {
            openJobEditor(player, key);
            return;
        }
        // getStringList gives an empty list for a missing category, so its count shows as 0.
        int mineCount = config.getStringList("System.Actions.Mine-Blocks").size();
        int placeCount = config.getStringList("System.Actions.Place-Blocks").size();
        int catchCount = config.getStringList("System.Actions.Catch-Items").size();
        int killCount = config.getStringList("System.Actions.Kill-Mobs").size();
        int enchantCount = config.getStringList("System.Actions.Enchant-Items").size();
        gui.setItem(10, new MrLibItemBuilder(Material.DIAMOND_ORE)
                .setName("{#0080c0>}&lMine Blocks{#00ffff<}")
                .setLore("&7", " {#0080c0}&lINFORMATIONS:", "  &8 ➪ | &fBlock mining rewards", "  &8 ➪ | &fEntries: &a" + mineCount, "&7", " {#0080c0}&lACTIONS:", "  {#0080c0}Left-Click &8❘ &fTo Configure")
                .build(), event -> openActionRewardsList(player, key, "Mine-Blocks"));
        gui.setItem(11, new MrLibItemBuilder(Material.GRASS_BLOCK)
                .setName("{#0080c0>}&lPlace Blocks{#00ffff<}")
                .setLore("&7", " {#0080c0}&lINFORMATIONS:", "  &8 ➪ | &fBlock placing rewards", "  &8 ➪ | &fEntries: &a" + placeCount, "&7", " {#0080c0}&lACTIONS:", "  {#0080c0}Left-Click &8❘ &fTo Configure")
                .build(), event -> openActionRewardsList(player, key, "Place-Blocks"));
        gui.setItem(13, new MrLibItemBuilder(Material.FISHING_ROD)
                .setName("{#0080c0>}&lCatch Items{#00ffff<}")
                .setLore("&7", " {#0080c0}&lINFORMATIONS:", "  &8 ➪ | &fFishing & catching rewards", "  &8 ➪ | &fEntries: &a" + catchCount, "&7", " {#0080c0}&lACTIONS:", "  {#0080c0}Left-Click &8❘ &fTo Configure")
                .build(), event -> openActionRewardsList(player, key, "Catch-Items"));
        gui.setItem(15, new MrLibItemBuilder(Material.DIAMOND_SWORD)
                .setName("{#0080c0>}&lKill Mobs{#00ffff<}")
                .setLore("&7", " {#0080c0}&lINFORMATIONS:", "  &8 ➪ | &fMob killing rewards", "  &8 ➪ | &fEntries: &a" + killCount, "&7", " {#0080c0}&lACTIONS:", "  {#0080c0}Left-Click &8❘ &fTo Configure")
                .build(), event -> openActionRewardsList(player, key, "Kill-Mobs"));
        gui.setItem(16, new MrLibItemBuilder(Material.ENCHANTING_TABLE)
                .setName("{#0080c0>}&lEnchant Items{#00ffff<}")
                .setLore("&7", " {#0080c0}&lINFORMATIONS:", "  &8 ➪ | &fItem enchanting rewards", "  &8 ➪ | &fEntries: &a" + enchantCount, "&7", " {#0080c0}&lACTIONS:", "  {#0080c0}Left-Click &8❘ &fTo Configure")
                .build(), event -> openActionRewardsList(player, key, "Enchant-Items"));
        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    /**
     * Lists the job's levels in numeric order with their XP thresholds and reward command counts.
     * Left-click edits the threshold, right-click opens the level's command list, and drop deletes
     * the level with its rewards. An Add button defines the next level. A missing config returns
     * without opening a menu.
     */
    public void openLevelsEditor(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(LEVELS_TITLE.replace("{key}", key)), 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) return;
        // Numeric comparison orders "1", "2", "10" as 1, 2, 10 instead of the string order 1, 10,
        // 2. It also means every level key must be an integer: a key that Integer.parseInt rejects
        // throws while the set is filled.
        Set<String> levels = new TreeSet<>(Comparator.comparingInt(Integer::parseInt));
        if (config.contains("System.Levels")) {
            levels.addAll(config.getConfigurationSection("System.Levels").getKeys(false));
        }
        int[] lineSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        int i = 0;
        for (String lvl : levels) {
            if (i >= lineSlots.length) break;
            // A level whose value is not a number reads as 0 here.
            int xpRequired = config.getInt("System.Levels." + lvl);
            java.util.List<String> commands = config.getStringList("System.Levels-Rewards." + lvl + ".Commands");
            gui.setItem(lineSlots[i], new MrLibItemBuilder(Material.EXPERIENCE_BOTTLE)
                    .setName("{#0080c0>}&lLevel " + lvl + "{#00ffff<}")
                    .setLore(
                            "&7",
                            " {#0080c0}&lRequirements:",
                            "  &8 ➪ | &fXP Required: &a" + xpRequired,
                            "  &8 ➪ | &fCommands: &7" + commands.size() + " reward cmds",
                            "&7",
                            " {#0080c0}&lACTIONS:",
                            "  {#0080c0}Left-Click &8❘ &fChange XP Requirement",
                            "  {#EC4899}Right-Click &8❘ &fConfigure Commands",
                            "  {#EF4444}DROP (Q) &8❘ &fDelete Level"
                    ).build(), event -> {
                // Left-click edits the threshold, with the level number as extra so
                // applyEditorChange writes System.Levels.<lvl>.
                if (event.isLeftClick()) {
                    startEditing(player, key, "Level XP Required", "Type XP required for Level " + lvl + ":", String.valueOf(xpRequired), EditorAction.EDIT_LEVEL_XP, lvl);
                } else if (event.isRightClick()) {
                    // The "LEVEL_CMD;<lvl>" string is the listType format openListEditor expects,
                    // e.g. "LEVEL_CMD;5".
                    openListEditor(player, key, "LEVEL_CMD;" + lvl);
                } else if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
                    // Deletes both the threshold and the level's reward section, then rebuilds
                    // this menu from the saved file.
                    deleteLevel(key, lvl);
                    openLevelsEditor(player, key);
                }
            });
            i++;
        }
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK)
                .setName("&a&l+ ADD NEW LEVEL")
                .setLore(
                        "",
                        "  {#0080c0}Left-Click &8❘ &fDefine next level"
                ).build(), event -> {
            // The next level number is one past the highest level, so no level is overwritten. For
            // example, levels 1, 2 and 4 give 5.
            int nextLvlNum = levels.stream().mapToInt(Integer::parseInt).max().orElse(0) + 1;
            // The proposed threshold is 100. The new level number goes as extra so CREATE_LEVEL
            // writes System.Levels.<next>.
            startEditing(player, key, "Add Level", "Type XP required for Level " + nextLvlNum + ":", "100", EditorAction.CREATE_LEVEL, String.valueOf(nextLvlNum));
        });
        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    /**
     * Shows one category's reward entries, up to 28, parsed from "TARGET, XP, MONEY" strings.
     * Left-click edits an entry as text, drop removes it by index, and the Add button appends a
     * new entry line.
     */
    public void openActionRewardsList(Player player, String key, String actionType) {
        String title = MrLibColors.colorize(ACTION_REWARDS_TITLE.replace("{key}", key));
        MrLibGUI gui = new MrLibGUI(title, 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) return;
        // A category missing from the file gives an empty list and only the Add and Back buttons.
        java.util.List<String> rewards = config.getStringList("System.Actions." + actionType);
        if (rewards == null) rewards = new java.util.ArrayList<>();
        int[] lineSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        for (int i = 0; i < rewards.size() && i < lineSlots.length; i++) {
            String rewardLine = rewards.get(i);
            // Entry format: TARGET, XP, MONEY
            String[] parts = rewardLine.split(",");
            // Missing trailing fields show as "0": "STONE" gives target STONE, XP 0 and money 0,
            // while "COBBLESTONE, 2, 0.5" gives COBBLESTONE, 2 and 0.5. The values are shown as
            // text, not evaluated.
            String target = parts[0].trim();
            String xp = parts.length > 1 ? parts[1].trim() : "0";
            String money = parts.length > 2 ? parts[2].trim() : "0";
            // The list position is captured so edit and delete act on the same index; it is only
            // checked against the list length at save time.
            int idx = i;
            gui.setItem(lineSlots[i], new MrLibItemBuilder(Material.PAPER)
                    .setName("{#0080c0>}&l" + target + "{#00ffff<}")
                    .setLore(
                            "&7",
                            " {#0080c0}&lRewards:",
                            "  &8 ➪ | &fXP Gained: &a" + xp,
                            "  &8 ➪ | &fMoney Gained: &a" + money,
                            "&7",
                            " {#0080c0}&lACTIONS:",
                            "  {#0080c0}Left-Click &8❘ &fEdit Values",
                            "  {#EF4444}DROP (Q) &8❘ &fDelete Reward"
                    ).build(), event -> {
                if (event.isLeftClick()) {
                    // The whole raw line is the pre-fill, and extra is "<category>;<index>", e.g.
                    // "Mine-Blocks;3". The answer replaces that entry as typed, without
                    // re-splitting it.
                    startEditing(player, key, "Edit Reward", "Format: TARGET, XP_FORMULA, MONEY_FORMULA (e.g. " + target + ", 2, 0.5):", rewardLine, EditorAction.EDIT_ACTION_REWARD_EDIT, actionType + ";" + idx);
                } else if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
                    // Deletes by index from the file as it is now. If the entry is out of range,
                    // deleteActionReward skips it and the list is just rebuilt.
                    deleteActionReward(key, actionType, idx);
                    openActionRewardsList(player, key, actionType);
                }
            });
        }
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK)
                .setName("&a&l+ ADD NEW ACTION REWARD")
                .setLore(
                        "",
                        "  {#0080c0}Left-Click &8❘ &fAdd item/block/mob rewards"
                ).build(), event -> {
            // extra is just the category name, so EDIT_ACTION_REWARD_ADD appends the typed line to
            // System.Actions.<category>.
            startEditing(player, key, "Add Reward", "Format: TARGET, XP_FORMULA, MONEY_FORMULA (e.g. COBBLESTONE, 2, 0.5):", "", EditorAction.EDIT_ACTION_REWARD_ADD, actionType);
        });
        // Back goes straight to the job editor, not the action rewards hub.
        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openJobEditor(player, key));
        gui.open(player);
    }

    /**
     * Shows and edits a list of strings picked by listType; only the LEVEL_CMD type loads
     * anything, namely a level's reward commands. Left-click edits a command, right-click deletes
     * it, and the Add button appends one. Edits and additions go through startEditing; deletes are
     * saved at once.
     */
    public void openListEditor(Player player, String key, String listType) {
        // The title shows only the part before ';', e.g. "LEVEL_CMD".
        String title = MrLibColors.colorize(LIST_EDITOR_TITLE.replace("{type}", listType.split(";")[0]));
        MrLibGUI gui = new MrLibGUI(title, 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        org.bukkit.configuration.file.FileConfiguration config = plugin.getJobManager().getJobConfig(key);
        if (config == null) return;
        java.util.List<String> list = new java.util.ArrayList<>();
        // listType is "<TYPE>;<value>", e.g. "LEVEL_CMD;5"
        String subType = listType.split(";")[0];
        // listType must contain a ';'; with none, the [1] index throws before the menu is built.
        String extraVal = listType.split(";")[1];
        // Any other type leaves the list empty, so only the Add and Back buttons appear.
        if ("LEVEL_CMD".equals(subType)) {
            list = config.getStringList("System.Levels-Rewards." + extraVal + ".Commands");
        }
        int[] lineSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        // Up to 28 commands are shown; later ones stay in the file but get no button here.
        for (int i = 0; i < list.size() && i < lineSlots.length; i++) {
            String line = list.get(i);
            ItemStack item = new MrLibItemBuilder(Material.PAPER)
                    .setName(" &8「{#0080c0}✦&8」&eCmd " + (i + 1))
                    .setLore(
                            "&7",
                            " {#0080c0}&lCommand:",
                            "  {#0080c0}&l❘ &f" + line,
                            "&7",
                            " {#0080c0}&lActions:",
                            "  {#0080c0}Left-Click &8❘ &fEdit Command",
                            "  {#EC4899}Right-Click &8❘ &fDelete Command"
                    ).build();
            int idx = i;
            java.util.List<String> finalList = list;
            gui.setItem(lineSlots[i], item, event -> {
                if (event.isLeftClick()) {
                    // extra is "<level>;<index>", e.g. "5;0" for the first command of level 5,
                    // which EDIT_LEVEL_REWARD_EDIT splits back apart.
                    startEditing(player, key, "Edit Command", "Type new command:", line, EditorAction.EDIT_LEVEL_REWARD_EDIT, extraVal + ";" + idx);
                } else if (event.isRightClick()) {
                    // Removes from the list read when the menu opened, then writes that whole list
                    // back over the level's commands. Reopening rebuilds the item indices from the
                    // saved result.
                    finalList.remove(idx);
                    saveLevelCommands(key, extraVal, finalList);
                    openListEditor(player, key, listType);
                }
            });
        }
        // extra is just the level number, so EDIT_LEVEL_REWARD_ADD appends to that level's
        // Commands list.
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK).setName("&aAdd New Command").build(), event -> startEditing(player, key, "Add Command", "Type new command command to run (use [PlayerName]):", "", EditorAction.EDIT_LEVEL_REWARD_ADD, extraVal));
        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(), event -> openLevelsEditor(player, key));
        gui.open(player);
    }

    /**
     * Writes one edited value and then reopens the menu that belongs to the action. Job edits load
     * Jobs/<key>.yml fresh from disk, set a path under MrUltimateJobs.Job, save the file and
     * reload all jobs. Booster edits set values on the boosters config, save it to boosters.yml
     * and reload the booster manager. Any exception, such as a failed number parse or save, is
     * reported to the player, and then no menu is reopened.
     */
    private void applyEditorChange(Player player, EditorAction action, String key, String extra, String input) {
        // The key is used as given, so the path is Jobs/<key>.yml exactly as the key is spelled.
        // The file is loaded even for booster actions, which never save it.
        File file = new File(plugin.getDataFolder(), "Jobs/" + key + ".yml");
        org.bukkit.configuration.file.YamlConfiguration config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        try {
            switch (action) {
                case CREATE_JOB -> {
                    // Returns false when a file for that ID exists, and then only the error
                    // message is sent. The job list is reloaded and reopened either way.
                    if (createJobFile(input, extra)) player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &aNew job created successfully."));
                    else player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &cA job with that ID already exists."));
                    plugin.getJobManager().loadJobs();
                    openJobsList(player);
                    return;
                }
                // Writes under the MrUltimateJobs.Job root of the file, while the menus read paths
                // such as "Name" from the config returned by the job manager.
                case EDIT_JOB_NAME -> config.set("MrUltimateJobs.Job.Name", input);
                case EDIT_JOB_DESC -> config.set("MrUltimateJobs.Job.Description", input);
                // The toggle sends OLD or NEW; upper-casing also normalizes any other text that
                // reaches this case.
                case EDIT_JOB_BALANCE_SYS -> config.set("MrUltimateJobs.Job.System.Actions.BalanceSystem", input.toUpperCase());
                // extra is the level number from the menu; e.g. extra "3" with input "250" sets
                // System.Levels.3 to 250. A non-integer answer throws, the catch reports it and
                // nothing is saved.
                case EDIT_LEVEL_XP -> config.set("MrUltimateJobs.Job.System.Levels." + extra, Integer.parseInt(input));
                // This writes the same path as an XP edit; the Add button passes one past the
                // highest level, so no existing level is overwritten.
                case CREATE_LEVEL -> config.set("MrUltimateJobs.Job.System.Levels." + extra, Integer.parseInt(input));
                // Appends the typed line as is, e.g. "COBBLESTONE, 2, 0.5", to the category named
                // by extra.
                case EDIT_ACTION_REWARD_ADD -> {
                    java.util.List<String> list = config.getStringList("MrUltimateJobs.Job.System.Actions." + extra);
                    list.add(input);
                    config.set("MrUltimateJobs.Job.System.Actions." + extra, list);
                }
                // extra "Mine-Blocks;2" replaces the third entry of Mine-Blocks.
                case EDIT_ACTION_REWARD_EDIT -> {
                    String[] parts = extra.split(";");
                    String actionType = parts[0];
                    int idx = Integer.parseInt(parts[1]);
                    java.util.List<String> list = config.getStringList("MrUltimateJobs.Job.System.Actions." + actionType);
                    // An index that no longer fits, because the list shrank since the menu opened,
                    // is skipped. The file is still saved and the success message still sent.
                    if (idx >= 0 && idx < list.size()) {
                        list.set(idx, input);
                        config.set("MrUltimateJobs.Job.System.Actions." + actionType, list);
                    }
                }
                // Appends to System.Levels-Rewards.<level>.Commands; getStringList returns an
                // empty list when the level has no commands yet, so the first add creates the
                // list.
                case EDIT_LEVEL_REWARD_ADD -> {
                    java.util.List<String> list = config.getStringList("MrUltimateJobs.Job.System.Levels-Rewards." + extra + ".Commands");
                    list.add(input);
                    config.set("MrUltimateJobs.Job.System.Levels-Rewards." + extra + ".Commands", list);
                }
                // extra "5;1" replaces the second command of level 5, and an index out of range is
                // skipped, as with reward edits.
                case EDIT_LEVEL_REWARD_EDIT -> {
                    String[] parts = extra.split(";");
                    String lvl = parts[0];
                    int idx = Integer.parseInt(parts[1]);
                    java.util.List<String> list = config.getStringList("MrUltimateJobs.Job.System.Levels-Rewards." + lvl + ".Commands");
                    if (idx >= 0 && idx < list.size()) {
                        list.set(idx, input);
                        config.set("MrUltimateJobs.Job.System.Levels-Rewards." + lvl + ".Commands", list);
                    }
                }
                // Parses before writing, so text that is not a number throws and leaves the
                // booster unchanged.
                case EDIT_BOOSTER_VALUE -> {
                    File boosterFile = new File(plugin.getDataFolder(), "boosters.yml");
                    org.bukkit.configuration.file.FileConfiguration bConfig = plugin.getConfigManager().getBoostersConfig();
                    bConfig.set("MrUltimateJobs.Boosters." + key + ".Booster.value", Double.parseDouble(input));
                    bConfig.save(boosterFile);
                    plugin.getBoosterManager().reloadConfig();
                }
                case EDIT_BOOSTER_DURATION -> {
                    File boosterFile = new File(plugin.getDataFolder(), "boosters.yml");
                    org.bukkit.configuration.file.FileConfiguration bConfig = plugin.getConfigManager().getBoostersConfig();
                    bConfig.set("MrUltimateJobs.Boosters." + key + ".Booster.duration", Integer.parseInt(input));
                    bConfig.save(boosterFile);
                    plugin.getBoosterManager().reloadConfig();
                }
                // Builds a complete booster entry under the new numeric ID with defaults: value
                // 2.0, 300 seconds, a beacon item that glows, and a display name built from the
                // type, e.g. "xp" gives "Custom XP Booster". It then reopens the list and returns,
                // skipping the shared save and routing below.
                case CREATE_BOOSTER -> {
                    File boosterFile = new File(plugin.getDataFolder(), "boosters.yml");
                    org.bukkit.configuration.file.FileConfiguration bConfig = plugin.getConfigManager().getBoostersConfig();
                    String bPath = "MrUltimateJobs.Boosters." + extra + ".";
                    bConfig.set(bPath + "Booster.type", input.toUpperCase());
                    bConfig.set(bPath + "Booster.value", 2.0);
                    bConfig.set(bPath + "Booster.duration", 300);
                    bConfig.set(bPath + "Item.display-name", "&a&lCustom " + input.toUpperCase() + " Booster");
                    bConfig.set(bPath + "Item.lore", java.util.List.of("&7Custom booster", "&7Right click to activate"));
                    bConfig.set(bPath + "Item.material", "BEACON");
                    bConfig.set(bPath + "Item.glowing", true);
                    bConfig.save(boosterFile);
                    plugin.getBoosterManager().reloadConfig();
                    player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &aNew booster created successfully."));
                    openBoosterList(player);
                    return;
                }
                case EDIT_BOOSTER_TYPE -> {
                    File boosterFile = new File(plugin.getDataFolder(), "boosters.yml");
                    org.bukkit.configuration.file.FileConfiguration bConfig = plugin.getConfigManager().getBoostersConfig();
                    bConfig.set("MrUltimateJobs.Boosters." + key + ".Booster.type", input.toUpperCase());
                    bConfig.save(boosterFile);
                    plugin.getBoosterManager().reloadConfig();
                }
                // Color and style are upper-cased so "blue" is stored as BLUE; the names are not
                // checked.
                case EDIT_JOB_BOSSBAR_COLOR -> config.set("MrUltimateJobs.Job.Progress.Bossbar.Color", input.toUpperCase());
                case EDIT_JOB_BOSSBAR_STYLE -> config.set("MrUltimateJobs.Job.Progress.Bossbar.Style", input.toUpperCase());
                case EDIT_JOB_BOSSBAR_TEXT -> config.set("MrUltimateJobs.Job.Progress.Bossbar.Text", input);
                // Boolean.parseBoolean yields true only for "true" in any case; any other text
                // stores false.
                case EDIT_JOB_BOSSBAR_ENABLED -> config.set("MrUltimateJobs.Job.Progress.Bossbar.Enabled", Boolean.parseBoolean(input));
                case EDIT_JOB_ACTIONBAR_ENABLED -> config.set("MrUltimateJobs.Job.Progress.ActionBar.Enabled", Boolean.parseBoolean(input));
                case EDIT_JOB_ACTIONBAR_TEXT -> config.set("MrUltimateJobs.Job.Progress.ActionBar.Text", input);
                // " iron_pickaxe, diamond_pickaxe" becomes [IRON_PICKAXE, DIAMOND_PICKAXE]; the
                // list replaces the old one completely.
                case EDIT_JOB_ALLOWED_TOOLS -> config.set("MrUltimateJobs.Job.System.Actions.Allowed-Tools", java.util.Arrays.stream(input.split(",")).map(String::trim).map(String::toUpperCase).toList());
                // Always stored as a list, even for a single type such as "MINE".
                case EDIT_JOB_ACTION_TYPE -> config.set("MrUltimateJobs.Job.System.Actions.Action", java.util.Arrays.stream(input.split(",")).map(String::trim).map(String::toUpperCase).toList());
                case EDIT_JOB_MONEY_REQ -> config.set("MrUltimateJobs.Job.System.Actions.Money.Required", input);
                case EDIT_JOB_MONEY_FORMULA -> config.set("MrUltimateJobs.Job.System.Actions.Money.Money", input);
                case EDIT_JOB_XP_REQ -> config.set("MrUltimateJobs.Job.System.Actions.XP.Required", input);
                case EDIT_JOB_XP_FORMULA -> config.set("MrUltimateJobs.Job.System.Actions.XP.XP", input);
                // Split on the literal two-character sequence "\n"
                case EDIT_JOB_LEVELUP_MSG -> config.set("MrUltimateJobs.Job.System.LevelUP-Message", java.util.Arrays.asList(input.split("\\\\n")));
                case EDIT_JOB_ECO_PROVIDER -> config.set("MrUltimateJobs.Job.Economy.Provider", input.toUpperCase());
                // Stored as typed; unlike the provider it is not upper-cased.
                case EDIT_JOB_ECO_CURRENCY -> config.set("MrUltimateJobs.Job.Economy.Currency", input);
                default -> {
                }
            }
            // Booster edits saved boosters.yml above; only job edits save Jobs/<key>.yml.
            if (!action.name().startsWith("EDIT_BOOSTER")) config.save(file);
            // Jobs are reloaded after every action that reaches here, booster edits included.
            plugin.getJobManager().loadJobs();
            player.sendMessage(MrLibColors.colorize("{#0080c0>}MUJ{#00ffff<} &8» &aSettings saved and reloaded."));
            // The reopen routing mirrors startEditing's dismiss routing, with two more branches
            // for level-command edits. Those split the level off extra ("5;1" gives 5) and rebuild
            // the "LEVEL_CMD;5" list type.
            if (action == EditorAction.EDIT_LEVEL_XP || action == EditorAction.CREATE_LEVEL) {
                openLevelsEditor(player, key);
            } else if (action == EditorAction.EDIT_ACTION_REWARD_ADD || action == EditorAction.EDIT_ACTION_REWARD_EDIT) {
                String actionType = extra.split(";")[0];
                openActionRewardsList(player, key, actionType);
            } else if (action == EditorAction.EDIT_LEVEL_REWARD_ADD || action == EditorAction.EDIT_LEVEL_REWARD_EDIT) {
                String lvl = extra.split(";")[0];
                openListEditor(player, key, "LEVEL_CMD;" + lvl);
            } else if (action == EditorAction.EDIT_BOOSTER_VALUE || action == EditorAction.EDIT_BOOSTER_DURATION || action == EditorAction.EDIT_BOOSTER_TYPE) {
                openBoosterEditor(player, key);
            } else if (action == EditorAction.EDIT_JOB_NAME || action == EditorAction.EDIT_JOB_DESC || action == EditorAction.EDIT_JOB_BALANCE_SYS || action == EditorAction.EDIT_JOB_ACTION_TYPE) {
                openJobGeneralSettings(player, key);
            } else if (action == EditorAction.EDIT_JOB_BOSSBAR_COLOR || action == EditorAction.EDIT_JOB_BOSSBAR_STYLE || action == EditorAction.EDIT_JOB_BOSSBAR_TEXT || action == EditorAction.EDIT_JOB_BOSSBAR_ENABLED || action == EditorAction.EDIT_JOB_ACTIONBAR_TEXT || action == EditorAction.EDIT_JOB_ACTIONBAR_ENABLED) {
                openJobProgressSettings(player, key);
            } else if (action == EditorAction.EDIT_JOB_MONEY_REQ || action == EditorAction.EDIT_JOB_MONEY_FORMULA || action == EditorAction.EDIT_JOB_XP_REQ || action == EditorAction.EDIT_JOB_XP_FORMULA || action == EditorAction.EDIT_JOB_ECO_PROVIDER || action == EditorAction.EDIT_JOB_ECO_CURRENCY) {
                openJobFormulasSettings(player, key);
            } else if (action == EditorAction.EDIT_JOB_ALLOWED_TOOLS || action == EditorAction.EDIT_JOB_LEVELUP_MSG) {
                openJobToolsSettings(player, key);
            } else {
                openJobEditor(player, key);
            }
        } catch (Exception e) {
            // Shows the exception message in chat; the inventory stays closed, so the player
            // reopens the editor by hand.
            player.sendMessage(MrLibColors.colorize("&cError saving value: " + e.getMessage()));
        }
    }

    private void createJobFile(String jobKey) throws IOException {
    }

    /**
     * Creates Jobs/<jobKey>.yml with a lower-cased file name. It copies the bundled template that
     * matches templateName, also lower-cased, or writes a minimal job if no such resource exists.
     * Returns false, writing nothing, when a job file with that name already exists.
     */
    private boolean createJobFile(String jobKey, String templateName) throws IOException {
        // The file name is lower-cased but JobConfigName keeps the typed case: "Miner_New" becomes
        // Jobs/miner_new.yml with JobConfigName Miner_New and Name "&eMiner_New".
        File file = new File(plugin.getDataFolder(), "Jobs/" + jobKey.toLowerCase() + ".yml");
        if (file.exists()) return false;
        // The template resource is looked up in lower case, e.g. "LumberJack" reads
        // Jobs/lumberjack.yml from the plugin jar.
        java.io.InputStream in = plugin.getResource("Jobs/" + templateName.toLowerCase() + ".yml");
        if (in != null) {
            // try-with-resources closes the template stream after the copy, even when the copy
            // throws; the IOException still reaches applyEditorChange's catch.
            try (in) {
                java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            org.bukkit.configuration.file.YamlConfiguration config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
            // The copied template is reloaded and its ID and display name are overwritten, so the
            // new job does not keep the template's own name.
            config.set("MrUltimateJobs.Job.JobConfigName", jobKey);
            config.set("MrUltimateJobs.Job.Name", "&e" + jobKey);
            config.save(file);
        } else {
            // No bundled template: write a minimal default job
            org.bukkit.configuration.file.YamlConfiguration config = new org.bukkit.configuration.file.YamlConfiguration();
            config.set("MrUltimateJobs.Job.JobConfigName", jobKey);
            config.set("MrUltimateJobs.Job.Name", "&e" + jobKey);
            config.set("MrUltimateJobs.Job.Description", "Custom template created job");
            config.set("MrUltimateJobs.Job.System.Levels.1", 100);
            config.set("MrUltimateJobs.Job.System.Actions.BalanceSystem", "OLD");
            config.set("MrUltimateJobs.Job.System.Actions.Action", java.util.List.of("MINE"));
            config.set("MrUltimateJobs.Job.System.Actions.Mine-Blocks", java.util.List.of("COAL_ORE, 5, 1.0"));
            config.set("MrUltimateJobs.Job.Economy.Provider", "VAULT");
            config.set("MrUltimateJobs.Job.Economy.Currency", "");
            config.save(file);
        }
        return true;
    }

    /**
     * Deletes Jobs/<lower-cased key>.yml and reloads jobs, even when no file was there. The return
     * value of File.delete is not checked.
     */
    private void deleteJob(String jobKey) {
        File file = new File(plugin.getDataFolder(), "Jobs/" + jobKey.toLowerCase() + ".yml");
        if (file.exists()) file.delete();
        plugin.getJobManager().loadJobs();
    }

    /**
     * Removes a level's XP threshold and its reward commands together, since both are keyed by the
     * same level number.
     */
    private void deleteLevel(String key, String lvl) {
        File file = new File(plugin.getDataFolder(), "Jobs/" + key + ".yml");
        org.bukkit.configuration.file.YamlConfiguration config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        // Setting a path to null removes it from the YAML, so the key vanishes instead of being
        // kept with an empty value.
        config.set("MrUltimateJobs.Job.System.Levels." + lvl, null);
        config.set("MrUltimateJobs.Job.System.Levels-Rewards." + lvl, null);
        // When saving fails the exception is swallowed and jobs are not reloaded, so the menu
        // reopened by the caller shows the old state.
        try {
            config.save(file);
            plugin.getJobManager().loadJobs();
        } catch (IOException ignored) {
        }
    }

    /**
     * Removes one reward line by index. It saves and reloads only when the index fits the current
     * list; otherwise nothing changes on disk.
     */
    private void deleteActionReward(String key, String actionType, int idx) {
        File file = new File(plugin.getDataFolder(), "Jobs/" + key + ".yml");
        org.bukkit.configuration.file.YamlConfiguration config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        java.util.List<String> list = config.getStringList("MrUltimateJobs.Job.System.Actions." + actionType);
        if (idx >= 0 && idx < list.size()) {
            list.remove(idx);
            config.set("MrUltimateJobs.Job.System.Actions." + actionType, list);
            try {
                config.save(file);
                plugin.getJobManager().loadJobs();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Overwrites the level's whole command list with the given one, so the list must already
     * contain every command that should remain.
     */
    private void saveLevelCommands(String key, String lvl, java.util.List<String> list) {
        File file = new File(plugin.getDataFolder(), "Jobs/" + key + ".yml");
        org.bukkit.configuration.file.YamlConfiguration config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        config.set("MrUltimateJobs.Job.System.Levels-Rewards." + lvl + ".Commands", list);
        try {
            config.save(file);
            plugin.getJobManager().loadJobs();
        } catch (IOException ignored) {
        }
    }

    /**
     * Removes the booster's whole section from the boosters config, saves boosters.yml and reloads
     * the booster manager. A failed save is swallowed without a message.
     */
    private void deleteBooster(String boosterId) {
        File boosterFile = new File(plugin.getDataFolder(), "boosters.yml");
        org.bukkit.configuration.file.FileConfiguration bConfig = plugin.getConfigManager().getBoostersConfig();
        bConfig.set("MrUltimateJobs.Boosters." + boosterId, null);
        try {
            bConfig.save(boosterFile);
            plugin.getBoosterManager().reloadConfig();
        } catch (IOException ignored) {
        }
    }


    /**
     * LOWEST priority makes this handler run before other chat handlers, so the message is
     * cancelled before they handle it.
     */
    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOWEST)
    public void onPlayerChat(org.bukkit.event.player.AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Players with no parked edit chat normally; the lookup is the only work done for them.
        if (!pendingActions.containsKey(uuid)) return;
        // Cancelling keeps the typed value out of public chat.
        event.setCancelled(true);
        // All three entries are removed at once, so a single message completes the edit and the
        // next message is ordinary chat again.
        EditorAction action = pendingActions.remove(uuid);
        String key = editingKey.remove(uuid);
        String extra = editingExtra.remove(uuid);
        // Surrounding spaces are dropped before the value is compared or applied.
        String msg = event.getMessage().trim();
        // "cancel" in any case aborts without writing. It returns to fewer screens than a
        // dismissed dialog: job lists for job creation, the booster list for booster creation, the
        // booster editor for booster edits, and the job editor for everything else.
        if (msg.equalsIgnoreCase("cancel")) {
            // The chat event runs off the main thread, so opening a menu is handed to a task
            // through MrLibScheduler.
            MrLibScheduler.runTask(plugin, () -> {
                if (action == EditorAction.CREATE_JOB) {
                    openJobsList(player);
                } else if (action == EditorAction.CREATE_BOOSTER) {
                    openBoosterList(player);
                } else if (action == EditorAction.EDIT_BOOSTER_VALUE || action == EditorAction.EDIT_BOOSTER_DURATION || action == EditorAction.EDIT_BOOSTER_TYPE) {
                    openBoosterEditor(player, key);
                } else {
                    openJobEditor(player, key);
                }
            });
            return;
        }
        // The trimmed message is applied on a scheduled task; for example, answering "250" to a
        // level XP prompt sets that level's threshold to 250.
        MrLibScheduler.runTask(plugin, () -> applyEditorChange(player, action, key, extra, msg));
    }
}
