// Stand-in server: the few vanilla commands the plugin's configs dispatch (say, give, op, deop).
package standin;

import java.util.Set;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class BuiltinCommands {
    private BuiltinCommands() {
    }

    /** Runs a built-in command; false when there is none of that name. */
    public static boolean run(Server server, CommandSender sender, String label, String[] args) {
        if (!Set.of("say", "give", "op", "deop").contains(label)) {
            return false;
        }
        if (!sender.isOp() && !sender.hasPermission("minecraft.command." + label)) {
            sender.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
            return true;
        }
        switch (label) {
            case "say" -> server.broadcastMessage("[" + (sender instanceof Player p ? p.getName() : "Server") + "] "
                    + String.join(" ", args));
            case "give" -> give(server, sender, args);
            case "op", "deop" -> {
                if (args.length < 1) {
                    sender.sendMessage("Usage: /" + label + " <player>");
                    return true;
                }
                OfflinePlayer target = server.getOfflinePlayer(args[0]);
                target.setOp(label.equals("op"));
                sender.sendMessage(label.equals("op") ? "Made " + args[0] + " a server operator"
                        : "Made " + args[0] + " no longer a server operator");
            }
        }
        return true;
    }

    /** give <player> <item> [amount]: shown as `[Steve] received 2 DIAMOND`. */
    private static void give(Server server, CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("Usage: /give <player> <item> [amount]");
            return;
        }
        // Only a plain player name is looked up here; vanilla /give also takes target selectors
        // such as @p, which find no player in this stub.
        Player target = server.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage("No player was found");
            return;
        }
        Material material = Material.matchMaterial(args[1]);
        if (material == null) {
            sender.sendMessage("Unknown item: " + args[1]);
            return;
        }
        int amount;
        try {
            amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        } catch (NumberFormatException e) {
            sender.sendMessage("Invalid integer: " + args[2]);
            return;
        }
        if (amount < 1) {
            sender.sendMessage("Invalid amount: " + amount);
            return;
        }
        target.getInventory().addItem(new ItemStack(material, amount));
        // Vanilla /give reports to the sender what was given; here the sender gets no reply, and
        // this line goes to Out instead.
        Out.line("[" + target.getName() + "] received " + amount + " " + material.name());
    }
}
