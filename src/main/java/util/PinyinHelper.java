package util;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Splits a text into tokens for sorting and indexing by pinyin: runs of Latin letters and digits,
 * single Chinese characters with the initial of their pinyin, and single other characters. The
 * initial is read from the character's GB2312 code, which orders the common characters (codes 1601 to
 * 5589) by pinyin; a character outside that range counts as unknown.
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    /** The first GB2312 code of each initial, A to Z without I, U and V, and the end of the range. */
    private static final int[] INITIAL_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The text of the token as written. */
        public String text;
        /** For a PINYIN token the pinyin's initial (upper case), otherwise the text. */
        public String pinyin;

        Token(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    private PinyinHelper() {
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    public ArrayList<Token> toTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            int c = input.codePointAt(i);
            String s = new String(Character.toChars(c));
            i += Character.charCount(c);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(s);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String initial = initialOf(s);
            tokens.add(initial == null ? new Token(Token.UNKNOWN, s, s) : new Token(Token.PINYIN, s, initial));
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    /** The upper-case initial of a Chinese character's pinyin, or null for other characters. */
    public static String initialOf(String character) {
        if (!GB2312.newEncoder().canEncode(character)) {
            return null;
        }
        byte[] gb = character.getBytes(GB2312);
        if (gb.length != 2) {
            return null;
        }
        int code = ((gb[0] & 0xff) - 160) * 100 + (gb[1] & 0xff) - 160;
        for (int i = 0; i < INITIALS.length(); i++) {
            if (code >= INITIAL_BOUNDS[i] && code < INITIAL_BOUNDS[i + 1]) {
                return String.valueOf(INITIALS.charAt(i));
            }
        }
        return null;
    }

    /** The upper-case letter a text is indexed under ("#" when it starts with no letter). */
    public static String indexLetterOf(String text) {
        for (Token token : getInstance().toTokens(text)) {
            String letter = token.pinyin.substring(0, 1).toUpperCase();
            return token.type != Token.UNKNOWN && letter.matches("[A-Z]") ? letter : "#";
        }
        return "#";
    }
}
