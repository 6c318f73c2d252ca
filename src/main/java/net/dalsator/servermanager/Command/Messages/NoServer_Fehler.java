/*
 * Tells the named player to supply a server name when start or stop comes without one. The
 * constructor argument is ignored, and the plugin comes from Main.getInstance().
 */
package net.dalsator.servermanager.Command.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.dalsator.servermanager.main.Main;

public class NoServer_Fehler {

    private Main plugin = Main.getInstance();

    public NoServer_Fehler(Main plugin) {
    }

    public void onServer(String Spieler) {
        ProxiedPlayer p = BungeeCord.getInstance().getPlayer(Spieler);
        p.sendMessage("§cBitte gebe einen Server Namen ein!");
    }
}
