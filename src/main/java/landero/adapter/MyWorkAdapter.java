/*
 * Keeps a list of works and binds each one to an ImageCardView by image id. One click handler per
 * cell sends picture, delete and refresh taps, with the current position, to a listener. Deleting,
 * restarting or updating a work also drops its entry from BitmapManager.bitmapList before the row
 * is notified.
 */
package landero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import landero.R;
import landero.data.dbmodel.ImageWorkInfo;
import landero.manager.BitmapManager;
import landero.view.ImageCardView;

/**
 * Grid of the user's works, each showing its current picture with restart and delete actions.
 */
public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.ViewHolder> {

    private final Context mContext;

    /**
     * Not final, because setData swaps in a whole new list.
     */
    private List<ImageWorkInfo> mImageWorkInfos;

    private onItemClickListener mListener;

    public interface onItemClickListener {
        void onItemClick(int position, String imageId);

        void onDeleteClick(int position, String imageId);

        void onRefreshClick(int position, String imageId);
    }

    public MyWorkAdapter(Context context, List<ImageWorkInfo> imageWorkInfos) {
        mContext = context;
        mImageWorkInfos = imageWorkInfos;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    /**
     * notifyDataSetChanged is used because nothing is known about how the old and new lists
     * differ.
     */
    public void setData(List<ImageWorkInfo> imageWorkInfos) {
        mImageWorkInfos = imageWorkInfos;
        notifyDataSetChanged();
    }

    public void deleteImageByPosition(int position) {
        // remove(position) returns the removed work, whose id keys the cache removal. The list is
        // the one the adapter was given, so its owner loses the entry too. A position out of range
        // throws IndexOutOfBoundsException.
        BitmapManager.bitmapList.remove(mImageWorkInfos.remove(position).getImageId());
        notifyItemRemoved(position);
    }

    /**
     * The work starts over, so its picture is reloaded from what is left on disk.
     */
    public void refreshImageByPosition(int position) {
        ImageWorkInfo info = mImageWorkInfos.get(position);
        // Progress is reset on the listed object itself.
        info.setProgress(0f);
        BitmapManager.bitmapList.remove(info.getImageId());
        notifyItemChanged(position);
    }

    /**
     * Drops the cached picture of the work and redraws its row, if it is listed.
     */
    public void updateImage(String imageId) {
        BitmapManager.bitmapList.remove(imageId);
        // Every row with this id is notified, not just the first. The cache entry is dropped even
        // when no row matches.
        for (int i = 0; i < mImageWorkInfos.size(); i++) {
            if (mImageWorkInfos.get(i).getImageId().equals(imageId)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mywork, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding only hands the card the work's image id.
        holder.image.setId(mImageWorkInfos.get(position).getImageId());
    }

    @Override
    public int getItemCount() {
        return mImageWorkInfos.size();
    }

    /**
     * This is an inner class, so onClick reads the adapter's current listener and list.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageCardView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            image.setOnClickListener(this);
            itemView.findViewById(R.id.delete).setOnClickListener(this);
            itemView.findViewById(R.id.refresh).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed. When no listener is set, the tap is
            // dropped.
            if (mListener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            String imageId = mImageWorkInfos.get(position).getImageId();
            switch (v.getId()) {
                case R.id.delete:
                    mListener.onDeleteClick(position, imageId);
                    break;
                case R.id.refresh:
                    mListener.onRefreshClick(position, imageId);
                    break;
                // The default branch handles the picture view.
                default:
                    mListener.onItemClick(position, imageId);
                    break;
            }
        }
    }
}
