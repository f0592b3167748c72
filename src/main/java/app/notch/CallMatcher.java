/*
 * Decides whether text or a package name looks call-related. containsAny tries a case-insensitive
 * regionMatches at every start offset of the text. isCallSource first looks for any dialerPackages
 * entry inside the package name, then falls back to exact case-insensitive equality against this
 * instance's packages set. The word arrays are static and shared by all instances, while each
 * CallMatcher holds its own set; defaultCallers is the single shared instance.
 * containsAnyLowerTerm and containsAnyTerm are plain substring searches for callers that already
 * control case.
 */
package app.notch;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

public final class CallMatcher {
    /**
     * Entries are searched as substrings, not whole words, so a short entry matches any longer
     * text containing it. Repeated entries only cost an extra scan, because the search stops at
     * the first hit.
     */
    public static final String[] callWords = {
            "call", "calling", "कॉल", "ਕਾਲ", "কল",
            "కాల్", "அழைப்பு", "കോൾ",
            "ಕರೆ", "कॉल", "કૉલ", "کال",
            "مكالمة", "اتصال", "تماس",
            "שיחה", "通話", "着信", "통화", "전화", "通话",
            "来电", "通話", "來電", "panggilan", "โทร", "สาย",
            "ហៅ", "ခေါ်ဆိုမှု", "ໂທ", "appel",
            "llamada", "chiamata", "anruf", "hovor", "połączenie", "hívás", "samtal", "opkald",
            "oproep", "klic", "звонок", "дзвінок",
            "κλήση", "arama", "kõne", "skambutis", "zvans", "apel", "zəng",
            "ზარი", "զանգ", "puhelu"
    };

    public static final String[] missedWords = {
            "missed", "you missed", "missed call", "missed video call", "missed voice call",
            "missed event", "missed reminder", "missed message", "missed notification",
            "मिस्ड", "आपने मिस किया", "मिस्ड कॉल", "मिस की गई कॉल", "मिस्ड वीडियो कॉल",
            "मिस हो गया", "छूट गया", "मिस्ड रिमाइंडर", "मिस्ड नोटिफिकेशन",
            "મિસ્ડ", "તમે ચૂકી ગયા", "મિસ્ડ કૉલ", "ચૂકી ગયેલ કૉલ", "મિસ્ડ વિડિયો કૉલ",
            "मिस्ड", "तुम्ही चुकलात", "मिस्ड कॉल", "चुकलेला कॉल", "मिस्ड व्हिडिओ कॉल",
            "মিসড", "আপনি মিস করেছেন", "মিসড কল", "মিসড ভিডিও কল", "মিস হয\u09bcে গেছে",
            "தவறவிட்ட", "மிஸ்டு", "தவறவிட்ட அழைப்பு", "மிஸ்டு கால்", "மிஸ்டு வீடியோ கால்",
            "మిస్డ్", "మీరు మిస్ అయ్యారు", "మిస్డ్ కాల్", "మిస్ అయిన కాల్", "మిస్డ్ వీడియో కాల్",
            "ಮಿಸ್ಡ್", "ನೀವು ತಪ್ಪಿಸಿಕೊಂಡಿದ್ದೀರಿ", "ಮಿಸ್ಡ್ ಕರೆ", "ತಪ್ಪಿದ ಕರೆ",
            "മിസ്ഡ്", "നിങ്ങൾ മിസ് ചെയ്തു", "മിസ്ഡ് കോൾ", "നഷ്ടമായ കോൾ", "മിസ്ഡ് വീഡിയോ കോൾ",
            "ਮਿਸਡ", "ਤੁਸੀਂ ਮਿਸ ਕੀਤਾ", "ਮਿਸਡ ਕਾਲ", "ਮਿਸ ਹੋਈ ਕਾਲ", "ਮਿਸਡ ਵੀਡੀਓ ਕਾਲ",
            "مسڈ", "آپ نے مس کیا", "مسڈ کال", "مس ہونے والی کال", "مسڈ ویڈیو کال",
            "فائتة", "مكالمة فائتة", "فائت", "لقد فاتك", "مكالمة واردة فائتة",
            "از دست رفته", "تماس از دست رفته", "تماس ویدئویی از دست رفته", "از دست دادید",
            "未接", "未接来电", "未接视频通话", "您错过了", "已错过", "错过", "不在", "不在着信",
            "見逃し", "不在着信がありました", "ミス",
            "부재중", "부재중 전화", "부재중 영상 통화", "놓친", "부재중 알림",
            "tidak terjawab", "panggilan tak terjawab", "video tak terjawab", "ketinggalan", "terlepas",
            "panggilan terlepas", "video terlepas", "anda terlepas",
            "พลาด", "สายที่พลาด", "วิดีโอคอลที่พลาด", "ไม่ได้รับสาย",
            "nhỡ", "cuộc gọi nhỡ", "video nhỡ", "đã bỏ lỡ", "bạn đã bỏ lỡ",
            "пропущенный", "пропущен вызов", "пропущенный звонок", "пропущен видеозвонок",
            "пропущений", "пропущений дзвінок", "пропущений відеодзвінок", "ви пропустили",
            "manqué", "appel manqué", "appel vidéo manqué", "vous avez manqué",
            "perdida", "llamada perdida", "videollamada perdida", "te perdiste",
            "perdida", "chamada perdida", "chamada de vídeo perdida", "você perdeu",
            "verpasst", "verpasster Anruf", "verpasster Videoanruf", "Sie haben verpasst",
            "persa", "chiamata persa", "videochiamata persa", "hai perso",
            "nieodebrane", "nieodebrane połączenie", "nieodebrany wideorozmowa",
            "cevapsız", "cevapsız arama", "cevapsız görüntülü arama", "kaçırıldı",
            "החמצת", "שיחה שלא נענתה", "שיחת וידאו שלא נענתה"
    };

