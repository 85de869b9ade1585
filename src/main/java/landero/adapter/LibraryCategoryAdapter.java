/*
 * Binds a list of ImagesBean to grid cells: each card gets the picture's id and a lock mark chosen
 * by isAd and isSubscribe. Changes arrive by id. updateImage sends an event payload for a light
 * refresh, while unlockImageItem asks for a full rebind. Clicks pass the cell's current position
 * and bean to one listener.
 */
package landero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import landero.R;
import landero.bean.ImagesInfo;
import landero.common.MessageEvent;
import landero.data.ImageDataHelper;
import landero.view.ImageCardView;

/**
 * Grid cards of one library tab: each picture's card, with a lock mark on ad and subscription
 * pictures.
 */
public class LibraryCategoryAdapter extends RecyclerView.Adapter<LibraryCategoryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int pos, ImagesInfo.ImagesBean image);
    }

    private final Context mContext;
    private final List<ImagesInfo.ImagesBean> mImages;
    private OnItemClickListener mListener;

    public LibraryCategoryAdapter(Context context, List<ImagesInfo.ImagesBean> images) {
        mContext = context;
        mImages = images;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_library_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImagesInfo.ImagesBean image = mImages.get(position);
        holder.card.setId(image.getId());
        // Ad is checked first, so a picture that is both ad and subscription shows the ad lock.
        // Every branch sets visibility because recycled holders keep their last state.
        if (image.isAd()) {
            holder.lock.setImageResource(R.drawable.lock_ad);
            holder.lock.setVisibility(View.VISIBLE);
        } else if (image.isSubscribe()) {
            holder.lock.setImageResource(R.drawable.lock_subscribe);
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because items may have moved since binding.
                // NO_POSITION means the item is being removed.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(pos, mImages.get(pos));
                }
            }
        });
    }

    /** A changed cache reloads the card's picture instead of rebinding it. */
    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // Payloads from several notify calls may be merged, hence contains. An empty list or any
        // other payload falls through to the full bind.
        if (payloads.contains(MessageEvent.IMAGE_CACHE_CHANGED)) {
            holder.card.update();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public void updateImage(String id, String event) {
        int pos = indexOf(id);
        if (pos >= 0) {
            // The event becomes the bind payload, so IMAGE_CACHE_CHANGED only calls card.update().
            // An unknown id changes nothing.
            notifyItemChanged(pos, event);
        }
    }

    public void unlockImageItem(String id) {
        // The helper data is refreshed before the bean is changed. When no bean matches, only this
        // refresh happens.
        ImageDataHelper.get().refreshDataIfUnlockImageFromAd();
        int pos = indexOf(id);
        if (pos >= 0) {
            mImages.get(pos).setUnlockType(0);
            // No payload is sent, so the full bind runs and chooses the lock mark again.
            notifyItemChanged(pos);
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < mImages.size(); i++) {
            // Every bean needs a non-null id because getId() is the receiver of equals. The first
            // match wins.
            if (mImages.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageCardView card;
        final ImageView lock;

        Holder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.image_card);
            lock = itemView.findViewById(R.id.lock);
        }
    }
}
