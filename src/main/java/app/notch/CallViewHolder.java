/*
 * Binds one of two screens, depending on the constructor used. The four-argument constructor fills
 * a call-end card from a CallInfo, with action buttons and a CallHistoryAdapter3 list. The
 * three-argument one shows a call history list backed by CallHistoryAdapter2, with an empty-state
 * view. The two screens store different things in the same fields, recorded in variant. onClose
 * switches on variant to cast them back, then empties the list before detaching it.
 */
package app.notch;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public final class CallViewHolder extends ClickableViewBinder {
    public RecyclerView recyclerView;
    public View loadingView;
    /**
     * Set to 1 for the call-end screen and 0 for the history screen; onClose uses it to pick which
     * field holds the adapter.
     */
    public final int variant;
    /**
     * Holds the CallHistoryAdapter3 when variant is 1 and the empty-state view when variant is 0.
     */
    public Object auxView;
    /**
     * Holds the caller's subtitle string when variant is 1 and the CallHistoryAdapter2 when
     * variant is 0; it starts as an empty string for variant 1.
     */
    public Object adapter;

    public CallViewHolder(View containerView, CallInfo item, ComplexColor colorHolder, NotchBinding callback) {
        super(containerView, 1, callback);
        variant = 1;
        this.adapter = "";
        View loadingChild = ContextHelper.findView(containerView, "recyclerCallEnd", RecyclerView.class);
        recyclerView = (RecyclerView) loadingChild;
        View loadingView = ContextHelper.findView(containerView, "cl_loading", View.class);
        this.loadingView = loadingView;

        CallHistoryAdapter3 adapter = new CallHistoryAdapter3(callback);
        this.auxView = adapter;

        recyclerView.setLayoutManager(new LinearLayoutManager(containerView.getContext()));
        recyclerView.setAdapter(adapter);

        // Buttons on this screen use click ids 1 to 9 and 11; the history screen uses 10 and 15.
        bindClickAction(1, "call_info_callBtn");
        bindClickAction(3, "call_info_wpBtn");
        bindClickAction(2, "call_info_messageBtn");
        bindClickAction(4, "call_info_ed_add");
        bindClickAction(5, "call_info_blockBtn");
        bindClick(6, "call_info_settingBtn", null);
        bindClick(7, "imgHomeCallend", null);
        bindClick(8, "imgClose", null);
        bindClick(9, "layout_outside", null);
        bindClick(11, "btnViewAll", null);

        // checkNotClosed runs after each step below, before the next step touches the views.
        checkNotClosed();

        // The CallInfo subtitle is both shown as the caller number and kept in the adapter field.
        String phone = item.subtitle;
        this.adapter = phone;
        checkNotClosed();

        ContextHelper.setText(root, "call_info_callerName", item.title);
        checkNotClosed();

        ContextHelper.setText(root, "call_info_callerNumber", phone);
        checkNotClosed();

        ContextHelper.setText(root, "call_info_duration", item.detail);
        checkNotClosed();

        ContextHelper.setText(root, "call_info_profile_text", "");
        checkNotClosed();

        ContextHelper.findView(root, "call_info_profile_text", View.class).setVisibility(View.GONE);
        checkNotClosed();

        ContextHelper.findView(root, "call_info_profile", View.class).setVisibility(View.VISIBLE);
        // This screen passes null where the history constructor passes its empty-state view.
        ContextHelper.bindList(colorHolder, recyclerView, loadingView, null, adapter, this);
    }

    public CallViewHolder(View containerView, ComplexColor colorHolder, NotchBinding callback) {
        super(containerView, 2, callback);
        variant = 0;
        View loadingChild = ContextHelper.findView(containerView, "rec_callHistory", RecyclerView.class);
        recyclerView = (RecyclerView) loadingChild;
        View loadingView = ContextHelper.findView(containerView, "cl_loading", View.class);
        this.loadingView = loadingView;

        View emptyLayout = ContextHelper.findView(containerView, "tvEmptyLayout", View.class);
        this.auxView = emptyLayout;

        CallHistoryAdapter2 adapter = new CallHistoryAdapter2(callback);
        this.adapter = adapter;

        recyclerView.setLayoutManager(new LinearLayoutManager(containerView.getContext()));
        recyclerView.setAdapter(adapter);

        bindClick(10, "backButton", null);
        bindClick(15, "clearAll", null);

        checkNotClosed();
        ContextHelper.bindList(colorHolder, recyclerView, loadingView, emptyLayout, adapter, this);
    }

    @Override
    public final void onClose() {
        switch (variant) {
            case 0: {
                CallHistoryAdapter2 adapter = (CallHistoryAdapter2) this.adapter;
                adapter.getClass();
                // The adapter is cast from the field that matches variant, and its list is emptied
                // before it is detached from the RecyclerView and the view references are dropped.
                adapter.submitList(Collections.EMPTY_LIST);
                recyclerView.setAdapter((RecyclerView.Adapter)null);
                recyclerView = null;
                loadingView = null;
                auxView = null;
                break;
            }
            default: {
                CallHistoryAdapter3 adapter = (CallHistoryAdapter3) auxView;
                adapter.getClass();
                adapter.updateItems(Collections.EMPTY_LIST);
                recyclerView.setAdapter((RecyclerView.Adapter)null);
                recyclerView = null;
                loadingView = null;
                // Resets the field to the empty string it held at the start of the call-end
                // constructor.
                this.adapter = "";
                break;
            }
        }
    }
}
