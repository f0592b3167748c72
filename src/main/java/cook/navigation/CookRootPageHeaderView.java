/*
 * Builds a horizontal header row with a single-line title and a round, tappable avatar, colours
 * both for light or dark mode, and picks the avatar image from stored membership data. The
 * constructor lays out both children and applies the theme once. Attaching to a window and
 * becoming visible rerun both applyTheme and loadAvatar, while configuration changes rerun only
 * applyTheme. loadAvatar tries the static fields of AvatarCache first, then a file in the app's
 * files directory, and otherwise starts one background download per URL, showing the bundled
 * default image in the meantime. A preference listener is registered only between attach and
 * detach.
 */
package cook.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import app.notch.AvatarCache;
import app.notch.DispatchTask5;
import app.notch.PreferenceChangeListener;
import app.notch.SiriSettings;
import app.notch.DelayedRunnable;
import app.notch.ViewClickDispatcher;
import app.notch.WindowInsetsListener2;

public final class CookRootPageHeaderView extends LinearLayout {

    public static final int ZERO_FLAG = 0;

    /**
     * Registered on the "my_languages_pref" store in onAttachedToWindow and removed in
     * onDetachedFromWindow, so the same instance must be passed to both calls.
     */
    public final PreferenceChangeListener prefListener = new PreferenceChangeListener(this, 24);
    public final TextView titleView;
    public final ImageView avatarView;
    /**
     * The top padding in pixels, kept after setPadding so it can be read later; at density 2.0 it
     * is 32.
     */
    public final int topPadding;
    /**
     * Resource id of the default avatar image, or 0 when neither the drawable nor the launcher
     * icon exists; loadAvatar falls back to it whenever it finds no bitmap.
     */
    public final int avatarResId;

    public CookRootPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBaselineAligned(false);

        // dp converts at the current display density, so at density 3.0 this padding is 48 pixels.
        topPadding = dp(16);

        setPadding(dp(20), topPadding, dp(16), dp(10));
        setClipToPadding(false);

        titleView = new TextView(context);
        // resolveTitle runs after super(context, attrs), so the tag from the layout XML is already
        // stored on the view when the method falls back to getTag().
        titleView.setText(resolveTitle(attrs));
        titleView.setTextSize(32f);
        titleView.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setIncludeFontPadding(false);

        // Zero width with weight 1 lets the title take all the space left after the 46dp avatar
        // and its 12dp margin; single-line mode keeps it within the 46dp height.
        LayoutParams titleParams = new LayoutParams(0, dp(46), 1f);

        addView(titleView, titleParams);

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setPadding(0, 0, 0, 0);
        // Clipping to the outline, together with the oval background set in applyTheme, shows the
        // avatar image inside a circle.
        avatarView.setClipToOutline(true);
        avatarView.setContentDescription("会员与账号");
        avatarView.setFocusable(true);
        avatarView.setClickable(true);

        // The default avatar is looked up by name at run time; getIdentifier returns 0 when no
        // such resource exists, which triggers the launcher-icon fallback below.
        int resolvedAvatarResId = getResources().getIdentifier(
                "cook_root_default_avatar_crown",
                "drawable",
                getContext().getPackageName()
        );
        if (resolvedAvatarResId == 0) {
            resolvedAvatarResId = getResources().getIdentifier(
                    "ic_launcher",
                    "mipmap",
                    getContext().getPackageName()
            );
        }
        avatarResId = resolvedAvatarResId;
        // When both lookups fail, the ImageView stays without an image until loadAvatar finds a
        // bitmap.
        if (avatarResId != 0) {
            avatarView.setImageResource(avatarResId);
        }

        avatarView.setElevation(dp(3));

        avatarView.setOnClickListener(new ViewClickDispatcher(this, 4));

        LayoutParams avatarParams =
                new LayoutParams(dp(46), dp(46));
        avatarParams.leftMargin = dp(12);

        addView(avatarView, avatarParams);

