/*
 * Colours text through a fixed chain of regex rewrites. Legacy &x sequences come first, then
 * single & codes, then {#RRGGBB} and &#RRGGBB tags become section-sign codes. Next, each gradient
 * pair is expanded per character, and any leftover lone gradient tags become plain hex colours.
 * Every hex colour ends up in the 14-character §x plus six §digit form built by hexCode.
 * stripColor removes both the tag forms and the codes.
 */
package eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns config text into Minecraft section-sign text.
 * Supported forms: {@code &a}/{@code &l} codes, {@code {#RRGGBB}} and {@code &#RRGGBB} hex colours, and
 * gradients {@code {#RRGGBB>}text{#RRGGBB<}} coloured per character. Section-sign codes already in the
 * text are kept as they are, so colouring twice gives the same text.
 */
public final class MrLibColors {

    private static final char SECTION = '\u00A7';
    private static final String COLOR_CHARS = "0123456789abcdef";
    private static final String FORMAT_CHARS = "klmno";

    private static final Pattern AMP_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    /**
     * Matches &x followed by six &digit pairs; group 1 holds the six pairs, ampersands included.
     */
    private static final Pattern AMP_HEX_SEQUENCE = Pattern.compile("&[xX]((?:&[0-9a-fA-F]){6})");
    private static final Pattern HEX_TAG = Pattern.compile("\\{#([0-9a-fA-F]{6})\\}");
    private static final Pattern AMP_HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * The lazy match pairs each start tag with the nearest end tag after it, and DOTALL lets the
     * text between them span lines.
     */
    private static final Pattern GRADIENT = Pattern.compile("\\{#([0-9a-fA-F]{6})>\\}(.*?)\\{#([0-9a-fA-F]{6})<\\}", Pattern.DOTALL);
    private static final Pattern LOOSE_GRADIENT_TAG = Pattern.compile("\\{#([0-9a-fA-F]{6})[<>]\\}");

    private static final Pattern STRIP_TAGS = Pattern.compile("\\{#[0-9a-fA-F]{6}[<>]?\\}|&#[0-9a-fA-F]{6}");
    private static final Pattern STRIP_HEX = Pattern.compile("[&\u00A7][xX]([&\u00A7][0-9a-fA-F]){6}");
    private static final Pattern STRIP_CODE = Pattern.compile("[&\u00A7][0-9a-fk-orA-FK-OR]");

    private MrLibColors() {
    }

    public static String colorize(String text) {
        // Null gives an empty string rather than null, so callers can use the result directly.
        if (text == null) return "";
        if (text.isEmpty()) return text;
        // & codes first, so formatting codes inside a gradient are known while it is coloured
        String result = AMP_HEX_SEQUENCE.matcher(text).replaceAll(m -> Matcher.quoteReplacement(SECTION + "x" + m.group(1).replace('&', SECTION).toLowerCase()));
        // This runs after the sequence rewrite. If it ran first, it would turn the &F-style digits
        // into section codes, and the &x sequence would no longer match. Upper-case codes such as
        // &A become §a.
        result = AMP_CODE.matcher(result).replaceAll(m -> SECTION + m.group(1).toLowerCase());
        result = replaceHex(HEX_TAG, result);
        result = replaceHex(AMP_HEX, result);
        Matcher gradient = GRADIENT.matcher(result);
        StringBuilder out = new StringBuilder();
        while (gradient.find()) {
            // Group 2 is the text between the tags, which by now may hold section codes that
            // gradient() reads as formatting or colour.
            String colored = gradient(gradient.group(2), parseHex(gradient.group(1)), parseHex(gradient.group(3)));
            // Quoting keeps any $ or backslash in the coloured text from being read as group
            // references.
            gradient.appendReplacement(out, Matcher.quoteReplacement(colored));
        }
        gradient.appendTail(out);
        // A start or end tag without its partner still sets its colour
        return replaceHex(LOOSE_GRADIENT_TAG, out.toString());
    }

    public static String stripColor(String text) {
        if (text == null) return "";
        // Tags are removed first, while still intact, then whole hex sequences, so their digits
        // are not left behind once the lone codes are stripped.
        String result = STRIP_TAGS.matcher(text).replaceAll("");
        result = STRIP_HEX.matcher(result).replaceAll("");
        return STRIP_CODE.matcher(result).replaceAll("");
    }

    private static String replaceHex(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        // With no match, the input string is returned as it is.
        if (!matcher.find()) return text;
        StringBuilder out = new StringBuilder();
        do {
            matcher.appendReplacement(out, Matcher.quoteReplacement(hexCode(parseHex(matcher.group(1)))));
        } while (matcher.find());
        matcher.appendTail(out);
        return out.toString();
    }

    private static int parseHex(String hex) {
        return Integer.parseInt(hex, 16);
    }

    private static String hexCode(int rgb) {
        // The value is masked to 24 bits and padded to six lower-case digits, so 0x00FF00 gives
        // 00ff00 and then §x§0§0§f§f§0§0.
        String hex = String.format("%06x", rgb & 0xFFFFFF);
        StringBuilder code = new StringBuilder().append(SECTION).append('x');
        for (char c : hex.toCharArray()) {
            code.append(SECTION).append(c);
        }
        return code.toString();
    }

    /**
     * Colours each visible character of the text between two colours. Formatting codes (bold and
     * the like) stay in force and are repeated after every colour, colour codes inside are
     * replaced by the gradient.
     */
    private static String gradient(String text, int from, int to) {
        List<String> glyphs = new ArrayList<>();
        List<String> formats = new ArrayList<>();
        StringBuilder active = new StringBuilder();
        // Codes after the last character are kept as written, so a closing &r still ends the formatting
        StringBuilder trailing = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == SECTION && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                // An embedded hex colour is set aside as trailing text; it survives only when no
                // visible character follows it, because each glyph clears trailing.
                if (code == 'x' && isHexSequence(text, i)) {
                    trailing.append(text, i, i + 14);
                    i += 14;
                    continue;
                }
                if (FORMAT_CHARS.indexOf(code) >= 0) {
                    // Each format code is recorded once, so &l&l adds §l a single time.
                    if (active.indexOf(String.valueOf(SECTION) + code) < 0) active.append(SECTION).append(code);
                    trailing.append(SECTION).append(code);
                    i += 2;
                    continue;
                }
                if (code == 'r' || COLOR_CHARS.indexOf(code) >= 0) {
                    // A colour or reset ends the active formatting, as in Minecraft, and the
                    // colour itself gives way to the gradient.
                    active.setLength(0);
                    trailing.append(SECTION).append(code);
                    i += 2;
                    continue;
                }
            }
            // Whole code points are taken, so a character outside the BMP gets one colour rather
            // than two halves.
            int length = Character.charCount(text.codePointAt(i));
            glyphs.add(text.substring(i, i + length));
            formats.add(active.toString());
            trailing.setLength(0);
            i += length;
        }
        StringBuilder out = new StringBuilder();
        int count = glyphs.size();
        for (int n = 0; n < count; n++) {
            // With 5 glyphs the ratios are 0, 0.25, 0.5, 0.75 and 1. A single glyph takes the
            // start colour, which avoids dividing by zero.
            double ratio = count == 1 ? 0.0 : (double) n / (count - 1);
            out.append(hexCode(blend(from, to, ratio))).append(formats.get(n)).append(glyphs.get(n));
        }
        return out.append(trailing).toString();
    }

    private static boolean isHexSequence(String text, int start) {
        // A sequence needs 14 characters: §x plus six §digit pairs. The loop checks each even
        // offset from 2 to 12 for the section sign and the following character for a hex digit.
        if (start + 14 > text.length()) return false;
        for (int k = start + 2; k < start + 14; k += 2) {
            if (text.charAt(k) != SECTION || Character.digit(text.charAt(k + 1), 16) < 0) return false;
        }
        return true;
    }

    private static int blend(int from, int to, double ratio) {
        // Shifting leaves the higher bits in place; channel masks each value to its low 8 bits.
        int r = channel(from >> 16, to >> 16, ratio);
        int g = channel(from >> 8, to >> 8, ratio);
        int b = channel(from, to, ratio);
        return (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, double ratio) {
        int a = from & 0xFF;
        int b = to & 0xFF;
        // This is linear interpolation rounded to the nearest integer: from 0 to 255 at ratio 0.5
        // gives 127.5, which rounds to 128.
        return (int) Math.round(a + (b - a) * ratio);
    }
}
