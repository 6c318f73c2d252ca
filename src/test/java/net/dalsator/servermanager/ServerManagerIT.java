/*
 * Checks the built plugin end to end by copying its jar into plugins/, starting the stub proxy
 * with Steve (holding servermanager) and Alex (holding nothing), and typing /sm lines through
 * dispatch. enable points the config's Verzeichnis at a temp servers folder; server() fills one
 * subfolder with Port.yml and scripts that touch a marker file, which waitFor polls for. The tests
 * share one proxy, one output buffer and one servers folder, so each test uses its own server
 * names, since createDirectory fails on a folder that already exists.
 */
package net.dalsator.servermanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import net.md_5.bungee.BungeeCord;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads target/ServerManager.jar from plugins/ in the stand-in proxy, as a proxy loads it, and
 * types each command as a player or the console would. A listening ServerSocket stands for a
 * running game server; start.sh and stop.sh leave a file behind when they run.
 */
public class ServerManagerIT {

    /**
     * Receives everything the proxy prints; say and disable reset it first so that only the text
     * of one step is read back.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static final Path config = Paths.get("plugins/ServerManager/config.yml");
    private static BungeeCord proxy;
    private static String enabled;
    private static String firstConfig;
    private static Path servers;

    @BeforeClass
    public static void enable() throws IOException {
        Files.createDirectories(Paths.get("plugins"));
        // The jar path is resolved against the working directory, so the test expects to run one
        // level below the folder holding the built jar.
        Files.copy(Paths.get("../ServerManager.jar"), Paths.get("plugins/ServerManager.jar"), StandardCopyOption.REPLACE_EXISTING);
        // Deleting the old config makes the plugin write its default on enable, which
        // enablingWritesTheConfigAndRegistersSm reads back from firstConfig.
        Files.deleteIfExists(config);
        proxy = new BungeeCord(new PrintStream(output, true, UTF_8), "Steve:servermanager", "Alex");
        proxy.start();
        // Captured straight after start, because each later say resets the buffer and would lose
        // the enable message.
        enabled = output.toString(UTF_8);
        firstConfig = Files.readString(config);
        servers = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "servers");
        // The trailing slash is needed because ShellExecutor joins the directory and the server
        // name with no separator, giving for example servers…/lobby.
        directory(servers + "/");
    }

    @AfterClass
    public static void disable() {
        output.reset();
        proxy.stop();
        // The stop message can only be checked here, since plugins are disabled once every test
        // has finished.
        assertTrue(output.toString(UTF_8).contains("console: §7[§bServerManager§7]§c ServerManager gestoppt!"));
    }

    @Test
    public void enablingWritesTheConfigAndRegistersSm() {
        assertTrue(enabled.contains("console: §7[§bServerManager§7]§c ServerManager gestartet!"));
        assertTrue(firstConfig.contains("Verzeichnis: ''"));
        assertEquals("Steve: §cBitte benutze /sm <start/stop> <Server>\n", say("Steve sm"));
    }

    @Test
    public void startRunsStartShOnceWhileThePortIsClosed() throws Exception {
        // The socket that found the port is closed again, so the plugin's port check sees no
        // server until one is opened on it.
        int port = freePort();
        Path lobby = server("lobby", port);
        assertTrue(say("Steve sm start LOBBY").contains("Du hast den Server §bLOBBY§7 gestartet!"));
        waitFor(lobby.resolve("started"));
        assertTrue(say("Steve sm start lobby").contains("Der Server §bLOBBY§7 startet bereits"));
        // lobby is still in the starting list from the first start, yet the open port gives
        // "bereits gestartet", so the running check answers first.
        try (ServerSocket running = new ServerSocket(port)) {
            assertTrue(say("Steve sm start lobby").contains("Der Server ist bereits gestartet!"));
        }
        // hub reuses the closed port but loses its Port.yml, so only the missing-file reply is
        // left.
        Files.delete(server("hub", port).resolve("Port.yml"));
        assertTrue(say("Steve sm start hub").contains("Die Port.yml existiert nicht!"));
    }

    @Test
    public void startingListIsEmptiedAfterAboutTwentySeconds() throws Exception {
        server("arena", freePort());
        say("Steve sm start arena");
        // Sleeps just past the roughly twenty-second window, which makes this the slowest test.
        Thread.sleep(21_000);
        assertTrue(say("Steve sm start arena").contains("Du hast den Server §bARENA§7 gestartet!"));
    }

    @Test
    public void stopRunsStopShOnlyWhileThePortAnswers() throws Exception {
        Path survival;
        // Port 0 lets the system choose a free port; keeping the socket open makes the plugin see
        // survival as running while stop is sent.
        try (ServerSocket running = new ServerSocket(0)) {
            survival = server("survival", running.getLocalPort());
            assertTrue(say("Steve sm stop Survival").contains("Du hast den Server §bSURVIVAL§7 gestoppt!"));
            waitFor(survival.resolve("stopped"));
        }
        // The try block has closed the socket, so the port no longer answers and stop is refused.
        assertTrue(say("Steve sm stop survival").contains("Der Server ist bereits gestoppt!"));
    }

    @Test
    public void emptyDirectoryIsReportedOnStartAndStop() throws IOException {
        directory("''");
        try {
            assertTrue(say("Steve sm start lobby").contains("Dieser Server existiert nicht!"));
            assertTrue(say("Steve sm stop lobby").contains("Dieser Server existiert nicht!"));
        } finally {
            directory(servers + "/");
        }
    }

    @Test
    public void wrongUseGetsAReply() {
        assertTrue(say("Steve sm restart").contains("Bitte benutze /sm <start/stop> <Server>"));
        assertTrue(say("Steve sm restart lobby").contains("Bitte benutze /sm <start/stop> <Server>"));
        assertEquals("Steve: §cBitte gebe einen Server Namen ein!\n", say("Steve sm start"));
        assertEquals("Steve: §cBitte gebe einen Server Namen ein!\n", say("Steve sm stop"));
        assertTrue(say("Alex sm start lobby").contains("Du hast keine Rechte für diesen Command."));
        // The console with no arguments is expected to get a single empty message, not the usage
        // text a player gets.
        assertEquals("console: \n", say("console sm"));
    }

    private static String say(String line) {
        output.reset();
        proxy.dispatch(line);
        return output.toString(UTF_8);
    }

    private static void directory(String value) throws IOException {
        Files.writeString(config, "Server:\n  Verzeichnis: " + value + "\n");
    }

    private static Path server(String name, int port) throws IOException {
        Path folder = Files.createDirectory(servers.resolve(name));
        Files.writeString(folder.resolve("Port.yml"), "Port: " + port + "\n");
        Files.writeString(folder.resolve("start.sh"), "touch started\n");
        Files.writeString(folder.resolve("stop.sh"), "touch stopped\n");
        return folder;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void waitFor(Path file) throws InterruptedException {
        // Checks up to 50 times at 100 ms, about five seconds, because the scripts run in a
        // separate process that is not waited for.
        for (int i = 0; i < 50 && Files.notExists(file); i++) {
            Thread.sleep(100);
        }
        assertTrue(file + " was not made", Files.exists(file));
    }
}
