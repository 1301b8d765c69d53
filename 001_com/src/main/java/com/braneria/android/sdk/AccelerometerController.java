package com.braneria.android.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The JavaScript object "AccelerometerController" of an ad's view: start() hands each
 * accelerometer reading to the page's onAccelerometer(x, y, z); stop() ends that, and does nothing
 * when it was never started.
 */
final class AccelerometerController implements SensorEventListener {
	private final AdView adView;
	private final PageLoadWebView webView;
	private boolean started;

	AccelerometerController(AdView adView, PageLoadWebView webView) {
		this.adView = adView;
		this.webView = webView;
	}

	public void start() {
		SensorManager sensors = (SensorManager) adView.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			started = sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		if (started) {
			((SensorManager) adView.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
			started = false;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		webView.executeJavascript(String.format("onAccelerometer(%f,%f,%f)", event.values[0], event.values[1], event.values[2]));
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
