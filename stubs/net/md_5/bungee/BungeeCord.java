/*
 * Stand-in for the BungeeCord proxy, the host program that loads this plugin; the proxy itself is
 * not rebuilt here. It loads the jars in plugins/ through the API's own PluginManager, as a proxy
 * does, and takes its commands from standard input instead of from players' connections:
 *
 *   java net.md_5.bungee.BungeeCord Steve:servermanager Alex     (players, each name:permission,...)
 *   Steve sm start lobby                                           (a line: sender, then command)
 *   console sm
 *
 * Each message the console or a player is sent is printed behind that sender's name. At the end of
 * input the plugins are disabled, as at a proxy's stop. Members the plugin does not reach throw
 * UnsupportedOperationException.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final PrintStream out;
    private final CommandSender console;
    private final Map<String, ProxiedPlayer> players = new HashMap<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Only the repeating schedule with delay, period and unit works here; the one-shot schedule
     * and runAsync throw, unlike BungeeCord's scheduler. Tasks run on two daemon threads shared by
     * all plugins.
     */
    private final TaskScheduler scheduler = (TaskScheduler) Proxy.newProxyInstance(
            TaskScheduler.class.getClassLoader(), new Class<?>[] {TaskScheduler.class}, (self, method, args) -> {
                if (!method.getName().equals("schedule") || args.length != 5) {
                    throw new UnsupportedOperationException(method.getName());
                }
                Future<?> future = pool.scheduleAtFixedRate((Runnable) args[1], (Long) args[2], (Long) args[3], (TimeUnit) args[4]);
                return Proxy.newProxyInstance(ScheduledTask.class.getClassLoader(), new Class<?>[] {ScheduledTask.class},
                        (task, taskMethod, taskArgs) -> {
                            if (!taskMethod.getName().equals("cancel")) {
                                throw new UnsupportedOperationException(taskMethod.getName());
                            }
                            future.cancel(false);
                            return null;
                        });
            });

    // Only isLogCommands is asked for; false answers it.
    private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(
            ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> false);

    /**
     * @param players each "name" or "name:permission,permission"
     */
    public BungeeCord(PrintStream out, String... players) {
        this.out = out;
        // The console gets no permissions, so hasPermission answers false for it, unlike
        // BungeeCord's console, which holds every permission.
        this.console = sender(CommandSender.class, "console", Collections.emptyList());
        for (String player : players) {
            String[] parts = player.split(":", 2);
            List<String> permissions = parts.length > 1 ? Arrays.asList(parts[1].split(",")) : Collections.emptyList();
            this.players.put(parts[0], sender(ProxiedPlayer.class, parts[0], permissions));
        }
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(new PrintStream(System.out, true, StandardCharsets.UTF_8), args);
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            proxy.dispatch(line);
        }
        proxy.stop();
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    /** Loads and enables the plugins in plugins/. */
    public void start() {
        ProxyServer.setInstance(this);
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** Runs one input line: the sender's name, then the command without its slash. */
    public void dispatch(String line) {
        String[] parts = line.trim().split(" ", 2);
        CommandSender sender = parts[0].equals("console") ? console : players.get(parts[0]);
        if (sender == null) {
            out.println("unknown sender: " + parts[0]);
            return;
        }
        if (parts.length < 2 || !pluginManager.dispatchCommand(sender, parts[1])) {
            out.println(parts[0] + ": unknown command");
        }
    }

    private <T extends CommandSender> T sender(Class<T> type, String name, Collection<String> permissions) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "hasPermission":
                    return permissions.contains(args[0]);
                case "sendMessage":
                    Object message = args[0];
                    out.println(name + ": " + (message instanceof String ? message : BaseComponent.toLegacyText((BaseComponent[]) message)));
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    /** Disables the plugins, as a proxy does when it stops. */
    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public ProxiedPlayer getPlayer(String name) { return players.get(name); }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public CommandSender getConsole() { return console; }

    @Override
    public File getPluginsFolder() { return new File("plugins"); }

    @Override
    public TaskScheduler getScheduler() { return scheduler; }

    /**
     * Always empty here, while BungeeCord takes these commands from its config.
     */
    @Override
    public Collection<String> getDisabledCommands() { return Collections.emptyList(); }

    @Override
    public ProxyConfig getConfig() { return config; }

    /**
     * Throws here, while BungeeCord returns its name.
     */
    @Override
    public String getName() { throw new UnsupportedOperationException(); }

    @Override
    public String getVersion() { throw new UnsupportedOperationException(); }

    @Override
    public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }

    @Override
    public Collection<ProxiedPlayer> getPlayers() { throw new UnsupportedOperationException(); }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }

    @Override
    public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }

    @Override
    public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }

    @Override
    public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }

    @Override
    public void stop(String reason) { throw new UnsupportedOperationException(); }

    @Override
    public void registerChannel(String channel) { throw new UnsupportedOperationException(); }

    @Override
    public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }

    @Override
    public Collection<String> getChannels() { throw new UnsupportedOperationException(); }

    @Override
    public String getGameVersion() { throw new UnsupportedOperationException(); }

    @Override
    public int getProtocolVersion() { throw new UnsupportedOperationException(); }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }

    @Override
    public int getOnlineCount() { throw new UnsupportedOperationException(); }

    @Override
    public void broadcast(String message) { throw new UnsupportedOperationException(); }

    @Override
    public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }

    @Override
    public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String name) { throw new UnsupportedOperationException(); }

    @Override
    public Title createTitle() { throw new UnsupportedOperationException(); }

    @Override
    public ProxyServer.Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
