/*
 * Recognises clock-like time text and stop or start labels in strings. Regex patterns match times
 * such as "5:07" or "12:34:56", morning and afternoon markers, and number-plus-unit durations. Two
 * word arrays hold labels that are tested with a case-insensitive substring search. findTimeText
 * picks the first list entry that is wholly a time, and normalizeTime rewrites the split parts of
 * a time into padded forms with the help of padTwoDigits. All members are static and hold no
 * mutable state, and the class is abstract, so it cannot be instantiated directly.
 */
package app.notch;

import java.util.List;
import java.util.regex.Pattern;

/** Time-text helpers and localized stop/start button labels. */
public abstract class TimeTextUtils {
    /**
     * One or two hour digits, then two-digit minutes and optional two-digit seconds: "5:07" and
     * "12:34:56" match, "123:45" and "5:7" do not.
     */
    public static final Pattern timeWithSecondsPattern =
            Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");
    /**
     * Exactly hours and minutes with a colon; unlike the pattern above, it has no seconds group.
     */
    public static final Pattern timePattern =
            Pattern.compile("\\d{1,2}:\\d{2}");
    /**
     * Like timePattern but also accepts a dot as the separator, so "9.30" matches.
     */
    public static final Pattern dotTimePattern =
            Pattern.compile("\\d{1,2}[:.]\\d{2}");
    /** A morning or afternoon marker ("AM", "5pm", "p.m.", 上午/下午), so a clock time is not taken for a countdown. */
    public static final Pattern amPmPattern =
            Pattern.compile("(?i)(?<![a-z])[ap]\\.?\\s?m(?![a-z])|上午|下午");
    /** A number and the unit word after it, e.g. "5 min" or "2h": group 1 the number, group 2 the unit. */
    public static final Pattern timeWithUnitPattern =
            Pattern.compile("(\\d+)\\s*([^\\d\\s]+)");
    /**
     * Matched by containsAnyIgnoreCase as substrings anywhere in the text, ignoring case, so the
     * order of entries does not change the result.
     */
    public static final String[] stopWords = new String[]{"Stop", "End", "\u0ab0\u0acb\u0a95\u0acb", "\u0930\u094b\u0915\u0947\u0902",
            "\u0930\u094b\u0915\u094d\u0928\u0941\u0939\u094b\u0938\u094d", "\u0925\u093e\u0902\u092c\u0935\u093e",
            "\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1", "\u0c06\u0c2a\u0c3f\u0c35\u0c47\u0c2f\u0c3f",
            "\u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d41\u0d15", "\u0a30\u0a4b\u0a15\u0a4b",
            "\u0b2c\u0b28\u0b4d\u0b26 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "Dayan", "parar", "ihinto", "Zaustavi",
            "lopeta", "Atura", "Stopp", "anhalten", "peata", "Peatu", "detener", "Para", "Gelditu", "Tigil", "Berhenti",
            "\u505c\u6b62", "\u0421\u0442\u043e\u043f", "Arr\u00eater", "Simama", "Aptur\u0113t", "Sustabdyti",
            "Opre\u0219te", "Ndalo", "\u0441\u043e\u043f\u0440\u0438", "ukon\u010di\u0165", "deter", "acha",
            "to\u2018xtatish", "opri\u021bi", "Zastavi\u0165", "stoppen", "zatrzymaj", "Ustavi", "Pys\u00e4hdy",
            "D\u1eebng", "Dur", "\u03a3\u03c4\u03b1\u03bc\u03ac\u03c4\u03b1",
            "\u0421\u043f\u044b\u043d\u0456\u0446\u044c", "\u0421\u043f\u0440\u0438", "\u0422\u043e\u049b\u0442\u0430",
            "\u0441\u043f\u0438\u0440\u0430\u043d\u0435", "\u03b4\u03b9\u03b1\u03ba\u03bf\u03c0\u03ae",
            "\u0417\u043e\u0433\u0441", "\u0417\u0443\u043f\u0438\u043d\u0438\u0442\u0438",
            "\u10e8\u10d4\u10ec\u10e7\u10d5\u10d4\u10e2\u10d0", "\u0db1\u0dad\u0dbb \u0d9a\u0dbb\u0db1\u0dca\u0db1",
            "interrompi", "\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c",
            "\u05e2\u05e6\u05d9\u05e8\u05d4", "\u101b\u1015\u103a\u101b\u1014\u103a", "\uc911\uc9c0",
            "\u10d2\u10d0\u10e9\u10d4\u10e0\u10d3\u10d8", "\u0db1\u0dc0\u0dad\u0dca\u0dc0\u0db1\u0dca\u0db1",
            "\u05e2\u05e6\u05d5\u05e8", "\u0e2b\u0e22\u0e38\u0e14", "\u0631\u0648\u06a9\u06cc\u06ba",
            "\u062a\u0648\u0642\u0641", "\u09a5\u09be\u09ae\u09c1\u09a8", "\u0ea2\u0eb8\u0e94",
            "\u101b\u1015\u103a\u1015\u102b", "\u1788\u1794\u17cb", "\uba48\ucd94\ub2e4", "p\u0101rtraukt",
            "le\u00e1ll\u00edt\u00e1s"};
    /**
     * Checked the same way as stopWords; a text can hit entries from both arrays, and telling the
     * two apart is left to the caller.
     */
    public static final String[] startWords = new String[]{"Start", "Resume", "\u0aaa\u0acd\u0ab0\u0abe\u0ab0\u0a82\u0aad",
            "\u092a\u094d\u0930\u093e\u0930\u0902\u092d \u0915\u0930\u0947\u0902",
            "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u092a\u094d\u0930\u093e\u0930\u0902\u092d \u0915\u0930\u093e",
            "\u0ba4\u0bca\u0b9f\u0b99\u0bcd\u0b95\u0bc1",
            "\u0c2a\u0c4d\u0c30\u0c3e\u0c30\u0c02\u0c2d\u0c3f\u0c02\u0c1a\u0c41",
            "\u0d06\u0d30\u0d02\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d42",
            "\u0d2a\u0d41\u0d28\u0d30\u0d3e\u0d30\u0d02\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0a2e\u0a41\u0a5c \u0a38\u0a3c\u0a41\u0a30\u0a42 \u0a15\u0a30\u0a4b",
            "\u0b2a\u0b41\u0b23\u0b3f \u0b1a\u0b3e\u0b32\u0b41 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "davam et",
            "nastavi", "repr\u00e8n", "Inicia", "genoptag", "fortsetzen", "starten", "j\u00e4tka", "K\u00e4ivita",
            "alusta", "reanudar", "comenzar", "berrekin", "hasi", "ituloy", "simulan", "continuar", "Iniciar",
            "lanjutkan", "avvia", "riprendi", "mulai", "Riavvia", "\u7ee7\u7eed", "\u5f00\u59cb", "\u518d\u958b",
            "\u958b\u59cb", "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
            "\u0441\u0442\u0430\u0440\u0442", "\u0412\u043e\u0437\u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c",
            "retomar", "reprendre", "d\u00e9marrer", "endelea", "ats\u0101kt", "s\u0101kt", "atnaujinti",
            "prad\u0117ti", "T\u0119sti", "folytat\u00e1s", "ind\u00edt\u00e1s", "Folytat", "Ind\u00edt", "hervatten",
            "gjenoppta", "davom ettirish", "Boshlash", "wzn\u00f3w", "relua\u021bi", "porni\u021bi", "Starta\u021bi",
            "pokra\u010dova\u0165", "spusti\u0165", "Rifillo", "Fillo", "nadaljuj", "pokreni", "za\u010dni",
            "\u00e5teruppta", "ti\u1ebfp t\u1ee5c", "B\u1eaft \u0111\u1ea7u", "devam ettir",
            "\u03c3\u03c5\u03bd\u03ad\u03c7\u03b9\u03c3\u03b7", "\u0388\u03bd\u03b1\u03c1\u03be\u03b7",
            "\u0443\u0437\u043d\u0430\u0432\u0456\u0446\u044c",
            "\u0437\u0430\u043f\u0443\u0441\u0446\u0456\u0446\u044c",
            "\u0410\u0434\u043d\u0430\u0432\u0456\u0446\u044c",
            "\u0432\u044a\u0437\u043e\u0431\u043d\u043e\u0432\u044f\u0432\u0430\u043d\u0435",
            "\u0412\u044a\u0437\u043e\u0431\u043d\u043e\u0432\u0438",
            "\u0436\u0430\u043b\u0493\u0430\u0441\u0442\u044b\u0440\u0443", "\u0431\u0430\u0441\u0442\u0430\u0443",
            "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438",
            "\u04af\u0440\u0433\u044d\u043b\u0436\u043b\u04af\u04af\u043b\u044d\u0445",
            "\u0432\u0456\u0434\u043d\u043e\u0432\u0438\u0442\u0438",
            "\u10d2\u10d0\u10d2\u10e0\u10eb\u10d4\u10da\u10d4\u10d1\u10d0",
            "\u10d3\u10d0\u10ec\u10e7\u10d4\u10d1\u10d0", "\u05d4\u05de\u05e9\u05da",
            "\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e15\u0e48\u0e2d",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0631\u0648\u0639 \u06a9\u0631\u06cc\u06ba",
            "\u0627\u0632\u0633\u0631\u06af\u06cc\u0631\u06cc", "\u0627\u0633\u062a\u0626\u0646\u0627\u0641",
            "\u09aa\u09c1\u09a8\u0983\u09b8\u09c2\u099a\u09a8\u09be", "\u0eaa\u0eb7\u0e9a\u0e95\u0ecd\u0ec8",
            "\u1015\u103c\u1014\u103a\u1006\u1000\u103a\u101c\u102f\u1015\u103a\u101b\u1014\u103a",
            "\u1794\u1793\u17d2\u178f", "\ub2e4\uc2dc \uc2dc\uc791",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u0686\u0627\u0644\u0648 \u06a9\u0631\u06cc\u06ba",
            "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u0634\u063a\u064a\u0644", "\uacc4\uc18d",
            "s\u00fcrd\u00fcr", "yeniden ba\u015flat", "\u043f\u0440\u043e\u0434\u043e\u0432\u0436\u0438\u0442\u0438",
            "\u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0438",
            "\u09aa\u09c1\u09a8\u09b0\u09be\u09b0\u09ae\u09cd\u09ad",
            "\u092b\u093f\u0930 \u0936\u0941\u0930\u0942 \u0915\u0930\u0947\u0902"};

