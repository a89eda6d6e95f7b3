package com.eltevan.premium.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the server list that SplashActivity loads from the admin server.
 */
public class ServersManager {

    private static final ServersManager myInstance = new ServersManager();

    private List<Server> servers = new ArrayList<>();

    public static ServersManager getMyInstance() {
        return myInstance;
    }

    public List<Server> getServers() {
        return servers;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    /**
     * The server that users who are not premium are kept on, or null before the list is loaded.
     */
    public Server getPublicServer() {
        for (Server server : servers) {
            if (server.isPublicServer())
                return server;
        }
        return null;
    }
}
