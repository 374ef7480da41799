/*
 * Checks which payment path the plugin takes. With MrUltimateEconomy installed, its provider is
 * chosen and a job set to MRULTIMATEECONOMY pays into the named currency. A server with only Vault
 * and PlaceholderAPI pays the Vault balance for both the default farmer and that job.
 */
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

class EconomyProviderTest extends ServerTest {

    /**
     * The running plugin instance, looked up by name through the Bukkit plugin manager.
     */
    static MrUltimateJobs plugin() {
        return (MrUltimateJobs) Bukkit.getPluginManager().getPlugin("MrUltimateJobs");
    }

    /** The NEW example job pays 2*[Level] in the MrUltimateEconomy currency "gems" on every action; then /muj reload. */
    void examplejobPaysGems() throws Exception {
        Path job = dataFile("Jobs/examplejob.yml").toPath();
        // Required "10" becomes "1" so that a single STONE break pays, as the 2.00 after one break
        // and the 4.00 after two show.
        Files.writeString(job, Files.readString(job, StandardCharsets.UTF_8)
                .replace("Provider: VAULT", "Provider: MRULTIMATEECONOMY").replace("Currency: \"\"", "Currency: gems")
                .replace("Required: \"10\"", "Required: \"1\""), StandardCharsets.UTF_8);
        run("muj reload");
    }

    @Test
    void withMrUltimateEconomyOldPaysThroughItsProviderAndNewPaysTheJobCurrency() throws Exception {
        start();
        // With MrUltimateEconomy present both providers pay the same Vault balance: only the choice tells them apart
        assertTrue(plugin().getEconomyProvider() instanceof MrUltimateEconomyProvider);

        examplejobPaysGems();
        List<String> out = run("join Bob", "Bob: /jobs join examplejob", "break Bob STONE", "break Bob STONE",
                "balance Bob gems", "balance Bob");
        // 4.00 gems is two breaks at 2*[Level] with level 1, while Bob's plain balance stays 0.00.
        assertShown(out, "[console] Bob: 4.00");
        assertShown(out, "[console] Bob: 0.00");
    }

    @Test
    void withoutMrUltimateEconomyVaultPays() throws Exception {
        start(List.of("Vault", "PlaceholderAPI"), new File("target/classes"));
        // the MrUltimateEconomy provider would pay nothing here
        assertShown(run("join Steve", "Steve: /jobs join farmer", "break Steve WHEAT 7", "balance Steve"), "[console] Steve: 0.40");

        examplejobPaysGems();
        // Here the gems setting ends in the Vault balance: one break at level 1 pays 2*1 = 2.00.
        assertShown(run("join Bob", "Bob: /jobs join examplejob", "break Bob STONE", "balance Bob"), "[console] Bob: 2.00");
    }
}
