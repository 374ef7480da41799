package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Player data in a database: engine.yml written before the start, rows read back with JDBC, and the round trip
 * through a restart that SQLite and MySQL share.
 */
abstract class DataTestBase extends ServerTest {

    /**
     * UUIDs under which Steve and Alex appear in the tables.
     */
    static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";
    static final String ALEX = "36532b5e-c442-3dbb-a24c-c7e55d0f979a";
    /**
     * is_active is mapped to 'active' or '-' so SQLite and MySQL rows compare as the same text.
     */
    static final String JOBS = "SELECT uuid, job_name, level, CASE WHEN is_active THEN 'active' ELSE '-' END FROM muj_jobs ORDER BY uuid, job_name";
    /**
     * Only claimed rewards are listed; the ORDER BY makes the rows comparable with List.of.
     */
    static final String REWARDS = "SELECT uuid, job_name, level FROM muj_rewards WHERE claimed ORDER BY uuid, job_name, level";

    /** The default engine.yml with each pair of texts replaced ("Method: yml", "Method: sqlite", ...). */
    void engine(String... pairs) throws Exception {
        String text = Files.readString(Path.of("src/main/resources/engine.yml"));
        // Pairs are applied in order, so a later pair sees earlier replacements; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) text = text.replace(pairs[i], pairs[i + 1]);
        write("engine.yml", text);
    }

    /** The SQLite file of the data folder; MySQL overrides it. */
    Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:sqlite:" + dataFile("ultimatejobs.db").getAbsolutePath());
    }

    /** Each row of the query as its columns joined with " ". */
    List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        // Connection and result set are closed after each query, so rows can be read while the
        // server is stopped.
        try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // The first column must not be NULL, since new StringBuilder(null) throws; later
                // NULL columns append as "null".
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= n; i++) row.append(' ').append(rs.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    /** Jobs, levels, XP, money, active jobs and claimed rewards go to the database and come back after a restart. */
    void keepsDataAcrossRestart(String method) throws Exception {
        start();
        assertShown(server.getStartLines(), "MrUltimateJobs connected to " + method + " database!");
        String stats = "papi Steve %mrultimatejobs_job_farmer_level% %mrultimatejobs_job_farmer_xp% %mrultimatejobs_job_farmer_money%";
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "muj give level farmer Steve 4",
                "Steve: /jobs claim farmer 2", "join Alex", "Alex: /jobs join fisher", "Alex: /jobs leave fisher",
                "Alex: /jobs join warrior", stats);
        assertShown(out, "[Steve] [Jobs] You claimed the level 2 reward of farmer!");
        String before = out.get(out.size() - 1);
        // Level 5 is level 1 plus the 4 given levels; 7 WHEAT breaks give 0.4 money.
        assertEquals("[console] 5 1 0.4", before);
        // Rows are read after the stop, so they show what was saved by shutdown.
        server.stop();

        // Alex's fisher row stays at level 1 but inactive after he left it.
        assertEquals(List.of(ALEX + " fisher 1 -", ALEX + " warrior 1 active", STEVE + " farmer 5 active"), rows(JOBS));
        assertEquals(List.of(STEVE + " farmer 2"), rows(REWARDS));
        // With a database engine no playerData folder is created.
        assertFalse(dataFile("playerData").exists());

        start();
        out = run("join Steve", stats, "Steve: /jobs claim farmer 2", "join Alex", "Alex: /jobs leave fisher", "Alex: /jobs leave warrior");
        // The same stats line after the restart shows level, XP and money came back.
        assertShown(out, before);
        assertShown(out, "[Steve] [Jobs] You already claimed this reward.");
        assertShown(out, "[Alex] [Jobs] You are not in fisher.");
        assertShown(out, "[Alex] [Jobs] You left warrior.");
    }
}
