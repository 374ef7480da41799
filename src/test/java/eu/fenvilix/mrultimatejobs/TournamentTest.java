/*
 * Checks tournaments and job events: starting and ending them by command, scoring only the
 * configured action and value, position and participation rewards, the bossbar and message
 * placeholders, ending by themselves when their time runs out, resuming from the saved start time
 * after a restart, and starting at the configured clock times. Extra settings are written from the
 * project's resource files, with edits, before the server starts.
 */
package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

class TournamentTest extends ServerTest {

    /** A one-minute tournament of wheat broken, appended under the default MrUltimateJobs.Events. */
    static final String WHEAT = """
                '3':
                  Type: MOSTMINED
                  Value: WHEAT
                  Positions: 1
                  Time-to-End: 1
                  Bossbar: {Type: SOLID, Color: RED, Message: "Wheat [EndEvent] min"}
                  Messages:
                    Start: ["Wheat tournament for [EndEvent] min"]
                    Progress: ["Top [Player-Name-1] [Player-Name-2] [Player-Name-3] you: [YourPosition]"]
                    End: ["Over [Player-Name-1] [Player-Name-2] [Player-Name-3] you: [YourPosition]"]
                  Positions-Rewards:
                    '1': {rewards: ["give [PlayerName] diamond 3"]}
                    '2': {rewards: ["give [PlayerName] diamond 2"]}
                  Participation-Reward: {Enabled: true, rewards: ["give [PlayerName] bread 8"]}
            """;

    /**
     * Reads a default file from the source resources, so a test can write it back with a few
     * edits.
     */
    static String resource(String name) throws IOException {
        return Files.readString(Path.of("src/main/resources", name));
    }

    @Test
    void tournamentScoresItsActionsAndValueAndRewardsAtTheEnd() throws IOException {
        write("tournaments.yml", resource("tournaments.yml") + WHEAT);
        start();
        // Steve scores 2 wheat and Alex 1; Alex's carrots do not count because the value is WHEAT,
        // and Bob, who is in no job, scores nothing. The second end finds no tournament running.
        List<String> out = run("join Steve", "join Alex", "join Bob", "Steve: /jobs join farmer", "Alex: /jobs join farmer",
                "muj tournament start 9", "muj tournament start x", "muj tournament start 3",
                "muj tournament status", "break Steve WHEAT", "break Steve WHEAT", "break Alex WHEAT",
                "break Alex CARROTS", "break Alex CARROTS", "break Alex CARROTS", "muj tournament end", "muj tournament end");
        assertShown(out, "[console] [Jobs] No tournament is running.");
        assertShown(out, "[console] [Jobs] Tournament 9 was not found.");
        assertShown(out, "[console] [Jobs] Tournament x was not found.");
        assertShown(out, "[Bob] Wheat tournament for 1 min");
        // Bob still gets the start message and the bossbar even though he has no job.
        assertShown(out, "[Bob bossbar] Wheat 1 min 1.00");
        assertShown(out, "[console] [Jobs] A tournament is running.");
        assertShown(out, "[Steve] Over Steve Alex N/A you: 1");
        assertShown(out, "[Alex] Over Steve Alex N/A you: 2");
        assertShown(out, "[Bob] Over Steve Alex N/A you: N/A");
        assertShown(out, "[Steve] received 3 DIAMOND");
        // With Positions: 1 only first place is paid, so Alex gets the participation bread but not
        // the second-place diamonds.
        assertNotShown(out, "[Alex] received 2 DIAMOND");
        assertShown(out, "[Alex] received 8 BREAD");
        // Bob scored nothing and gets no reward.
        assertNotShown(out, "[Bob] received");
        assertShown(out, "[console] [Jobs] The tournament ended.");
    }

    @Test
    void moneyTournamentRanksByMoneyOnlyAndANewStartEndsIt() {
        start();
        run("join Steve", "join Alex", "Steve: /jobs join farmer", "Alex: /jobs join farmer",
                "muj give booster 1 Steve 1", "use Steve");
        // Steve: 4 XP (booster x2) and 0.80 money; Alex: 2.5 XP and 1.00 money.
        List<String> out = run("muj tournament start 2", "break Steve WHEAT", "break Steve WHEAT", "break Alex WHEAT",
                "break Alex MELON", "muj tournament start 1");
        assertShown(out, "[Alex] received 10 EMERALD");
        assertShown(out, "[Steve] received 5 EMERALD");
        // Alex wins on money even with less XP, and starting tournament 1 first ends tournament 2
        // and pays its rewards.
        assertShown(out, "[Steve] Money tournament over! Winner: Alex");
        assertShown(out, "[Steve] An XP tournament started!");
    }

