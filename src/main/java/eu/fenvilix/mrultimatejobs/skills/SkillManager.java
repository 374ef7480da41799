/*
 * Finds, fetches or extracts the skills YAML file, then builds the list of skills from the entries
 * under MrUltimateJobs.Skills. loadSkills runs from the constructor and can run again later. Each
 * run clears and refills the one shared list that getSkills hands out, and recomputes the enabled
 * flag. The file is looked for in the data folder under two spellings. If neither exists, a remote
 * copy is tried, then the copy bundled with the plugin.
 */
package eu.fenvilix.mrultimatejobs.skills;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SkillManager {

    private final MrUltimateJobs plugin;
    private File skillsFile;
    private FileConfiguration skillsConfig;
    private final List<Skill> skills = new ArrayList<>();
    private static final String CONFIGS_URL = "https://pack.plugin-vendor.example/configs/mrultimatejobs/";
    private boolean skillsEnabled = true;

    public SkillManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        loadSkills();
    }

    /**
     * Clearing first means callers holding the list from getSkills see it emptied and refilled in
     * place.
     */
    public void loadSkills() {
        skills.clear();

        // Try lowercase first, then uppercase
        skillsFile = new File(plugin.getDataFolder(), "skills.yml");
        if (!skillsFile.exists()) {
            skillsFile = new File(plugin.getDataFolder(), "Skills.yml");
        }

        // If still not exists, download from central repository
        if (!skillsFile.exists()) {
            // At this point skillsFile is the uppercase Skills.yml path, so a successful download
            // lands under that name.
            downloadSkillsConfig();
        }

        // If still not exists, create from resources
        if (!skillsFile.exists()) {
            // Bukkit's saveResource throws when the named resource is not in the plugin jar. If
            // the uppercase fallback also throws, the exception leaves loadSkills and, on first
            // load, the constructor.
            try {
                plugin.saveResource("skills.yml", false);
                skillsFile = new File(plugin.getDataFolder(), "skills.yml");
            } catch (Exception e) {
                // Try uppercase version
                plugin.saveResource("Skills.yml", false);
                skillsFile = new File(plugin.getDataFolder(), "Skills.yml");
            }
        }

        skillsConfig = YamlConfiguration.loadConfiguration(skillsFile);

        // All three levels must be true for skills to be enabled
        boolean configGlobalEnabled = plugin.getConfig().getBoolean("MrUltimateJobs.Config.Skills.Enabled", true);
        boolean configSkillsEnabled = plugin.getConfig().getBoolean("MrUltimateJobs.Skills.Enabled", true);
        boolean fileEnabled = skillsConfig.getBoolean("MrUltimateJobs.Skills.Enabled", true);
        
        // ALL THREE MUST BE TRUE
        skillsEnabled = configGlobalEnabled && configSkillsEnabled && fileEnabled;

        ConfigurationSection section = skillsConfig.getConfigurationSection("MrUltimateJobs.Skills");
        // The flag is already set by this point, so a file without this section leaves the flag as
        // computed and the skill list empty.
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            // Skip the "Enabled" key itself
            if (key.equalsIgnoreCase("Enabled")) continue;

            ConfigurationSection skillSection = section.getConfigurationSection(key);
            // Plain values, such as a scalar under a skill name, are skipped rather than turned
            // into skills.
            if (skillSection == null) continue;

            Skill skill = new Skill(key, skillSection);
            skills.add(skill);
        }
    }
    
    public boolean isSkillsEnabled() {
        return skillsEnabled;
    }

    /**
     * Every failure is swallowed and a partly written file is deleted, leaving no file so the
     * caller falls through to the bundled resource.
     */
    private void downloadSkillsConfig() {
        try {
            URL versionUrl = new URL(CONFIGS_URL + "versions.json");
            HttpURLConnection connection = (HttpURLConnection) versionUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // Only a 200 status leads to a download. Any other status returns with no file, and
            // the caller then falls back to the bundled resource.
            if (connection.getResponseCode() == 200) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }

                // This is a plain substring test on the joined response text, not JSON parsing.
                // Lines are joined without separators.
                if (response.toString().contains("\"Skills.yml\"")) {
                    MrLibConsoleSayer.MrSay_Info("[MrUltimateJobs] Downloading Skills.yml from central repository...");

                    URL downloadUrl = new URL(CONFIGS_URL + "Skills.yml");
                    try (InputStream in = downloadUrl.openStream()) {
                        // Writes straight onto the target path; a partial download is deleted
                        // in the catch below.
                        Files.copy(in, skillsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        MrLibConsoleSayer.MrSay_Success("[MrUltimateJobs] Skills.yml downloaded successfully!");
                    }
                }
            }
        } catch (Exception ignored) {
            skillsFile.delete();
        }
    }

    /**
     * Returns the live internal list, not a copy, so changes by callers alter the manager's own
     * skills.
     */
    public List<Skill> getSkills() {
        return skills;
    }
}
