/*
 * Manages plugins/ServerManager/config.yml, whose Server.Verzeichnis key names the directory that
 * Start and Stop scan for server folders. onCreate writes the file with an empty value on first
 * run. onGetDirectory rereads the file on every call, so edits take effect without reloading the
 * plugin.
 */
package net.dalsator.servermanager.ConfigManager;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.dalsator.servermanager.main.Main;

public class Config {

    private Main plugin;

    public Config(Main plugin) {
        this.plugin = plugin;
    }

    public void onCreate() {
        File ordner = new File("plugins//ServerManager");
        File file = new File("plugins//ServerManager//config.yml");

        // mkdir creates only the last path level, so this step relies on the plugins folder
        // already existing.
        if(!ordner.exists()) {
            ordner.mkdir();
        }

        if(!file.exists()) {
            try {
                file.createNewFile();

                Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
                config.set("Server.Verzeichnis", "");
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the file is missing or cannot be read, this returns an empty string after a console
     * message or a stack trace.
     */
    public String onGetDirectory() {
        File file = new File("plugins//ServerManager//config.yml");

        if(file.exists()) {
            try {
                Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
                return config.getString("Server.Verzeichnis");
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            BungeeCord.getInstance().getConsole().sendMessage(Main.pr + "§4 Fehler: §cDie Config existiert nicht!");
            return "";
        }
    }
}
