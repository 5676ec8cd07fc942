/*
 * Holds a success flag, a selected server and an array of servers read from the JSON keys Id, Name
 * and Url. Each lookup returns null when the array is null or empty, and otherwise works from a
 * copy or a scan of the array.
 */
package com.zendeto.androidlelibrary.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerListResponse {

    public boolean success;

    public class Server {

        @SerializedName("Id")
        public int id;

        @SerializedName("Name")
        public String name;

        @SerializedName("Url")
        public String url;
    }

    public Server[] server;

    public Server selectedServer;


    public List<Server> getServerList () {

        if (server == null || server.length <= 0) return null;

        return new ArrayList<>(Arrays.asList(server));
    }

    public String[] getServerNameList () {

        if (server == null || server.length <= 0) return null;

        String[] serverListStr = new String[server.length];
        int i = 0;

        for (Server server : server) {

            serverListStr[i] = server.name;
            i++;
        }

        return serverListStr;
    }

    /**
     * Scans in order and returns the first server whose id matches, or null; e.g. with ids 1 and
     * 2, id 3 gives null.
     */
    public Server getServerById (int id) {

        if (server == null || server.length <= 0) return null;

        for (Server server : server) {

            if (id == server.id)
                return server;
        }

        return null;
    }
}
