/*
 * Turns bracketed tokens in a Spannable into inline images. It uses a static table, filled once in
 * the static block, that maps each token string to a drawable resource. addEmojis scans the whole
 * text, while addEmojis2 scans from a given start over a given length. When a scan finds a '[' it
 * cuts the text up to the next ']' and looks that up as a key. On a match it attaches an
 * EmojiconSpan of the requested pixel size over the token and jumps past it. Otherwise it moves on
 * one character.
 */
package com.alibaba.openim.demo.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.alibaba.openim.demo.R;

import java.util.HashMap;

/**
 * Handler class for the emojis.
 */
public final class EmojiconHandler {

    private static final SparseIntArray sEmojisMap = new SparseIntArray(846);
	private static final SparseIntArray sSoftbanksMap = new SparseIntArray(471);
	/**
	 * Keys include the surrounding brackets. The last entry is the token that EmojiconGridFragment
	 * appends to each page as its backspace cell.
	 */
	private static final HashMap<String, Integer> sCustomMap = new HashMap<String, Integer>();

	static {
		sCustomMap.put("[微笑]", R.drawable.emoji_001);
		sCustomMap.put("[憨笑]", R.drawable.emoji_002);
		sCustomMap.put("[色]", R.drawable.emoji_003);
		sCustomMap.put("[发呆]", R.drawable.emoji_004);
		sCustomMap.put("[老板]", R.drawable.emoji_005);
		sCustomMap.put("[流泪]", R.drawable.emoji_006);
		sCustomMap.put("[害羞]", R.drawable.emoji_007);
		sCustomMap.put("[闭嘴]", R.drawable.emoji_008);
		sCustomMap.put("[睡]", R.drawable.emoji_009);
		sCustomMap.put("[大哭]", R.drawable.emoji_010);
		sCustomMap.put("[尴尬]", R.drawable.emoji_011);
		sCustomMap.put("[发怒]", R.drawable.emoji_012);
		sCustomMap.put("[调皮]", R.drawable.emoji_013);
		sCustomMap.put("[大笑]", R.drawable.emoji_014);
		sCustomMap.put("[惊讶]", R.drawable.emoji_015);
		sCustomMap.put("[流汗]", R.drawable.emoji_016);
		sCustomMap.put("[广播]", R.drawable.emoji_017);
		sCustomMap.put("[阴笑]", R.drawable.emoji_018);
		sCustomMap.put("[你强]", R.drawable.emoji_019);
		sCustomMap.put("[怒吼]", R.drawable.emoji_020);
		sCustomMap.put("[惊恐]", R.drawable.emoji_021);
		sCustomMap.put("[疑问]", R.drawable.emoji_022);
		sCustomMap.put("[OK]", R.drawable.emoji_023);
		sCustomMap.put("[鼓掌]", R.drawable.emoji_024);
		sCustomMap.put("[握手]", R.drawable.emoji_025);
		sCustomMap.put("[偷笑]", R.drawable.emoji_026);
		sCustomMap.put("[无聊]", R.drawable.emoji_027);
		sCustomMap.put("[加油]", R.drawable.emoji_028);
		sCustomMap.put("[快哭了]", R.drawable.emoji_029);
		sCustomMap.put("[吐]", R.drawable.emoji_030);
		sCustomMap.put("[晕]", R.drawable.emoji_031);
		sCustomMap.put("[摸摸]", R.drawable.emoji_032);
		sCustomMap.put("[胜利]", R.drawable.emoji_033);
		sCustomMap.put("[飞吻]", R.drawable.emoji_034);
		sCustomMap.put("[跳舞]", R.drawable.emoji_035);
		sCustomMap.put("[傻笑]", R.drawable.emoji_036);
		sCustomMap.put("[鄙视]", R.drawable.emoji_037);
		sCustomMap.put("[嘘]", R.drawable.emoji_038);
		sCustomMap.put("[衰]", R.drawable.emoji_039);
		sCustomMap.put("[思考]", R.drawable.emoji_040);
		sCustomMap.put("[亲亲]", R.drawable.emoji_041);
		sCustomMap.put("[无奈]", R.drawable.emoji_042);
		sCustomMap.put("[感冒]", R.drawable.emoji_043);
		sCustomMap.put("[对不起]", R.drawable.emoji_044);
		sCustomMap.put("[再见]", R.drawable.emoji_045);
		sCustomMap.put("[投降]", R.drawable.emoji_046);
		sCustomMap.put("[哼]", R.drawable.emoji_047);
		sCustomMap.put("[欠扁]", R.drawable.emoji_048);
		sCustomMap.put("[恭喜]", R.drawable.emoji_049);
		sCustomMap.put("[可怜]", R.drawable.emoji_050);
		sCustomMap.put("[舒服]", R.drawable.emoji_051);
		sCustomMap.put("[爱意]", R.drawable.emoji_052);
		sCustomMap.put("[单挑]", R.drawable.emoji_053);
		sCustomMap.put("[财迷]", R.drawable.emoji_054);
		sCustomMap.put("[迷惑]", R.drawable.emoji_055);
		sCustomMap.put("[委屈]", R.drawable.emoji_056);
		sCustomMap.put("[灵感]", R.drawable.emoji_057);
		sCustomMap.put("[天使]", R.drawable.emoji_058);
		sCustomMap.put("[鬼脸]", R.drawable.emoji_059);
		sCustomMap.put("[凄凉]", R.drawable.emoji_060);
		sCustomMap.put("[郁闷]", R.drawable.emoji_061);
		sCustomMap.put("[发烧]", R.drawable.emoji_062);
		sCustomMap.put("[邪恶]", R.drawable.emoji_063);
		sCustomMap.put("[忍者]", R.drawable.emoji_064);
		sCustomMap.put("[炸弹]", R.drawable.emoji_065);
		sCustomMap.put("[邮件]", R.drawable.emoji_066);
		sCustomMap.put("[电话]", R.drawable.emoji_067);
		sCustomMap.put("[礼物]", R.drawable.emoji_068);
		sCustomMap.put("[爱心]", R.drawable.emoji_069);
		sCustomMap.put("[心碎]", R.drawable.emoji_070);
		sCustomMap.put("[嘴唇]", R.drawable.emoji_071);
		sCustomMap.put("[鲜花]", R.drawable.emoji_072);
		sCustomMap.put("[残花]", R.drawable.emoji_073);
		sCustomMap.put("[出差]", R.drawable.emoji_074);
		sCustomMap.put("[干杯]", R.drawable.emoji_075);
		sCustomMap.put("[回退]", R.drawable.emoji_back);
    }

