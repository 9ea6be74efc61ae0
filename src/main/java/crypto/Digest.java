/*
 * Contract for a digest that is fed byte ranges and finished into a caller's buffer.
 */
package crypto;

public interface Digest {
	void update(byte[] dat, int offset, int len);
	int doFinal(byte[] dat, int offset);
	void reset();
	int getDigestLength();
}
