package app.camera.ui.itemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.filter.TemplateViewModel;

/**
 * Base of the item lists: inflates one layout per item, holds its image and text views and the
 * selected position (-1 while nothing is selected).
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<BaseItemAdapter.ItemViewHolder> {
    private final TemplateViewModel model;
    private final Context context;
    private final int resLayout;
    private final int resIv;
    private final int resTv;
    /**
     * -1 matches no adapter position, so no row shows as selected.
     */
    private int selectedPosition = -1;

    public BaseItemAdapter(TemplateViewModel model, Context context, int resLayout, int resIv, int resTv) {
        this.model = model;
        this.context = context;
        this.resLayout = resLayout;
        this.resIv = resIv;
        this.resTv = resTv;
    }

    public TemplateViewModel getModel() {
        return model;
    }

    public Context getContext() {
        return context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Moves the highlight and rebinds the list so the old and new rows show it. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound, since the old position is not kept to refresh just two.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(resLayout, parent, false);
        return new ItemViewHolder(view, resIv, resTv);
    }

    /** Base binding: the row shows whether it is the selected one. */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Subclasses that bind their own content call this so recycled rows do not keep a stale
        // highlight.
        holder.itemView.setSelected(position == selectedPosition);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;

        public ItemViewHolder(View itemView, int resIv, int resTv) {
            super(itemView);
            // Either view is null if the layout has no view with that id.
            imageView = itemView.findViewById(resIv);
            textView = itemView.findViewById(resTv);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
