package com.platform.LSFJobFlow.api;

/**
 * Converts text to and from its ASCII form, in which every character above 0x7F is written as
 * a Java unicode escape such as "\\u00e9". Flow definitions travel and are saved in this form.
 */
public class JFUTFConverter {

    private JFUTFConverter() {
    }

    /**
     * Escapes every character above 0x7F as a backslash, "u" and four hex digits. A character
     * outside the Basic Multilingual Plane becomes two escapes, one per surrogate. ASCII text,
     * backslashes included, is left as it is.
     * @param text the text to convert; null gives null.
     * @return the ASCII form of the text.
     */
    public static String toUnicodeEscape(String text) {
        if (text == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch > 0x7F) {
                buf.append(String.format("\\u%04x", (int) ch));
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Reverses toUnicodeEscape: each escape of a character above 0x7F turns back into that
     * character. Escapes of ASCII characters are never produced by toUnicodeEscape, so they are
     * left as written, as is any backslash that does not start a complete escape.
     * @param text the text to convert; null gives null.
     * @return the text with its escapes resolved.
     */
    public static String fromUnicodeEscape(String text) {
        if (text == null || text.indexOf("\\u") < 0) {
            return text;
        }

        StringBuffer buf = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                int value = parseHex(text.substring(i + 2, i + 6));
                if (value > 0x7F) {
                    buf.append((char) value);
                    i += 6;
                    continue;
                }
            }
            buf.append(ch);
            i++;
        }
        return buf.toString();
    }

    /**
     * @return the value of four hex digits, or -1 if they are not all hex digits.
     */
    private static int parseHex(String digits) {
        int value = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = Character.digit(digits.charAt(i), 16);
            if (digit < 0) {
                return -1;
            }
            value = value * 16 + digit;
        }
        return value;
    }
}
