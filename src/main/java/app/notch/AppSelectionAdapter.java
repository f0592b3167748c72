/*
 * Lists installed apps as rows in a RecyclerView, split into a section of apps whose label is in
 * the selected set and a section of the rest, each led by a header row. The constructor resolves
 * every layout, view id, drawable and section title by name, copies the selected packages and
 * calls rebuild. rebuild filters the apps, fills rows through addSection and notifies the view.
 * onCreateViewHolder and onBindViewHolder then read rows by position, so rebuild has to run again
 * whenever apps, selectedPackages or filterText change.
 */
package app.notch;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

/**
 * Displays installed apps for notch settings in a selected and an unselected section.
 */
public final class AppSelectionAdapter extends RecyclerAdapter {

	/**
	 * View type for header rows; onCreateViewHolder inflates the header layout for it and the app
	 * layout for the other type.
	 */
	private static final int TYPE_SECTION = 0;

	private static final int TYPE_APP = 1;

	public final Activity activity;

	public final int itemLayoutRes;

	public final int headerLayoutRes;

	public final int itemHideRes;

	public final int iconRes;

	public final int nameRes;

	public final int switchRes;

	public final int bottomLineRes;

	public final int headerTitleRes;

	public final int switchOnRes;

	public final int switchOffRes;

	public final int bgCornerRes;

	public final int topRoundedRes;

	public final int noRadiusRes;

	public final int bottomRoundedRes;

	public final int notchFreeSectionTitleRes;

	public final int notchVisibleSectionTitleRes;

	public final MediaInfoProvider listener;

	public final ArrayList<AppIconInfo> apps = new ArrayList<>();

	/**
	 * Matched against each app's label, not its packageName.
	 */
	public final HashSet<String> selectedPackages = new HashSet<>();

	/**
	 * Flat list behind the adapter: header rows and app rows in display order, replaced as a whole
	 * by rebuild.
	 */
	public final ArrayList<AppRow> rows = new ArrayList<>();

	/**
	 * Matched as a substring of the trimmed, lower-cased packageName; the empty string keeps every
	 * app.
	 */
	public String filterText = "";

	public AppSelectionAdapter(Activity activity, int category, HashSet<String> blockedApps, MediaInfoProvider listener) {
		this.activity = Objects.requireNonNull(activity, "context");
		ResourceUtils.checkNotNull(category, "category");
		this.listener = listener;
		// Every id is resolved here through resourceId, so a missing resource fails at
		// construction with IllegalStateException rather than later at bind time.
		itemLayoutRes = resourceId("layout", "enable_app_layout");
		headerLayoutRes = resourceId("layout", "layout_header_title");
		itemHideRes = resourceId("id", "itemHideAppParent");
		iconRes = resourceId("id", "imgAppIcon");
		nameRes = resourceId("id", "txtAppName");
		switchRes = resourceId("id", "imgSwitch");
		bottomLineRes = resourceId("id", "viewBottomLine");
		headerTitleRes = resourceId("id", "tvHeaderTitle");
		switchOnRes = resourceId("drawable", "enable_app_switch");
		switchOffRes = resourceId("drawable", "switch_off_new");
		bgCornerRes = resourceId("drawable", "bg_corner_10_white");
		topRoundedRes = resourceId("drawable", "top_rounded");
		noRadiusRes = resourceId("drawable", "no_radius");
		bottomRoundedRes = resourceId("drawable", "bottom_rounded");
		// Category 1, 2 or 3 picks the pair of section titles; any other value reaches throw null,
		// which throws NullPointerException.
		notchFreeSectionTitleRes = resourceId("string", switch (category) {
			case 1 -> "notch_free_apps";
			case 2 -> "notification_notch_blocked_apps";
			case 3 -> "music_notch_free_apps";
			default -> throw null;
		});
		notchVisibleSectionTitleRes = resourceId("string", switch (category) {
			case 1 -> "notch_visible_apps";
			case 2 -> "notification_notch_allowed_apps";
			case 3 -> "music_notch_visible_apps";
			default -> throw null;
		});
		// Null entries are dropped while copying, so only non-null package strings are matched
		// later.
		this.selectedPackages.clear();
		for (String pkg : blockedApps) {
			if (pkg != null) {
				this.selectedPackages.add(pkg);
			}
		}
		// apps is still empty at this point, so this leaves rows empty; apps must be filled and
		// rebuild called again before anything shows.
		rebuild();
	}

	@Override
	public final int getItemViewType(int position) {
		return rows.get(position).isHeader ? TYPE_SECTION : TYPE_APP;
	}

	@Override
	public int getItemCount() {
		return this.rows.size();
	}

