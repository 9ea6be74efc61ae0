/*
 * Builds the wire bytes of a DNS query with one question for one domain and record type. toBytes
 * first measures the encoded name and then joins a 12-byte header with a random ID to a question
 * made of length-prefixed labels, a zero terminator, the two-byte type and class 1.
 */
package dns;

import android.text.TextUtils;

import com.android.dns.rpc.QueryType;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Description: Dns Query 包体构建
 */
public class DnsQueryBuilder {

	/**
	 * Supplies the two random ID bytes of each header; one instance is shared by every builder.
	 */
	private static final SecureRandom ID_RANDOM = new SecureRandom();

	private String domainName;
	private QueryType type;

	public DnsQueryBuilder(String domainName, QueryType type) {
		this.domainName = domainName;
		this.type = type;
	}

	/**
	 * Writes each dot-separated label as a one-byte length followed by its characters cast to
	 * bytes; length must equal questionNameLength() so the buffer is filled exactly.
	 */
	private byte[] buildQuestionName(int length) {
		if (length <= 0) {
			return ByteBuffer.allocate(0).array();
		}
		ByteBuffer queryNameBuffer = ByteBuffer.allocate(length);
		String[] valuesArray = domainName.split("\\.");

		if (valuesArray == null || valuesArray.length <= 0) {
			return ByteBuffer.allocate(0).array();
		}
		int len = valuesArray.length;
		for (int i = 0; i < len; i++) {
			int valueLength = valuesArray[i].length();
			queryNameBuffer.put((byte) valueLength);
			for (int j = 0; j < valueLength; j++) {
				queryNameBuffer.put((byte) valuesArray[i].charAt(j));
			}
		}
		return queryNameBuffer.array();
	}

	private byte[] buildQuestion(int queryNameLength) {
		// Name bytes plus the zero terminator, two type bytes and two class bytes, hence the extra
		// 5.
		ByteBuffer questionBuffer = ByteBuffer.allocate(queryNameLength + 5);
		questionBuffer.put(buildQuestionName(queryNameLength));
		questionBuffer.put((byte) 0);
		questionBuffer.put(hexToBytes(toTypeCode(type)));
		questionBuffer.put((byte) 0);
		questionBuffer.put((byte) 1);
		return questionBuffer.array();
	}

	private byte[] buildHeader() {
		ByteBuffer headerBuffer = ByteBuffer.allocate(12);
		byte[] idBytes = new byte[2];
		ID_RANDOM.nextBytes(idBytes);
		headerBuffer.put(idBytes);
		// Flags 0x01 0x00 set only the recursion-desired bit; the next pair gives a question count
		// of 1, and the answer, authority and additional counts stay zero.
		headerBuffer.put((byte) 1);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 1);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 0);
		headerBuffer.put((byte) 0);
		return headerBuffer.array();
	}

	/**
	 * Each label costs its length plus one prefix byte, so "mail.example.com" gives 5 + 8 + 4 =
	 * 17. A null or empty domain gives 0, which leaves only the root terminator in the question.
	 */
	private int questionNameLength() {
		if (TextUtils.isEmpty(domainName)) {
			return 0;
		}
		String[] valuesArray = domainName.split("\\.");
		if (valuesArray == null || valuesArray.length <= 0) {
			return 0;
		}
		int len = valuesArray.length, length = 0;
		for (int i = 0; i < len; i++) {
			length += (valuesArray[i].length() + 1);
		}
		return length;
	}

	/**
	 * Turns each pair of hex digits into one byte, so "001c" becomes 0x00 0x1c; the string must
	 * have even length.
	 */
	private static byte[] hexToBytes(String hex) {
		int len = hex.length();
		byte[] datas = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			datas[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
					.digit(hex.charAt(i + 1), 16));
		}
		return datas;
	}

	public byte[] toBytes() {
		int queryNameLength = questionNameLength();
		// 12 header bytes plus name plus 5 question bytes gives name + 17, so a 17-byte name
		// yields a 34-byte query.
		ByteBuffer buffer = ByteBuffer.allocate(queryNameLength + 11 + 6);
		buffer.put(buildHeader());
		buffer.put(buildQuestion(queryNameLength));
		return buffer.array();
	}

	private String toTypeCode(QueryType type) {
		// A, AAAA and NS get their own codes; any other type is sent as 000F.
		switch (type) {
		case A:
			return "0001";
		case AAAA:
			return "001c";
		case NS:
			return "0002";
		default:
			return "000F";
		}
	}
}
