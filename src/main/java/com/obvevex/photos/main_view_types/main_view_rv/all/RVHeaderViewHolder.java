/*
 * View holder for a section header row, showing a title and a counter; clicks are wired only when
 * a listener is given.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.view.View;
import android.widget.TextView;

import com.obvevex.photos.R;

public class RVHeaderViewHolder extends RVViewHolderBaseClass {
    public View mView;

    private TextView mTextViewHeader;
    private TextView mTextViewCounter;

    public RVHeaderViewHolder(View itemView, ClickListener clickListener) {
        super(itemView, clickListener);
        this.mView = itemView;

        // Define click listener for the ViewHolder's View.
        main_view = mView.findViewById(R.id.header_layout);

        mTextViewHeader = itemView.findViewById(R.id.header_text);
        mTextViewCounter = itemView.findViewById(R.id.header_counter);

        // Without a listener, main_view gets no click handlers, since those handlers call the
        // listener directly.
        if (clickListener != null) {
            super.setViewsClickListener(this);
        }
    }

    /**
     * Null values show as empty text, and a TextView missing from the layout is skipped.
     */
    public void bind(String header, String counter) {
        if(header == null){
            header = "";
        }

        if(counter == null){
            counter = "";
        }


        if(mTextViewHeader != null){
            mTextViewHeader.setText(header);
        }
        if(mTextViewCounter != null){
            mTextViewCounter.setText(counter);
        }
    }
}