    /**
     * These are matched as case-insensitive substrings of the package name, so a broad entry such
     * as "phone" accepts every package whose name contains it anywhere.
     */
    public static final String[] dialerPackages = {
            "call", "dialer", "telecom", "whatsapp", "incallui", "incoming", "outgoing", "dial", "justcall",
            "eyecon", "nll.cb", "mobi.drupe.app", "phone", "com.truecaller"
    };

    /**
     * The set passed to the constructor is stored as given, not copied, so later changes made
     * through that reference are visible here. Insertion order is kept.
     */
    public final LinkedHashSet packages;

    /** Caller apps remembered from the default dialer; MainActivity fills it from the stored list. */
    public static final CallMatcher defaultCallers = new CallMatcher();

    public CallMatcher() {
        this(new LinkedHashSet());
    }

    public CallMatcher(LinkedHashSet packages) {
        this.packages = packages;
    }

    /**
     * Returns true as soon as any word occurs anywhere in the text, ignoring case, and returns
     * false for null text. A word longer than the text gives a negative lastStart, so its loop is
     * skipped.
     */
    public static boolean containsAny(String text, String[] words) {
        if (text == null) {
            return false;
        } else {
            for (String word : words) {
                // This is the last offset where the word still fits. For text "incallui" (8) and
                // word "call" (4) it is 4, so starts 0 to 4 are tried, and the match at 2 returns
                // true.
                int lastStart = text.length() - word.length();

                for (int start = 0; start <= lastStart; ++start) {
                    if (text.regionMatches(true, start, word, 0, word.length())) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * True when a dialerPackages entry occurs in the name, or when the name equals a set entry
     * ignoring case. A null name fails the substring check but still matches a null entry in the
     * set. The labelled block only funnels both outcomes into one return.
     */
    public boolean isCallSource(String packageName) {
        boolean matched;
        label26:
        {
            if (containsAny(packageName, dialerPackages)) {
                matched = true;
            } else {
                Iterator iterator = this.packages.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        matched = false;
                        break;
                    }

                    String known = (String) iterator.next();
                    // Null-safe comparison: equalsIgnoreCase returns false for a null argument, so
                    // a null name only matches a null entry.
                    if (known == null ? packageName == null : known.equalsIgnoreCase(packageName)) {
                        matched = true;
                        break;
                    }
                }
            }

            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /** Whether the package is one of this set's packages, ignoring case. */
    public boolean contains(String packageName) {
        // Unlike isCallSource, this skips the dialerPackages substring check. A name containing
        // "phone" is therefore false here unless it is stored in the set.
        for (Object known : packages) {
            String name = (String) known;
            if (name == null ? packageName == null : name.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The text is already lower case; each term is lowered under Locale.ROOT before the search. */
    public static boolean containsAnyLowerTerm(String lowerText, String[] terms) {
        if (lowerText == null) return false;
        for (String term : terms) {
            // Lowering under Locale.ROOT keeps the result independent of the default locale, which
            // NotificationPlatform.localizedResources changes. The match itself is case-sensitive,
            // so text that still holds upper case can miss a term.
            if (lowerText.contains(term.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    /**
     * With ignoreCase true this delegates to the region scan in containsAny. Otherwise
     * String.contains needs exact case, so "Missed call" matches the term "missed" only when
     * ignoreCase is true.
     */
    public static boolean containsAnyTerm(String text, String[] terms, boolean ignoreCase) {
        if (text == null) return false;
        if (ignoreCase) return containsAny(text, terms);
        for (String term : terms) {
            if (text.contains(term)) return true;
        }
        return false;
    }
}
