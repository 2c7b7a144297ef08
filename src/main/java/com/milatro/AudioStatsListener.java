package com.milatro;

/**
 * Receives the byte counters of one MilatroCall.getStats request.
 */
public interface AudioStatsListener {
    void onAudioStats(MilatroStream.MilatroAudioStats stats);
}
