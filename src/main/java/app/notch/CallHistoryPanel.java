/*
 * Builds the call-history panel in its constructor. It finds the list and shimmer views, attaches
 * a CallHistoryAdapter under a vertical layout manager, blanks the caller fields and binds the
 * back button. It then checks the ComplexColor holder and passes it to ContextHelper.bindList
 * together with both views, the adapter and this panel. Finally it starts or stops the shimmer by
 * the holder's mode. onClose undoes this and nulls the view fields, so nothing may use them
 * afterwards.
 */
package app.notch;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CallHistoryPanel extends ClickableViewBinder {
    public final CallHistoryAdapter adapter;
    public RecyclerView callList;
    public final boolean isPreview = true;
    public ShimmerLayout shimmerView;
    public final String userNumber = "";

    public CallHistoryPanel(View rootView, ComplexColor colorHolder, NotchBinding notchBinding) {
        super(rootView, 3, notchBinding);
        // Both views are looked up by the name strings given here, so a renamed layout id needs
        // the matching string changed too.
        this.callList = ContextHelper.findView(rootView, "rec_UserCallHistory", RecyclerView.class);
        this.shimmerView = ContextHelper.findView(rootView, "CallHistory_shimmer", ShimmerLayout.class);
        CallHistoryAdapter callHistoryAdapter = new CallHistoryAdapter(notchBinding);
        this.adapter = callHistoryAdapter;
        // Vertical and not reversed, so the adapter's first row sits at the top.
        this.callList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        this.callList.setAdapter(callHistoryAdapter);
        ContextHelper.setText(rootView, "tv_caller_name", "");
        ContextHelper.setText(rootView, "tv_callerNumber", "");
        ContextHelper.setText(rootView, "call_info_profile_text", "");
        // The caller fields start blank, with the profile text hidden and the profile view shown.
        ContextHelper.findView(rootView, "call_info_profile_text", View.class).setVisibility(View.GONE);
        ContextHelper.findView(rootView, "call_user_profile", View.class).setVisibility(View.VISIBLE);
        bindClick(10, "backButton", null);
        if (!"".trim().isEmpty()) {
            bindClick(15, "clearAll", "");
            bindClick(3, "btn_WPcall", "");
            bindClick(1, "btn_call", "");
            bindClick(2, "btn_message", "");
        }
        checkNotClosed();
        // A preview in mode 3 is rejected only when it carries rows.
        if (this.isPreview && colorHolder.mode == 3 && !((List) colorHolder.target).isEmpty()) {
            throw new IllegalArgumentException("Numberless preview cannot show call rows");
        }
        if (!this.isPreview && userNumber.trim().isEmpty()) {
            List list = Collections.EMPTY_LIST;
            colorHolder = new ComplexColor(4, "user_number is required");
        }
        // The mode is read once and reused both for the row check and for the shimmer choice
        // below.
        ComplexColor resolved = colorHolder;
        int mode = resolved.mode;
        if (mode == 3) {
            // In mode 3 any element makes the constructor throw, using an exception built from the
            // iterator at that first element. For example, a one-row list throws, and an empty
            // list passes on to bindList.
            Iterator it = ((List) resolved.target).iterator();
            if (it.hasNext()) {
                throw StringFormatter.unexpectedElement(it);
            }
        }
        ContextHelper.bindList(resolved, this.callList, this.shimmerView, null, this.adapter, this);
        ShimmerLayout shimmerLayout = this.shimmerView;
        // Mode 1 (loading) shimmers; any other mode stops it, which also drops its pending
        // pre-draw start.
        if (mode == 1) {
            shimmerLayout.startShimmerAnimation();
        } else {
            shimmerLayout.stopShimmerAnimation();
        }
    }

    /**
     * Tears down in a fixed order: stop the shimmer, give the adapter an empty list, detach it,
     * then drop both view references.
     */
    @Override // app.notch.ClickableViewBinder
    public final void onClose() {
        ShimmerLayout shimmerLayout = this.shimmerView;
        shimmerLayout.stopShimmerAnimation();
        CallHistoryAdapter callHistoryAdapter = this.adapter;
        callHistoryAdapter.getClass();
        // The rows are emptied before the adapter is detached, so the adapter holds no stale call
        // entries afterwards.
        callHistoryAdapter.submitList(Collections.EMPTY_LIST);
        this.callList.setAdapter(null);
        this.callList = null;
        this.shimmerView = null;
    }
}