	@Override
	public final void onBindViewHolder(ViewHolderBase holder, int position) {
		AppRow row = this.rows.get(position);
		// Header rows are told apart by holder class here, not by reading row.isHeader.
		if (holder instanceof TextViewHolder2) {
			TextViewHolder2 sectionHolder = (TextViewHolder2) holder;
			sectionHolder.textView.setText(row.label);
			return;
		}
		AppViewHolder2 item = (AppViewHolder2) holder;
		AppIconInfo packageInfo = row.app;
		item.nameView.setText(packageInfo.packageName);
		item.iconView.setImageDrawable(packageInfo.icon);
		int switchResId = (row.selected ? switchOnRes : switchOffRes);
		item.switchView.setImageResource(switchResId);
		int background;
		// row positions: 1 = only, 2 = first, 3 = middle, 4 = last
		int position2 = row.position;
		// The converted row position picks the background: cases 0 to 3 give a fully rounded,
		// top-rounded, square or bottom-rounded card, so each section reads as one block. Any
		// other value throws, naming the raw position.
		switch (ResourceUtils.toZeroBased(position2)) {
			case 0 -> background = bgCornerRes;
			case 1 -> background = topRoundedRes;
			case 2 -> background = noRadiusRes;
			case 3 -> background = bottomRoundedRes;
			default -> throw new IllegalStateException("Unknown app row position: "
					+ (position2 == 1 ? "ONLY" : position2 == 2 ? "FIRST" : position2 == 3 ? "MIDDLE"
							: position2 == 4 ? "LAST" : "null"));
		}
		// A missing drawable throws instead of leaving the row with no background.
		Drawable bgDrawable = activity.getDrawable(background);
		if (bgDrawable == null) {
			throw new IllegalStateException("Missing app selection background resource id: " + background);
		}
		item.rootView.setBackground(bgDrawable);
		// The divider shows only under first and middle rows, so a sole or last row has no line
		// beneath it.
		item.bottomLine.setVisibility(position2 == 2 || position2 == 3 ? View.VISIBLE : View.GONE);
		// A new listener is attached on every bind, carrying this adapter and this row's app.
		item.rootView.setOnClickListener(new ClickDispatcher3(this, 2, packageInfo));
	}

	@Override
	public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == TYPE_SECTION) {
			// attachToRoot is false because the RecyclerView attaches the item view itself.
			View view = inflater.inflate(headerLayoutRes, parent, false);
			TextView headerTitle = (TextView) findRequiredView(view, headerTitleRes, "id/tvHeaderTitle", TextView.class);
			return new TextViewHolder2(view, headerTitle);
		} else if (viewType == TYPE_APP) {
			View itemView = inflater.inflate(itemLayoutRes, parent, false);
			View itemHideParent = findRequiredView(itemView, itemHideRes, "id/itemHideAppParent", View.class);
			ImageView iconView = (ImageView) findRequiredView(itemView, iconRes, "id/imgAppIcon", ImageView.class);
			TextView nameView = (TextView) findRequiredView(itemView, nameRes, "id/txtAppName", TextView.class);
			ImageView switchView = (ImageView) findRequiredView(itemView, switchRes, "id/imgSwitch", ImageView.class);
			View bottomLine = findRequiredView(itemView, bottomLineRes, "id/viewBottomLine", View.class);
			return new AppViewHolder2(itemView, itemHideParent, iconView, nameView, switchView, bottomLine);
		}
		// Reached only for view types other than 0 and 1.
		throw new IllegalArgumentException("Unknown app selection view type: " + viewType);
	}

	public final void rebuild() {
		// Cleared first so repeated calls replace the rows instead of appending duplicates.
		this.rows.clear();
		ArrayList<AppIconInfo> selectedApps = new ArrayList<>();
		ArrayList<AppIconInfo> visibleApps = new ArrayList<>();

		for (AppIconInfo packageInfo : this.apps) {
			String packageText = packageInfo.packageName.trim().toLowerCase(Locale.ROOT);
			if (!this.filterText.isEmpty() && !packageText.contains(this.filterText)) {
				continue;
			}
			// An app goes to the first section when its label is in the selected set, whatever its
			// packageName.
			if (this.selectedPackages.contains(packageInfo.label)) {
				selectedApps.add(packageInfo);
			} else {
				visibleApps.add(packageInfo);
			}
		}

		// The selected section is always added before the other one, and a group with no apps adds
		// no header.
		this.addSection(selectedApps, notchFreeSectionTitleRes);
		this.addSection(visibleApps, notchVisibleSectionTitleRes);
		// The whole list is rebuilt, so the full data set is reported as changed.
		notifyDataSetChanged();
	}

	public final void addSection(ArrayList<AppIconInfo> apps, int titleRes) {
		if (apps.isEmpty()) {
			return;
		}

		AppRow sectionRow = new AppRow(true, titleRes, null, false, 0);
		rows.add(sectionRow);

		// Example: three apps get positions 2, 3 and 4; a single app gets 1.
		for (int i = 0; i < apps.size(); i++) {
			// 1 = only, 2 = first, 3 = middle, 4 = last
			int position = apps.size() == 1
					? 1
					: i == 0 ? 2 : i == apps.size() - 1 ? 4 : 3;
			AppIconInfo packageInfo = apps.get(i);
			// Recomputed from selectedPackages, so when called from rebuild this is true for every
			// row of the first section and false for every row of the second.
			boolean selected = selectedPackages.contains(packageInfo.label);
			AppRow appRow = new AppRow(false, 0, packageInfo, selected, position);
			rows.add(appRow);
		}
	}

	/**
	 * Checks the full apps list and ignores filterText; returns true when apps is empty.
	 */
	public final boolean allSelected() {
		for (AppIconInfo packageInfo : apps) {
			if (!selectedPackages.contains(packageInfo.label)) {
				return false;
			}
		}
		return true;
	}

	public final int resourceId(String type, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app's own
		// package.
		int id = activity.getResources().getIdentifier(name, type, activity.getPackageName());
		if (id == 0) {
			throw new IllegalStateException("Missing app selection resource: " + type + "/" + name);
		}
		return id;
	}

	public static View findRequiredView(View root, int id, String resourceName, Class viewClass) {
		View view = root.findViewById(id);
		// isInstance is false for null, so a missing view and a view of the wrong class both
		// throw.
		if (!viewClass.isInstance(view)) {
			throw new IllegalStateException("Missing or invalid app selection view: " + resourceName);
		}
		return (View) viewClass.cast(view);
	}

}
