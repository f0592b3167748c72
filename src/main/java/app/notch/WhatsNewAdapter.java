package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.Models.WhatsNewFeatureModel;
import com.zentenix.notchscreenview.R;
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;

import java.util.List;

/** The what's-new list of the home screen: one row per feature, a tap opens its preview. */
public final class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.Holder> {
    public final List<WhatsNewFeatureModel> items;
    public final WhatsNewItemListener listener;

    public WhatsNewAdapter(List<WhatsNewFeatureModel> items, WhatsNewItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whats_new_home, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WhatsNewFeatureModel feature = this.items.get(position);
        holder.description.setResId(feature.getTitleWhatsRes());
        holder.icon.setImageResource(feature.getIconRes());
        holder.screenImage.setImageResource(feature.getImageSmallRes());
        // Set both ways, because a reused holder keeps the previous row's tag state.
        holder.newTag.setVisibility(feature.isNew() ? View.VISIBLE : View.GONE);
        // The position is captured at bind time; each bind replaces the listener.
        holder.layout.setOnClickListener(v -> this.listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final MyLanguageTextView description;
        public final ImageView icon;
        public final ImageView screenImage;
        public final RelativeLayout layout;
        public final TextView newTag;

        public Holder(View itemView) {
            super(itemView);
            this.description = itemView.findViewById(R.id.txtDes);
            this.icon = itemView.findViewById(R.id.img_icone);
            this.screenImage = itemView.findViewById(R.id.img_screen);
            this.layout = itemView.findViewById(R.id.layoutWhatScreen);
            this.newTag = itemView.findViewById(R.id.txtNewTag);
        }
    }
}
