/*
 * Builds the Chinese membership texts for trial, active and expired states: renewal hints, plan
 * summaries, days-until-expiry labels, prices in yuan from cents, and a countdown with a price
 * line. Every date is read through calendars in the Asia/Shanghai zone, so dates and day counts
 * follow that zone whatever the device zone is. State arguments first pass through
 * ResourceUtils.toZeroBased.
 */
package app.notch;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class MembershipTexts {
    public static final TimeZone SHANGHAI_TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    /**
     * After normalizing, 0 gives the trial hint, and 2 and 3 give the renew-early hint. 4 gives a
     * hint whose wording depends on legacy. Any other value, 1 included, gives an empty string.
     */
    public static String getRenewalHint(int state, boolean legacy) {
        int normalizedState = ResourceUtils.toZeroBased(state);
        if (normalizedState != 0) {
            return switch (normalizedState) {
                case 2, 3 -> "提前续费不浪费剩余天数，可在会员页关闭提醒";
                case 4 -> legacy ? "过期 7 天内回来享回归价，可在会员页关闭提醒" : "可在会员页关闭提醒";
                default -> "";
            };
        }
        return "试用结束后恢复原价，可在会员页关闭提醒";
    }

    /**
     * Uses the same state split as getRenewalHint. 2 and 3 give the plan name plus the days left,
     * 4 gives the expiry date, and any other nonzero value gives an empty string.
     */
    public static String getPlanSummary(int state, String plan, long expireAt, long now) {
        int normalizedState = ResourceUtils.toZeroBased(state);
        if (normalizedState != 0) {
            return switch (normalizedState) {
                case 2, 3 -> getPlanName(plan) + " " + getExpiryText(expireAt, now);
                case 4 -> {
                    Calendar calendar = Calendar.getInstance(SHANGHAI_TIME_ZONE, Locale.CHINA);
                    calendar.setTimeInMillis(expireAt);
                    // Calendar field 2 is MONTH, counted from 0, and field 5 is DAY_OF_MONTH. An
                    // expiry on 5 March reads month 2, so the text is 3月5日.
                    String date = (calendar.get(2) + 1) + "月" + calendar.get(5) + "日";
                    yield "会员已于 " + date + "到期\n欢迎回来";
                }
                default -> "";
            };
        }
        return "试用期专享价";
    }

    public static String getExpiryText(long expireAt, long now) {
        Locale locale = Locale.CHINA;
        Calendar today = Calendar.getInstance(SHANGHAI_TIME_ZONE, locale);
        today.setTimeInMillis(now);
        Calendar expire = Calendar.getInstance(SHANGHAI_TIME_ZONE, locale);
        expire.setTimeInMillis(expireAt);
        // Counts calendar days, not 24-hour spans. With now at 23:00 and expireAt at 01:00 the
        // next day, one step matches the dates, giving the tomorrow text. An expiry at or before
        // now reads as due today. The loop stops after at most 401 steps.
        int days = 0;
        if (expireAt > now) {
            while (today.get(Calendar.YEAR) != expire.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) != expire.get(Calendar.DAY_OF_YEAR)) {
                today.add(Calendar.DAY_OF_YEAR, 1);
                days++;
                if (days > 400) break;
            }
        }
        if (days <= 0) return "今天到期";
        if (days == 1) return "明天到期";
        return days + " 天后到期";
    }

    public static String formatPrice(int cents) {
        // Non-positive amounts give an empty string. 1999 splits into 19 and 99 and formats as
        // ¥19.99; Locale.US keeps the digits ASCII.
        if (cents <= 0) return "";
        int yuan = cents / 100;
        int remainder = cents % 100;
        return String.format(Locale.US, "\u00a5%d.%02d", yuan, remainder);
    }

    public static String getPlanName(String plan) {
        if ("month".equals(plan)) return "月度会员";
        if ("year".equals(plan)) return "年度会员";
        return "会员";
    }

    public static String buildPriceDetail(String plan, long expireAt, long now, int priceCents, int yearCardCents, int lifetimeCents) {
        StringBuilder sb = new StringBuilder();
        sb.append(getPlanName(plan)).append(" ").append(getExpiryText(expireAt, now)).append("\n");
        // True whenever a year-card price is present; it decides whether the lifetime price gets
        // the plain or the upgrade label. Prices that are not positive are skipped, so 0, 0, 9900
        // yields only 升级永久 ¥99.00.
        boolean hasLifetime = yearCardCents > 0;
        StringBuilder priceParts = new StringBuilder();
        if (priceCents > 0) priceParts.append("续费 ").append(formatPrice(priceCents));
        if (hasLifetime) {
            if (priceParts.length() > 0) priceParts.append(" · ");
            priceParts.append("年卡 ").append(formatPrice(yearCardCents));
        }
        if (lifetimeCents > 0) {
            if (priceParts.length() > 0) priceParts.append(" · ");
            String prefix = hasLifetime ? "永久 " : "升级永久 ";
            priceParts.append(prefix).append(formatPrice(lifetimeCents));
        }
        sb.append(priceParts.length() > 0 ? priceParts.toString() : "可续费或升级永久");
        return sb.toString();
    }

    public static String buildRemainingText(int priceCents, int yearCardCents, long remainingMillis) {
        String priceRecovery;
        if (priceCents > 0 && yearCardCents > priceCents) {
            priceRecovery = "永久 " + formatPrice(priceCents) + "，之后 " + formatPrice(yearCardCents);
        } else {
            priceRecovery = "试用结束后恢复原价";
        }
        StringBuilder remainingText = new StringBuilder("还剩 ");
        // Negative time clamps to 0 and is floored to whole minutes. 5,400,000 ms is 90 minutes
        // and shows as 1 小时 30 分. Anything under an hour shows minutes only, 0 included.
        long totalMinutes = Math.max(0L, remainingMillis) / 60000L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        if (hours <= 0L) {
            remainingText.append(minutes).append(" 分钟");
        } else if (minutes == 0L) {
            remainingText.append(hours).append(" 小时");
        } else {
            remainingText.append(hours).append(" 小时 ").append(minutes).append(" 分");
        }
        return remainingText.append("\n").append(priceRecovery).toString();
    }
}
