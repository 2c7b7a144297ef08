package com.jalrolix.mocha.helper;

public class StopWatch {
    private long startMillis = 0L;
    private long stopMillis = 0L;
    private boolean running = false;

    /**
     * retourne le temps en millisecondes, ecoulé entre le start
     * et le stop.
     */
    public long getElapsedMillis() {
        // Before any start both times are 0, so this returns 0; while running it measures up to
        // now.
        return running ? (System.currentTimeMillis() - startMillis)
                : (stopMillis - startMillis);
    }

    /**
     * retourne le temps en 00:00(minutes:secondes) ecoulé entre le start
     * et le stop.
     *
     * @return chaine de formatage minutes:secondes
     */
    public String getFormattedTime() {
        // Minutes are not wrapped into hours: 3725 s gives "62:05".
        long time = getElapsedSeconds();
        long minutes = (time / 60);
        long seconds = (time % 60);
        StringBuilder sb = new StringBuilder();
        if(minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        } else {
            sb.append(minutes);
        }
        sb.append(":");
        if(seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        } else {
            sb.append(seconds);
        }
        return sb.toString();
    }

    /**
     * @return le temps en secondes, ecoulé entre le start
     * et le stop
     */
    public long getElapsedSeconds() {
        // Integer division truncates: 1999 ms gives 1.
        return running ? (System.currentTimeMillis() - startMillis) / 1000 : (stopMillis - startMillis) / 1000;
    }

    /**
     * Commencer le chronomètre.
     */
    public void start() {
        startMillis = System.currentTimeMillis();
        running = true;
    }

    /**
     * Arrêter le chronomètre
     */
    public void stop() {
        stopMillis = System.currentTimeMillis();
        running = false;
    }

    /**
     * fill pads only the minutes; seconds are always two digits. Example: 65 gives "1:05", or
     * "01:05" with fill.
     */
    public static String formatDuration(boolean fill, int duration) {
        long minutes = duration / 60;
        long seconds = duration % 60;
        StringBuilder sb = new StringBuilder();
        if(minutes < 10 && fill) {
            sb.append("0");
            sb.append(minutes);
        } else {
            sb.append(minutes);
        }
        sb.append(":");
        if(seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        } else {
            sb.append(seconds);
        }
        return sb.toString();
    }

}
