/*
 * Proxy command that routes /sm arguments for player senders with the servermanager permission.
 * Zero arguments or an unknown first word give the usage hint. Start or stop alone ask for a
 * server name, and start or stop with a name go to the Start or Stop handler. Console senders get
 * an empty message, and nothing else runs for them.
 */
package net.dalsator.servermanager.Command;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.dalsator.servermanager.Command.Executor.Start;
import net.dalsator.servermanager.Command.Executor.Stop;
import net.dalsator.servermanager.Command.Messages.Fehler;
import net.dalsator.servermanager.Command.Messages.NoServer_Fehler;
import net.dalsator.servermanager.main.Main;

public class ServerManager extends Command {

    /**
     * Field initialisers run top to bottom, so plugin is read first, and the helpers below receive
     * whatever Main.getInstance() returns when this command is constructed.
     */
    private Main plugin = Main.getInstance();
    private Fehler fehler = new Fehler(plugin);
    private NoServer_Fehler fail = new NoServer_Fehler(plugin);
    private Start start = new Start(plugin);
    private Stop stop = new Stop(plugin);


    public ServerManager(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof ProxiedPlayer)) {
            BungeeCord.getInstance().getConsole().sendMessage();
        } else {
            ProxiedPlayer p = (ProxiedPlayer) sender;

            if(!p.hasPermission("servermanager")) {
                p.sendMessage(Main.pr + "§4Fehler: §7Du hast keine Rechte für diesen Command.");
            } else {
                // The length checks are separate ifs, not else branches, but the lengths exclude
                // each other, so at most one fires. Three or more arguments match none and get no
                // reply.
                if (args.length == 0) {
                    fehler.onFail(p.getName());
                }



                if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("start")) {
                        fail.onServer(p.getName());

                     // Wenn der Befehl mit dem Argument stop aufgerufen wird
                    } else if (args[0].equalsIgnoreCase("stop")) {
                        fail.onServer(p.getName());


                        // Wenn niemand der Befehle ist
                    } else {
                        fehler.onFail(p.getName());
                    }
                }


                if (args.length == 2) {
                    if (args[0].equalsIgnoreCase("start")) {
                        start.onStart(p.getName(), args[1]);


                        // Wenn der Befehl mit dem Argument stop aufgerufen wird
                    } else if (args[0].equalsIgnoreCase("stop")) {
                        stop.onStop(p.getName(), args[1]);


                        // Wenn niemand der Befehle ist
                    } else {
                        fehler.onFail(p.getName());
                    }
                }
            }

        }

    }
}
