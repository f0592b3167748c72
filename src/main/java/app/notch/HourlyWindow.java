/*
 * Picks up to 24 hourly forecast entries starting at the local hour of checkedAt and classifies
 * them. EXACT_24 means 24 contiguous hours starting exactly there, and VARIABLE_SCROLL means fewer
 * hours or hours with gaps. UNAVAILABLE means no data or nothing in range. UNSAFE covers missing
 * inputs, disordered times, and zone offsets that are ambiguous or change within the span.
 * findDay() maps one hourly entry to the single daily entry with the same date.
 */
package app.notch;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HourlyWindow {

    static final int EXACT_24 = 1;
    static final int UNAVAILABLE = 3;
    static final int VARIABLE_SCROLL = 2;
    static final int UNSAFE = 4;

    public int status;
    public List<PresentationSpec> entries;

    public HourlyWindow(int status, List<PresentationSpec> entries) {
        this.status = status;
        // Entries are copied and wrapped unmodifiable, so later changes to the caller's list do
        // not affect the window.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public static HourlyWindow ofStatus(int st) {
        return new HourlyWindow(st, Collections.emptyList());
    }

    public static HourlyWindow compute(WeatherForecast forecast, long nowMs, Instant checkedAt) {
        if (forecast == null || ((List<?>) forecast.items).isEmpty()) return ofStatus(UNAVAILABLE);
        final List<PresentationSpec> items = (List<PresentationSpec>) forecast.items;
        try {
            // The forecast label is used as the zone id; an unknown id throws DateTimeException,
            // which the catch below turns into UNSAFE.
            if (checkedAt == null || nowMs <= 0 || forecast.label == null) return ofStatus(UNSAFE);
            ZoneId zone = ZoneId.of((String) forecast.label);
            ZoneRules rules = zone.getRules();
            Instant now = Instant.ofEpochMilli(nowMs);
            ZoneOffset current = rules.getOffset(now);
            int bound = Math.min(items.size(), 72);
            ArrayList<LocalDateTime> kinds = new ArrayList<>();
            LocalDateTime prev = null;
            // These start as the earlier and later of now and checkedAt and widen with each chosen
            // hour, so the transition probe covers the whole span.
            Instant minFuture = now.isBefore(checkedAt) ? now : checkedAt;
            Instant maxPast = now.isAfter(checkedAt) ? now : checkedAt;
            for (int i = 0; i < bound; i++) {
                PresentationSpec e = items.get(i);
                // Scanning stops, keeping earlier entries, at the first entry whose kind breaks
                // the sequence forecast.kind + i, or whose label is not a whole-hour local
                // date-time; for example, with kind 5 the entries must be 5, 6, 7 and so on.
                if (e == null || e.kind != forecast.kind + i) break;
                LocalDateTime dt = null;
                if (e.label != null) {
                    try { dt = LocalDateTime.parse(e.label); } catch (DateTimeException ignored) {
                    }
                }
                if (dt == null || dt.getMinute() != 0 || dt.getSecond() != 0 || dt.getNano() != 0)
                    break;
                // A time not later than the one before it rejects the whole forecast instead of
                // truncating it.
                if (prev != null && !dt.isAfter(prev)) return ofStatus(UNSAFE);
                kinds.add(dt);
                prev = dt;
            }
            if (kinds.isEmpty()) return ofStatus(UNSAFE);
            // The window starts at checkedAt's local hour, so 14:37 gives 14:00 through 14:00 on
            // the next day, exclusive.
            LocalDateTime start = checkedAt.atZone(zone).toLocalDateTime()
                    .withMinute(0).withSecond(0).withNano(0);
            LocalDateTime end = start.plusHours(24);
            int first = 0;
            while (first < kinds.size() && kinds.get(first).isBefore(start)) first++;
            if (first == kinds.size()) return ofStatus(UNAVAILABLE);
            int last = first;
            LocalDateTime previous = null;
            boolean contiguous = true;
            while (last < kinds.size() && (last - first) < 24 &&
                    kinds.get(last).isBefore(end)) {
                LocalDateTime hour = kinds.get(last);
                List<ZoneOffset> offsets = rules.getValidOffsets(hour);
                // Each hour must have exactly one valid offset equal to the offset now; hours in a
                // gap or overlap, or under another offset, make the result UNSAFE.
                if (offsets.size() != 1 || !offsets.get(0).equals(current)) return ofStatus(UNSAFE);
                // A missing hour only downgrades the result to VARIABLE_SCROLL.
                if (previous != null && !hour.equals(previous.plusHours(1))) contiguous = false;
                Instant point = hour.toInstant(current);
                if (point.isBefore(minFuture)) minFuture = point;
                if (point.isAfter(maxPast)) maxPast = point;
                previous = hour;
                last++;
            }
            if (last == first) return ofStatus(UNAVAILABLE);
            // Probing just before minFuture finds any transition at or after it; one falling at or
            // before maxPast means the offset changes within the span.
            ZoneOffsetTransition probe = rules.nextTransition(minFuture.minusNanos(1));
            if (!rules.getOffset(checkedAt).equals(current) || (probe != null &&
                    !probe.getInstant().isAfter(maxPast)))
                return ofStatus(UNSAFE);
            // For example, 24 hours from 14:00 to 13:00 with start 14:00 give EXACT_24; the same
            // count starting at 15:00 gives VARIABLE_SCROLL.
            boolean exact = contiguous && (last - first) == 24 &&
                    kinds.get(first).equals(start);
            return new HourlyWindow(exact ? EXACT_24 : VARIABLE_SCROLL,
                    items.subList(first, last));
        } catch (DateTimeException ignored) {
            return ofStatus(UNSAFE);
        }
    }

    public static DailyEntry findDay(WeatherForecast daily, PresentationSpec hour) {
        LocalDateTime parsed = null;
        if (hour.label != null) {
            try { parsed = LocalDateTime.parse(hour.label); } catch (DateTimeException ignored) {
            }
        }
        if (daily == null || parsed == null) return null;
        // Dates are compared as ISO strings against each daily entry, and a second entry with the
        // same date returns null as ambiguous.
        String date = parsed.toLocalDate().toString();
        DailyEntry result = null;
        for (DailyEntry entry : (List<DailyEntry>) daily.owner) {
            if (!date.equals(entry.date)) continue;
            if (result != null) return null;
            result = entry;
        }
        return result;
    }

    public HourlyWindow() {
    }
}
