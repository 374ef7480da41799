/*
 * Runs the shared keepsDataAcrossRestart check from DataTestBase with storage switched to MySQL,
 * and checks that an unreachable database falls back to YAML files. The settings are passed to
 * engine as pairs of text, each old setting followed by its replacement.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * MySQL mode against MariaDB on 127.0.0.1:3306, database and user muj_test (password muj_test), which .ci/run
 * creates. Under CI the test fails when MariaDB cannot be reached; elsewhere it is skipped then.
 */
class MysqlDataTest extends DataTestBase {

    static final String[] SETTINGS = {"Method: yml", "Method: mysql", "database: mrultimatejobs", "database: muj_test",
            "username: root", "username: muj_test", "password: \"\"", "password: muj_test"};

    @Override
    Connection connect() throws Exception {
        // Used to clear the plugin's tables before the run.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/muj_test", "muj_test", "muj_test");
    }

    @Test
    void keepsPlayerDataInMariaDbAcrossRestart() throws Exception {
        // Probes the port with a 2-second timeout before any connection is attempted.
        boolean up;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 3306), 2000);
            up = true;
        } catch (Exception e) {
            up = false;
        }
        // Outside CI, an unreachable server skips the test; under CI the assertTrue below fails it
        // instead.
        assumeTrue(up || System.getenv("CI") != null, "MariaDB is not reachable on 127.0.0.1:3306: MySQL mode not tested");
        assertTrue(up, "MariaDB is not reachable on 127.0.0.1:3306 (.ci/run installs and starts it)");
        try (Connection c = connect()) {
            // Drops both tables so the run starts from an empty database.
            c.createStatement().executeUpdate("DROP TABLE IF EXISTS muj_jobs, muj_rewards");
        }
        engine(SETTINGS);
        keepsDataAcrossRestart("mysql");
    }

    @Test
    void unreachableDatabaseFallsBackToYaml() throws Exception {
        // Port 1 makes the connection fail, so startup has to log the fallback.
        engine("Method: yml", "Method: mysql", "port: 3306", "port: 1");
        start();
        assertShown(server.getStartLines(), "Failed to connect to mysql! Falling back to YAML.");
        run("join Steve");
        server.stop();
        // The player's YAML file after the stop shows the data went to YAML.
        assertTrue(dataFile(STEVE_DATA).exists());
    }
}
