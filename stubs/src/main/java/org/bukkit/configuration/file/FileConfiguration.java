// Stand-in for the Bukkit API type org.bukkit.configuration.file.FileConfiguration: only the members MrUltimateJobs (and its MrLibWrappedConfig) calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/** A configuration that is read from and written to text (UTF-8 files). */
public abstract class FileConfiguration extends MemorySection {

    public FileConfiguration() {
        super();
    }

    /** Writes {@link #saveToString()} to the file, creating its parent folders. */
    public void save(File file) throws IOException {
        if (file == null) throw new IllegalArgumentException("File cannot be null");
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        String data = saveToString();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(data);
        }
    }

    public abstract String saveToString();

    /** Replaces the values with the file's (UTF-8); a missing file gives {@link java.io.FileNotFoundException}. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        if (file == null) throw new IllegalArgumentException("File cannot be null");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    /** Replaces the values with the reader's text. The reader is read to its end and closed. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder text = new StringBuilder();
        try (Reader in = reader) {
            char[] buf = new char[8192];
            int n;
            while ((n = in.read(buf)) != -1) text.append(buf, 0, n);
        }
        loadFromString(text.toString());
    }

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
