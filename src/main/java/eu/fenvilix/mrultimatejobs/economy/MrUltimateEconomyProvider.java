package eu.fenvilix.mrultimatejobs.economy;

import eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * MrUltimateEconomy economy provider
 * 
 * This provider allows the plugin to work with MrUltimateEconomy (Bukkit API)
 */
public class MrUltimateEconomyProvider implements EconomyProvider {
    
    private final String currencyName;
    
    /**
     * Create MrUltimateEconomy provider
     * 
     * @param currencySpec Currency specification (currency_name or currency_name:currency_id)
     */
    public MrUltimateEconomyProvider(String currencySpec) {
        // Parse currency specification (currency_name:currency_id)
        String[] parts = currencySpec.split(":");
        // "name:coins" gives "coins"; "name" or "name:" gives null, and "a::b" gives "". The part
        // before the colon is never kept.
        if (parts.length > 1) {
            this.currencyName = parts[1]; // Use currency_id if available
        } else {
            this.currencyName = null; // Use default currency
        }
    }
    
    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        // Checked on every deposit, so a missing plugin returns false before the API is touched.
        if (Bukkit.getPluginManager().getPlugin("MrUltimateEconomy") == null) {
            return false;
        }
        
        try {
            MrUltimateEconomyAPI api = MrUltimateEconomyAPI.getInstance();
            // The empty check covers "a::b", where parts[1] is "".
            if (currencyName != null && !currencyName.isEmpty()) {
                // Use specific currency
                api.give(player, currencyName, amount);
            } else {
                // Use Vault currency (default)
                api.giveVault(player, amount);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public String getName() {
        return "MrUltimateEconomy";
    }
    
    @Override
    public String getCurrencyName() {
        // "Default" is only for display; deposit still goes to giveVault.
        return currencyName != null ? currencyName : "Default";
    }
}
