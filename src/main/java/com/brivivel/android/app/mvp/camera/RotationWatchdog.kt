/*
 * Turns sensor events into one of four rotations and passes each result to the callback given at
 * construction.
 */
package com.brivivel.android.app.mvp.camera

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class RotationWatchdog(private val sensorUpdateListener: (Int) -> Unit) : SensorEventListener {

    // Maps the sensor's x/y values to a rotation in degrees (0, 90, 180 or 270)
    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        // An axis is near level when strictly between -4 and 4, and the first match wins: x=1, y=9
        // gives 0; x=9, y=1 gives 90; x=5, y=5 falls back to 0.
        sensorUpdateListener.invoke(
                if (event.values[0] < 4 && event.values[0] > -4 && event.values[1] > 0) {
                    0
                } else if (event.values[0] < 4 && event.values[0] > -4 && event.values[1] < 0) {
                    180
                } else if (event.values[1] < 4 && event.values[1] > -4 && event.values[0] > 0) {
                    90
                } else if (event.values[1] < 4 && event.values[1] > -4 && event.values[0] < 0) {
                    270
                } else {
                    0
                }
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
