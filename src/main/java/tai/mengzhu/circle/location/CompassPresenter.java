/*
 * Turns accelerometer and magnetometer readings into a compass heading. Each event overwrites the
 * latest vector for its sensor. Once both sensors have reported, the two vectors are combined into
 * a rotation matrix and then an orientation, and its azimuth is passed to the listener. start
 * registers for both sensors and stop unregisters them; events keep arriving until stop is called.
 */
package tai.mengzhu.circle.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer and the magnetic field sensor and reports the azimuth in degrees
 * (0 north, 90 east, 0..360) while started.
 */
public class CompassPresenter implements SensorEventListener {

    public interface CompassListener {
        void onAzimuthChanged(float azimuth);
    }

    private final SensorManager sensorManager;
    /**
     * The latest raw readings, overwritten in place on each event.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Once set, these stay true, so a new event from one sensor is combined with the last value
     * from the other.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private CompassListener listener;

    public CompassPresenter(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public void start() {
        // If the device lacks a sensor, getDefaultSensor returns null, registerListener returns
        // false, and no heading is ever reported.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // No heading can be computed until both sensors have reported.
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings cannot give an orientation, for
        // example in free fall, and the event is dropped.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is in radians from -π to π. Adding 360 and taking the remainder maps it
        // to 0..360; for example, -90° becomes 270°, which is west.
        float azimuth = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        // No handler is passed when registering, so events, and this callback, arrive on the main
        // thread.
        if (listener != null) {
            listener.onAzimuthChanged(azimuth);
        }
    }

    /**
     * Accuracy changes are ignored, so readings are used whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
