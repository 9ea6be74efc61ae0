/*
 * Parses a DNS reply's header and walks its answer section, building one DnsRecord per matching
 * answer. The one-argument readName reads an owner name and moves the buffer past it. The
 * two-argument readName builds names from any offset by following compression pointers. Both read
 * the whole response array directly.
 */
package dns;

import com.android.dns.rpc.QueryType;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answers of a DNS reply to a DnsQueryBuilder query: the answers start right after the
 * echoed question, i.e. at the query's length. Only answers of the asked type are returned, each
 * with its address in domain.
 */
public class DnsResponseParser {

	private final byte[] response;
	private final int queryLength;
	private final QueryType queryType;

	public DnsResponseParser(byte[] response, int queryLength, QueryType queryType) {
		this.response = response;
		this.queryLength = queryLength;
		this.queryType = queryType;
	}

	public List<DnsRecord> parse() throws Exception {
		List<DnsRecord> records = new ArrayList<>();
		// A DNS header is 12 bytes, so a shorter reply yields an empty list.
		if (response == null || response.length < 12) {
			return records;
		}
		ByteBuffer buffer = ByteBuffer.wrap(response);
		// Skips the ID word.
		buffer.getShort();
		// The second header word holds the flags: bit 0x0400 is the authoritative-answer flag and
		// the low four bits are the response code.
		int flags = buffer.getShort() & 0xFFFF;
		boolean auth = (flags & 0x0400) != 0;
		int rcode = flags & 0x000F;
		// Skips the question count; the answer count is the fourth header word.
		buffer.getShort();
		int answerCount = buffer.getShort() & 0xFFFF;
		// Any error code, an empty answer section, or a query longer than the reply ends with no
		// records.
		if (rcode != 0 || answerCount == 0 || queryLength > response.length) {
			return records;
		}
		buffer.position(queryLength);
		// Stops after answerCount answers, or once fewer than 12 bytes remain.
		for (int i = 0; i < answerCount && buffer.remaining() >= 12; i++) {
			String name = readName(buffer);
			int type = buffer.getShort() & 0xFFFF;
			// Skips the class field.
			buffer.getShort();
			int ttl = buffer.getInt();
			int rdLength = buffer.getShort() & 0xFFFF;
			// A data length beyond the remaining bytes ends parsing, keeping the records found so
			// far.
			if (rdLength > buffer.remaining()) {
				break;
			}
			byte[] rawData = new byte[rdLength];
			buffer.get(rawData);
			// The data is consumed before the type check, so a skipped answer still moves the
			// buffer to the next answer.
			if (type != queryType.getCode()) {
				continue;
			}
			DnsRecord record = new DnsRecord(auth);
			record.setName(name);
			record.setQueryType(queryType);
			record.setTimeToLive(ttl);
			record.setRdLength(rdLength);
			record.setRawData(rawData);
			record.setCount(answerCount);
			// Expiry in epoch seconds is now plus the TTL, e.g. now 1000 and ttl 300 gives 1300.
			record.setExpireTime((int) (System.currentTimeMillis() / 1000) + ttl);
			// A and AAAA data is the raw 4- or 16-byte address, turned into its text form.
			if (queryType == QueryType.A || queryType == QueryType.AAAA) {
				record.setDomain(InetAddress.getByAddress(rawData).getHostAddress());
			} else {
				// Other types hold a name that starts at the data's offset, position minus
				// rdLength, and is read over the whole reply so pointers into earlier parts
				// resolve.
				record.setDomain(readName(ByteBuffer.wrap(response), buffer.position() - rdLength));
			}
			records.add(record);
		}
		return records;
	}

	/**
	 * Finds where the name ends in place without following pointers: after its zero byte, or after
	 * the two pointer bytes. For 3 "www" 1 "a" 0, pos goes 0, 4, 6 and the buffer ends at 7.
	 */
	private String readName(ByteBuffer buffer) {
		int start = buffer.position();
		int length = response[start] & 0xFF;
		int pos = start;
		// a name is labels up to a zero byte, or ends with a two-byte pointer
		while (length != 0 && (length & 0xC0) != 0xC0) {
			pos += length + 1;
			length = response[pos] & 0xFF;
		}
		String name = readName(buffer, start);
		buffer.position(length == 0 ? pos + 1 : pos + 2);
		return name;
	}

	/**
	 * Builds the dotted name from offset, jumping at each pointer and stopping after 16 jumps so a
	 * pointer loop ends.
	 */
	private String readName(ByteBuffer buffer, int offset) {
		StringBuilder name = new StringBuilder();
		int pos = offset;
		for (int jumps = 0; pos < response.length && jumps < 16; ) {
			int length = response[pos] & 0xFF;
			if (length == 0) {
				break;
			}
			if ((length & 0xC0) == 0xC0) {
				// The low six bits of the first byte and the whole second byte form the target
				// offset, e.g. 0xC0 0x0C points to 12, just after the header.
				pos = ((length & 0x3F) << 8) | (response[pos + 1] & 0xFF);
				jumps++;
				continue;
			}
			if (name.length() > 0) {
				name.append('.');
			}
			// Label bytes are decoded as US-ASCII.
			name.append(new String(response, pos + 1, length, java.nio.charset.StandardCharsets.US_ASCII));
			pos += length + 1;
		}
		return name.toString();
	}
}
