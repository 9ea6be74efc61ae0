package crypto;

/**
 * The encryption data of one mail (from its ext data) that the encryption provider needs.
 */
public class CryptoOptions {
}
