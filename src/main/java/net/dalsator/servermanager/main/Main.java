/*
 * Serves as the entry point of a BungeeCord proxy plugin. On enable it builds one instance of each
 * helper (commands, messages, config, shell executor, pinger), passing each this plugin. It then
 * runs the config setup, registers the "sm" command and prints a startup banner to the console.
 * The static instance and the getters give other code access to these shared helpers.
 */
package net.dalsator.servermanager.main;

import java.util.ArrayList;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.dalsator.servermanager.Command.Executor.Start;
import net.dalsator.servermanager.Command.Executor.Stop;
import net.dalsator.servermanager.Command.Messages.Fehler;
import net.dalsator.servermanager.Command.Messages.NoServer_Fehler;
import net.dalsator.servermanager.Command.ServerManager;
import net.dalsator.servermanager.ConfigManager.Config;
import net.dalsator.servermanager.ConfigManager.PingServer;
import net.dalsator.servermanager.ConfigManager.ShellExecutor;

public class Main extends Plugin
{

    /**
     * Prefix put in front of each console line; the § sequences are Minecraft colour codes.
     */
    public static String pr = "§7[§bServerManager§7]";

    private static Main main;
    private Start start;
    private Stop stop;

    private Fehler fehler;
    private NoServer_Fehler fail;

    private Config config;
    private ShellExecutor executor;
    private PingServer ping;

    public ArrayList starting = new ArrayList();

    public void onEnable()
    {
        // Assigned before any helper is constructed, so getInstance already returns this plugin
        // while those constructors run.
        main = this;

        this.start = new Start(this);
        this.stop = new Stop(this);
        this.fehler = new Fehler(this);
        this.fail = new NoServer_Fehler(this);
        this.config = new Config(this);
        this.executor = new ShellExecutor(this);
        this.ping = new PingServer(this);

        // Runs after every helper exists and before the "sm" command is registered.
        config.onCreate();
        ProxyServer.getInstance().getPluginManager().registerCommand(this, new ServerManager("sm"));

        BungeeCord.getInstance().getConsole().sendMessage(pr + "§c==== §5ServerManager §c====");
        BungeeCord.getInstance().getConsole().sendMessage(pr + "§c ServerManager gestartet!");
        BungeeCord.getInstance().getConsole().sendMessage(pr + "§c==== §5ServerManager §c====");
    }

    public void onDisable()
    {
        // Cleared on disable, so getInstance returns null until the next onEnable.
        main = null;
        BungeeCord.getInstance().getConsole().sendMessage(pr + "§c==== §5ServerManager §c====");
        BungeeCord.getInstance().getConsole().sendMessage(pr + "§c ServerManager gestoppt!");
        BungeeCord.getInstance().getConsole().sendMessage(pr + "§c==== §5ServerManager §c====");
    }

    /**
     * Returns null before onEnable and after onDisable.
     */
    public static Main getInstance()
    {
        return main;
    }

    public Start getStart()
    {
        return this.start;
    }

    public Fehler getFehler()
    {
        return this.fehler;
    }

    public Stop getStop()
    {
        return this.stop;
    }

    public NoServer_Fehler getFehlers()
    {
        return fail;
    }

    public Config getConfig()
        {
            return this.config;
        }

    public ShellExecutor getExecutor(){ return this.executor; }

    public PingServer getPing(){ return this.ping; }

}
