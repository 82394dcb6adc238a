/*
 * Builds the RecyclerView row for the agent-typing bubble: it inflates the layout, restyles the
 * container's background through DrawableStyler with the stored Context, and wraps the view in a
 * bare ViewHolder.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AgentTypingViewHolderFactory {

    private Context context;

    AgentTypingViewHolderFactory(Context context) {
        this.context = context;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching to the RecyclerView; the parent only
        // supplies layout params.
        View bubbleView = LayoutInflater.from(context).inflate(R.layout.hs__msg_agent_typing, parent, false);
        Drawable bubbleDrawable = bubbleView.findViewById(R.id.agent_typing_container).getBackground();
        DrawableStyler.apply(context, bubbleDrawable);
        return new RecyclerView.ViewHolder(bubbleView) {
        };
    }

}
