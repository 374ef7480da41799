// Stand-in for the Paper API type org.bukkit.boss.BossBar: shown as `[Steve bossbar] <title> 0.40` when shown or changed.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.entity.Player;
import standin.Out;

/**
 * A class built directly here, where Paper's BossBar is an interface obtained from the server.
 */
public class BossBar {
    private String title;
    private double progress = 1.0;
    private boolean visible = true;
    /** player -> the line last shown to that player */
    private final Map<Player, String> players = new LinkedHashMap<>();
    private static final Set<BossBar> CHANGED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public BossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
        changed();
    }

    /**
     * Ignored in this stub: the colour is not kept, while Paper changes the bar's colour.
     */
    public void setColor(BarColor color) {
    }

    /**
     * Ignored in this stub, while Paper changes the bar's segments.
     */
    public void setStyle(BarStyle style) {
    }

    public synchronized void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
        changed();
    }

    public synchronized void addPlayer(Player player) {
        players.putIfAbsent(player, null);
        changed();
    }

    public synchronized void removePlayer(Player player) {
        players.remove(player);
    }

    public synchronized void removeAll() {
        players.clear();
    }

    public synchronized List<Player> getPlayers() {
        return new ArrayList<>(players.keySet());
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            changed();
        } else {
            players.replaceAll((p, last) -> null);
        }
    }

    private void changed() {
        CHANGED.add(this);
    }

    /** Stand-in only: shows the bars changed since the last call (the server calls it after each line and tick). */
    public static void showChanges() {
        for (BossBar bar : CHANGED.toArray(new BossBar[0])) {
            CHANGED.remove(bar);
            bar.render();
        }
    }

    private void render() {
        synchronized (this) {
            if (!visible) {
                return;
            }
            String text = Out.strip(title) + " " + String.format(Locale.ROOT, "%.2f", progress);
            for (Map.Entry<Player, String> e : players.entrySet()) {
                if (!text.equals(e.getValue()) && e.getKey().isOnline()) {
                    e.setValue(text);
                    Out.line("[" + e.getKey().getName() + " bossbar] " + text);
                }
            }
        }
    }

}
