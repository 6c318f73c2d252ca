/*
 * Handles the start subcommand. It finds the entry in the configured server directory whose name
 * matches the requested server, ignoring case, and reads that folder's Port.yml. It launches the
 * server through the shell executor only when nothing answers on that port and the name is not in
 * the plugin's shared starting list. After a launch the name joins that list, and onClear empties
 * the list about twenty seconds later, so further start requests in that window are answered with
 * "already starting". Each outcome is sent to the requesting player as a chat message.
 */
package net.dalsator.servermanager.Command.Executor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.dalsator.servermanager.ConfigManager.Config;
import net.dalsator.servermanager.ConfigManager.PingServer;
import net.dalsator.servermanager.ConfigManager.ShellExecutor;
import net.dalsator.servermanager.main.Main;

public class Start {

    private Main plugin;
    private Config config;
    private ShellExecutor executor;
    private PingServer pingServer;

    ArrayList Serverlist = new ArrayList<>();



    public Start(Main plugin) {
        this.plugin = plugin;
        this.config = new Config(plugin);
        this.executor = new ShellExecutor(plugin);
        this.pingServer = new PingServer(plugin);
    }



    /**
     * Spieler is the player name looked up on the proxy to receive replies. Server is compared
     * ignoring case, so "Lobby" finds a folder named "lobby", and the folder's real name is then
     * used for paths and for the shell call.
     */
    public void onStart(String Spieler, String Server) {
        ProxiedPlayer p = BungeeCord.getInstance().getPlayer(Spieler);
        File ordner = new File(config.onGetDirectory());
        // listFiles returns null when the directory is empty in the config, missing or unreadable.
        File[] files = ordner.listFiles();
        if (files == null) {
            p.sendMessage(Main.pr + "§c Dieser Server existiert nicht!");
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();

            if(name.equalsIgnoreCase(Server)) {

                // The configured directory is joined by plain concatenation, so it needs a
                // trailing separator: "/srv/" plus "lobby" gives "/srv/lobby".
                File server = new File(config.onGetDirectory()+name);
                File port = new File(config.onGetDirectory()+name+"//Port.yml");

                if(!server.exists()) {
                    p.sendMessage(Main.pr + "§c Dieser Server existiert nicht!");
                } else {
                    if (!port.exists()) {
                        p.sendMessage(Main.pr + "§c Die Port.yml existiert nicht!");
                    } else {
                        try {

                            Configuration ports = ConfigurationProvider.getProvider(YamlConfiguration.class).load(port);


                            // A successful connection to the port on localhost means the server
                            // already runs, so only an unreachable port leads to a start.
                            if(!pingServer.PingServer(ports.getInt("Port"))) {
                                try {
                                    // The starting list blocks a second launch while the first
                                    // process is still booting and not yet listening on its port.
                                    if(!(plugin.starting.contains(name))) {

                                    executor.start(name);
                                    p.sendMessage(Main.pr + "§7 Du hast den Server §b" + Server.toUpperCase() + "§7 gestartet!");
                                        // The name is added only after executor.start returns
                                        // without throwing, so a failed launch does not block a
                                        // retry.
                                        plugin.starting.add(name);
                                        onClear();
                                    } else {
                                        p.sendMessage(Main.pr + "§7 Der Server §b" + Server.toUpperCase() + "§7 startet bereits");
                                    }
                                }catch(Exception e) {
                                    p.sendMessage(Main.pr + "§c Es ist ein Fehler aufgetreten:");
                                    p.sendMessage("§7 " + (e.getCause() != null ? e.getCause() : e));
                                    e.printStackTrace();
                                }
                            } else {
                                p.sendMessage(Main.pr + "§c Der Server ist bereits gestartet!");
                            }

                        } catch (IOException e) {
                            p.sendMessage(Main.pr + "§c Es ist ein Fehler aufgetreten:");
                            p.sendMessage("§7 " + (e.getCause() != null ? e.getCause() : e));
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }



    /**
     * The counter starts at 20, and the task runs at once and then every second, so it reaches
     * zero on the 20th run, about 19 seconds after scheduling. It then clears every name in
     * plugin.starting, not only the one just started. The one-element array lets the anonymous
     * class reach the task handle, which is only assigned after schedule returns.
     */
    public void onClear() {
        // Every start schedules its own repeating task, which cancels itself once it has cleared.
        ScheduledTask[] task = new ScheduledTask[1];
        task[0] = ProxyServer.getInstance().getScheduler().schedule(Main.getInstance(), new Runnable() {
            int counter = 20;
            public void run() {
                counter--;
                if(counter == 0) {
                    try {
                        plugin.starting.clear();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    task[0].cancel();
                }
            }
        },  0, 1, TimeUnit.SECONDS);
    }
}
