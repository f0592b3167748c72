package cook.duo;

import android.graphics.Paint;

import java.util.List;

/** Splits a clock text such as "12:34" into its hours and minutes for the two-line clock. */
public final class TimeTextHelper {
    private TimeTextHelper() {
    }

    /**
     * Returns {hours, minutes}, split at the first colon, or null when the text has no colon or
     * either side is blank.
     */
    public static String[] splitTime(String time) {
        if (time == null) {
            return null;
        }
        int colon = time.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String hours = time.substring(0, colon).trim();
        String minutes = time.substring(colon + 1).trim();
        if (hours.isEmpty() || minutes.isEmpty()) {
            return null;
        }
        return new String[]{hours, minutes};
    }

    /**
     * Lays out the hours, the colon and the minutes of a one-line clock drawn at x, y with
     * textSize, and where each piece ends in the recorded texts of a capsule snapshot (their
     * positions are {x, y, size}, offset by targetX and targetY). Each row holds start x, y, size
     * and alpha, then end x, y, size and alpha. A one-line recording keeps the colon; a two-line
     * one (hours, then minutes) fades it out; with no recording every piece fades out in place.
     * Returns null when the time has no hours and minutes. The paint's text size is changed.
     */
    public static float[][] morphLayout(String time, float x, float y, float textSize, Paint paint, List texts,
            List textPositions, float targetX, float targetY) {
        String[] parts = splitTime(time);
        if (parts == null) {
            return null;
        }
        float[][] glyphs = new float[3][8];
        float[] start = lineOffsets(paint, parts, textSize);
        for (int index = 0; index < 3; index++) {
            float[] glyph = glyphs[index];
            glyph[0] = x + start[index];
            glyph[1] = y;
            glyph[2] = textSize;
            glyph[3] = 1.0F;
            // Until a recording says otherwise, the piece stays where it is and fades out.
            glyph[4] = glyph[0];
            glyph[5] = y;
            glyph[6] = textSize;
            glyph[7] = 0.0F;
        }
        int count = texts == null || textPositions == null ? 0 : Math.min(texts.size(), textPositions.size());
        if (count == 1) {
            float[] position = (float[]) textPositions.get(0);
            float[] end = lineOffsets(paint, parts, position[2]);
            for (int index = 0; index < 3; index++) {
                setEnd(glyphs[index], position[0] + targetX + end[index], position[1] + targetY, position[2], 1.0F);
            }
        } else if (count >= 2) {
            float[] first = (float[]) textPositions.get(0);
            float[] second = (float[]) textPositions.get(1);
            paint.setTextSize(first[2]);
            float hoursWidth = paint.measureText(parts[0]);
            setEnd(glyphs[0], first[0] + targetX, first[1] + targetY, first[2], 1.0F);
            setEnd(glyphs[1], first[0] + targetX + hoursWidth, first[1] + targetY, first[2], 0.0F);
            setEnd(glyphs[2], second[0] + targetX, second[1] + targetY, second[2], 1.0F);
        }
        return glyphs;
    }

    // x offsets of the hours, the colon and the minutes in "hh:mm" drawn at textSize.
    private static float[] lineOffsets(Paint paint, String[] parts, float textSize) {
        paint.setTextSize(textSize);
        float hoursWidth = paint.measureText(parts[0]);
        return new float[]{0.0F, hoursWidth, hoursWidth + paint.measureText(":")};
    }

    private static void setEnd(float[] glyph, float x, float y, float size, float alpha) {
        glyph[4] = x;
        glyph[5] = y;
        glyph[6] = size;
        glyph[7] = alpha;
    }
}
