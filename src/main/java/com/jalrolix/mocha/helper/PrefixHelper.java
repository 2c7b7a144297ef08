package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.database.model.PrefixModel;

import java.util.HashSet;

/** Phone-number prefix changes (an operator renumbering its old prefixes). */
public final class PrefixHelper {
    private PrefixHelper() {
    }

    /** Told (through ListenerManager.notifyPrefixUpdate) which prefixes changed. */
    public interface PrefixUpdateListener {
        void onPrefixUpdated(HashSet<PrefixModel> prefixes);
    }
}
