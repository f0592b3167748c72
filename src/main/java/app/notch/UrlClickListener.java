package app.notch;

import android.net.Uri;
import android.widget.Toast;

/**
 * Click listener bound to an activity and a URL: modes 0 and 1 open the page through
 * {@code PageManager.openPage}, any other mode opens the URL in a viewer app and shows
 * a toast when that fails.
 */
public final class UrlClickListener implements android.view.View.OnClickListener {

    public final int mode;
    public final android.app.Activity activity;
    public final String url;

    public UrlClickListener(android.app.Activity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(android.view.View ignored) {
        // Modes 0 and 1 both go through openPage. Only other modes build a view intent.
        switch (mode) {
            case 0: {
                PageManager.openPage(activity, url);
                break;
            }
            case 1: {
                PageManager.openPage(activity, url);
                break;
            }
            default: {
            android.app.Activity activity = this.activity;
        String url = this.url;
        // Uri.parse does not validate the URL, and startActivity throws when no app can handle it.
        // The catch turns that into a short toast instead of a crash.
        try {
            activity.startActivity(new android.content.Intent(
                    android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (java.lang.Exception e) {

            Toast.makeText(activity, "暂时无法打开，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
        }
    }
}
