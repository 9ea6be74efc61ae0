package pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Spells Chinese names in pinyin through the platform's ICU transliterator (Han to Latin, tone
 * marks dropped): "张三" gives the tokens "ZHANG" and "SAN". Each Han character is one token;
 * a run of other characters is one token, kept as it is.
 */
public final class PinyinConverter {

    private static volatile PinyinConverter sInstance;

    private final Transliterator transliterator;

    private PinyinConverter() {
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static PinyinConverter getInstance() {
        if (sInstance == null) {
            synchronized (PinyinConverter.class) {
                if (sInstance == null) {
                    sInstance = new PinyinConverter();
                }
            }
        }
        return sInstance;
    }

    public List<PinyinToken> toPinyinTokens(String text) {
        List<PinyinToken> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int length = Character.charCount(codePoint);
            String character = text.substring(i, i + length);
            i += length;
            if (Character.isWhitespace(codePoint)) {
                addToken(tokens, other);
                continue;
            }
            if (Character.UnicodeScript.of(codePoint) != Character.UnicodeScript.HAN) {
                other.append(character);
                continue;
            }
            addToken(tokens, other);
            String spelled = transliterator.transliterate(character).trim();
            if (spelled.isEmpty() || spelled.equals(character)) {
                // a character the transliterator cannot spell stays as it is
                tokens.add(new PinyinToken(character));
            } else {
                tokens.add(new PinyinToken(spelled, PinyinToken.PINYIN));
            }
        }
        addToken(tokens, other);
        return tokens;
    }

    private static void addToken(List<PinyinToken> tokens, StringBuilder other) {
        if (other.length() > 0) {
            tokens.add(new PinyinToken(other.toString()));
            other.setLength(0);
        }
    }

    public static class PinyinToken {
        /** The pinyin of one Han character, upper case; for other text the text itself. */
        public final String pinyin;
        /** PINYIN where a Han character was spelled, OTHER for any other text. */
        public final int type;

        public static final int PINYIN = 2;
        public static final int OTHER = 3;

        PinyinToken(String pinyin) {
            this(pinyin, OTHER);
        }

        PinyinToken(String pinyin, int type) {
            this.pinyin = pinyin;
            this.type = type;
        }
    }
}
