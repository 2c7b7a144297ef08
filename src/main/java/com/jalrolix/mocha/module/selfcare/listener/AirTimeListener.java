/*
 * Callback that reports the SCAirTimeInfo a user has selected.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import com.jalrolix.mocha.module.selfcare.model.SCAirTimeInfo;

public interface AirTimeListener {
    void onAirTimeSelected(SCAirTimeInfo info);
}
