package app.notch;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

/** One swatch of the border animation's colour list: the colour card and its remove button. */
public final class ColorItemHolder extends ViewHolderBase {
    public final CardView card;
    public final View removeButton;

    public ColorItemHolder(View itemView) {
        super(itemView);
        this.card = itemView.findViewById(R.id.rootColor);
        this.removeButton = itemView.findViewById(R.id.removeColor);
    }
}
