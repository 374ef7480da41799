/*
 * Prints a startup banner to the server console and checks a remote text file for the newest
 * release. The update check makes one blocking HTTP GET, reads the first line of the reply and
 * compares it to the hard-coded version "1.0.0". It then writes either an update notice or an
 * up-to-date notice through the console sender. The main method runs only the update check, so the
 * banner is printed only when EnableMessage is called elsewhere.
 */
package eu.fenvilix.mrultimatejobs.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;
import org.bukkit.Bukkit;

public class CheckUpdates {

    /**
     * Sends the banner one console line at a time, each with the bracketed prefix, between two
     * colour-only lines.
     */
    public void EnableMessage() {
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("{#FB0000}"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l::::    ::::  :::    ::: :::::::::::"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l+:+:+: :+:+:+ :+:    :+:     :+:    "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l+:+ +:+:+ +:+ +:+    +:+     +:+    "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l+#+  +:+  +#+ +#+    +:+     +#+    "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l+#+       +#+ +#+    +#+     +#+    "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l#+#       #+# #+#    #+# #+# #+#    "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l###       ###  ########   #####     "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &a&l"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &aPlugin has been successfully loaded!"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("{#FB0000}"));
    }

    /**
     * Runs on the calling thread and waits on the network, so a slow host delays whoever calls it.
     */
    public void checkForUpdates() {
        try {
            URL url = new URL("https://updates.example/Plugins/MrUltimateJobs/MrUltimateJobs.version");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only status 200 reaches the body; any other status gets a single failure line, and
            // no version comparison is made.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                Scanner scanner = new Scanner(inputStream);
                // Only the first line counts, and nextLine drops its line terminator. An empty
                // body makes nextLine throw NoSuchElementException, which the IOException handler
                // below does not catch.
                String latestVersion = scanner.nextLine();
                scanner.close();
                inputStream.close();

                // Plain string equality, not version ordering: a reply of "1.1.0" and a reply of
                // "0.9.0" both print the new-version message.
                if (!latestVersion.equals("1.0.0")) {
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &aYou are using version 1.0.0! New version " + latestVersion + " available at:"));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &ahttps://modrinth.com/plugin/mrultimatejobs"));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                } else {
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrUltimateJobs&8] &aYou are running the latest version of the plugin."));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                }
            } else {
                Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&cMrUltimateJobs&8] &cFailed to retrieve update information."));
            }

            // Reached after either branch, but skipped when an IOException jumps to the handler.
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows the check to be run outside a server, but it still calls Bukkit to print its result.
     */
    public static void main(String[] args) {
        CheckUpdates updater = new CheckUpdates();
        updater.checkForUpdates();
    }
}