    /**
     * Returns true at the first word found; a null text yields false for every word.
     */
    public static boolean containsAnyIgnoreCase(String text, String[] words) {
        for (String word : words) {
            if (containsIgnoreCase(text, word)) return true;
        }
        return false;
    }

    /**
     * Slides value across text and compares each window with regionMatches ignoring case. For "Tap
     * to STOP" and "stop", the match is found at i = 7. If value is longer than text, the loop
     * never runs and the result is false.
     */
    public static boolean containsIgnoreCase(String text, String value) {
        if (text == null) return false;
        for (int i = 0; i + value.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, value, 0, value.length())) return true;
        }
        return false;
    }

    /**
     * Uses matches(), so the whole entry must be a time: "12:05" is returned, "12:05pm" is not.
     * Returns null for an empty list or when nothing matches.
     */
    public static String findTimeText(List<String> words) {
        for (String word : words) {
            if (timeWithSecondsPattern.matcher(word).matches()) return word;
        }
        return null;
    }

    /** Pads time parts to two digits; three parts become "Hh:MMm" when hours are set, else "MM:SS". */
    public static String normalizeTime(String raw) {
        // Splits on colon or dot, and the -1 limit keeps trailing empty parts. Examples: "7"
        // becomes "00:07", and "5.3" becomes "05:03".
        String[] parts = raw.split("[:.]", -1);
        if (parts.length == 1) return "00:" + padTwoDigits(parts[0]);
        if (parts.length == 2) return padTwoDigits(parts[0]) + ":" + padTwoDigits(parts[1]);
        // "1:05:09" becomes "1h:05m" and drops the seconds; "0:05:09" becomes "05:09".
        if (parts.length == 3) {
            int hours = 0;
            try {
                hours = Integer.parseInt(parts[0]);
            } catch (NumberFormatException ignored) {
            }
            return hours > 0
                    ? hours + "h:" + padTwoDigits(parts[1]) + "m"
                    : padTwoDigits(parts[1]) + ":" + padTwoDigits(parts[2]);
        }
        // Four or more parts are returned unchanged.
        return raw;
    }

    public static String padTwoDigits(String value) {
        // Adds at most one zero: "7" becomes "07", while "123" stays "123".
        return value.length() < 2 ? "0" + value : value;
    }

}
