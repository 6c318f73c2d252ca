/*
 * Sends the /sm usage hint to the named player; it is used when the subcommand is missing or
 * unknown.
 */
package net.dalsator.servermanager.Command.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.dalsator.servermanager.main.Main;

public class Fehler {

    private Main plugin;

    public Fehler(Main plugin) {
        this.plugin = plugin;
    }

    public void onFail(String Spieler) {
        ProxiedPlayer p = BungeeCord.getInstance().getPlayer(Spieler);
        p.sendMessage("§cBitte benutze /sm <start/stop> <Server>");
    }
}
