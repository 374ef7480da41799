package eu.fenvilix.mrultimatejobs.mrultimatelibrary.economy;

import eu.fenvilix.mrultimatejobs.economy.EconomyProvider;
import eu.fenvilix.mrultimatejobs.economy.MrUltimateEconomyProvider;
import eu.fenvilix.mrultimatejobs.economy.VaultEconomyProvider;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Pays players through the economy a job names. When the named economy's plugin is not enabled the
 * money goes through Vault instead.
 */
public final class MrLibEconomy {

    public enum EconomyType {
        VAULT,
        MRULTIMATEECONOMY
    }

    private MrLibEconomy() {
    }

    /**
     * @param currency the currency of MrUltimateEconomy; empty or null means its default (Vault) currency
     * @return whether the payment went through
     */
    public static boolean deposit(Player player, EconomyType type, String currency, double amount) {
        // With no player, nothing is paid and the answer is false.
        if (player == null) return false;
        // A provider is made on each call. When MrUltimateEconomy is asked for but not enabled,
        // Vault pays and the currency is ignored. A null currency is treated as empty.
        EconomyProvider provider = type == EconomyType.MRULTIMATEECONOMY && Bukkit.getPluginManager().isPluginEnabled("MrUltimateEconomy")
                ? new MrUltimateEconomyProvider(":" + (currency == null ? "" : currency)) : new VaultEconomyProvider();
        return provider.deposit(player, amount);
    }
}
