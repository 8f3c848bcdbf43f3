/*
 * Header holder for the pinned header above the list. It builds on RVHeaderViewHolder and also
 * looks up a main-header text view.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.view.View;
import android.widget.TextView;

import com.obvevex.photos.R;

public class RVStickyHeaderViewHolder extends RVHeaderViewHolder {
    public View mView;

    /**
     * These fields hide the parent's private fields of the same names; the parent constructor has
     * already filled its own copies.
     */
    private TextView mTextViewHeader;
    private TextView mTextViewMainHeader;

    public RVStickyHeaderViewHolder(View itemView, ClickListener clickListener) {
        super(itemView, clickListener);
        this.mView = itemView;

        // Define click listener for the ViewHolder's View.
        main_view = mView.findViewById(R.id.header_layout);

        mTextViewHeader = itemView.findViewById(R.id.header_text);
        mTextViewMainHeader = itemView.findViewById(R.id.header_main_text);

        // RVAllFragment passes a null listener, so the pinned header normally gets no click
        // handlers.
        if (clickListener != null) {
            super.setViewsClickListener(this);
        }
    }

    /**
     * Writes only the header text. This override does not use its second argument, and it leaves
     * the counter as it was.
     */
    @Override
    public void bind(String header, String mainHeader) {
        if(header == null){
            header = "";
        }

        if(mTextViewHeader != null){
            mTextViewHeader.setText(header);
        }

    }
}
