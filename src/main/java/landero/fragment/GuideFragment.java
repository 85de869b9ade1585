/*
 * Shows one guide page whose layout resource id is given to newInstance and kept in the fragment
 * arguments, so the same page is inflated again when the framework recreates the fragment.
 */
package landero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GuideFragment extends Fragment {

    public static final String LAYOUT = "layout";

    public static GuideFragment newInstance(int layout) {

        Bundle args = new Bundle();
        args.putInt(LAYOUT, layout);
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            return inflater.inflate(args.getInt(LAYOUT), container, false);
        }
        // Without arguments it falls back to the base Fragment, which returns no view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
