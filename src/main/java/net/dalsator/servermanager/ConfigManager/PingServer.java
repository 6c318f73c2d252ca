/*
 * Decides whether a server runs by opening a TCP connection to the given port on localhost and
 * closing it at once. A connection counts as running; any I/O failure, such as a refused
 * connection, counts as not running.
 */
package net.dalsator.servermanager.ConfigManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import net.dalsator.servermanager.main.Main;

public class PingServer {

    private Main plugin;

    public PingServer(Main plugin) {
        this.plugin = plugin;
    }

    public boolean PingServer(Integer port) {
        try {
            InetAddress host = InetAddress.getByName("localhost");
            Socket socket = new Socket(host, port);
            socket.close();

            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException ioe) {
            return false;
        }
    }
}
