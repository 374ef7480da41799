package eu.fenvilix.mrultimatejobs.mrultimatelibrary.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Reaches the economy that Vault offers through the services manager. The economy is looked up on
 * each use, so it is found whatever order the plugins were enabled in.
 */
public final class MrLibVaultManager {

    private static final MrLibVaultManager INSTANCE = new MrLibVaultManager();

    private MrLibVaultManager() {
    }

    public static MrLibVaultManager getInstance() {
        return INSTANCE;
    }

    private Economy economy() {
        try {
            // Looked up on each call, so an economy registered after this plugin started is still
            // found.
            RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
            return registration == null ? null : registration.getProvider();
        } catch (NoClassDefFoundError e) {
            // Vault's classes are not on the server
            return null;
        }
    }

    /**
     * True when any economy is registered with the services manager, not merely when Vault is
     * installed.
     */
    public boolean isEnabled() {
        return economy() != null;
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        Economy economy = economy();
        if (economy == null || player == null) return false;
        EconomyResponse response = economy.depositPlayer(player, amount);
        // Only a response that reports success counts, and a null response is a failure. The
        // amount is passed on unchecked.
        return response != null && response.transactionSuccess();
    }

    /**
     * The currency name the economy gives (plural, else singular), or "" without an economy.
     */
    public String getCurrencySymbol() {
        Economy economy = economy();
        if (economy == null) return "";
        String name = economy.currencyNamePlural();
        if (name == null || name.isEmpty()) name = economy.currencyNameSingular();
        return name == null ? "" : name;
    }
}
