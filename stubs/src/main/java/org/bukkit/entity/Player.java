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

    String getDisplayName();

    boolean performCommand(String command);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void giveExp(int amount);

    void giveExpLevels(int amount);

    Spigot spigot();

    /** The BungeeCord-chat side of the player. */
    class Spigot {
        private final Player player;

        public Spigot(Player player) {
            this.player = player;
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = Out.strip(BaseComponent.toLegacyText(components));
            if (position == ChatMessageType.ACTION_BAR) {
                Out.line("[" + player.getName() + " actionbar] " + text);
            } else {
                player.sendMessage(text);
            }
        }
    }
}
