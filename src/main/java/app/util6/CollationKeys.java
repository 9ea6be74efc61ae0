/*
 * Turns a string into a hex sort key: letters and digits are kept, all other characters are
 * dropped, and the rest is keyed by a primary-strength collator for the default locale. The keys
 * therefore order as that collator orders the stripped strings. The collators live in static
 * fields and are rebuilt when the default locale changes, with LOCK guarding the rebuild.
 */
package app.util6;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

public class CollationKeys {
    private static Locale cachedLocale;
    private static RuleBasedCollator primaryCollator;
    private static RuleBasedCollator secondaryCollator;

    private static final Object LOCK = new Object();

    /**
     * Callers must hold LOCK. It returns at once when the default locale equals the cached one, so
     * the collators are rebuilt only after a locale change.
     */
    private static void refreshCollators() {
        Locale curLocale = Locale.getDefault();
        if (curLocale.equals(cachedLocale)) {
            return;
        }
        cachedLocale = curLocale;
        primaryCollator = (RuleBasedCollator) Collator.getInstance(curLocale);
        primaryCollator.setStrength(Collator.PRIMARY);
        primaryCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        secondaryCollator = (RuleBasedCollator) Collator.getInstance(curLocale);
        secondaryCollator.setStrength(Collator.SECONDARY);
    }

    static RuleBasedCollator getCollator() {
        synchronized (LOCK) {
            refreshCollators();
            return primaryCollator;
        }
    }

    /**
     * Kept characters are compacted to the front of the array, so "a b-c" becomes "abc". Input
     * with nothing to drop is returned as the same string.
     */
    private static String stripNonAlphanumeric(String inString) {
        char[] temp = inString.toCharArray();
        int pos = 0;
        for (int i = 0; i < temp.length; i++) {
            if (Character.isLetterOrDigit(temp[i])) {
                // 值拼接，去掉Space、Char
                temp[pos++] = temp[i];
            }
        }
        return pos == temp.length ? inString : new String(temp, 0, pos);
    }

    public static String getSortKey(String inString) {
        RuleBasedCollator col = CollationKeys.getCollator();
        CollationKey key = col.getCollationKey(stripNonAlphanumeric(inString));
        return HexUtils.encodeHex(key.toByteArray(), true);
    }

}
