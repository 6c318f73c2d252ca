/*
 * Handles the stop subcommand with the same lookup as the start path: a case-insensitive match of
 * the requested name against the configured server directory, then the port from the matched
 * folder's Port.yml. The shell executor's stop is called only when something accepts a connection
 * on that port on localhost; otherwise the player is told the server is already stopped. No shared
 * state is kept, so each repeated stop request reaches the executor while the server still
 * listens.
 */
package net.dalsator.servermanager.Command.Executor;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.dalsator.servermanager.ConfigManager.Config;
import net.dalsator.servermanager.ConfigManager.PingServer;
import net.dalsator.servermanager.ConfigManager.ShellExecutor;
import net.dalsator.servermanager.main.Main;

public class Stop {

    private Main plugin;
    private Config config;
    private ShellExecutor executor;
    private PingServer pingServer;


    public Stop(Main plugin) {
        this.plugin = plugin;
        this.config = new Config(plugin);
        this.executor = new ShellExecutor(plugin);
        this.pingServer = new PingServer(plugin);
    }



    public void onStop(String Spieler, String Server) {
        ProxiedPlayer p = BungeeCord.getInstance().getPlayer(Spieler);
        File ordner = new File(config.onGetDirectory());
        // listFiles returns null when the directory is empty in the config, missing or unreadable.
        File[] files = ordner.listFiles();
        if (files == null) {
            p.sendMessage(Main.pr + "§c Dieser Server existiert nicht!");
            return;
        }
        // Each matching entry is handled in turn; if no entry matches, the loop ends and the
        // player gets no reply at all.
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();

            if(name.equalsIgnoreCase(Server)) {

                File server = new File(config.onGetDirectory()+name);
                File port = new File(config.onGetDirectory()+name+"//Port.yml");

                if(!server.exists()) {
                    p.sendMessage(Main.pr + "§c Dieser Server existiert nicht!");
                } else {
                    if (!port.exists()) {
                        p.sendMessage(Main.pr + "§c Die Port.yml existiert nicht!");
                    } else {
                        try {

                            // A failure reading Port.yml lands in the IOException handler below,
                            // which shows the cause, or the exception itself when there is no
                            // cause.
                            Configuration ports = ConfigurationProvider.getProvider(YamlConfiguration.class).load(port);


                            // A reachable port means the server is running. The stopped message is
                            // sent as soon as executor.stop returns, without waiting for the port
                            // to close.
                            if(pingServer.PingServer(ports.getInt("Port"))) {
                                try {

                                    executor.stop(name);
                                    p.sendMessage(Main.pr + "§7 Du hast den Server §b" + Server.toUpperCase() + "§7 gestoppt!");

                                }catch(Exception e) {
                                    p.sendMessage(Main.pr + "§c Es ist ein Fehler aufgetreten:");
                                    p.sendMessage("§7 " + (e.getCause() != null ? e.getCause() : e));
                                    e.printStackTrace();
                                }
                            } else {
                                p.sendMessage(Main.pr + "§c Der Server ist bereits gestoppt!");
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
}
