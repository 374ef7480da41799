package eu.fenvilix.mrultimatejobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import eu.fenvilix.mrultimatejobs.economy.MrUltimateEconomyProvider;
import eu.fenvilix.mrultimatejobs.economy.VaultEconomyProvider;
import standin.StandInServer;

class EconomyProviderTest extends ServerTest {

    static MrUltimateJobs plugin() {
        return (MrUltimateJobs) Bukkit.getPluginManager().getPlugin("MrUltimateJobs");
    }

    /** The NEW example job pays 2*[Level] in the MrUltimateEconomy currency "gems" on every action; then /muj reload. */
    void examplejobPaysGems() throws Exception {
        Path job = dataFile("Jobs/examplejob.yml").toPath();
        Files.writeString(job, Files.readString(job, StandardCharsets.UTF_8)
                .replace("Provider: VAULT", "Provider: MRULTIMATEECONOMY").replace("Currency: \"\"", "Currency: gems")
                .replace("Required: \"10\"", "Required: \"1\""), StandardCharsets.UTF_8);
        run("muj reload");
    }

    @Test
    void withMrUltimateEconomyOldPaysThroughItsProviderAndNewPaysTheJobCurrency() throws Exception {
        start();
        assertTrue(plugin().getEconomyProvider() instanceof MrUltimateEconomyProvider);
        assertShown(run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "balance Steve"), "[console] Steve: 0.40");

        examplejobPaysGems();
        List<String> out = run("join Bob", "Bob: /jobs join examplejob", "break Bob STONE", "break Bob STONE",
                "balance Bob gems", "balance Bob");
        assertShown(out, "[console] Bob: 4.00");
        assertShown(out, "[console] Bob: 0.00");
    }

    @Test
    void withoutMrUltimateEconomyVaultPays() throws Exception {
        System.setProperty("standin.quiet", "true");
        server = StandInServer.start(folder, List.of("Vault", "PlaceholderAPI"), new File("target/classes"));
        assertTrue(plugin().getEconomyProvider() instanceof VaultEconomyProvider);
        assertShown(run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "balance Steve"), "[console] Steve: 0.40");

        examplejobPaysGems();
        assertShown(run("join Bob", "Bob: /jobs join examplejob", "break Bob STONE", "balance Bob"), "[console] Bob: 2.00");
    }
}
