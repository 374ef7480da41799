package eu.fenvilix.mrultimatejobs.economy;

import org.bukkit.OfflinePlayer;

/**
 * Interface for economy providers
 * 
 * Implementations of this interface allow the plugin to work with different economy systems
 * (Vault, MrUltimateEconomy)
 */
public interface EconomyProvider {
    
    /**
     * Deposit money to a player
     * 
     * @param player Player to deposit to
     * @param amount Amount to deposit
     * @return true if successful, false otherwise
     */
    boolean deposit(OfflinePlayer player, double amount);
    
    /**
     * Get the name of the economy provider
     * 
     * @return Provider name
     */
    String getName();
    
    /**
     * Get the currency name/symbol
     * 
     * @return Currency name or symbol
     */
    String getCurrencyName();
}
