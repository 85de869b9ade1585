/*
 * Shows nearby people in a RecyclerView, one HolderNearbyPerson cell per entry, and swaps in a
 * changed person by user id. The adapter keeps the list it is given rather than a copy, so the
 * caller and update() change the same entries. Each change needs a notify call before it reaches
 * the screen.
 */
package com.daltedex.smartdialer.nearby;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daltedex.smartdialer.nearby.holder.HolderNearbyPerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.game.matrix_landero.R;

import java.util.List;

public class NearbyPersonAdapter extends RecyclerView.Adapter<HolderNearbyPerson> {
    private final AppCompatActivity mActivity;
    private final List<NearbyPerson> mPersons;

    public NearbyPersonAdapter(AppCompatActivity activity, List<NearbyPerson> persons) {
        mActivity = activity;
        mPersons = persons;
    }

    @Override
    public HolderNearbyPerson onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderNearbyPerson(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_nearby_person_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HolderNearbyPerson holder, int position) {
        // Each cell gets the activity and this adapter as extras along with its person.
        holder.bindHolder(mPersons.get(position), mActivity, this);
    }

    @Override
    public int getItemCount() {
        return mPersons.size();
    }

    /** Puts the changed person in place of the one with the same user id. */
    public void update(NearbyPerson person) {
        for (int i = 0; i < mPersons.size(); i++) {
            // TextUtils.equals treats two null ids as equal. Only the first match is replaced, and
            // an unknown id changes nothing.
            if (TextUtils.equals(mPersons.get(i).userId, person.userId)) {
                mPersons.set(i, person);
                notifyItemChanged(i);
                return;
            }
        }
    }
}
