// Stand-in server program: loads plugins, ticks the main thread, reads console lines; also the test API.
package standin;

import eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class StandInServer {
    private static final long TICK_NANOS = 50_000_000L;
    private static final Pattern PLAYER_LINE = Pattern.compile("^(\\S+): (.*)$");
    private static volatile StandInServer current;

    private final File folder;
    private final Server server;
    private final Thread mainThread;
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final List<String> startLines = Collections.synchronizedList(new ArrayList<>());
    private final List<Plugin> plugins = new ArrayList<>();
    private volatile boolean running = true;
    private volatile boolean stopping;

    private StandInServer(File folder) {
        this.folder = folder;
        this.server = new Server(folder);
        this.mainThread = new Thread(this::loop, "Server thread");
        this.mainThread.setDaemon(true);
    }

    // ---------------------------------------------------------------- test API

    /**
     * Starts a server in the folder with the given plugin jars or class directories (none given: the folder's
     * plugins/*.jar). The stand-in plugins Vault, PlaceholderAPI and MrUltimateEconomy are loaded first.
     * Returns once every plugin is enabled and the first tick has run.
     */
    public static StandInServer start(File serverFolder, File... pluginJarsOrDirs) {
        return start(serverFolder, StandInPlugins.NAMES, pluginJarsOrDirs);
    }

    /**
     * As start(File, File...), with the stand-in plugins to load named (any of StandInPlugins.NAMES). A server
     * still running is stopped first (one server per JVM: Bukkit is static).
     */
    public static synchronized StandInServer start(File serverFolder, Collection<String> standIns, File... pluginJarsOrDirs) {
        if (current != null) {
            System.err.println("[stand-in] a server was still running; stopping it first");
            current.stop();
        }
        for (String name : standIns) {
            StandInPlugins.mainClass(name);
        }
        if (Boolean.getBoolean("standin.quiet")) {
            Out.setQuiet(true);
        }
        File folder = serverFolder.getAbsoluteFile();
        folder.mkdirs();
        List<File> files = new ArrayList<>(Arrays.asList(pluginJarsOrDirs));
        if (files.isEmpty()) {
            File[] jars = new File(folder, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
            if (jars != null) {
                Arrays.sort(jars);
                files.addAll(Arrays.asList(jars));
            }
        }
        StandInServer s = new StandInServer(folder);
        Bukkit.setServer(s.server);
        StandInWorlds.reset();
        current = s;
        s.mainThread.start();
        s.startLines.addAll(capture(() -> s.submit(() -> {
            long mark = s.server.getScheduler().asyncMark();
            s.loadAll(standIns, files);
            s.settle(mark);
        })));
        return s;
    }

    /** Runs the console lines one after the other; returns the lines shown meanwhile. */
    public List<String> run(String... lines) {
        if (!running || stopping) {
            throw new IllegalStateException("The stand-in server is stopped");
        }
        return capture(() -> {
            for (String line : lines) {
                if (!running) {
                    break;
                }
                submit(() -> {
                    long mark = server.getScheduler().asyncMark();
                    handle(line);
                    if (running) {
                        settle(mark);
                    }
                });
            }
        });
    }

    /** The lines shown while the server started (plugin loading and enabling). */
    public List<String> getStartLines() {
        synchronized (startLines) {
            return new ArrayList<>(startLines);
        }
    }

    public Server getServer() {
        return server;
    }

    public boolean isRunning() {
        return running;
    }

    /** Disables every plugin (in reverse order) and ends the main thread; the JVM lives on. Returns the lines shown. */
    public List<String> stop() {
        List<String> shown = capture(() -> {
            if (running && !stopping) {
                submit(this::shutdown);
            }
        });
        try {
            mainThread.join(60_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (StandInServer.class) {
            if (current == this) {
                current = null;
                Bukkit.setServer(null);
            }
        }
        return shown;
    }

    /** Runs the work and returns the lines shown meanwhile. */
    private static List<String> capture(Runnable work) {
        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        Consumer<String> sink = shown::add;
        Out.addSink(sink);
        try {
            work.run();
        } finally {
            Out.removeSink(sink);
        }
        synchronized (shown) {
            return new ArrayList<>(shown);
        }
    }

    // ---------------------------------------------------------------- the program

    /**
     * {@code java -jar paper-standin.jar [serverFolder] [--standins=Vault,PlaceholderAPI,MrUltimateEconomy]}:
     * loads serverFolder/plugins/*.jar (default folder: the current one) and reads console lines from stdin.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(".");
        Collection<String> standIns = StandInPlugins.NAMES;
        for (String a : args) {
            if (a.startsWith("--standins=")) {
                standIns = parseNames(a.substring("--standins=".length()));
            } else if (a.startsWith("--")) {
                System.err.println("Unknown option " + a + "; usage: [serverFolder] [--standins=Vault,PlaceholderAPI,MrUltimateEconomy]");
                System.exit(2);
            } else {
                folder = new File(a);
            }
        }
        StandInServer s = start(folder, standIns);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (s.isRunning() && (line = in.readLine()) != null) {
            s.run(line);
        }
        s.stop();
        System.exit(0);
    }

    private static List<String> parseNames(String list) {
        List<String> out = new ArrayList<>();
        for (String n : list.split(",")) {
            if (!n.isBlank() && !n.trim().equalsIgnoreCase("none")) {
                out.add(n.trim());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- main thread

    /** Runs the job on the main thread and waits for it. */
    private void submit(Runnable job) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        jobs.add(() -> {
            try {
                job.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.get(10, TimeUnit.MINUTES);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server did not answer", e);
        }
    }

    private void loop() {
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (running) {
            long wait = nextTick - System.nanoTime();
            Runnable job = null;
            try {
                job = wait > 0 ? jobs.poll(wait, TimeUnit.NANOSECONDS) : jobs.poll();
            } catch (InterruptedException e) {
                break;
            }
            if (job != null) {
                job.run();
                continue;
            }
            long now = System.nanoTime();
            if (now >= nextTick) {
                tick();
                nextTick = now - nextTick > 1_000_000_000L ? now + TICK_NANOS : nextTick + TICK_NANOS;
            }
        }
        Runnable left;
        while ((left = jobs.poll()) != null) {
            left.run();
        }
    }

    private void tick() {
        org.bukkit.boss.BossBar.showChanges();
        server.getScheduler().tick();
        org.bukkit.boss.BossBar.showChanges();
    }

    /** After a line: the next tick, the async tasks it started, and more ticks while one-shot tasks are due. */
    private void settle(long mark) {
        // These ticks run back to back without the 50 ms spacing a real server keeps, so delayed
        // tasks fall due sooner in wall-clock time; at most 40 run, fewer once no sync task is
        // due.
        for (int i = 0; i < 40; i++) {
            tick();
            if (!server.getScheduler().awaitAsync(mark, 30_000)) {
                System.err.println("[stand-in] async tasks still running after 30 s; going on");
            }
            if (!server.getScheduler().hasSyncDue()) {
                break;
            }
        }
    }

    /** Lets the seconds pass at 20 ticks a second (without sleeping when the property standin.fastwait is true). */
    private void waitSeconds(double seconds) {
        long ticks = Math.round(seconds * 20);
        long next = System.nanoTime();
        for (long i = 0; i < ticks && running; i++) {
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0 && !Boolean.getBoolean("standin.fastwait")) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            tick();
        }
    }

    private void shutdown() {
        stopping = true;
        server.getPluginManager().disablePlugins();
        for (Player p : server.getOnlinePlayers()) {
            ((StandInPlayer) p).setOnline(false);
        }
        synchronized (server.onlineMap()) {
            server.onlineMap().clear();
        }
        server.getScheduler().shutdown();
        running = false;
    }

    // ---------------------------------------------------------------- plugins

    private void loadAll(Collection<String> standIns, List<File> files) {
        for (String name : StandInPlugins.NAMES) {
            if (standIns.contains(name)) {
                try {
                    PluginDescriptionFile d = new PluginDescriptionFile(name, StandInPlugins.version(name),
                            StandInPlugins.mainClass(name).getName());
                    add(JavaPluginLoader.create(StandInPlugins.mainClass(name), d, dataFolder(name), null));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Map<String, Object[]> found = new LinkedHashMap<>();
        for (File f : files) {
            try {
                PluginDescriptionFile d = JavaPluginLoader.readDescription(f.getAbsoluteFile());
                if (found.containsKey(d.getName()) || server.getPluginManager().getPlugin(d.getName()) != null) {
                    Out.line("[ERROR] Ambiguous plugin name '" + d.getName() + "': " + f + " is skipped");
                    continue;
                }
                found.put(d.getName(), new Object[] {f.getAbsoluteFile(), d});
            } catch (org.bukkit.plugin.InvalidDescriptionException e) {
                Out.line("[ERROR] Could not load '" + f + "': " + e.getMessage());
            }
        }
        for (String name : loadOrder(found)) {
            File f = (File) found.get(name)[0];
            PluginDescriptionFile d = (PluginDescriptionFile) found.get(name)[1];
            String missing = null;
            for (String dep : d.getDepend()) {
                if (server.getPluginManager().getPlugin(dep) == null) {
                    missing = dep;
                }
            }
            if (missing != null) {
                Out.line("[ERROR] Could not load '" + f + "': Unknown/missing dependency plugins: [" + missing + "]");
                continue;
            }
            try {
                add(JavaPluginLoader.load(f, d, dataFolder(d.getName()), StandInServer.class.getClassLoader()));
            } catch (Throwable e) {
                Out.line("[ERROR] Could not load '" + f + "': " + e);
                Out.trace(e);
            }
        }
        for (Plugin p : plugins) {
            Out.line("[" + p.getName() + "] Loading server plugin " + p.getDescription().getFullName());
            try {
                p.onLoad();
            } catch (Throwable e) {
                Out.line("[ERROR] Error initializing plugin '" + p.getName() + "': " + e);
                Out.trace(e);
            }
        }
        for (Plugin p : plugins) {
            enable(p);
        }
    }

    /** Plugins after the ones they depend or soft-depend on (when present), else in the given order. */
    private static List<String> loadOrder(Map<String, Object[]> found) {
        List<String> order = new ArrayList<>();
        List<String> left = new ArrayList<>(found.keySet());
        while (!left.isEmpty()) {
            String pick = null;
            for (String name : left) {
                PluginDescriptionFile d = (PluginDescriptionFile) found.get(name)[1];
                List<String> deps = new ArrayList<>(d.getDepend());
                deps.addAll(d.getSoftDepend());
                if (deps.stream().noneMatch(left::contains)) {
                    pick = name;
                    break;
                }
            }
            if (pick == null) {
                pick = left.get(0);
            }
            left.remove(pick);
            order.add(pick);
        }
        return order;
    }

    private File dataFolder(String name) {
        return new File(folder, "plugins/" + name);
    }

    private void add(JavaPlugin plugin) {
        plugins.add(plugin);
        server.getPluginManager().addPlugin(plugin);
    }

    /** Registers the plugin's permissions and commands from plugin.yml, then calls onEnable. */
    private void enable(Plugin p) {
        PluginDescriptionFile d = p.getDescription();
        for (Permission perm : d.getPermissions()) {
            server.getPluginManager().addPermission(perm);
        }
        for (String name : d.getCommands().keySet()) {
            server.registerCommand(new PluginCommand(name, p));
        }
        Out.line("[" + p.getName() + "] Enabling " + d.getFullName());
        try {
            server.getPluginManager().enablePlugin(p);
        } catch (Throwable e) {
            Out.line("[ERROR] Error occurred while enabling " + d.getFullName() + " (Is it up to date?): " + e);
            Out.trace(e);
            server.getPluginManager().disablePlugin(p);
        }
    }

    // ---------------------------------------------------------------- console lines

    /** A '#' at the start or after a space starts a comment (so colour codes like &#FF0000 stay). */
    private static String stripComment(String line) {
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '#' && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private void handle(String raw) {
        String kept = stripComment(raw);
        String line = kept.strip();
        if (line.isEmpty()) {
            return;
        }
        try {
            handleLine(line, kept.stripLeading());
        } catch (Throwable t) {
            Out.line("[ERROR] " + line + ": " + t);
            Out.trace(t);
        }
    }

    private void handleLine(String line, String untrimmed) {
        String[] words = line.split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        Matcher m = PLAYER_LINE.matcher(line);
        if (m.matches()) {
            StandInPlayer p = online(m.group(1));
            if (p != null) {
                String text = m.group(2);
                if (text.startsWith("/")) {
                    server.dispatchCommand(p, text.substring(1));
                } else {
                    chatFromClient(p, text);
                }
            }
            return;
        }
        // A real console sends every line as a command, but here the verbs below and the `name:
        // text` form are taken first; a known verb with the wrong word count, or a default line
        // that Actions.handle refuses, still ends at dispatchCommand.
        switch (verb) {
            case "join" -> {
                if (words.length == 2) {
                    join(words[1]);
                    return;
                }
            }
            case "quit" -> {
                if (words.length == 2) {
                    StandInPlayer p = online(words[1]);
                    if (p != null) {
                        quit(p);
                    }
                    return;
                }
            }
            case "perm" -> {
                if (words.length == 3 || words.length == 4) {
                    UUID id = server.getOfflinePlayer(words[1]).getUniqueId();
                    server.grants(id).put(words[2].toLowerCase(Locale.ROOT),
                            words.length == 3 || Boolean.parseBoolean(words[3]));
                    return;
                }
            }
            case "papi" -> {
                if (words.length >= 3) {
                    papi(words[1], afterWords(line, 2).strip());
                    return;
                }
            }
            case "balance" -> {
                if (words.length == 2 || words.length == 3) {
                    balance(words[1], words.length == 3 ? words[2] : null);
                    return;
                }
            }
            case "tab" -> {
                if (words.length >= 3) {
                    tab(words[1], afterWords(untrimmed, 2));
                    return;
                }
            }
            case "wait" -> {
                if (words.length == 2) {
                    waitSeconds(Double.parseDouble(words[1]));
                    return;
                }
            }
            case "stop" -> {
                if (words.length == 1) {
                    shutdown();
                    return;
                }
            }
            default -> {
                if (Actions.handle(words)) {
                    return;
                }
            }
        }
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    /** The text after the first n words and the one space that follows them (later spaces kept). */
    private static String afterWords(String line, int n) {
        Matcher m = Pattern.compile("^(\\S+\\s+){" + (n - 1) + "}\\S+\\s").matcher(line);
        return m.find() ? line.substring(m.end()) : "";
    }

    private StandInPlayer online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) {
            server.getConsoleSender().sendMessage("No such player: " + name);
            return null;
        }
        return (StandInPlayer) p;
    }

    private void join(String name) {
        if (server.getPlayerExact(name) != null) {
            server.getConsoleSender().sendMessage(name + " is already online");
            return;
        }
        // Every join gets the offline-mode id, as on a server with online mode off; an online-mode
        // server would use the account's own id.
        UUID id = StandInPlayer.offlineUuid(name);
        StandInPlayer p = new StandInPlayer(server, name, id);
        p.setPlayedBefore(StandInOfflinePlayer.dataFile(folder, id).isFile());
        StandInOfflinePlayer.saveToDisk(folder, id, name);
        server.rememberName(id, name);
        p.setOnline(true);
        synchronized (server.onlineMap()) {
            server.onlineMap().put(id, p);
        }
        // Only PlayerJoinEvent fires and its join message is never shown, whereas a real server
        // fires AsyncPlayerPreLoginEvent and PlayerLoginEvent first and broadcasts the join
        // message.
        server.getPluginManager().callEvent(new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game"));
    }

    private void quit(StandInPlayer p) {
        p.closeInventory();
        server.getPluginManager().callEvent(new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game"));
        synchronized (server.onlineMap()) {
            server.onlineMap().remove(p.getUniqueId());
        }
        p.setOnline(false);
    }

    /** A chat line from the player's client: the chat event fires off the main thread, as on a real server. */
    private void chatFromClient(StandInPlayer p, String text) {
        // The event runs off the main thread as on a real server, but the join below holds the
        // main thread until the chat thread ends, which a real server never does.
        Thread t = new Thread(() -> p.sayInChat(text, true), "Async Chat Thread - #0");
        t.setUncaughtExceptionHandler((th, e) -> {
            Out.line("[ERROR] " + e);
            Out.trace(e);
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void papi(String name, String text) {
        if (!server.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            server.getConsoleSender().sendMessage("PlaceholderAPI is not enabled");
            return;
        }
        server.getConsoleSender().sendMessage(PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(name), text));
    }

    private void balance(String name, String currency) {
        OfflinePlayer who = server.getOfflinePlayer(name);
        double amount;
        if (currency == null) {
            RegisteredServiceProvider<Economy> rsp = server.getServicesManager().getRegistration(Economy.class);
            if (rsp == null) {
                server.getConsoleSender().sendMessage("No Vault economy");
                return;
            }
            amount = rsp.getProvider().getBalance(who);
        } else {
            MrUltimateEconomyAPI api = MrUltimateEconomyAPI.getInstance();
            if (api == null) {
                server.getConsoleSender().sendMessage("MrUltimateEconomy is not enabled");
                return;
            }
            amount = api.getBalance(who, currency);
        }
        server.getConsoleSender().sendMessage(name + ": " + String.format(Locale.ROOT, "%.2f", amount));
    }

    /** `tab <player|console> <partial command line>` shows `[Steve tab] a, b, c`. */
    private void tab(String name, String partial) {
        CommandSender sender = name.equalsIgnoreCase("console") && server.getPlayerExact(name) == null
                ? server.getConsoleSender() : online(name);
        if (sender == null) {
            return;
        }
        List<String> options = server.tabComplete(sender, partial);
        Out.line("[" + (sender instanceof Player p ? p.getName() : "console") + " tab] " + String.join(", ", options));
    }
}
