/*
 * Static helpers for the Bluetooth device page: a fixed table of five device categories, each
 * naming its views, position key, image folder and default drawables; an animated expand of a
 * category section; lookups of views and resources by name that throw when missing; and building
 * each category's icon list from bundled drawables plus files in app storage. When the parent has
 * no width yet, expandView posts a retry through the holder's container and cancels any earlier
 * pending retry, so only one is queued at a time.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers for the Bluetooth settings page: the device categories, expanding a
 * category section, and looking up its views, icons and resources by name.
 */
public abstract class BluetoothUtils {

    /**
     * One entry per category: layout, recycler view, arrow image, position key,
     * image folder and the default drawable names.
     */
    public static final BluetoothCategory[] categories = new BluetoothCategory[]{
            new BluetoothCategory(
                    "earbudsCategoryLayout",
                    "earbudsRecyclerView",
                    "imgEarbudsUpArrow",
                    "key_ear_buds_position",
                    "earbudsBluetoothImage",
                    new String[]{"ic_earphone", "ic_earphone1", "ic_earphone2", "ic_earphone3", "ic_earphone4"}
            ),
            new BluetoothCategory(
                    "neckbandsCategoryLayout",
                    "neckbandsRecyclerView",
                    "imgNeckbandsUpArrow",
                    "key_neck_bands_position",
                    "neckbandsBluetoothImage",
                    new String[]{"ic_neckbands", "ic_neckbands1", "ic_neckbands2", "ic_neckbands3", "ic_neckbands4"}
            ),
            new BluetoothCategory(
                    "headphoneCategoryLayout",
                    "headphoneRecyclerView",
                    "imgHeadphoneUpArrow",
                    "key_head_phone_position",
                    "headphoneBluetoothImage",
                    new String[]{"ic_headphone", "ic_headphone1", "ic_headphone2", "ic_headphone3", "ic_headphone4"}
            ),
            new BluetoothCategory(
                    "smartWatchCategoryLayout",
                    "smartWatchRecyclerView",
                    "imgSmartwatchUpArrow",
                    "key_smart_watch_position",
                    "smartwatchBluetoothImage",
                    new String[]{"ic_smartwatch", "ic_smartwatch1", "ic_smartwatch2", "ic_smartwatch3", "ic_smartwatch4"}
            ),
            new BluetoothCategory(
                    "speakerCategoryLayout",
                    "speakerRecyclerView",
                    "imgSpeakerUpArrow",
                    "key_speaker_position",
                    "speakerBluetoothImage",
                    new String[]{"ic_loudspeaker", "ic_loudspeaker1", "ic_loudspeaker2", "ic_loudspeaker3", "ic_loudspeaker4"}
            )
    };

    /**
     * Measures the section at the parent's width and hands the holder a 350 ms decelerating
     * animator from height 0 to the measured height; the holder starts it, and the recycler view
     * goes only to the end listener.
     */
    public static void expandView(final View attrs, final RecyclerView sub, AnimatorAttachListener holder) {
        // Stops any view animation already running on the section before it is measured again.
        attrs.clearAnimation();

        final View parent = (ViewGroup) attrs.getParent();
        final int width = parent.getWidth();
        final int measuredWidth = parent.getMeasuredWidth();

        // The larger of the two counts a parent that was measured but not yet laid out; for
        // example width 0 and measured width 720 gives 720.
        final int parentWidth = Math.max(width, measuredWidth);

        if (parentWidth <= 0) {
            // parent not measured yet: retry after the pending layout pass
            TaskRunner layoutPendingRunnable = new TaskRunner(attrs, sub, holder, 4);

            // The previous retry is removed from the container before a new one is posted, so
            // repeated calls before layout still run expandView once.
            final Runnable prevRunnable = holder.pendingRunnable;
            final View view = holder.container;
            if (prevRunnable != null) {
                view.removeCallbacks(prevRunnable);
            }

            // Stored in the holder so the next call can find and cancel it.
            holder.pendingRunnable = new DeferredViewTask(holder, 24, layoutPendingRunnable);
            view.post(holder.pendingRunnable);
            return;
        }

        // AT_MOST the parent width with an unspecified height lets the section wrap its content
        // and report its full natural height; with 720 the content may be up to 720 wide and as
        // tall as it needs.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        attrs.measure(widthSpec,heightSpec);
        final int targetHeight = attrs.getMeasuredHeight();

        final ViewGroup.LayoutParams layoutParams = attrs.getLayoutParams();
        // Height is set to 0 before the view becomes visible, so it opens from collapsed and no
        // frame is drawn at the old height.
        layoutParams.height = 0;
        attrs.setLayoutParams(layoutParams);
        attrs.setVisibility(View.VISIBLE);

        final ValueAnimator mAnimator = ValueAnimator.ofInt(0, targetHeight);
        mAnimator.setDuration(350);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new HeightAnimListener(attrs, 0));
        mAnimator.addListener(new AnimatorActionListener(attrs, 0, sub));
        holder.startAnimation(mAnimator);
    }

    /**
     * Resolves a required view by its resource name and checks its type.
     */
    public static View findViewOfType(View event, String data, Class userDevice) {
        // getResourceId throws first if the name is not a resource at all; isInstance is false for
        // null, so a view missing from this tree also throws.
        final Context context = event.getContext();
        final int resId = getResourceId(context, "id", data);
        final View view = event.findViewById(resId);
        if (!userDevice.isInstance(view)) {
            throw new IllegalStateException("Missing Bluetooth page view: " + data);
        }
        return (View) userDevice.cast(view);
    }

    /**
     * Builds the backing icon list for one category.
     *
     * <p>The default drawable ids come first; files from the category's folder
     * in app storage follow, sorted by their file key.
     */
    public static ArrayList<Object> collectIcons(Context context, BluetoothCategory category) {
        // The list mixes Integer drawable ids with File objects, so callers must check each
        // element's type; capacity covers only the defaults.
        final ArrayList<Object> drawables = new ArrayList<>(category.drawableNames.length);

        for (String currDrawable : category.drawableNames) {
            final int drawableId = getResourceId(context, "drawable", currDrawable);
            drawables.add(drawableId);
        }

        // getExternalFilesDir returns null when external storage is not available; only the
        // bundled drawables are returned then.
        final File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            return drawables;
        }

        final File folder = new File(baseDir, category.imageFolder);
        // listFiles returns null when the folder does not exist or cannot be read, which the null
        // check below treats as no user icons.
        final File[] userIcons = folder.listFiles(new NonEmptyFileFilter(0));

        if (userIcons != null) {
            // Sorted by last-modified time, oldest first; files modified at 50 and 100 come in
            // that order, after all the defaults.
            Arrays.sort(userIcons, Comparator.comparingLong(File::lastModified));
            drawables.addAll(Arrays.asList(userIcons));
        }

        return drawables;
    }

    /**
     * Looks up a resource id by type and name; throws when it is missing.
     */
    public static int getResourceId(Context context, String bootstrap, String name) {
        final Resources resources = context.getResources();
        final int resId = resources.getIdentifier(name, bootstrap, context.getPackageName());
        // A non-zero id means the lookup found the resource; the error message names it as
        // type/name.
        if (resId != 0) {
            return resId;
        }
        throw new IllegalStateException("Missing Bluetooth resource: " + bootstrap + "/" + name);
    }
}
