/*
 * Mutable holder for one DNS record: only auth is fixed at construction, and every other field is
 * filled through setters. Getters expose expire time, domain, query type and TTL; name, count,
 * rawData and rdLength can only be set. toString reports every field except count, rawData and
 * expireTime.
 */
package dns;

import com.android.dns.rpc.QueryType;

/**
 * Description: Dns 记录
 */
public class DnsRecord {

	/**
	 * Set only by the constructor and has no getter, so it shows up only in toString.
	 */
	private boolean auth;

	private QueryType queryType;

	private String domain;

	private String name;

	private int count;

	private int timeToLive;

	private int rdLength;

	private byte[] rawData;
	private int expireTime;

	public DnsRecord(boolean auth) {
		this.auth = auth;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public String getDomain() {
		return domain;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public int getTimeToLive() {
		return timeToLive;
	}

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public void setQueryType(QueryType queryType) {
		this.queryType = queryType;
	}

	public void setRdLength(int rdLength) {
		this.rdLength = rdLength;
	}

	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}

	@Override
	public String toString() {
		return "[DnsRecord: " + "name=" + name + ", domain=" + domain
				+ ", queryType=" + queryType + ", auth=" + auth + ", timeToLive=" + timeToLive
				+ ", rdLength=" + rdLength + "]";
	}
}
