package eu.fenvilix.mrultimatejobs.listeners;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class MenuListener implements Listener {
    
    private final MrUltimateJobs plugin;
    
    public MenuListener(MrUltimateJobs plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Any click in a window recognised as a jobs or rewards menu is cancelled before anything
     * else. Item checks come after, so even empty slots and clicks in the player's own inventory
     * below the menu cannot move items.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        Inventory inventory = event.getClickedInventory();
        
        // Ak je kliknutý inventár null, ukonči spracovanie
        if (inventory == null) {
            return;
        }
        
        // Získaj názov okna pre určenie, či ide o menu profesií alebo odmien
        String title = event.getView().getTitle();
        
        // A title counts as ours when it holds the classic "Head Menu" or is the configured head
        // menu or rewards title, so a chest or another plugin's window whose title merely holds
        // "Jobs", "Rewards" or a job name keeps its clicks.
        if (isJobsMenu(title)) {
            event.setCancelled(true); // Vždy zruš klikanie v tomto menu
            
            // Získaj kliknutý item
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem == null || !clickedItem.hasItemMeta()) {
                return;
            }
            
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta == null || !meta.hasDisplayName()) {
                return;
            }
            
            String displayName = meta.getDisplayName();
            // Získaj interný kľúč profesie z PersistentDataContainer (neobsahuje preklady)
            String jobFromTag = null;
            // The "job" tag holds the internal job key, not the translated name. Without it, a
            // click outside the rewards menu does nothing, so items without the tag work as inert
            // decoration.
            try {
                NamespacedKey key = new NamespacedKey(plugin, "job");
                jobFromTag = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            } catch (Throwable ignored) {
                // Ak sa niečo pokazí, jobFromTag ostane null a klik v hlavnom menu sa nespracuje
            }
            
            // Rozlišuj medzi rôznymi typmi menu
            if (isRewardsMenu(title)) {
                // The rewards check comes first because the rewards menu is also a jobs menu. Its
                // items carry a "job" tag too and would otherwise be handled as join or leave
                // clicks.
                handleRewardsMenuClick(player, event.getSlot(), title, event.getCurrentItem());
            } else if (jobFromTag != null && !jobFromTag.isEmpty()) {
                // Raw slot and display name are passed but only the tag and click type choose the
                // action.
                handleMainMenuClick(player, displayName, jobFromTag, event.getClick(), event.getRawSlot());
            }
        }
    }
    
    private boolean isJobsMenu(String title) {
        if (title == null || title.trim().isEmpty()) return false;
        String cleanTitle = MrLibColors.stripColor(title);
        // Rozpoznaj klasický názov hlavného menu
        if (cleanTitle.contains("Head Menu")) {
            return true;
        }
        try {
            // Skontroluj konfigurovaný titul hlavného menu
            String headMenuTitle = plugin.getMenuManager().getMenuConfig().getString("MrUltimateJobs.HeadMenu.title", "Jobs Menu");
            String cleanHeadTitle = MrLibColors.stripColor(MrLibColors.colorize(headMenuTitle));
            if (cleanTitle.equals(cleanHeadTitle)) return true;
            // Skontroluj konfigurovaný titul menu odmien, aj s placeholdermi pre názov profesie
            String rewardsMenuTitle = plugin.getMenuManager().getRewardsConfig().getString("MrUltimateJobs.Rewards.title", "Jobs Rewards");
            String cleanRewardsTitle = MrLibColors.stripColor(MrLibColors.colorize(rewardsMenuTitle));
            // Handles a rewards title that holds a job placeholder. For example, "Rewards |
            // [JobName]" is stripped to "Rewards |", which matches an open title of "Rewards |
            // Miner". The opened title must contain "|" for this path to apply.
            if (cleanTitle.contains("|") && cleanRewardsTitle.contains("[JobName]")) {
                String baseRewardsTitle = cleanRewardsTitle.replace("[JobName]", "").replace("[Job]", "").trim();
                if (cleanTitle.contains(baseRewardsTitle) || baseRewardsTitle.contains(cleanTitle)) return true;
            }
            if (cleanTitle.equals(cleanRewardsTitle)) return true;
            // The rewards title of each job, with [Job] and [JobName] filled in as the menu manager
            // does when it opens the rewards menu
            for (String jobName : plugin.getJobManager().getJobNames()) {
                try {
                    org.bukkit.configuration.file.FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
                    String jobDisplayName = jobConfig.getString("MrUltimateJobs.Job.JobConfigName", jobName);
                    String cleanJobName = MrLibColors.stripColor(MrLibColors.colorize(jobDisplayName));
                    if (cleanTitle.equals(cleanRewardsTitle.replace("[Job]", cleanJobName).replace("[JobName]", cleanJobName))) return true;
                } catch (Throwable ignored) { }
            }
            // Any failure while reading configs means "not our menu", so the click is left
            // uncancelled.
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * This only tells the main menu apart from rewards. Any recognised menu whose clean title is
     * not exactly the configured head title is handled as a rewards menu.
     */
    private boolean isRewardsMenu(String title) {
        if (title == null || title.trim().isEmpty()) return false;
        if (!isJobsMenu(title)) return false; // Najprv musí ísť o naše menu
        // Ide o menu odmien, ak sa názov líši od hlavného menu
        try {
            String headMenuTitle = plugin.getMenuManager().getMenuConfig().getString("MrUltimateJobs.HeadMenu.title", "Jobs Menu");
            String cleanHeadTitle = MrLibColors.stripColor(MrLibColors.colorize(headMenuTitle));
            String cleanTitle = MrLibColors.stripColor(title);
            if (!cleanTitle.equals(cleanHeadTitle)) {
                return true;
            }
            // On failure this returns true. The main menu handler, which can join or leave jobs,
            // is then never reached by mistake.
            return false;
        } catch (Throwable ignored) {
            // Ak čokoľvek zlyhá, radšej označ ako Rewards, nech horné menu nikdy nespracuje klik
            return true;
        }
    }
    
    /**
     * The job is taken from the menu manager's memory of this player first. The window title is
     * used only when that memory is empty, so localized titles still resolve.
     */
    private void handleRewardsMenuClick(Player player, int slot, String menuTitle, ItemStack clickedItem) {
        // Snaž sa určiť profesiu: najprv pamäť menu, potom názov okna (aj lokalizované verzie)
        String jobName = plugin.getMenuManager().getCurrentRewardsJob(player);
        if (jobName == null || jobName.isEmpty()) {
            jobName = extractJobNameFromTitle(menuTitle);
        }
        
        // Spracuj kliknutie na tlačidlo späť: marked, like the page arrows, by its "rewards-nav" tag,
        // so a reward whose name holds "back" is still claimed
        if ("back".equals(clickedItem.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "rewards-nav"), PersistentDataType.STRING))) {
            // Vráť sa do hlavného menu (nezatváraj automaticky)
            plugin.getMenuManager().openHeadMenu(player);
            return;
        }
        
        // Spracuj kliknutie na šípky pre prepínanie strán
        if (jobName != null && clickedItem != null && clickedItem.hasItemMeta()) {
            try {
                ItemMeta meta = clickedItem.getItemMeta();
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                // Page arrows are marked by the "rewards-nav" tag, not by their name or slot. The
                // page index is 0-based and clamped. With max 3 and the current page at 2, "next"
                // reopens page 2.
                String nav = pdc.get(new NamespacedKey(plugin, "rewards-nav"), PersistentDataType.STRING);
                if (nav != null) {
                    int current = plugin.getMenuManager().getRewardsPage(player);
                    int max = plugin.getMenuManager().getMaxRewardsPages(jobName);
                    if (nav.equalsIgnoreCase("next")) {
                        int next = Math.min(max - 1, current + 1);
                        plugin.getMenuManager().openRewardsMenu(player, jobName, next);
                        return;
                    } else if (nav.equalsIgnoreCase("previous")) {
                        int prev = Math.max(0, current - 1);
                        plugin.getMenuManager().openRewardsMenu(player, jobName, prev);
                        return;
                    }
                }
            } catch (Throwable ignored) { }
        }

        // Skús priamo vyčítať údaje z Item NBT (job + level), ak existujú
        if (jobName != null && clickedItem != null && clickedItem.hasItemMeta()) {
            try {
                ItemMeta meta = clickedItem.getItemMeta();
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                String itemJob = pdc.get(new NamespacedKey(plugin, "job"), PersistentDataType.STRING);
                Integer level = pdc.get(new NamespacedKey(plugin, "level"), PersistentDataType.INTEGER);
                if (itemJob != null && level != null) {
                    if (itemJob.equalsIgnoreCase(jobName)) {
                        // Over, či odmena je dostupná
                        if (!plugin.getPlayerJobManager().isPlayerInJob(player, jobName) ||
                            plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName) < level) {
                            player.sendMessage(plugin.getMessageManager().getMessage("general.reward-not-available"));
                            return;
                        }
                        // Over, či už bola odmena vyžiadaná
                        if (!plugin.getPlayerDataManager().isRewardClaimed(player, jobName, level)) {
                            // Vykonaj príkazy pre level (ak sú)
                            org.bukkit.configuration.file.FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
                            // The commands run as console, with "[PlayerName]" replaced by the
                            // clicker's name. An absent level section gives an empty list, so the
                            // level is marked claimed without running anything.
                            java.util.List<String> cmds = jobConfig.getStringList("MrUltimateJobs.Job.System.Levels-Rewards." + level + ".Commands");
                            for (String cmd : cmds) {
                                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd.replace("[PlayerName]", player.getName()));
                            }
                            // The claim is recorded after the commands and before the menu
                            // reopens. The refreshed page therefore shows the new claimed state on
                            // the same page.
                            plugin.getPlayerDataManager().setRewardClaimed(player, jobName, level);
                            player.sendMessage(plugin.getMessageManager().getMessage("general.reward-claimed"));
                            // Refresh current page
                            int current = plugin.getMenuManager().getRewardsPage(player);
                            plugin.getMenuManager().openRewardsMenu(player, jobName, current);
                        } else {
                            player.sendMessage(plugin.getMessageManager().getMessage("general.reward-already-claimed"));
                        }
                        return;
                    }
                }
            } catch (Throwable ignored) { }
        }
    }
    
    private void handleMainMenuClick(Player player, String displayName, String jobFromTag, ClickType clickType, int slot) {
        // Použi interné meno profesie z PersistentDataContainer, inak ho zisti zo zobrazovaného mena
        String jobName = (jobFromTag != null && !jobFromTag.isEmpty()) ? jobFromTag : extractJobName(displayName);
        
        if (jobName != null) {
            // Leaving needs either the wildcard, admin, or the per-job permission. The job key is
            // lowercased for that permission.
            if (clickType.isRightClick()) {
                // PPM - odstráň profesiu (ak má)
                if (!player.hasPermission("mrultimatejobs.jobs.leave.*") && 
                    !player.hasPermission("mrultimatejobs.admin") && 
                    !player.hasPermission("mrultimatejobs.jobs.leave." + jobName.toLowerCase())) {
                    player.sendMessage(plugin.getMessageManager().getMessage("general.no-permission"));
                    return;
                }
                
                if (plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) {
                    plugin.getPlayerJobManager().removePlayerJob(player, jobName);
                    player.sendMessage(plugin.getMessageManager().getMessage("general.leave-job", "Job", jobName));
                } else {
                    player.sendMessage(plugin.getMessageManager().getMessage("general.not-in-job", "Job", jobName));
                }
            } else if (clickType.isLeftClick()) {
                // ĽPM - pripoj k profesii (ak ju nemá)
                if (!player.hasPermission("mrultimatejobs.jobs.join.*") && 
                    !player.hasPermission("mrultimatejobs.admin") && 
                    !player.hasPermission("mrultimatejobs.jobs.join." + jobName.toLowerCase())) {
                    player.sendMessage(plugin.getMessageManager().getMessage("general.no-permission"));
                    return;
                }
                
                if (plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) {
                    player.sendMessage(plugin.getMessageManager().getMessage("general.already-in-job", "Job", jobName));
                } else if (!plugin.getPlayerJobManager().canJoinAnotherJob(player)) {
                    // Hráč dosiahol maximálny počet profesií
                    int maxJobs = plugin.getPlayerJobManager().getMaxJobsForPlayer(player);
                    player.sendMessage(plugin.getMessageManager().getMessage("general.max-jobs-reached", "Max", String.valueOf(maxJobs)));
                } else {
                    plugin.getPlayerJobManager().addJob(player, jobName);
                    player.sendMessage(plugin.getMessageManager().getMessage("general.join-job", "Job", jobName));
                }
            } else if (clickType == ClickType.MIDDLE) {
                // Stredné tlačidlo: otvor menu s odmenami pre danú profesiu
                plugin.getMenuManager().openRewardsMenu(player, jobName);
                return;
            }
        }
        
        // Pri joine/leave profesie zatvor menu, okrem tlačidla "Back" (zistím podľa názvu)
        if (!(displayName.contains("Back") || displayName.contains("back") || displayName.contains("BACK"))
                && (clickType.isLeftClick() || clickType.isRightClick())) {
            player.closeInventory();
        }
    }
    
    private String extractJobName(String displayName) {
        // Extrahuj meno profesie zo zobrazovaného mena
        // Odstráň farbové kódy a prechádzaj všetky profesie
        String cleanName = MrLibColors.stripColor(displayName);
        
        // The first job whose display name appears in the text wins, in the order the job manager
        // returns names. A short name contained in a longer one can match first.
        for (String jobName : plugin.getJobManager().getJobNames()) {
            String jobDisplayName = plugin.getJobManager().getJobConfig(jobName).getString("MrUltimateJobs.Job.Name", jobName);
            String cleanJobDisplayName = MrLibColors.stripColor(jobDisplayName);
            
            // Porovnaj zobrazovacie meno (priamo alebo malými písmenami)
            if (cleanName.contains(cleanJobDisplayName) || 
                cleanName.contains(cleanJobDisplayName.toLowerCase())) {
                return jobName; // Vráť kanonické interné meno profesie
            }
        }
        
        return null;
    }

    /** Získaj interný kľúč profesie z titulu odmien, počítajúc s lokalizovanými názvami. */
    private String extractJobNameFromTitle(String title) {
        if (title == null || title.trim().isEmpty()) return null;
        String cleanTitle = MrLibColors.stripColor(title);
        // Checks go in order: raw key, then the "JobConfigName" setting, then the colour-stripped
        // display name. The first job to match any of them is returned.
        for (String jobKey : plugin.getJobManager().getJobNames()) {
            try {
                org.bukkit.configuration.file.FileConfiguration cfg = plugin.getJobManager().getJobConfig(jobKey);
                String jobConfigName = cfg.getString("MrUltimateJobs.Job.JobConfigName", jobKey);
                String displayName = cfg.getString("MrUltimateJobs.Job.Name", jobKey);
                // priamo shoda kľúča alebo interného mena
                if (cleanTitle.contains(jobKey)) return jobKey;
                if (jobConfigName != null && cleanTitle.contains(jobConfigName)) return jobKey;
                // môže sa použiť lokalizované/displejové meno
                if (displayName != null) {
                    String cleanDisplayName = MrLibColors.stripColor(displayName);
                    if (cleanTitle.contains(cleanDisplayName)) return jobKey;
                }
            } catch (Throwable ignored) { }
        }
        return null;
    }
}
