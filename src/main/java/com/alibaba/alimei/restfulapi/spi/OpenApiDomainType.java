/*
 * Gives the five fixed domain numbers that OpenApiMethods constants store as domainType, read
 * through typeValue.
 */
package com.alibaba.alimei.restfulapi.spi;

public enum OpenApiDomainType {

	API(1000),
	FILE(2000),
	AUTH(3000),  // api认证
	DENTRY(4000),
	PREVIEW(5000);

	public final int typeValue;
	private OpenApiDomainType(int typeValue) {
		this.typeValue = typeValue;
	}
}
