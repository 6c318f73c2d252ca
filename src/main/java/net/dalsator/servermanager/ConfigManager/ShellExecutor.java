package net.dalsator.servermanager.ConfigManager;

import java.io.File;
import java.io.IOException;

import net.dalsator.servermanager.main.Main;

public class ShellExecutor {

    private Main plugin;
    private Config config;

    public ShellExecutor(Main plugin) {
        this.plugin = plugin;
        this.config = new Config(plugin);
    }

    /**
     * Runs the server folder's start.sh inside that folder without waiting for it; the script's
     * output goes to the proxy's console. Throws when the script cannot be launched.
     */
    public void start(String Server) throws IOException {
        // The directory setting is joined to the name with no separator, so it must end in "/":
        // "servers/" and "lobby" give "servers/lobby". The process is not waited for.
        new ProcessBuilder("sh", "start.sh").directory(new File(config.onGetDirectory()+Server))
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    /**
     * Runs the server folder's stop.sh the same way as start.
     */
    public void stop(String Server) throws IOException {
        new ProcessBuilder("sh", "stop.sh").directory(new File(config.onGetDirectory()+Server))
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }
}