    @Test
    void eventAndTournamentCountDownAndEndByThemselves() throws IOException {
        write("tournaments.yml", resource("tournaments.yml") + WHEAT);
        // The event is cut to one minute, so both the event and the tournament end within the
        // 62-second wait.
        write("events.yml", resource("events.yml").replace("Time-to-End: 15", "Time-to-End: 1"));
        start();
        List<String> out = run("join Steve", "Steve: /jobs join farmer", "muj event start 1", "muj tournament start 3",
                "break Steve WHEAT", "wait 62");
        assertShown(out, "[Steve bossbar] Double job XP - 1 min left 0.50");
        assertShown(out, "[Steve bossbar] Wheat 1 min 0.50");
        assertEquals(2, out.stream().filter(l -> l.equals("[Steve] Top Steve N/A N/A you: 1")).count());
        assertShown(out, "[Steve] The double job XP event is over.");
        assertShown(out, "[Steve] Over Steve N/A N/A you: 1");
        assertShown(out, "[Steve] received 3 DIAMOND");
        // Once they have ended, the saved state files of both are removed.
        assertFalse(dataFile("active-event.yml").exists());
        assertFalse(dataFile("active-tournament.yml").exists());
    }

    @Test
    void eventAndTournamentResumeWithTheTimeTheyHadLeft() {
        // The event started 14 of its 15 minutes ago and the tournament 29 of its 30, so each has
        // about a minute left and both end within the 61-second wait.
        long started = System.currentTimeMillis() - 14 * 60_000L;
        write("active-event.yml", "event-id: 1\nstart-time: " + started + "\nduration: 15\n");
        write("active-tournament.yml", "tournament-id: 1\nstart-time: " + (started - 15 * 60_000L) + "\nduration: 30\n");
        start();
        // The property is cleared in finally, so it does not stay set for later tests.
        System.setProperty("standin.fastwait", "true");
        try {
            List<String> out = run("muj event status", "muj tournament status", "wait 61", "muj event status",
                    "muj tournament status");
            assertEquals(List.of("[console] [Jobs] A job event is running.", "[console] [Jobs] A tournament is running.",
                    "[console] [Jobs] No job event is running.", "[console] [Jobs] No tournament is running."),
                    out.stream().filter(line -> line.startsWith("[console] [Jobs]")).toList());
        } finally {
            System.clearProperty("standin.fastwait");
        }
    }

    @Test
    void autoStartsAtTheConfiguredTimesUnlessSwitchedOff() throws IOException {
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        LocalTime now = LocalTime.now();
        // Lists this minute and the next, so a start time still falls in range if the minute turns
        // before the server is up.
        String times = "Tournaments-Starting: \"" + now.format(hhmm) + ", " + now.plusMinutes(1).format(hhmm) + "\"";
        write("tournaments.yml", resource("tournaments.yml").replace("Tournaments-Starting: \"\"", times));
        write("events.yml", resource("events.yml").replace("Tournaments-Starting: \"\"", times));
        String config = resource("config.yml");
        // Events are switched off in the config, so only the tournament should start at these
        // times.
        write("config.yml", config.replace("Events:\n      Enabled: true", "Events:\n      Enabled: false"));
        start();
        List<String> out = run("wait 0.5", "muj tournament status", "muj event status");
        assertShown(out, "[console] [Jobs] A tournament is running.");
        assertShown(out, "[console] [Jobs] No job event is running.");

        server.stop();
        // Deletes the saved tournament so it is not resumed on the next start.
        dataFile("active-tournament.yml").delete();
        write("config.yml", config.replace("Tournaments:\n      Enabled: true", "Tournaments:\n      Enabled: false"));
        start();
        out = run("wait 0.5", "muj tournament status", "muj event status");
        assertShown(out, "[console] [Jobs] No tournament is running.");
        assertShown(out, "[console] [Jobs] A job event is running.");
    }
}
