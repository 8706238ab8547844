// Stand-in for the UI library's CardGroupAdapter: an adapter whose items are grouped into cards.
// Items next to each other with the same group id form one card; CardItemDecoration spaces the cards.
package miuix.recyclerview.card;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CardGroupAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private boolean[] mFirstInGroup = new boolean[0];
    private boolean[] mLastInGroup = new boolean[0];
    private boolean mTracking;

    private final RecyclerView.AdapterDataObserver mGroupObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateGroupInfo();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    updateGroupInfo();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateGroupInfo();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateGroupInfo();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    updateGroupInfo();
                }
            };

    public CardGroupAdapter() {
        setHasStableIds();
    }

    /** Called once at construction; adapters without stable item ids override it with nothing. */
    public void setHasStableIds() {
        setHasStableIds(true);
    }

    /** The card group of the item at position. */
    public abstract int getItemViewGroup(int position);

    /**
     * Works out the cards from getItemViewGroup, and from then on again whenever the data changes.
     */
    public void updateGroupInfo() {
        if (!mTracking) {
            mTracking = true;
            registerAdapterDataObserver(mGroupObserver);
        }
        int count = getItemCount();
        boolean[] first = new boolean[count];
        boolean[] last = new boolean[count];
        for (int i = 0; i < count; i++) {
            int group = getItemViewGroup(i);
            first[i] = i == 0 || getItemViewGroup(i - 1) != group;
            last[i] = i == count - 1 || getItemViewGroup(i + 1) != group;
        }
        mFirstInGroup = first;
        mLastInGroup = last;
    }

    /** Without group info every item is a card of its own. */
    public boolean isFirstInGroup(int position) {
        return position < 0 || position >= mFirstInGroup.length || mFirstInGroup[position];
    }

    public boolean isLastInGroup(int position) {
        return position < 0 || position >= mLastInGroup.length || mLastInGroup[position];
    }

    /** The card itself is laid out by CardItemDecoration; subclasses bind the item's content. */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }
}
