/*
 * Callback registered with DnsCacheManager to receive DnsRecord updates.
 */
package app.dns;

import records.DnsRecord;

public interface DnsRecordListener {
    void onRecordUpdate(DnsRecord record);
}
