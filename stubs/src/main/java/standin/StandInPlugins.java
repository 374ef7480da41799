// Stand-in server: the in-memory plugins Vault (an economy service), PlaceholderAPI and MrUltimateEconomy.
package standin;

import eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPlugins {
    /** The names, in load order. */
    public static final java.util.List<String> NAMES = java.util.List.of("Vault", "PlaceholderAPI", "MrUltimateEconomy");

    private StandInPlugins() {
    }

    static Class<? extends JavaPlugin> mainClass(String name) {
        return switch (name) {
            case "Vault" -> Vault.class;
            case "PlaceholderAPI" -> PlaceholderApi.class;
            case "MrUltimateEconomy" -> MrUltimateEconomy.class;
            default -> throw new IllegalArgumentException("No stand-in plugin named " + name + " (" + NAMES + ")");
        };
    }

    static String version(String name) {
        return switch (name) {
            case "Vault" -> "1.7.3";
            case "PlaceholderAPI" -> "2.11.6";
            default -> "1.0.0";
        };
    }

    public static class Vault extends JavaPlugin {
        @Override
        public void onEnable() {
            // Real Vault registers no economy of its own and only bridges to an installed economy
            // plugin; here an Economy service exists whenever this Vault enables.
            getServer().getServicesManager().register(Economy.class, new StandInEconomy(), this, ServicePriority.Normal);
        }
    }

    public static class PlaceholderApi extends JavaPlugin {
        @Override
        public void onDisable() {
            PlaceholderAPI.unregisterAll();
        }
    }

    public static class MrUltimateEconomy extends JavaPlugin {
        @Override
        public void onEnable() {
            MrUltimateEconomyAPI.setEnabled(true);
        }

        @Override
        public void onDisable() {
            MrUltimateEconomyAPI.setEnabled(false);
        }
    }
}