        // Must run after both children exist, because applyTheme writes to titleView and
        // avatarView.
        applyTheme();

        setOnApplyWindowInsetsListener(new WindowInsetsListener2(this));
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel, e.g. 46 at density 2.75
     * gives 126.5, which rounds to 127.
     */
    public final int dp(int value) {
        return Math.round(
                value * getResources().getDisplayMetrics().density
        );
    }

    /**
     * Prefers a literal android:tag value from the layout XML; a value starting with "@" is a
     * resource reference, so the method then uses the tag the View constructor has already
     * resolved. On both paths one specific tag text is replaced by the label held in title, and a
     * view with no tag at all gets a separate fixed title.
     */
    private String resolveTitle(AttributeSet attrs) {
        String title = "我";

        if (attrs != null) {
            String attrText =
                    attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/android",
                            "tag"
                    );

            if (attrText != null && !attrText.startsWith("@")) {
                return "我的".equals(attrText) ? title : attrText;
            }
        }

        Object tag = getTag();

        if (tag == null) {
            return "超级岛PRO";
        }

        String tagText = String.valueOf(tag);

        return "我的".equals(tagText) ? title : tagText;
    }

    public final void applyTheme() {
        // Every colour comes from this one dark-mode check, so the method can be rerun at any time
        // to match the current setting.
        boolean darkMode = SiriSettings.isDarkMode(getContext());

        int textColor = darkMode
                ? Color.WHITE
                : Color.rgb(22, 24, 29);

        titleView.setTextColor(textColor);

        // A fresh oval drawable is built on each call rather than recolouring the old one; its
        // oval shape is also the outline the avatar clips to.
        GradientDrawable avatarBackground = new GradientDrawable();
        avatarBackground.setShape(GradientDrawable.OVAL);

        avatarBackground.setColor(
                darkMode
                        ? Color.argb(210, 55, 59, 70)
                        : Color.argb(235, 255, 255, 255)
        );

        avatarBackground.setStroke(
                dp(1),
                darkMode
                        ? Color.argb(92, 255, 255, 255)
                        : Color.argb(55, 38, 78, 130)
        );

        avatarView.setBackground(avatarBackground);

        invalidate();
    }

    /**
     * Resolves the avatar in three steps: the in-memory bitmap in AvatarCache when its stored URL
     * matches, then the PNG file when the URL recorded in preferences matches, and otherwise a
     * background download while the default image is shown. A URL is used only when the stored
     * linked flag is true and a non-empty token exists; otherwise both caches and the recorded URL
     * are cleared.
     */
    public final void loadAvatar() {
        avatarView.setPadding(0, 0, 0, 0);

        Bitmap bitmap = null;
        Context context = getContext();

        // With no context, neither preferences nor files can be read, so execution goes straight
        // to the default image.
        if (context != null) {
            SharedPreferences prefs =
                    context.getApplicationContext()
                            .getSharedPreferences(
                                    "cook_online_membership",
                                    Context.MODE_PRIVATE
                            );

            String avatarUrl = "";

            boolean linked =
                    prefs.getBoolean(
                            "wechat_linked",
                            false
                    );

            String token =
                    prefs.getString(
                            "token",
                            ""
                    );

            if (linked && !token.isEmpty()) {
                avatarUrl =
                        prefs.getString(
                                "wechat_avatar_url",
                                ""
                        );
            }

            File cacheFile =
                    new File(
                            context.getApplicationContext()
                                    .getFilesDir(),
                            "cook_wechat_avatar.png"
                    );

            // With no usable URL, the memory cache, the file and the recorded URL are all cleared,
            // so a later URL cannot match stale data; if delete fails, the file is marked for
            // deletion when the VM exits.
            if (avatarUrl.isEmpty()) {
                AvatarCache.cachedBitmap = null;
                AvatarCache.cachedTitle = null;

                if (
                        cacheFile.exists()
                                && !cacheFile.delete()
                ) {
                    cacheFile.deleteOnExit();
                }

                prefs.edit()
                        .remove(
                                "wechat_avatar_cached_url"
                        )
                        .apply();
            } else {
                // A memory hit needs both a held bitmap and a cached URL equal to the current one;
                // a changed URL falls through to the file and download checks.
                if (
                        avatarUrl.equals(
                                AvatarCache.cachedTitle
                        ) &&
                                AvatarCache.cachedBitmap != null
                ) {
                    bitmap = AvatarCache.cachedBitmap;
                } else {
                    String cachedUrl =
                            prefs.getString(
                                    "wechat_avatar_cached_url",
                                    ""
                            );

                    // The recorded URL ties the file to the URL it came from, so a file fetched
                    // for an older URL is never decoded.
                    if (
                            avatarUrl.equals(
                                    cachedUrl
                            ) &&
                                    cacheFile.isFile()
                    ) {
                        Bitmap cachedBitmap =
                                BitmapFactory.decodeFile(
                                        cacheFile.getPath()
                                );

                        // A file that fails to decode leaves bitmap null, so the download path
                        // below runs.
                        if (cachedBitmap != null) {
                            AvatarCache.cachedBitmap =
                                    cachedBitmap;

                            AvatarCache.cachedTitle =
                                    avatarUrl;

                            bitmap = cachedBitmap;
                        }
                    }

                    if (bitmap == null) {
                        Context appContext =
                                context.getApplicationContext();

                        String memberToken =
                                prefs.getString(
                                        "token",
                                        ""
                                );

                        boolean shouldDownload;

                        // The check and the write of AvatarCache.cachedText happen under one lock
                        // on AvatarCache.class, so when several headers ask for the same URL only
                        // the first starts a thread. This method never clears cachedText, so a URL
                        // whose download has already started is not requested again here, even if
                        // no bitmap arrives.
                        synchronized (
                                AvatarCache.class
                        ) {
                            shouldDownload =
                                    !avatarUrl.equals(
                                            AvatarCache.cachedText
                                    );

                            if (shouldDownload) {
                                AvatarCache.cachedText =
                                        avatarUrl;
                            }
                        }

                        if (shouldDownload) {
                            // Starting the thread returns at once, and the code below still shows
                            // the default image for now.
                            Thread thread =
                                    new Thread(
                                            new DispatchTask5(
                                                    avatarUrl,
                                                    memberToken,
                                                    appContext,
                                                    new DelayedRunnable(
                                                            this,
                                                            24
                                                    )
                                            ),
                                            "cook-header-avatar"
                                    );

                            thread.start();
                        }
                    }
                }
            }
        }

        // A found bitmap replaces the current image; otherwise the default resource is set again,
        // which also removes an earlier bitmap once the URL has been cleared.
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
            return;
        }

        if (avatarResId != 0) {
            avatarView.setImageResource(avatarResId);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Asks for insets again so the insets listener set in the constructor runs for this
        // window.
        requestApplyInsets();

        getContext()
                .getSharedPreferences(
                        "my_languages_pref",
                        Context.MODE_PRIVATE
                )
                .registerOnSharedPreferenceChangeListener(
                        prefListener
                );

        // Theme and avatar are refreshed on every attach, so changes made to settings or
        // membership data while detached are picked up.
        applyTheme();
        loadAvatar();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes the listener registered in onAttachedToWindow from the same preference store, so
        // the store stops referring to this view after detach.
        getContext()
                .getSharedPreferences(
                        "my_languages_pref",
                        Context.MODE_PRIVATE
                )
                .unregisterOnSharedPreferenceChangeListener(
                        prefListener
                );

        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(
            int visibility
    ) {
        super.onWindowVisibilityChanged(visibility);

        // Only becoming VISIBLE triggers a refresh; hiding the window does nothing.
        if (visibility == VISIBLE) {
            applyTheme();
            loadAvatar();
        }
    }

    @Override
    public final void onConfigurationChanged(
            Configuration newConfig
    ) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes rerun only applyTheme; the avatar is left as it is.
        applyTheme();
    }

}
