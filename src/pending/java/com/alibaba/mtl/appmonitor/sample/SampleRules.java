/*
 * Decides whether a monitoring event is sampled, using one shared instance that keeps a sampler
 * per event type and a single random seed from 0 to 9999. The constructor creates a sampler for
 * every event type, with an alarm-specific sampler for ALARM, and init prepares the config center
 * and draws the seed. The static checks forward to the instance, which passes the seed with the
 * event's module, point and dimensions to that type's sampler. updateConfig replaces per-type
 * settings from a JSON string.
 */
package com.alibaba.mtl.appmonitor.sample;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.event.EventType;
import com.alibaba.mtl.appmonitor.util.StringUtils;
import com.alibaba.mtl.log.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SampleRules {
	private static final String TAG = null;
	/**
	 * Being volatile lets the double-checked locking in getInstance publish a fully built
	 * instance.
	 */
	private static volatile SampleRules instance = null;
	private Map<EventType, EventTypeSampling> eventTypeSamplings = new HashMap<EventType, EventTypeSampling>();
	private int samplingSeed;
	private static final int MAX_SAMPLING_SEED = 10000;
	private String currentConfig;

	private SampleRules() {
		for (EventType eventType : EventType.values()) {
			if (eventType == EventType.ALARM) {
				eventTypeSamplings.put(eventType, new AlarmSampling(eventType,
						eventType.getDefaultSampling()));
			} else {
				eventTypeSamplings.put(eventType, new EventTypeSampling(
						eventType, eventType.getDefaultSampling()));
			}
		}
	}

	public static SampleRules getInstance() {
		if (instance == null) {
			synchronized (SampleRules.class) {
				if (instance == null) {
					instance = new SampleRules();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		SampleConfigCenter.init(context);
		this.updateSamplingSeed();
	}

	public static boolean checkSampled(EventType eventType, String module,
			String monitorPoint) {
		return SampleRules.getInstance().isSampled(eventType, module,
				monitorPoint, null);
	}

	public static boolean checkSampled(EventType eventType, String module,
			String monitorPoint, Map<String, String> dimensionValues) {
		return SampleRules.getInstance().isSampled(eventType, module,
				monitorPoint, dimensionValues);
	}

	public static boolean checkAlarmSampled(String module,
			String monitorPonit, Boolean isSuccess,
			Map<String, String> dimensionValues) {
		return SampleRules.getInstance().isAlarmSampled(module, monitorPonit,
				isSuccess, dimensionValues);
	}

	public boolean isSampled(EventType eventType, String module,
			String monitorPoint, Map<String, String> dimensionValues) {

		boolean result = false;
		// A null event type finds no sampler, so the result stays false.
		EventTypeSampling sampling = this.eventTypeSamplings.get(eventType);
		if (sampling != null) {
			result = sampling.isSampled(this.samplingSeed, module,
					monitorPoint, dimensionValues);
		}
		return result;
	}

	public boolean isAlarmSampled(String module,
			String monitorPonit, Boolean isSuccess,
			Map<String, String> dimensionValues) {
		boolean result = false;
		EventTypeSampling sampling = this.eventTypeSamplings
				.get(EventType.ALARM);
		if (sampling != null && sampling instanceof AlarmSampling) {
			AlarmSampling alarmSampling = (AlarmSampling) sampling;
			result = alarmSampling.isSampled(this.samplingSeed, module,
					monitorPonit, isSuccess, dimensionValues);
		}
		return result;
	}

	public void updateSamplingSeed() {
		// A new generator seeded with the current time gives a seed from 0 to 9999. Every later
		// check uses that same seed until this method runs again.
		Random random = new Random(System.currentTimeMillis());
		this.samplingSeed = random.nextInt(MAX_SAMPLING_SEED);
	}

	public void updateConfig(String config) {
		Logger.d("SampleRules", "config:",config);
		synchronized (this) {
			if (StringUtils.isBlank(config)) {
				return;
			}

			// Blank or unchanged config is ignored. Only these checks hold the lock; the parse and
			// the updates below run outside it.
			if (this.currentConfig != null && this.currentConfig.equals(config)) {
				return;
			}
		}
		
		try {
			JSONObject configJSON = JSON.parseObject(config);
			for (EventType eventType : EventType.values()) {
				// Each type's settings are read from the key given by its toString(), and types
				// missing from the JSON keep their current settings.
				JSONObject typeConfig = configJSON.getJSONObject(eventType
						.toString());
				EventTypeSampling eventTypeSampling = this.eventTypeSamplings
						.get(eventType);
				if (typeConfig != null && eventTypeSampling != null) {
					Logger.d(TAG, eventType, typeConfig);
					eventTypeSampling.updateSamplingConfig(typeConfig);
				}
			}
			// This is recorded only after every type has been updated. A parse or update error is
			// swallowed and leaves the old string in place, so the same text is tried again on its
			// next call.
			this.currentConfig = config;
		} catch (Throwable e) {

		}
	}

	public void setEventTypeSampling(EventType eventType, int sampling) {
		EventTypeSampling eventTypeSampling = this.eventTypeSamplings
				.get(eventType);
		if (eventTypeSampling != null) {
			eventTypeSampling.setSampling(sampling);
		}
	}

}
