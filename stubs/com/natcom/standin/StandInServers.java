// Stand-in for the app's own servers (chat and HTTP), which can't be had: the one entry point
// that starts ChatServer and ApiServer on this machine's loopback address (free ports) and
// points the app at them by writing the domain settings DomainConfig reads (SharedPreferences
// file "com.jalrolix.reeng.app"). Write them before the app first builds DomainConfig (it reads
// them once); ApiServer's login code reply carries the same domains for a running app.
//   StandInServers servers = StandInServers.start(context);   // start both and point the app
//   servers.accounts.lastSms("849...")                        // the login code "sent by SMS"
//   servers.stop();
// Run as a plain Java program (main) it starts both and prints their addresses.
package com.natcom.standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

public final class StandInServers {
    /** The preferences file of the app (ApplicationController.getPref). */
    public static final String PREFS = "com.jalrolix.reeng.app";
    /** The chat server's domain (the part after @ in the users' addresses). */
    public static final String CHAT_DOMAIN = "localhost";

    public final AccountStore accounts = new AccountStore();
    public final VideoCatalog catalog = new VideoCatalog();
    public final ChatServer chat = new ChatServer(accounts, CHAT_DOMAIN);
    public final ApiServer api = new ApiServer(accounts, catalog);

    private StandInServers() {
        api.groups = chat.groups();
    }

    /** Starts both servers on free loopback ports. */
    public static StandInServers start() throws IOException {
        StandInServers servers = new StandInServers();
        int chatPort = servers.chat.start(0);
        servers.api.start(0);
        servers.api.setChatAddress("localhost:" + chatPort);
        return servers;
    }

    /** Starts both servers and points the app's settings at them. */
    public static StandInServers start(Context context) throws IOException {
        StandInServers servers = start();
        servers.pointApp(context);
        return servers;
    }

    /** host:port of the chat server. */
    public String chatAddress() {
        return "localhost:" + chat.getPort();
    }

    /**
     * Writes the app's domain settings: the ones DomainConfig reads as host:port (it adds
     * "http://") and the ones it reads as full URLs, the chat server's host:port, the music
     * service hosts, and the hosts of the carrier services' own settings (loyalty, lucky wheel,
     * u-point balance, all data packages).
     */
    public void pointApp(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        String host = api.hostAndPort();
        String url = api.baseUrl();
        for (String key : new String[]{"pref_domain_file", "pref_domain_on_media", "pref_domain_image",
                "domain.service.keeng_v2", "domain.media2.keeng_v2", "domain.image.keeng_v2"}) {
            editor.putString(key, host);
        }
        for (String key : new String[]{"pref_domain_file_v1", "pref_domain_image_v1", "pref_domain_on_media_v1",
                "pref_domain_mcvideo", "pref_domain_kmusic", "pref_domain_kmusic_search", "pref_domain_kmovies",
                "pref_domain_netnews", "pref_domain_tiin", "pref_domain_loyalty", "pref_domain_lucky_wheel",
                "pref_domain_upoint", "pref_domain_selfcare"}) {
            editor.putString(key, url);
        }
        editor.putString("MEDIA_UPLOAD_SONG", url + "/uploadv5.php");
        editor.putString("pref_domain_message", chatAddress());
        editor.putString("pref_url_configs", api.urlTableAddress());
        editor.putString("pref_domain_device", url);
        editor.commit();
    }

    public void stop() {
        api.stop();
        chat.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInServers servers = start();
        System.out.println("chat (XMPP, domain " + CHAT_DOMAIN + "): " + servers.chatAddress());
        System.out.println("http: " + servers.api.baseUrl());
        Thread.currentThread().join();
    }
}
