package com.alibaba.openim.demo.emoji;

/**
 * Fixed table of the symbol emojis, one Emojicon per entry. Entries are listed in display order,
 * so moving a line moves that symbol in any grid or page built from this array by position. The
 * trailing comment on each entry names the character and is not read by the code.
 */
public class Symbols {

     public static final Emojicon DATA[] = {
    		 
    	    Emojicon.fromChars("1\u20e3"),      // U+0031 + U+20E3
    	    Emojicon.fromChars("2\u20e3"),      // U+0032 + U+20E3
    	    Emojicon.fromChars("3\u20e3"),      // U+0033 + U+20E3
    	    Emojicon.fromChars("4\u20e3"),      // U+0034 + U+20E3
    	    Emojicon.fromChars("5\u20e3"),      // U+0035 + U+20E3
    	    Emojicon.fromChars("6\u20e3"),      // U+0036 + U+20E3
    	    Emojicon.fromChars("7\u20e3"),      // U+0037 + U+20E3
    	    Emojicon.fromChars("8\u20e3"),      // U+0038 + U+20E3
    	    Emojicon.fromChars("9\u20e3"),      // U+0039 + U+20E3
    	    Emojicon.fromChars("0\u20e3"),      // U+0030 + U+20E3
    	    Emojicon.fromCodePoint(0x1F51F),    // 🔟 KEYCAP TEN
    	    Emojicon.fromCodePoint(0x1F522),    // 🔢 INPUT SYMBOL FOR NUMBERS
    	    Emojicon.fromChars("#\u20e3"),      // U+0023 + U+20E3
    	    Emojicon.fromCodePoint(0x1F523),    // 🔣 INPUT SYMBOL FOR SYMBOLS
    	    Emojicon.fromChar('\u2B06'),        // ⬆ UPWARDS BLACK ARROW
    	    Emojicon.fromChar('\u2B07'),        // ⬇ DOWNWARDS BLACK ARROW
    	    Emojicon.fromChar('\u2B05'),        // ⬅ LEFTWARDS BLACK ARROW
    	    Emojicon.fromChar('\u27A1'),        // ➡ BLACK RIGHTWARDS ARROW
    	    Emojicon.fromCodePoint(0x1F520),    // 🔠 INPUT SYMBOL FOR LATIN CAPITAL LETTERS
    	    Emojicon.fromCodePoint(0x1F521),    // 🔡 INPUT SYMBOL FOR LATIN SMALL LETTERS
    	    Emojicon.fromCodePoint(0x1F524),    // 🔤 INPUT SYMBOL FOR LATIN LETTERS
    	    Emojicon.fromChar('\u2197'),        // ↗ NORTH EAST ARROW
    	    Emojicon.fromChar('\u2196'),        // ↖ NORTH WEST ARROW
    	    Emojicon.fromChar('\u2198'),        // ↘ SOUTH EAST ARROW
    	    Emojicon.fromChar('\u2199'),        // ↙ SOUTH WEST ARROW
    	    Emojicon.fromChar('\u2194'),        // ↔ LEFT RIGHT ARROW
    	    Emojicon.fromChar('\u2195'),        // ↕ UP DOWN ARROW
    	    Emojicon.fromCodePoint(0x1F504),    // 🔄 ANTICLOCKWISE DOWNWARDS AND UPWARDS OPEN CIRCLE ARROWS
    	    Emojicon.fromChar('\u25C0'),        // ◀ BLACK LEFT-POINTING TRIANGLE
    	    Emojicon.fromChar('\u25B6'),        // ▶ BLACK RIGHT-POINTING TRIANGLE
    	    Emojicon.fromCodePoint(0x1F53C),    // 🔼 UP-POINTING SMALL RED TRIANGLE
    	    Emojicon.fromCodePoint(0x1F53D),    // 🔽 DOWN-POINTING SMALL RED TRIANGLE
    	    Emojicon.fromChar('\u21A9'),        // ↩ LEFTWARDS ARROW WITH HOOK
    	    Emojicon.fromChar('\u21AA'),        // ↪ RIGHTWARDS ARROW WITH HOOK
    	    Emojicon.fromChar('\u2139'),        // ℹ INFORMATION SOURCE
    	    Emojicon.fromChar('\u23EA'),        // ⏪ BLACK LEFT-POINTING DOUBLE TRIANGLE
    	    Emojicon.fromChar('\u23E9'),        // ⏩ BLACK RIGHT-POINTING DOUBLE TRIANGLE
    	    Emojicon.fromChar('\u23EB'),        // ⏫ BLACK UP-POINTING DOUBLE TRIANGLE
    	    Emojicon.fromChar('\u23EC'),        // ⏬ BLACK DOWN-POINTING DOUBLE TRIANGLE
    	    Emojicon.fromChar('\u2935'),        // ⤵ ARROW POINTING RIGHTWARDS THEN CURVING DOWNWARDS
    	    Emojicon.fromChar('\u2934'),        // ⤴ ARROW POINTING RIGHTWARDS THEN CURVING UPWARDS
    	    Emojicon.fromCodePoint(0x1F197),    // 🆗 SQUARED OK
    	    Emojicon.fromCodePoint(0x1F500),    // 🔀 TWISTED RIGHTWARDS ARROWS
    	    Emojicon.fromCodePoint(0x1F501),    // 🔁 CLOCKWISE RIGHTWARDS AND LEFTWARDS OPEN CIRCLE ARROWS
    	    Emojicon.fromCodePoint(0x1F502),    // 🔂 CLOCKWISE RIGHTWARDS AND LEFTWARDS OPEN CIRCLE ARROWS WITH CIRCLED ONE OVERLAY
    	    Emojicon.fromCodePoint(0x1F195),    // 🆕 SQUARED NEW
    	    Emojicon.fromCodePoint(0x1F199),    // 🆙 SQUARED UP WITH EXCLAMATION MARK
    	    Emojicon.fromCodePoint(0x1F192),    // 🆒 SQUARED COOL
    	    Emojicon.fromCodePoint(0x1F193),    // 🆓 SQUARED FREE
    	    Emojicon.fromCodePoint(0x1F196),    // 🆖 SQUARED NG
    	    Emojicon.fromCodePoint(0x1F4F6),    // 📶 ANTENNA WITH BARS
    	    Emojicon.fromCodePoint(0x1F3A6),    // 🎦 CINEMA
    	    Emojicon.fromCodePoint(0x1F201),    // 🈁 SQUARED KATAKANA KOKO
    	    Emojicon.fromCodePoint(0x1F22F),    // 🈯 SQUARED CJK UNIFIED IDEOGRAPH-6307
    	    Emojicon.fromCodePoint(0x1F233),    // 🈳 SQUARED CJK UNIFIED IDEOGRAPH-7A7A
    	    Emojicon.fromCodePoint(0x1F235),    // 🈵 SQUARED CJK UNIFIED IDEOGRAPH-6E80
    	    Emojicon.fromCodePoint(0x1F234),    // 🈴 SQUARED CJK UNIFIED IDEOGRAPH-5408
    	    Emojicon.fromCodePoint(0x1F232),    // 🈲 SQUARED CJK UNIFIED IDEOGRAPH-7981
    	    Emojicon.fromCodePoint(0x1F250),    // 🉐 CIRCLED IDEOGRAPH ADVANTAGE
    	    Emojicon.fromCodePoint(0x1F239),    // 🈹 SQUARED CJK UNIFIED IDEOGRAPH-5272
    	    Emojicon.fromCodePoint(0x1F23A),    // 🈺 SQUARED CJK UNIFIED IDEOGRAPH-55B6
    	    Emojicon.fromCodePoint(0x1F236),    // 🈶 SQUARED CJK UNIFIED IDEOGRAPH-6709
    	    Emojicon.fromCodePoint(0x1F21A),    // 🈚 SQUARED CJK UNIFIED IDEOGRAPH-7121
    	    Emojicon.fromCodePoint(0x1F6BB),    // 🚻 RESTROOM
    	    Emojicon.fromCodePoint(0x1F6B9),    // 🚹 MENS SYMBOL
    	    Emojicon.fromCodePoint(0x1F6BA),    // 🚺 WOMENS SYMBOL
    	    Emojicon.fromCodePoint(0x1F6BC),    // 🚼 BABY SYMBOL
    	    Emojicon.fromCodePoint(0x1F6BE),    // 🚾 WATER CLOSET
    	    Emojicon.fromCodePoint(0x1F6B0),    // 🚰 POTABLE WATER SYMBOL
    	    Emojicon.fromCodePoint(0x1F6AE),    // 🚮 PUT LITTER IN ITS PLACE SYMBOL
    	    Emojicon.fromCodePoint(0x1F17F),    // 🅿 NEGATIVE SQUARED LATIN CAPITAL LETTER P
    	    Emojicon.fromChar('\u267F'),        // ♿ WHEELCHAIR SYMBOL
    	    Emojicon.fromCodePoint(0x1F6AD),    // 🚭 NO SMOKING SYMBOL
    	    Emojicon.fromCodePoint(0x1F237),    // 🈷 SQUARED CJK UNIFIED IDEOGRAPH-6708
    	    Emojicon.fromCodePoint(0x1F238),    // 🈸 SQUARED CJK UNIFIED IDEOGRAPH-7533
    	    Emojicon.fromCodePoint(0x1F202),    // 🈂 SQUARED KATAKANA SA
    	    Emojicon.fromChar('\u24C2'),        // Ⓜ CIRCLED LATIN CAPITAL LETTER M
    	    Emojicon.fromCodePoint(0x1F6C2),    // 🛂 PASSPORT CONTROL
    	    Emojicon.fromCodePoint(0x1F6C4),    // 🛄 BAGGAGE CLAIM
    	    Emojicon.fromCodePoint(0x1F6C5),    // 🛅 LEFT LUGGAGE
    	    Emojicon.fromCodePoint(0x1F6C3),    // 🛃 CUSTOMS
    	    Emojicon.fromCodePoint(0x1F251),    // 🉑 CIRCLED IDEOGRAPH ACCEPT
    	    Emojicon.fromChar('\u3299'),        // ㊙ CIRCLED IDEOGRAPH SECRET
    	    Emojicon.fromChar('\u3297'),        // ㊗ CIRCLED IDEOGRAPH CONGRATULATION
    	    Emojicon.fromCodePoint(0x1F191),    // 🆑 SQUARED CL
    	    Emojicon.fromCodePoint(0x1F198),    // 🆘 SQUARED SOS
    	    Emojicon.fromCodePoint(0x1F194),    // 🆔 SQUARED ID
    	    Emojicon.fromCodePoint(0x1F6AB),    // 🚫 NO ENTRY SIGN
    	    Emojicon.fromCodePoint(0x1F51E),    // 🔞 NO ONE UNDER EIGHTEEN SYMBOL
    	    Emojicon.fromCodePoint(0x1F4F5),    // 📵 NO MOBILE PHONES
    	    Emojicon.fromCodePoint(0x1F6AF),    // 🚯 DO NOT LITTER SYMBOL
    	    Emojicon.fromCodePoint(0x1F6B1),    // 🚱 NON-POTABLE WATER SYMBOL
    	    Emojicon.fromCodePoint(0x1F6B3),    // 🚳 NO BICYCLES
    	    Emojicon.fromCodePoint(0x1F6B7),    // 🚷 NO PEDESTRIANS
    	    Emojicon.fromCodePoint(0x1F6B8),    // 🚸 CHILDREN CROSSING
    	    Emojicon.fromChar('\u26D4'),        // ⛔ NO ENTRY
    	    Emojicon.fromChar('\u2733'),        // ✳ EIGHT SPOKED ASTERISK
    	    Emojicon.fromChar('\u2747'),        // ❇ SPARKLE
    	    Emojicon.fromChar('\u274E'),        // ❎ NEGATIVE SQUARED CROSS MARK
    	    Emojicon.fromChar('\u2705'),        // ✅ WHITE HEAVY CHECK MARK
    	    Emojicon.fromChar('\u2734'),        // ✴ EIGHT POINTED BLACK STAR
    	    Emojicon.fromCodePoint(0x1F49F),    // 💟 HEART DECORATION
    	    Emojicon.fromCodePoint(0x1F19A),    // 🆚 SQUARED VS
    	    Emojicon.fromCodePoint(0x1F4F3),    // 📳 VIBRATION MODE
    	    Emojicon.fromCodePoint(0x1F4F4),    // 📴 MOBILE PHONE OFF
    	    Emojicon.fromCodePoint(0x1F170),    // 🅰 NEGATIVE SQUARED LATIN CAPITAL LETTER A
    	    Emojicon.fromCodePoint(0x1F171),    // 🅱 NEGATIVE SQUARED LATIN CAPITAL LETTER B
    	    Emojicon.fromCodePoint(0x1F18E),    // 🆎 NEGATIVE SQUARED AB
    	    Emojicon.fromCodePoint(0x1F17E),    // 🅾 NEGATIVE SQUARED LATIN CAPITAL LETTER O
    	    Emojicon.fromCodePoint(0x1F4A0),    // 💠 DIAMOND SHAPE WITH A DOT INSIDE
    	    Emojicon.fromChar('\u27BF'),        // ➿ DOUBLE CURLY LOOP
    	    Emojicon.fromChar('\u267B'),        // ♻ BLACK UNIVERSAL RECYCLING SYMBOL
    	    Emojicon.fromChar('\u2648'),        // ♈ ARIES
    	    Emojicon.fromChar('\u2649'),        // ♉ TAURUS
    	    Emojicon.fromChar('\u264A'),        // ♊ GEMINI
    	    Emojicon.fromChar('\u264B'),        // ♋ CANCER
    	    Emojicon.fromChar('\u264C'),        // ♌ LEO
    	    Emojicon.fromChar('\u264D'),        // ♍ VIRGO
    	    Emojicon.fromChar('\u264E'),        // ♎ LIBRA
    	    Emojicon.fromChar('\u264F'),        // ♏ SCORPIUS
    	    Emojicon.fromChar('\u2650'),        // ♐ SAGITTARIUS
    	    Emojicon.fromChar('\u2651'),        // ♑ CAPRICORN
    	    Emojicon.fromChar('\u2652'),        // ♒ AQUARIUS
    	    Emojicon.fromChar('\u2653'),        // ♓ PISCES
    	    Emojicon.fromChar('\u26CE'),        // ⛎ OPHIUCHUS
    	    Emojicon.fromCodePoint(0x1F52F),    // 🔯 SIX POINTED STAR WITH MIDDLE DOT
    	    Emojicon.fromCodePoint(0x1F3E7),    // 🏧 AUTOMATED TELLER MACHINE
    	    Emojicon.fromCodePoint(0x1F4B9),    // 💹 CHART WITH UPWARDS TREND AND YEN SIGN
    	    Emojicon.fromCodePoint(0x1F4B2),    // 💲 HEAVY DOLLAR SIGN
    	    Emojicon.fromCodePoint(0x1F4B1),    // 💱 CURRENCY EXCHANGE
    	    Emojicon.fromChar('\uE24E'),        // private use area
    	    Emojicon.fromChar('\uE24F'),        // private use area
    	    Emojicon.fromChar('\u2122'),        // ™  TRADE MARK SIGN
    	    Emojicon.fromChar('\u274C'),        // ❌  CROSS MARK
    	    Emojicon.fromChar('\u203C'),        // ‼  DOUBLE EXCLAMATION MARK
    	    Emojicon.fromChar('\u2049'),        // ⁉  EXCLAMATION QUESTION MARK
    	    Emojicon.fromChar('\u2757'),        // ❗  HEAVY EXCLAMATION MARK SYMBOL
    	    Emojicon.fromChar('\u2753'),        // ❓  BLACK QUESTION MARK ORNAMENT
    	    Emojicon.fromChar('\u2755'),        // ❕  WHITE EXCLAMATION MARK ORNAMENT
    	    Emojicon.fromChar('\u2754'),        // ❔  WHITE QUESTION MARK ORNAMENT
    	    Emojicon.fromChar('\u2B55'),        // ⭕  HEAVY LARGE CIRCLE
    	    Emojicon.fromCodePoint(0x1F51D),    // 🔝 TOP WITH UPWARDS ARROW ABOVE
    	    Emojicon.fromCodePoint(0x1F51A),    // 🔚 END WITH LEFTWARDS ARROW ABOVE
    	    Emojicon.fromCodePoint(0x1F519),    // 🔙 BACK WITH LEFTWARDS ARROW ABOVE
    	    Emojicon.fromCodePoint(0x1F51B),    // 🔛 ON WITH EXCLAMATION MARK WITH LEFT RIGHT ARROW ABOVE
    	    Emojicon.fromCodePoint(0x1F51C),    // 🔜 SOON WITH RIGHTWARDS ARROW ABOVE
    	    Emojicon.fromCodePoint(0x1F503),    // 🔃 CLOCKWISE DOWNWARDS AND UPWARDS OPEN CIRCLE ARROWS
    	    Emojicon.fromCodePoint(0x1F55B),    // 🕛 CLOCK FACE TWELVE OCLOCK
    	    Emojicon.fromCodePoint(0x1F567),    // 🕧 CLOCK FACE TWELVE-THIRTY
    	    Emojicon.fromCodePoint(0x1F550),    // 🕐 CLOCK FACE ONE OCLOCK
    	    Emojicon.fromCodePoint(0x1F55C),    // 🕜 CLOCK FACE ONE-THIRTY
    	    Emojicon.fromCodePoint(0x1F551),    // 🕑 CLOCK FACE TWO OCLOCK
    	    Emojicon.fromCodePoint(0x1F55D),    // 🕝 CLOCK FACE TWO-THIRTY
    	    Emojicon.fromCodePoint(0x1F552),    // 🕒 CLOCK FACE THREE OCLOCK
    	    Emojicon.fromCodePoint(0x1F55E),    // 🕞 CLOCK FACE THREE-THIRTY
    	    Emojicon.fromCodePoint(0x1F553),    // 🕓 CLOCK FACE FOUR OCLOCK
    	    Emojicon.fromCodePoint(0x1F55F),    // 🕟 CLOCK FACE FOUR-THIRTY
    	    Emojicon.fromCodePoint(0x1F554),    // 🕔 CLOCK FACE FIVE OCLOCK
    	    Emojicon.fromCodePoint(0x1F560),    // 🕠 CLOCK FACE FIVE-THIRTY
    	    Emojicon.fromCodePoint(0x1F555),    // 🕕 CLOCK FACE SIX OCLOCK
    	    Emojicon.fromCodePoint(0x1F556),    // 🕖 CLOCK FACE SEVEN OCLOCK
    	    Emojicon.fromCodePoint(0x1F557),    // 🕗 CLOCK FACE EIGHT OCLOCK
    	    Emojicon.fromCodePoint(0x1F558),    // 🕘 CLOCK FACE NINE OCLOCK
    	    Emojicon.fromCodePoint(0x1F559),    // 🕙 CLOCK FACE TEN OCLOCK
    	    Emojicon.fromCodePoint(0x1F55A),    // 🕚 CLOCK FACE ELEVEN OCLOCK
    	    Emojicon.fromCodePoint(0x1F561),    // 🕡 CLOCK FACE SIX-THIRTY
    	    Emojicon.fromCodePoint(0x1F562),    // 🕢 CLOCK FACE SEVEN-THIRTY
    	    Emojicon.fromCodePoint(0x1F563),    // 🕣 CLOCK FACE EIGHT-THIRTY
    	    Emojicon.fromCodePoint(0x1F564),    // 🕤 CLOCK FACE NINE-THIRTY
    	    Emojicon.fromCodePoint(0x1F565),    // 🕥 CLOCK FACE TEN-THIRTY
    	    Emojicon.fromCodePoint(0x1F566),    // 🕦 CLOCK FACE ELEVEN-THIRTY
    	    Emojicon.fromChar('\u2716'),        // ✖  HEAVY MULTIPLICATION X
    	    Emojicon.fromChar('\u2795'),        // ➕  HEAVY PLUS SIGN
    	    Emojicon.fromChar('\u2796'),        // ➖  HEAVY MINUS SIGN
    	    Emojicon.fromChar('\u2797'),        // ➗  HEAVY DIVISION SIGN
    	    Emojicon.fromChar('\u2660'),        // ♠  BLACK SPADE SUIT
    	    Emojicon.fromChar('\u2665'),        // ♥  BLACK HEART SUIT
    	    Emojicon.fromChar('\u2663'),        // ♣  BLACK CLUB SUIT
    	    Emojicon.fromChar('\u2666'),        // ♦  BLACK DIAMOND SUIT
    	    Emojicon.fromCodePoint(0x1F4AE),    // 💮  WHITE FLOWER
    	    Emojicon.fromCodePoint(0x1F4AF),    // 💯  HUNDRED POINTS SYMBOL
    	    Emojicon.fromChar('\u2714'),        // ✔  HEAVY CHECK MARK
    	    Emojicon.fromChar('\u2611'),        // ☑  BALLOT BOX WITH CHECK
    	    Emojicon.fromCodePoint(0x1F518),    // 🔘  RADIO BUTTON
    	    Emojicon.fromCodePoint(0x1F517),    // 🔗  LINK SYMBOL
    	    Emojicon.fromChar('\u27B0'),        // ➰  CURLY LOOP
    	    Emojicon.fromChar('\u3030'),        // 〰  WAVY DASH
    	    Emojicon.fromChar('\u303D'),        // 〽  PART ALTERNATION MARK
    	    Emojicon.fromCodePoint(0x1F531),    // 🔱  TRIDENT EMBLEM
    	    Emojicon.fromChar('\u25FC'),        // ◼  BLACK MEDIUM SQUARE
    	    Emojicon.fromChar('\u25FB'),        // ◻  WHITE MEDIUM SQUARE
    	    Emojicon.fromChar('\u25FE'),        // ◾  BLACK MEDIUM SMALL SQUARE
    	    Emojicon.fromChar('\u25FD'),        // ◽  WHITE MEDIUM SMALL SQUARE
    	    Emojicon.fromChar('\u25AA'),        // ▪  BLACK SMALL SQUARE
    	    Emojicon.fromChar('\u25AB'),        // ▫  WHITE SMALL SQUARE
    	    Emojicon.fromCodePoint(0x1F53A),    // 🔺  UP-POINTING RED TRIANGLE
    	    Emojicon.fromCodePoint(0x1F532),    // 🔲  BLACK SQUARE BUTTON
    	    Emojicon.fromCodePoint(0x1F533),    // 🔳  WHITE SQUARE BUTTON
    	    Emojicon.fromChar('\u26AB'),        // ⚫  MEDIUM BLACK CIRCLE
    	    Emojicon.fromChar('\u26AA'),        // ⚪  MEDIUM WHITE CIRCLE
    	    Emojicon.fromCodePoint(0x1F534),    // 🔴  LARGE RED CIRCLE
    	    Emojicon.fromCodePoint(0x1F535),    // 🔵  LARGE BLUE CIRCLE
    	    Emojicon.fromCodePoint(0x1F53B),    // 🔻  DOWN-POINTING RED TRIANGLE
    	    Emojicon.fromChar('\u2B1C'),        // ⬜  WHITE LARGE SQUARE
    	    Emojicon.fromChar('\u2B1B'),        // ⬛  BLACK LARGE SQUARE
    	    Emojicon.fromCodePoint(0x1F536),    // 🔶  LARGE ORANGE DIAMOND
    	    Emojicon.fromCodePoint(0x1F537),    // 🔷  LARGE BLUE DIAMOND
    	    Emojicon.fromCodePoint(0x1F538),    // 🔸  SMALL ORANGE DIAMOND
    	    Emojicon.fromCodePoint(0x1F539),    // 🔹  SMALL BLUE DIAMOND
    	 };
     
}
