// Stand-in for the UI library's CardItemDecoration: leaves a margin above each card and below it.
// With a CardGroupAdapter a card is a group of items, otherwise every item is a card.
package miuix.recyclerview.card;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CardItemDecoration extends RecyclerView.ItemDecoration {
    private int mCardMarginTop;
    private int mCardMarginBottom;

    public CardItemDecoration(Context context) {
    }

    public void setCardMarginTop(int margin) {
        mCardMarginTop = margin;
    }

    public void setCardMarginBottom(int margin) {
        mCardMarginBottom = margin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        CardGroupAdapter<?> cards = adapter instanceof CardGroupAdapter
                ? (CardGroupAdapter<?>) adapter : null;
        outRect.set(0, cards == null || cards.isFirstInGroup(position) ? mCardMarginTop : 0,
                0, cards == null || cards.isLastInGroup(position) ? mCardMarginBottom : 0);
    }
}
