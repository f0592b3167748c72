package app.notch;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevia.cook.R;

import java.util.ArrayList;

/**
 * The four "how to use" pages of the first-run guide: title, description, background and Lottie
 * animation from CompatHelper's tables. Animations play only while the guide is active and the
 * page is attached to a window.
 */
public final class GuideAdapter extends RecyclerView.Adapter<HtuPageViewHolder> {
    /** Set by the guide's owner while its screen is resumed. */
    public boolean active;
    /** The holders created so far, for pausing and releasing their animations. */
    public final ArrayList<HtuPageViewHolder> holders = new ArrayList<>();

    @Override
    public int getItemCount() {
        return CompatHelper.howToRawPages.length;
    }

    @Override
    public HtuPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HtuPageViewHolder holder = new HtuPageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_how_to_use_page, parent, false));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(HtuPageViewHolder holder, int position) {
        holder.headingText.setText(CompatHelper.onboardingTitles[position]);
        holder.descriptionText.setText(CompatHelper.howToDescriptions[position]);
        holder.backgroundImage.setImageResource(CompatHelper.onboardingBackgrounds[position]);
        holder.animationView.setAnimation(CompatHelper.howToRawPages[position]);
        holder.animationView.setRepeatCount(-1);
    }

    @Override
    public void onViewAttachedToWindow(HtuPageViewHolder holder) {
        if (active) holder.animationView.playAnimation();
    }

    @Override
    public void onViewDetachedFromWindow(HtuPageViewHolder holder) {
        holder.animationView.pauseAnimation();
    }
}
