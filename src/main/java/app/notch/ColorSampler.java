package app.notch;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

/** Reduces a bitmap's colours to at most maxColors samples (median cut over 5-bit channels). */
public final class ColorSampler {
    public final Bitmap bitmap;
    public int maxColors = 16;

    public ColorSampler(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Result generate() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] histogram = new int[1 << 15];
        for (int pixel : pixels) {
            histogram[quantize(pixel)]++;
        }
        List<Integer> colors = new ArrayList<>();
        for (int color = 0; color < histogram.length; color++) {
            if (histogram[color] > 0) colors.add(color);
        }
        List<ColorSample> samples = new ArrayList<>();
        if (colors.size() <= maxColors) {
            for (int color : colors) samples.add(new ColorSample(expand(color), histogram[color]));
        } else {
            // Split the box with the most pixels at its median along its widest channel.
            PriorityQueue<List<Integer>> boxes = new PriorityQueue<>(maxColors,
                    (a, b) -> Integer.compare(population(b, histogram), population(a, histogram)));
            boxes.add(colors);
            List<List<Integer>> done = new ArrayList<>();
            while (boxes.size() + done.size() < maxColors) {
                List<Integer> box = boxes.poll();
                if (box == null) break;
                if (box.size() < 2) {
                    done.add(box);
                    continue;
                }
                int shift = widestChannel(box);
                Collections.sort(box, (a, b) -> Integer.compare((a >> shift) & 31, (b >> shift) & 31));
                int half = population(box, histogram) / 2;
                int count = 0;
                int split = 1;
                for (int i = 0; i < box.size() - 1; i++) {
                    count += histogram[box.get(i)];
                    if (count >= half) {
                        split = i + 1;
                        break;
                    }
                }
                boxes.add(new ArrayList<>(box.subList(0, split)));
                boxes.add(new ArrayList<>(box.subList(split, box.size())));
            }
            boxes.addAll(done);
            for (List<Integer> box : boxes) {
                long r = 0, g = 0, b = 0;
                int total = 0;
                for (int color : box) {
                    int n = histogram[color];
                    r += (long) ((color >> 10) & 31) * n;
                    g += (long) ((color >> 5) & 31) * n;
                    b += (long) (color & 31) * n;
                    total += n;
                }
                samples.add(new ColorSample(Color.rgb(scale(r / total), scale(g / total), scale(b / total)), total));
            }
        }
        ColorSample dominant = null;
        for (ColorSample sample : samples) {
            if (dominant == null || sample.population > dominant.population) dominant = sample;
        }
        return new Result(samples, dominant);
    }

    private static int quantize(int argb) {
        return (Color.red(argb) >> 3) << 10 | (Color.green(argb) >> 3) << 5 | Color.blue(argb) >> 3;
    }

    private static int scale(long fiveBit) {
        return (int) (fiveBit << 3 | fiveBit >> 2);
    }

    private static int expand(int color) {
        return Color.rgb(scale((color >> 10) & 31), scale((color >> 5) & 31), scale(color & 31));
    }

    private static int population(List<Integer> box, int[] histogram) {
        int total = 0;
        for (int color : box) total += histogram[color];
        return total;
    }

    private static int widestChannel(List<Integer> box) {
        int best = 0;
        int bestRange = -1;
        for (int shift = 0; shift <= 10; shift += 5) {
            int min = 31, max = 0;
            for (int color : box) {
                int value = (color >> shift) & 31;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            if (max - min > bestRange) {
                bestRange = max - min;
                best = shift;
            }
        }
        return best;
    }

    /** The samples of one run; dominant is the one with the most pixels. */
    public static final class Result {
        public final List<ColorSample> samples;
        public final ColorSample dominant;

        Result(List<ColorSample> samples, ColorSample dominant) {
            this.samples = samples;
            this.dominant = dominant;
        }
    }
}
