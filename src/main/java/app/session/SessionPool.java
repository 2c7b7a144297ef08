/*
 * Keeps one VideoPlayer per view name in a singleton created on first use. A request returns the
 * existing player for that name or creates one. Closing a name removes its player from the map,
 * deactivates it and releases it.
 */
package app.session;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.HashMap;
import java.util.Map;

public class SessionPool {

    private static SessionPool instance;

    private final Map<String, VideoPlayer> sessions = new HashMap<>();

    private final ApplicationController appController;

    private SessionPool(){
        appController = ApplicationController.getInstance();
    }

    public static SessionPool getInstance(){
        if(instance == null) instance = new SessionPool();
        return instance;
    }

    public static VideoPlayer getSession(String viewName){
        SessionPool session = getInstance();
        return session.getOrCreateSession(viewName);
    }

    /** Releases every player: the managers are rebuilt and no screen keeps its session. */
    public void init(){
        // Iterates over a copy of the keys because closeSession removes entries from the map being
        // walked.
        for (String key : new java.util.ArrayList<>(sessions.keySet())) {
            closeSession(key);
        }
    }

    public void closeSession(String key){
        VideoPlayer player = sessions.remove(key);
        // An unknown key finds no player and nothing happens. Because the player is removed before
        // release, a later getOrCreateSession for the same name builds a fresh player.
        if(player != null){
            player.setActive(false);
            player.release();
        }
    }

    public static void removeSession(String viewName){
        SessionPool instance = getInstance();
        instance.closeSession(viewName);
    }

    public VideoPlayer getOrCreateSession(String viewName){
        VideoPlayer player = sessions.get(viewName);
        if(player == null){
            // Without an ApplicationController nothing is stored and null is returned, so callers
            // must handle null.
            if(appController != null){
                player = new VideoPlayer(appController);
                sessions.put(viewName, player);
            }
        }
        return player;
    }
}
