/*
 * Listens to the default accelerometer and calls an OnShakeListener whenever the combined
 * acceleration reaches 20. The constructor only fetches the SensorManager. register looks up the
 * sensor and subscribes at the normal delay, and unregister removes this listener. Every reading
 * at or above the threshold fires the listener.
 */
package app.net;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.util.DebugLog;

public class ShakeSensor implements SensorEventListener {

    public OnShakeListener listener;

    public SensorManager sensorManager;

    public Sensor sensor;


    public ShakeSensor(Context context) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);


    }

    /**
     * 计算三轴加速度的合成大小
     */
    public final double magnitude(float x, float y, float z) {

        // The length of the acceleration vector; for example, (3, 4, 0) gives 5. A device at rest
        // reads about 9.8 because gravity is included.
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * 注销监听
     */
    public void unregister() {

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

    }

    public void register() {

        if (sensorManager != null) {

            // The sensor is looked up again on each register call; getDefaultSensor returns null
            // on a device without an accelerometer.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == null) {

            return;
        }


        Sensor sensor = event.sensor;

        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                float[] values = event.values;

                double value = magnitude(values[0], values[1], values[2]);

                // Accelerometer values are in m/s², so 20 is roughly twice the resting reading
                // caused by gravity.
                if (value >= 20) {

                    DebugLog.log("ShakeUtil", "sensor value :" + values[0] + "," + values[1] + "," + values[2]);

                    DebugLog.log("ShakeUtil", "sensor value :" + value);

                    if (listener != null) {
                        listener.onShake();
                    }
                }
                break;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {

        void onShake();

    }
}
