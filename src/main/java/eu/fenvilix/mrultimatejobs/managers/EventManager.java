/*
 * Runs boost events read from events.yml, one at a time. The running event lives in activeEvent,
 * is announced to online players, can show a boss bar, and is counted down once per second until
 * endEvent clears it. startEvent writes the event id, start time and length to active-event.yml,
 * and the constructor reads that file back so an event still inside its window resumes with only
 * its remaining seconds. A per-minute task compares the clock with the configured start times and
 * calls startRandomEvent on a match while nothing runs. getXPMultiplier and getMoneyMultiplier
 * expose the boost and fall back to 1.0.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class EventManager {
    private final MrUltimateJobs plugin;
    private FileConfiguration eventConfig;
    private File eventFile;
    /**
     * The one running event, or null when none; startEvent and the auto scheduler refuse to start
     * another while it is set, and every countdown, message and multiplier reads it.
     */
    private ActiveEvent activeEvent;
    /**
     * Per-second countdown task; endEvent cancels and clears it, while shutdown only cancels it.
     */
    private MrLibScheduler.MrLibTask eventTask;
    /**
     * Minute-interval task that starts events at the configured times; reloadConfig cancels it and
     * starts a new one.
     */
    private MrLibScheduler.MrLibTask autoStartTask;
    private BossBar eventBossBar;

    public EventManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        // loadConfig must run before loadActiveEvent, which looks the saved event id up in
        // eventConfig.
        loadConfig();
        loadActiveEvent();
        startAutoEventScheduler();
    }

    private void loadConfig() {
        eventFile = new File(plugin.getDataFolder(), "events.yml");
        eventConfig = YamlConfiguration.loadConfiguration(eventFile);
    }

    /**
     * Only the schedule picks up the new file: an ActiveEvent already running keeps the values and
     * section it was built from.
     */
    public void reloadConfig() {
        eventConfig = YamlConfiguration.loadConfiguration(eventFile);
        // Restart scheduler with new config
        if (autoStartTask != null) {
            autoStartTask.cancel();
        }
        startAutoEventScheduler();
    }

    private void loadActiveEvent() {
        File activeEventFile = new File(plugin.getDataFolder(), "active-event.yml");
        if (activeEventFile.exists()) {
            FileConfiguration activeEventConfig = YamlConfiguration.loadConfiguration(activeEventFile);

            // A missing key reads as -1 or 0, and any such value means there is no event to
            // resume.
            int eventId = activeEventConfig.getInt("event-id", -1);
            long startTime = activeEventConfig.getLong("start-time", 0);
            int duration = activeEventConfig.getInt("duration", 0);

            if (eventId != -1 && startTime != 0 && duration != 0) {
                long currentTime = System.currentTimeMillis();
                // Duration is in minutes: a 15 minute event started 10 minutes ago has endTime 5
                // minutes ahead, so the timer below gets 300 seconds.
                long endTime = startTime + (duration * 60 * 1000L);

                if (currentTime < endTime) {
                    ConfigurationSection eventSection = eventConfig.getConfigurationSection("MrUltimateJobs.Events." + eventId);
                    if (eventSection != null) {
                        activeEvent = new ActiveEvent(eventId, eventSection);
                        createBossBar();
                        // The timer counts down the time left, not the full duration.
                        startEventTimer((int) ((endTime - currentTime) / 1000));
                    }
                } else {
                    // An event whose window passed while the plugin was not running is dropped
                    // without sending its End messages.
                    activeEventFile.delete();
                }
            }
        }
    }

    private void saveActiveEvent() {
        if (activeEvent == null) return;

        File activeEventFile = new File(plugin.getDataFolder(), "active-event.yml");
        FileConfiguration activeEventConfig = new YamlConfiguration();

        activeEventConfig.set("event-id", activeEvent.id);
        // Stamped with the current time; loadActiveEvent adds the duration in minutes to this
        // value to find the end.
        activeEventConfig.set("start-time", System.currentTimeMillis());
        activeEventConfig.set("duration", activeEvent.timeToEnd);

        try {
            activeEventConfig.save(activeEventFile);
        } catch (Exception e) {
            // Silent - nepovinný soubor
        }
    }

    private void deleteActiveEvent() {
        File activeEventFile = new File(plugin.getDataFolder(), "active-event.yml");
        if (activeEventFile.exists()) {
            activeEventFile.delete();
        }
    }

    private void startAutoEventScheduler() {
        // Both switches default to enabled; either one set to false, or an empty start list, means
        // no auto-start task is created.
        if (!plugin.getConfig().getBoolean("MrUltimateJobs.Config.Events.Enabled", true)) return;
        if (!eventConfig.getBoolean("MrUltimateJobs.Enabled", true)) return;

        String timesString = eventConfig.getString("MrUltimateJobs.Tournaments-Starting", "");
        if (timesString.isEmpty()) return;

        // Entries look like HH or HH:MM, e.g. "18:30, 21" gives 18:30 and 21:00; each entry is
        // trimmed before it is split.
        String[] times = timesString.split(",");

        // No initial delay and a 1200 tick period, which is one minute at the normal 20 ticks per
        // second.
        autoStartTask = MrLibScheduler.runTaskTimer(plugin, () -> {
            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            int currentMinute = now.get(Calendar.MINUTE);

            for (String timeStr : times) {
                try {
                    // A non-numeric part throws NumberFormatException and that entry is skipped;
                    // since startRandomEvent runs inside the same try, a non-numeric event key
                    // thrown from there is swallowed here too.
                    String[] timeParts = timeStr.trim().split(":");
                    int hour = Integer.parseInt(timeParts[0]);
                    int minute = timeParts.length > 1 ? Integer.parseInt(timeParts[1]) : 0;

                    // Only hour and minute are compared, so a time matches every day; the
                    // activeEvent check keeps startRandomEvent from being called while an event
                    // runs.
                    if (currentHour == hour && currentMinute == minute && activeEvent == null) {
                        startRandomEvent();
                        break;
                    }
                } catch (NumberFormatException e) {
                    // Ignore invalid time format
                }
            }
        }, 0, 1200); // Check every minute
    }

    /**
     * Returns false when an event is already running or the id has no section under
     * MrUltimateJobs.Events; a bad Type or Value there throws from the ActiveEvent constructor
     * before activeEvent is set.
     */
    public boolean startEvent(int eventId) {
        if (activeEvent != null) {
            return false;
        }

        ConfigurationSection eventSection = eventConfig.getConfigurationSection("MrUltimateJobs.Events." + eventId);
        if (eventSection == null) {
            return false;
        }

        activeEvent = new ActiveEvent(eventId, eventSection);
        saveActiveEvent();
        createBossBar();
        sendEventMessages("Start");
        // Full length in seconds, e.g. Time-to-End 15 gives 900 one-second steps.
        startEventTimer(activeEvent.timeToEnd * 60);

        return true;
    }

    /**
     * Picks uniformly among the top-level keys under MrUltimateJobs.Events; a key that is not an
     * integer makes Integer.parseInt throw, and a pick that cannot start returns false without
     * trying another key.
     */
    public boolean startRandomEvent() {
        ConfigurationSection eventsSection = eventConfig.getConfigurationSection("MrUltimateJobs.Events");
        if (eventsSection == null) return false;

        Set<String> eventKeys = eventsSection.getKeys(false);
        if (eventKeys.isEmpty()) return false;

        String[] eventArray = eventKeys.toArray(new String[0]);
        int randomIndex = new Random().nextInt(eventArray.length);
        int eventId = Integer.parseInt(eventArray[randomIndex]);

        return startEvent(eventId);
    }

    /**
     * Returns false with nothing done when no event runs. The End messages go out before
     * activeEvent is cleared because sendEventMessages reads it.
     */
    public boolean endEvent() {
        if (activeEvent == null) {
            return false;
        }

        if (eventTask != null) {
            eventTask.cancel();
            eventTask = null;
        }

        if (eventBossBar != null) {
            eventBossBar.removeAll();
            eventBossBar = null;
        }

        sendEventMessages("End");
        deleteActiveEvent();
        activeEvent = null;

        return true;
    }

    /**
     * Requires activeEvent to be set. Unknown color names fall back to PINK and unknown style
     * names to SOLID; the ActiveEvent default style PROGRESS names no BarStyle constant, so it
     * also ends up SOLID.
     */
    private void createBossBar() {
        if (!activeEvent.bossbarEnabled) return;

        BarColor color;
        try {
            color = BarColor.valueOf(activeEvent.bossbarColor.toUpperCase());
        } catch (IllegalArgumentException e) {
            color = BarColor.PINK;
        }

        BarStyle style;
        try {
            style = BarStyle.valueOf(activeEvent.bossbarType.toUpperCase());
        } catch (IllegalArgumentException e) {
            style = BarStyle.SOLID;
        }

        // The first title shows the full duration in minutes; the countdown rewrites it each
        // second.
        String message = activeEvent.bossbarMessage.replace("[EndEvent]", String.valueOf(activeEvent.timeToEnd));
        eventBossBar = Bukkit.createBossBar(MrLibColors.colorize(message), color, style, new BarFlag[0]);
        eventBossBar.setProgress(1.0);

        for (Player player : Bukkit.getOnlinePlayers()) {
            eventBossBar.addPlayer(player);
        }
    }

    /**
     * seconds is the time left, equal to the full length on a fresh start but smaller after a
     * restore; progress is still measured against the full length, so a restored event's bar
     * starts part-empty.
     */
    private void startEventTimer(int seconds) {
        eventTask = MrLibScheduler.runTaskTimer(plugin, new Runnable() {
            private int timeLeft = seconds;

            @Override
            public void run() {
                // Decremented before use and the first run has no delay, so the first title
                // already shows seconds - 1, and endEvent fires on the run where the count reaches
                // 0.
                timeLeft--;

                if (eventBossBar != null) {
                    // e.g. Time-to-End 15 and 450 seconds left give 450 / 900 = 0.5; Math.max
                    // keeps the value from dropping below 0.
                    double progress = (double) timeLeft / (activeEvent.timeToEnd * 60);
                    eventBossBar.setProgress(Math.max(0, progress));

                    // (timeLeft + 59) / 60 rounds up: 61 seconds shows 2, 60 shows 1, 1 shows 1.
                    String message = activeEvent.bossbarMessage.replace("[EndEvent]",
                            String.valueOf((timeLeft + 59) / 60)); // Round up to minutes
                    eventBossBar.setTitle(MrLibColors.colorize(message));
                }

                // endEvent cancels this task through eventTask and removes the bar.
                if (timeLeft <= 0) {
                    endEvent();
                }
            }
        }, 0, 20); // Update every second
    }

    /**
     * messageType selects the Messages.Start or Messages.End list of the running event; [EndEvent]
     * becomes the full length in minutes, not the time left, and each line gets the (!NOPREFIX!)
     * marker before plugin.sendMessage.
     */
    private void sendEventMessages(String messageType) {
        List<String> messages = activeEvent.getMessages(messageType);
        if (messages == null || messages.isEmpty()) return;

        for (Player player : Bukkit.getOnlinePlayers()) {
            for (String message : messages) {
                String processedMessage = "(!NOPREFIX!)" + message.replace("[EndEvent]",
                        String.valueOf(activeEvent.timeToEnd));
                plugin.sendMessage(player, processedMessage);
            }
        }
    }

    public boolean isEventActive() {
        return activeEvent != null;
    }

    public List<String> getAvailableEventIds() {
        List<String> ids = new ArrayList<>();
        ConfigurationSection eventsSection = eventConfig.getConfigurationSection("MrUltimateJobs.Events");
        if (eventsSection != null) {
            Set<String> eventKeys = eventsSection.getKeys(false);
            ids.addAll(eventKeys);
        }
        return ids;
    }

    public ActiveEvent getActiveEvent() {
        return activeEvent;
    }

    /**
     * Stops both tasks and hides the bar but keeps activeEvent and active-event.yml, so the next
     * EventManager can resume the event through loadActiveEvent.
     */
    public void shutdown() {
        if (eventTask != null) {
            eventTask.cancel();
        }
        if (autoStartTask != null) {
            autoStartTask.cancel();
        }
        if (eventBossBar != null) {
            eventBossBar.removeAll();
            eventBossBar = null;
        }
    }

    /**
     * Returns the event Value only while an XPBOOST event runs, otherwise 1.0, so callers can
     * always multiply by the result.
     */
    public double getXPMultiplier() {
        if (activeEvent == null) return 1.0;
        if (activeEvent.type == EventType.XPBOOST) {
            return activeEvent.getMultiplier();
        }
        return 1.0;
    }

    /**
     * Same rule for MONEYBOOST; a LEVELBOOST event changes neither multiplier.
     */
    public double getMoneyMultiplier() {
        if (activeEvent == null) return 1.0;
        if (activeEvent.type == EventType.MONEYBOOST) {
            return activeEvent.getMultiplier();
        }
        return 1.0;
    }

    public enum EventType {
        XPBOOST,
        MONEYBOOST,
        LEVELBOOST
    }

    /**
     * Values parsed once from one event section when the event starts or is restored; the section
     * itself is kept to read message lists later.
     */
    public static class ActiveEvent {
        public final int id;
        public final EventType type;
        public final double value;
        public final int timeToEnd;
        public final boolean bossbarEnabled;
        public final String bossbarType;
        public final String bossbarColor;
        public final String bossbarMessage;
        private final ConfigurationSection config;

        public ActiveEvent(int id, ConfigurationSection config) {
            this.id = id;
            this.config = config;
            // Type is upper-cased first, so xpboost is accepted; a name outside EventType throws
            // IllegalArgumentException.
            this.type = EventType.valueOf(config.getString("Type", "XPBOOST").toUpperCase());
            // Value is read as text and parsed, defaulting to 1.0; text that is not a number
            // throws NumberFormatException.
            this.value = Double.parseDouble(config.getString("Value", "1.0"));
            this.timeToEnd = config.getInt("Time-to-End", 15);

            ConfigurationSection bossbarConfig = config.getConfigurationSection("Bossbar");
            // Without a Bossbar section the bar is off; with one it is on unless Enabled is false.
            this.bossbarEnabled = bossbarConfig != null && bossbarConfig.getBoolean("Enabled", true);
            this.bossbarType = bossbarConfig != null ? bossbarConfig.getString("Type", "PROGRESS") : "PROGRESS";
            this.bossbarColor = bossbarConfig != null ? bossbarConfig.getString("Color", "PINK") : "PINK";
            this.bossbarMessage = bossbarConfig != null ? bossbarConfig.getString("Message", "") : "";
        }

        public List<String> getMessages(String messageType) {
            return config.getStringList("Messages." + messageType);
        }

        public double getMultiplier() {
            return value;
        }
    }
}
