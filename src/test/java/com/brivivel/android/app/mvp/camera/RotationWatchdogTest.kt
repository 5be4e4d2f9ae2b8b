/*
 * Feeds synthetic accelerometer readings through RotationWatchdog and checks which right angle (0,
 * 90, 180 or 270) its callback reports, and that a null event never reaches the callback.
 */
package com.brivivel.android.app.mvp.camera

import android.hardware.Sensor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class RotationWatchdogTest {
    private fun rotationFor(x: Float, y: Float): Int {
        // Starts at -1, so a callback that never fires fails every equality check, including the
        // expected 0 cases.
        var rotation = -1
        val event = SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(x, y, 0f)).build()
        RotationWatchdog { rotation = it }.onSensorChanged(event)
        return rotation
    }

    @Test
    fun readingsMapToRightAngles() {
        assertEquals(0, rotationFor(1f, 9f))
        assertEquals(180, rotationFor(-1f, -9f))
        assertEquals(90, rotationFor(9f, 2f))
        assertEquals(270, rotationFor(-9f, 2f))
        // Equal x and y, and an all-zero reading, are both expected to report 0.
        assertEquals(0, rotationFor(6f, 6f))
        assertEquals(0, rotationFor(0f, 0f))
    }

    @Test
    fun nullEventReportsNothing() {
        var called = false
        RotationWatchdog { called = true }.onSensorChanged(null)
        assertEquals(false, called)
    }
}