    private EmojiconHandler() {
    }

	private static boolean isSoftBankEmoji(char c) {
		return (c >> 12) == 0xe;
	}

	/**
	 * An exact, case-sensitive match on the whole bracketed key.
	 */
	public static boolean isCustomEmoji(String key) {
		return sCustomMap.containsKey(key);
	}

	private static int getEmojiResource(Context context, int codePoint) {
        return sEmojisMap.get(codePoint);
    }

	private static int getSoftbankEmojiResource(char softbankCodePoint) {
		return sSoftbanksMap.get(softbankCodePoint);
	}

    /**
     * Unboxes the map value, so it must be called only after isCustomEmoji has confirmed the key
     * exists, as both scan loops do.
     */
    private static int getCustomEmojiResource(String key) {
        return sCustomMap.get(key);
    }

    /**
     * Spans are added to text in place, and the text itself is never changed. emojiSize is the
     * square size of each image in pixels.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        int textLength = text.length();

		EmojiconSpan[] oldSpans = text.getSpans(0, textLength,
		        EmojiconSpan.class);

        // Keys are cut from a String copy, while the span positions refer to the same indexes in
        // text.
        String strText = text.toString();

        // replace every known "[name]" token with its emoji span
        for (int i = 0; i < textLength; ) {
            char c = text.charAt(i);
            if (c == '[') {
                String key = strText.substring(i);
                // If there is no ']' the index is -1, so the key becomes empty, matches nothing,
                // and the scan moves on one character.
                final int index = key.indexOf(']');
                if (index < key.length()) {
                    // Takes the text from '[' up to the first ']'. For "[OK]x" this yields "[OK]".
                    key = key.substring(0, index + 1);
                    if (isCustomEmoji(key)) {
                        int drawable = EmojiconHandler.getCustomEmojiResource(key);
                        text.setSpan(new EmojiconSpan(context, drawable, emojiSize), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Skips the whole matched token, so brackets inside it are not scanned
                        // again.
                        i += key.length();
                        continue;
                    }
                }
            }
            i++;
        }
    }

    /**
     * Adds custom emojis to the given range of the text.
     *
     * @param context
     * @param text        text to add emojis to
     * @param start       index to start from
     * @param textLength  length of the range to scan
     * @param emojiSize   size of the emoji drawables
     */
    public static void addEmojis2(Context context, Spannable text, int start, int textLength, int emojiSize) {
        int textLen = text.length();
        // Returns with no change when start is at or past the end of the text.
        if (textLen <= start) {
            return;
        }

        String strText = text.toString();
        for (int i = start; i < start + textLength; ) {
            char c = strText.charAt(i);
            String key = null;
            // start transform emoji
            if (c == '[') {
                // The key is cut from the full remaining text, so a token starting inside the
                // range can run past start + textLength.
                key = strText.substring(i);
                final int index = key.indexOf(']');
                if (index < key.length()) {
                    key = key.substring(0, index + 1);
                }
            }
            if (key != null) {
                if (isCustomEmoji(key)) {
                    int drawable = EmojiconHandler.getCustomEmojiResource(key);
                    text.setSpan(new EmojiconSpan(context, drawable, emojiSize), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i += key.length();
                    continue;
                }
            }
            i++;
        }
    }
}
