// Stand-in for the Vault API type net.milkbowl.vault.economy.Economy: only the members MrUltimateJobs calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String currencyNamePlural();

    String currencyNameSingular();

    double getBalance(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
