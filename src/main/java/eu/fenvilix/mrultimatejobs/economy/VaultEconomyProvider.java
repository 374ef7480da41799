package eu.fenvilix.mrultimatejobs.economy;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.economy.MrLibVaultManager;

import org.bukkit.OfflinePlayer;

/**
 * Vault economy provider
 * 
 * This provider allows the plugin to work with any economy plugin that uses Vault
 */
public class VaultEconomyProvider implements EconomyProvider {
    
    /**
     * Create new Vault economy provider
     */
    public VaultEconomyProvider() {
    }
    
    /**
     * Check if Vault is available
     * 
     * @return true if Vault is available, false otherwise
     */
    public boolean isAvailable() {
        return MrLibVaultManager.getInstance().isEnabled();
    }
    
    /**
     * Nothing here checks isAvailable; the manager's own result decides success.
     */
    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        return MrLibVaultManager.getInstance().deposit(player, amount);
    }
    
    @Override
    public String getName() {
        return "Vault";
    }
    
    @Override
    public String getCurrencyName() {
        // The symbol comes from the shared manager, so it follows whichever Vault economy is
        // hooked.
        return MrLibVaultManager.getInstance().getCurrencySymbol();
    }
}
