// Stand-in for the Paper API type org.bukkit.entity.Player: only the members MrUltimateJobs calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import standin.Out;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    boolean performCommand(String command);

    boolean hasPlayedBefore();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void giveExp(int amount);

    void giveExpLevels(int amount);

    Spigot spigot();

    /** The BungeeCord-chat side of the player: every message goes to the action bar, as all MrUltimateJobs sends do. */
    class Spigot {
        private final Player player;

        public Spigot(Player player) {
            this.player = player;
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            Out.line("[" + player.getName() + " actionbar] " + Out.strip(BaseComponent.toLegacyText(components)));
        }
    }
}
