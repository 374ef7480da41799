// Stand-in for the Paper API type org.bukkit.plugin.PluginLogger: lines `[Name] text`, `[WARN] [Name] text`, `[ERROR] [Name] text`.
package org.bukkit.plugin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import standin.Out;

public class PluginLogger extends Logger {
    private static final SimpleFormatter FORMAT = new SimpleFormatter();

    public PluginLogger(String name) {
        // Bukkit's logger sends its records on to the server logger, which is its parent. This one
        // has no parent and prints its own lines.
        super(name, null);
        setUseParentHandlers(false);
        setLevel(Level.ALL);
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) {
                    return;
                }
                String level = record.getLevel().intValue() >= Level.SEVERE.intValue() ? "[ERROR] "
                        : record.getLevel().intValue() >= Level.WARNING.intValue() ? "[WARN] " : "";
                Out.lines(level + "[" + name + "] ", FORMAT.formatMessage(record));
                if (record.getThrown() != null) {
                    Out.line(level + "[" + name + "] " + record.getThrown());
                    Out.trace(record.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
