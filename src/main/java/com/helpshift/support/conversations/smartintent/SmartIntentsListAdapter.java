/*
 * Backs a RecyclerView with one plain TextView row per IntentEvent, showing its label. Binding
 * attaches a click listener that hands that row's event to the callback given at construction.
 */
package com.helpshift.support.conversations.smartintent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.List;
import unnamed.IntentEvent;

/**
 * Lists the picker's intents; a click goes to the cG listener, cG(List) replaces the items.
 */
public class SmartIntentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<IntentEvent> items;
    private final cG listener;

    public SmartIntentsListAdapter(List<IntentEvent> items, cG listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Swaps in the new list by reference and redraws every row. The adapter reads this list
     * directly for its count and for binding.
     */
    public void cG(List<IntentEvent> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 16 dp converted to pixels and truncated: at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // ViewHolder is abstract, so an empty anonymous subclass is made.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IntentEvent item = items.get(position);
        ((TextView) holder.itemView).setText(item.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cG(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface cG {
        void cG(IntentEvent intentEvent);
    }
}
