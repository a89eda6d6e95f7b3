package com.eltevan.premium.util;

/**
 * One VPN server as the admin server lists it, read and written with Gson.
 */
public class Server {
    private String hostName;
    private String countryLong;
    private String ip;
    /** The OpenVPN config, base64 encoded */
    private String configData;
    /** The server that users who are not premium may use */
    private boolean publicServer;

    public String getHostName() {
        return hostName;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getIp() {
        return ip;
    }

    public String getConfigData() {
        return configData;
    }

    public boolean isPublicServer() {
        return publicServer;
    }
}
