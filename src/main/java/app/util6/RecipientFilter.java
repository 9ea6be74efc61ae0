package app.util6;

/**
 * Which entries of an "@,@" handle string EmailDataFormat.parseRecipientsCached leaves out: the
 * list keeps short tokens only (tag ids); an entry of 5 or more characters is excluded, as the
 * older EmailDataFormat.parseShortTokens does.
 */
final class RecipientFilter {

    private static final int MAX_TOKEN_LENGTH = 5;

    private RecipientFilter() {
    }

    static boolean isExcluded(final String token) {
        return token.length() >= MAX_TOKEN_LENGTH;
    }
}
