/*
 * An ImageView that fills itself through Glide from an address, and shows the default avatar
 * drawable when the load fails.
 */
package com.daltedex.andes.tools.uitools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.game.matrix_landero.R;

/**
 * A user's avatar, loaded from its address, or the default one.
 */
public class ContactPhotoView extends ImageView {

    public ContactPhotoView(Context context) {
        super(context);
    }

    public ContactPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        Glide.with(getContext()).load(url).error(R.drawable.contact_photo_default).into(this);
    }

    public void setDefaultAvatar() {
        // Clearing first stops a load still pending from setImage from replacing the default
        // avatar afterwards.
        Glide.clear(this);
        setImageResource(R.drawable.contact_photo_default);
    }
}
