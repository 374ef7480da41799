/*
 * Stores each player's job progress and claimed level rewards in MySQL or SQLite through a
 * HikariCP pool, or does nothing when storage is set to YML. The constructor reads the storage
 * method, builds the pool and creates two tables, and it sets isConnected only when this succeeds.
 * Every public data method returns early or returns an empty result while that flag is false. Rows
 * are moved to and from a Bukkit FileConfiguration layout: loading fills
 * jobs.<job>.level/xp/moneyEarned, jobs.<job>.claimedRewards.<level> and Active-Jobs, and saving
 * reads the same paths back and upserts them in batches.
 */
package eu.fenvilix.mrultimatejobs.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class JobsDatabaseManager {

    private final MrUltimateJobs plugin;
    /**
     * Stays null in YML mode and when the storage type is unknown.
     */
    private HikariDataSource dataSource;
    private String type;
    private boolean isConnected = false;

    public JobsDatabaseManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        initialize();
    }

    private void initialize() {
        // The newer Engine.PlayerData key wins, the older Database key is its default, and "yml"
        // is used when neither is set. The value is lowercased, so "MySQL" selects the mysql
        // branch.
        type = plugin.getConfig().getString("MrUltimateJobs.Engine.PlayerData.Method", plugin.getConfig().getString("MrUltimateJobs.Database.Type", "yml")).toLowerCase();
        if (type.equals("yml")) return;

        HikariConfig config = new HikariConfig();

        if (type.equals("mysql")) {
            config.setJdbcUrl("jdbc:mysql://" + plugin.getConfig().getString("MrUltimateJobs.Engine.PlayerData.MySQL.address", plugin.getConfig().getString("MrUltimateJobs.Database.MySQL.Host")) + ":" +
                    plugin.getConfig().getInt("MrUltimateJobs.Engine.PlayerData.MySQL.port", plugin.getConfig().getInt("MrUltimateJobs.Database.MySQL.Port", 3306)) + "/" +
                    plugin.getConfig().getString("MrUltimateJobs.Engine.PlayerData.MySQL.database", plugin.getConfig().getString("MrUltimateJobs.Database.MySQL.Database")));
            config.setUsername(plugin.getConfig().getString("MrUltimateJobs.Engine.PlayerData.MySQL.username", plugin.getConfig().getString("MrUltimateJobs.Database.MySQL.Username")));
            config.setPassword(plugin.getConfig().getString("MrUltimateJobs.Engine.PlayerData.MySQL.password", plugin.getConfig().getString("MrUltimateJobs.Database.MySQL.Password")));
            
            config.setMaximumPoolSize(10);
            config.setMinimumIdle(10);
            // These values are in milliseconds: connections last at most 30 minutes, get a
            // keepalive every 5 minutes, and a borrow waits at most 5 seconds.
            config.setMaxLifetime(1800000);
            config.setKeepaliveTime(300000);
            config.setConnectionTimeout(5000);
            config.setPoolName("MrUltimateJobs-Pool");
            // These MySQL driver properties turn on statement caching, and
            // rewriteBatchedStatements lets the executeBatch calls in savePlayerFromConfig go to
            // the server as combined inserts.
            config.addDataSourceProperty("cachePrepStmts", "true");
            config.addDataSourceProperty("prepStmtCacheSize", "250");
            config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
            config.addDataSourceProperty("useServerPrepStmts", "true");
            config.addDataSourceProperty("useLocalSessionState", "true");
            config.addDataSourceProperty("rewriteBatchedStatements", "true");
            config.addDataSourceProperty("cacheResultSetMetadata", "true");
            config.addDataSourceProperty("cacheServerConfiguration", "true");
            config.addDataSourceProperty("elideSetAutoCommits", "true");
            config.addDataSourceProperty("maintainTimeStats", "false");
        } else if (type.equals("sqlite") || type.equals("sqlite")) {
            // The file name is resolved inside the plugin's data folder, and ultimatejobs.db is
            // the default.
            String fileName = plugin.getConfig().getString("MrUltimateJobs.Engine.PlayerData.SQLite.FileName", plugin.getConfig().getString("MrUltimateJobs.Database.SQLite.FileName", "ultimatejobs.db"));
            config.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), fileName).getAbsolutePath());
            // With one pooled connection, every SQLite access goes through a single connection in
            // turn.
            config.setMaximumPoolSize(1);
        } else {
            // Unknown database type: stay in YML mode
            return;
        }

        try {
            // isConnected is set before createTables because createTables returns early while it
            // is false. If the pool constructor or the table creation throws, the flag is reset in
            // the catch block.
            dataSource = new HikariDataSource(config);
            isConnected = true;
            createTables();
            MrLibConsoleSayer.MrSay_Success("MrUltimateJobs connected to " + type + " database!");
        } catch (Exception e) {
            // If the pool was built but table creation failed, dataSource stays set, and close()
            // still shuts it down.
            MrLibConsoleSayer.MrSay_Error("Failed to connect to " + type + "! Falling back to YAML.");
            e.printStackTrace();
            isConnected = false;
        }
    }

    private void createTables() throws SQLException {
        // The composite primary keys created here are the conflict targets that the upserts in
        // savePlayerFromConfig depend on.
        if (!isConnected) return;
        
        try (Connection conn = dataSource.getConnection()) {
            String jobTable = "CREATE TABLE IF NOT EXISTS muj_jobs (" +
                    "uuid VARCHAR(36) NOT NULL, " +
                    "job_name VARCHAR(64) NOT NULL, " +
                    "level INT DEFAULT 1, " +
                    "xp DOUBLE DEFAULT 0, " +
                    "money_earned DOUBLE DEFAULT 0, " +
                    "is_active BOOLEAN DEFAULT FALSE, " +
                    "PRIMARY KEY (uuid, job_name)" +
                    ")";
            try (PreparedStatement ps = conn.prepareStatement(jobTable)) {
                ps.executeUpdate();
            }

            // Holds one row per player, job and reward level.
            String rewardTable = "CREATE TABLE IF NOT EXISTS muj_rewards (" +
                    "uuid VARCHAR(36) NOT NULL, " +
                    "job_name VARCHAR(64) NOT NULL, " +
                    "level INT NOT NULL, " +
                    "claimed BOOLEAN DEFAULT FALSE, " +
                    "PRIMARY KEY (uuid, job_name, level)" +
                    ")";
            try (PreparedStatement ps = conn.prepareStatement(rewardTable)) {
                ps.executeUpdate();
            }
        }
    }

    public void close() {
        // The null check covers YML mode, and the isClosed check makes repeated calls do nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void loadPlayerToConfig(UUID uuid, FileConfiguration data) {
        // Values are written into the given config and no keys are removed first, so jobs that
        // have no rows keep whatever the config already held.
        if (!isConnected) return;
        try (Connection conn = dataSource.getConnection()) {
            // Load jobs
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM muj_jobs WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    List<String> activeJobs = new ArrayList<>();
                    while (rs.next()) {
                        String jobName = rs.getString("job_name");
                        int level = rs.getInt("level");
                        double xp = rs.getDouble("xp");
                        double money = rs.getDouble("money_earned");
                        boolean active = rs.getBoolean("is_active");

                        // Job names become lowercase config keys, so a row for "Miner" fills
                        // jobs.miner.level, jobs.miner.xp and jobs.miner.moneyEarned.
                        String path = "jobs." + jobName.toLowerCase();
                        data.set(path + ".level", level);
                        data.set(path + ".xp", xp);
                        data.set(path + ".moneyEarned", money);

                        if (active) {
                            activeJobs.add(jobName);
                        }
                    }
                    // Active-Jobs is replaced as a whole, and it becomes an empty list when the
                    // player has no rows or no active job.
                    data.set("Active-Jobs", activeJobs);
                }
            }

            // Load claimed rewards
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM muj_rewards WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String jobName = rs.getString("job_name");
                        int level = rs.getInt("level");
                        boolean claimed = rs.getBoolean("claimed");
                        // Only claimed rows are written, so a false row does not clear a true
                        // value that is already in the config.
                        if (claimed) {
                            String path = "jobs." + jobName.toLowerCase() + ".claimedRewards." + level;
                            data.set(path, true);
                        }
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void savePlayerFromConfig(UUID uuid, FileConfiguration data) {
        // Jobs are only inserted or updated, so a row whose job is missing from the config is
        // never deleted.
        if (!isConnected) return;
        try (Connection conn = dataSource.getConnection()) {
            ConfigurationSection jobsSection = data.getConfigurationSection("jobs");
            List<String> activeJobs = data.getStringList("Active-Jobs");

            if (jobsSection != null) {
                String upsertSQL;
                // The mysql type uses ON DUPLICATE KEY UPDATE, and every other type reaching here
                // (SQLite) uses ON CONFLICT. In both, parameters 7 to 10 repeat the insert values
                // for the update clause.
                if (type.equals("mysql")) {
                    upsertSQL = "INSERT INTO muj_jobs (uuid, job_name, level, xp, money_earned, is_active) VALUES (?, ?, ?, ?, ?, ?) " +
                            "ON DUPLICATE KEY UPDATE level=?, xp=?, money_earned=?, is_active=?";
                } else {
                    upsertSQL = "INSERT INTO muj_jobs (uuid, job_name, level, xp, money_earned, is_active) VALUES (?, ?, ?, ?, ?, ?) " +
                            "ON CONFLICT(uuid, job_name) DO UPDATE SET level=?, xp=?, money_earned=?, is_active=?";
                }

                try (PreparedStatement ps = conn.prepareStatement(upsertSQL)) {
                    for (String jobName : jobsSection.getKeys(false)) {
                        // A missing value reads as 0, and that 0 is stored as written, so the
                        // level column's default of 1 does not apply.
                        int level = jobsSection.getInt(jobName + ".level");
                        double xp = jobsSection.getDouble(jobName + ".xp");
                        double money = jobsSection.getDouble(jobName + ".moneyEarned");
                        
                        boolean isActive = false;
                        for (String activeJob : activeJobs) {
                            // The match ignores case, so "Miner" in Active-Jobs marks the key
                            // "miner" as active.
                            if (activeJob.equalsIgnoreCase(jobName)) {
                                isActive = true;
                                break;
                            }
                        }

                        ps.setString(1, uuid.toString());
                        ps.setString(2, jobName.toLowerCase());
                        ps.setInt(3, level);
                        ps.setDouble(4, xp);
                        ps.setDouble(5, money);
                        ps.setBoolean(6, isActive);
                        ps.setInt(7, level);
                        ps.setDouble(8, xp);
                        ps.setDouble(9, money);
                        ps.setBoolean(10, isActive);
                        ps.addBatch();
                    }
                    // Each batch is sent once, after all jobs are queued. An empty jobs section
                    // leads to an empty batch.
                    ps.executeBatch();
                }

                // Rewards logic
                String rewardUpsertSQL;
                if (type.equals("mysql")) {
                    rewardUpsertSQL = "INSERT INTO muj_rewards (uuid, job_name, level, claimed) VALUES (?, ?, ?, ?) " +
                            "ON DUPLICATE KEY UPDATE claimed=?";
                } else {
                    rewardUpsertSQL = "INSERT INTO muj_rewards (uuid, job_name, level, claimed) VALUES (?, ?, ?, ?) " +
                            "ON CONFLICT(uuid, job_name, level) DO UPDATE SET claimed=?";
                }

                try (PreparedStatement ps = conn.prepareStatement(rewardUpsertSQL)) {
                    for (String jobName : jobsSection.getKeys(false)) {
                        ConfigurationSection rewardsSection = jobsSection.getConfigurationSection(jobName + ".claimedRewards");
                        if (rewardsSection != null) {
                            // Level keys are parsed as integers: "10" is stored as level 10, and a
                            // key such as "bonus" is skipped.
                            for (String levelStr : rewardsSection.getKeys(false)) {
                                int level;
                                try {
                                    level = Integer.parseInt(levelStr);
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                                // False values are upserted too, so a reward that is marked
                                // unclaimed in the config overwrites an earlier claimed row.
                                boolean claimed = rewardsSection.getBoolean(levelStr);

                                ps.setString(1, uuid.toString());
                                ps.setString(2, jobName.toLowerCase());
                                ps.setInt(3, level);
                                ps.setBoolean(4, claimed);
                                ps.setBoolean(5, claimed);
                                ps.addBatch();
                            }
                        }
                    }
                    ps.executeBatch();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only muj_jobs is read, so a player who has reward rows but no job rows is not listed. Values
     * that do not parse as a UUID are skipped.
     */
    public List<UUID> getAllDatabaseUUIDs() {
        List<UUID> list = new ArrayList<>();
        if (!isConnected) return list;
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT uuid FROM muj_jobs");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                try {
                    list.add(UUID.fromString(rs.getString("uuid")));
                } catch (Exception ignored) {}
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * All rows are deleted from both tables, but the tables themselves remain.
     */
    public void clearAllTables() {
        if (!isConnected) return;
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM muj_jobs")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM muj_rewards")) {
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
