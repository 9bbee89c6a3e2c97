package ads;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.callback.ShakeListener;

public class ShakeDetector implements SensorEventListener {

    private ShakeListener listener;

    private long lastTriggerTime = 0;

    private SensorManager sensorManager;

    public static ShakeDetector getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Activity activity) {
        // The cooldown is measured in whole seconds from init, so the first trigger is also held
        // back for a full interval after start.
        lastTriggerTime = System.currentTimeMillis() / 1000;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean canTrigger() {
        // Passing the check consumes the cooldown: the timestamp is updated here, so a second call
        // within the interval returns false.
        if (System.currentTimeMillis() / 1000 - lastTriggerTime < AdConfig.getInstance().shakeAdCtrl.next()) {
            return false;
        }
        lastTriggerTime = System.currentTimeMillis() / 1000;
        return true;
    }

    public void start(ShakeListener shakeListener) {
        listener = shakeListener;
        // start must follow init. sensorManager is null until then, and this call would throw.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 传感器信息改变时执行该方法
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;
            // The threshold comes from the config's shakeTime, 10 when it is missing.
            int threshold = AdConfig.getInstance().getInt("shakeTime", 10);
            // Any single axis beyond the threshold in m/s² counts as a shake. Gravity alone is
            // about 9.8, so with the default a device at rest stays under it, but every event
            // above it fires the listener again with no debounce here.
            if (Math.abs(values[0]) > threshold || Math.abs(values[1]) > threshold || Math.abs(values[2]) > threshold) {
                if (listener != null) {
                    listener.onShakeSuccess();
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The holder idiom creates the single instance lazily on first getInstance, with thread safety
     * coming from class initialization.
     */
    private static class Holder {
        private static final ShakeDetector INSTANCE = new ShakeDetector();
    }

}
