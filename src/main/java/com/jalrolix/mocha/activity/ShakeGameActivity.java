/*
 * Listens to the accelerometer while the screen is in front and treats any reading whose total
 * force is above 2.5 g as a shake that spins the lucky wheel. The spinning flag lets only one spin
 * run at a time: it is set before spin() and cleared by the callback's onComplete or onError. A
 * spin result asks the wheel to show its current mission, no turns left shows the out-of-turn
 * dialog, and an error shows its message.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.PopupInfo;
import com.jalrolix.mocha.helper.LuckyWheelManager;

/**
 * "Shake to play" (deep link "shake"): a shake of the phone spins the lucky wheel
 * (LuckyWheelManager.spin); the mission won is shown, or that no turn is left.
 */
public class ShakeGameActivity extends BaseSlidingFragmentActivity implements SensorEventListener {
    /** Acceleration beyond gravity, in g, that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f;

    private SensorManager sensorManager;
    private boolean spinning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_game);
        findViewById(R.id.shake_back).setOnClickListener(v -> onBackPressed());
        // Can be null, which is why onResume and onPause both check it.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A device with no accelerometer never registers a listener, so no shake can start a spin.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        // Registering in onResume and unregistering here means readings only arrive while the
        // screen is in front.
        if (sensorManager != null) sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is divided by standard gravity to get g. A phone lying flat reads about (0, 0,
        // 9.81) m/s², a force near 1 g, so only a hard jolt over 2.5 g counts.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double force = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // Readings keep arriving during one shake, so the spinning check drops every shake after
        // the first until the spin ends.
        if (force > SHAKE_THRESHOLD && !spinning) {
            spinning = true;
            spin();
        }
    }

    private void spin() {
        final LuckyWheelManager wheel = LuckyWheelManager.getInstance((ApplicationController) getApplicationContext());
        wheel.spin(new LuckyWheelManager.SpinCallback() {
            @Override
            public void onSpinResult(PopupInfo item, int remainingPoints, int remainingTurns) {
                // The item and the remaining points and turns go unshown here; the wheel shows its
                // current mission instead.
                wheel.spinCurrentMission(ShakeGameActivity.this);
            }

            @Override
            public void onError(int errorCode, String message) {
                // An invalid account gets onError without onComplete.
                spinning = false;
                // A null message falls back to the generic send-error string.
                wheel.showMessageDialog(ShakeGameActivity.this,
                        message != null ? message : getString(R.string.request_send_error));
            }

            @Override
            public void onNoTurn() {
                // Leaves spinning as it is; only onComplete and onError clear it.
                wheel.showOutOfTurnDialog(ShakeGameActivity.this);
            }

            @Override
            public void onComplete() {
                // Clearing the flag lets the next shake spin again.
                spinning = false;
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
