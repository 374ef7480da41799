package eu.fenvilix.mrultimatejobs.mrultimatelibrary.economy;

import eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibConsoleSayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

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
        if (player == null) return false;
        if (type == EconomyType.MRULTIMATEECONOMY && isEnabled("MrUltimateEconomy")) {
            return depositMrUltimateEconomy(player, currency, amount);
        }
        return MrLibVaultManager.getInstance().deposit(player, amount);
    }

    private static boolean isEnabled(String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        return plugin != null && plugin.isEnabled();
    }

    private static boolean depositMrUltimateEconomy(Player player, String currency, double amount) {
        try {
            MrUltimateEconomyAPI api = MrUltimateEconomyAPI.getInstance();
            if (api == null) return false;
            if (currency == null || currency.isEmpty()) {
                api.giveVault(player, amount);
            } else {
                api.give(player, currency, amount);
            }
            return true;
        } catch (RuntimeException | LinkageError e) {
            MrLibConsoleSayer.MrSay_Error("MrUltimateEconomy payment to " + player.getName() + " failed: " + e);
            return false;
        }
    }
}
