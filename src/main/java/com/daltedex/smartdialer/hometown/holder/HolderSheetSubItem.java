/*
 * A sheet dialog row with a name and a second line taken from subSheetName. It uses the same
 * divider and position-based background rules as the single-line row.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.game.matrix_landero.R;

public class HolderSheetSubItem extends LinearLayout {

    private TextView mName;

    private TextView mSubName;

    private View mViewLine;

    public HolderSheetSubItem(Context context) {
        super(context);
        initView();
    }

    public HolderSheetSubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HolderSheetSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_sheeet_sub_dialog, this);

        mName = findViewById(landero.R.id.txt_name);
        mSubName = findViewById(R.id.txt_sub_name);
        mViewLine = findViewById(R.id.view_line);
    }

    /**
     * Both texts are set on every bind, so a reused row does not keep an earlier item's values.
     * The divider is dropped only when position is the last index, length - 1.
     */
    public void bind(SheetItem item, int position, int length) {
        mName.setText(item.sheetName);
        mSubName.setText(item.subSheetName);
        if (position == length - 1) {
            mViewLine.setVisibility(View.GONE);
        } else {
            mViewLine.setVisibility(View.VISIBLE);
        }

        setViewBackground(position, length);
    }

    /**
     * A one-row list gets the standalone background. Otherwise the first row is top, the last is
     * bottom and all rows in between are center, so 4 rows give top, center, center, bottom.
     */
    private void setViewBackground(int position, int length) {
        if (length == 1) {
            setBackgroundResource(R.drawable.selector_item_bg);
        } else if (position == 0) {
            setBackgroundResource(R.drawable.selector_item_bg_top);
        } else if (position == length - 1) {
            setBackgroundResource(R.drawable.selector_item_bg_bottom);
        } else {
            setBackgroundResource(R.drawable.selector_item_bg_center);
        }
    }
}
