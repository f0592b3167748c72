package app.notch;

/** A list row that knows its position; list holders answer with RecyclerView.ViewHolder.getPosition(). */
public interface PositionSource {
    int getPosition();
}
