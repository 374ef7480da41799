package eu.fenvilix.mrultimatejobs.mrultimatelibrary.economy;

import eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Pays players through the economy a job names. When the named economy's plug-in is not enabled the
 * money goes through Vault instead.
 */
public final class MrLibEconomy {

    public enum EconomyType {
        VAULT,
        MRULTIMATEECONOMY,
        PLAYERPOINTS
    }

    private MrLibEconomy() {
    }

    /**
     * @param currency the currency of MrUltimateEconomy; empty or null means its default (Vault) currency
     * @return whether the payment went through
     */
    public static boolean deposit(Player player, EconomyType type, String currency, double amount) {
        if (player == null) return false;
        EconomyType economy = type == null ? EconomyType.VAULT : type;
        switch (economy) {
            case MRULTIMATEECONOMY:
                if (isEnabled("MrUltimateEconomy")) return depositMrUltimateEconomy(player, currency, amount);
                break;
            case PLAYERPOINTS:
                if (isEnabled("PlayerPoints")) return depositPlayerPoints(player, amount);
                break;
            default:
                break;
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

    /**
     * PlayerPoints counts whole points; it is reached through its API object
     * ({@code getAPI().give(UUID, int)}) so that this library needs none of its classes.
     */
    private static boolean depositPlayerPoints(Player player, double amount) {
        int points = (int) Math.round(amount);
        if (points <= 0) return false;
        try {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("PlayerPoints");
            Object api = plugin.getClass().getMethod("getAPI").invoke(plugin);
            Method give = api.getClass().getMethod("give", UUID.class, int.class);
            Object result = give.invoke(api, player.getUniqueId(), points);
            return !(result instanceof Boolean) || (Boolean) result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            MrLibConsoleSayer.MrSay_Error("PlayerPoints payment to " + player.getName() + " failed: " + e);
            return false;
        }
    }
}
