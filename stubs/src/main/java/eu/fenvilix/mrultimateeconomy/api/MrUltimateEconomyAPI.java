// Stand-in for the MrUltimateEconomy API: in-memory balances per currency; giveVault pays through Vault.
package eu.fenvilix.mrultimateeconomy.api;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class MrUltimateEconomyAPI {
    private static volatile MrUltimateEconomyAPI instance;
    private final Map<String, Map<UUID, Double>> balances = new ConcurrentHashMap<>();

    private MrUltimateEconomyAPI() {
    }

    /** The API of the enabled MrUltimateEconomy plugin (null when it is not enabled). */
    public static MrUltimateEconomyAPI getInstance() {
        return instance;
    }

    /** Stand-in only: set by the stand-in MrUltimateEconomy plugin on enable, cleared on disable. */
    public static void setEnabled(boolean enabled) {
        instance = enabled ? new MrUltimateEconomyAPI() : null;
    }

    public boolean give(OfflinePlayer player, String currency, double amount) {
        if (player == null || currency == null || amount < 0) {
            return false;
        }
        balances.computeIfAbsent(currency.toLowerCase(Locale.ROOT), c -> new ConcurrentHashMap<>())
                .merge(player.getUniqueId(), amount, Double::sum);
        return true;
    }

    public boolean giveVault(OfflinePlayer player, double amount) {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        return rsp != null && player != null && rsp.getProvider().depositPlayer(player, amount).transactionSuccess();
    }

    public double getBalance(OfflinePlayer player, String currency) {
        Map<UUID, Double> map = balances.get(currency.toLowerCase(Locale.ROOT));
        return map == null ? 0.0 : map.getOrDefault(player.getUniqueId(), 0.0);
    }
}
