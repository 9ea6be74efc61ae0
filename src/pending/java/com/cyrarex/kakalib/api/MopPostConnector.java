/*
 * Parses the raw bytes of a synchronous post reply the same way CustomAsyncDataListener does, but
 * returns the bean instead of calling back. syncPostMTopApi creates it with the bare endpoint and
 * a bean class or TypeReference, then hands it to the sender.
 */
package com.cyrarex.kakalib.api;

import android.taobao.apirequest.ConnectorHelper;
import android.taobao.apirequest.h;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class MopPostConnector<T> implements ConnectorHelper{
	/**
	 * getApiUrl returns this; syncPostMTopApi sets it to the endpoint without the trailing ?.
	 */
	String apiUrl;
	Class<T> beanClazz;
	TypeReference<?> typeReference;

	public MopPostConnector(String apiUrl, Class<T> beanClazz, TypeReference<?> typeReference) {
		this.apiUrl = apiUrl;
		this.beanClazz = beanClazz;
		this.typeReference = typeReference;
	}

	@Override
	public String getApiUrl() {
		return apiUrl;
	}

	@Override
	public T syncPaser(byte[] dataArrive) {
		// Null input, any other exception, or having neither target type all yield null. Only
		// KakaLibMTopRequestException, thrown when h's a flag is unset, reaches the caller,
		// because its own catch rethrows it before the general catch can swallow it.
		try {
			if (dataArrive != null) {
				String result = new String(dataArrive, "UTF-8");
				h mtopResponse = new h();
				mtopResponse.a(result);
				if (mtopResponse.a) {
					String jsonResult = mtopResponse.f.toString();
					if (beanClazz != null) {
						return JSON.parseObject(jsonResult, beanClazz);
					} else if (typeReference != null) {
						return JSON.parseObject(jsonResult, (TypeReference<T>) typeReference);  
					}
				} else {
					throw new KakaLibMTopRequestException(mtopResponse.b_3,	mtopResponse.c);
				}
			}
		} catch (KakaLibMTopRequestException e) {
			throw e;
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
