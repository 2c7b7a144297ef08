/*
 * Turns an incoming game packet into a GameEvent carrying a game id plus player and viewer counts,
 * and posts it on the default EventBus so registered subscribers receive it. The manager keeps no
 * state besides its shared instance.
 */
package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.app.ApplicationController;

import org.greenrobot.eventbus.EventBus;

public class GameEventManager {
    private static GameEventManager instance;

    /**
     * The application argument is accepted but not stored.
     */
    public GameEventManager(ApplicationController application) {
    }

    /**
     * Lazily builds the one shared instance; synchronized so concurrent first calls create only
     * one, and later calls ignore their argument.
     */
    public static synchronized GameEventManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new GameEventManager(application);
        }
        return instance;
    }

    /**
     * The three values read from the packet become the event's id, play count and view count in
     * that order, and the event is delivered to every subscriber registered for GameEvent on the
     * default bus.
     */
    public void handleGameIQ(org.jivesoftware.smack.x.v iq) {
        String idGame = iq.M();
        long playNumb = iq.U();
        long viewNumb = iq.l0();
        GameEvent event = new GameEvent(idGame, playNumb, viewNumb);
        EventBus.getDefault().post(event);
    }

    public static class GameEvent {
        String idGame;
        long playNumb; // tong so nguoi choi
        long viewNumb; // tong so nguoi xem

        public GameEvent(String idGame, long playNumb, long viewNumb) {
            this.idGame = idGame;
            this.playNumb = playNumb;
            this.viewNumb = viewNumb;
        }

        public String getIdGame() {
            return idGame;
        }

        public long getPlayNumb() {
            return playNumb;
        }

        public long getViewNumb() {
            return viewNumb;
        }

        @Override
        public String toString() {
            return "IQGameEvent{" +
                    "idGame='" + idGame + '\'' +
                    ", playNumb=" + playNumb +
                    ", viewNumb=" + viewNumb +
                    '}';
        }
    }
}
