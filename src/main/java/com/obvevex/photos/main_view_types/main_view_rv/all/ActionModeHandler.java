/*
 * Tracks a multi-selection of rows in RVAllAdapter's list and drives a support ActionMode whose
 * title shows how many rows are selected. The selection is a SparseBooleanArray keyed by adapter
 * position. toggleSelection starts the action mode on first use, updates the keys and notifies the
 * adapter for each row it touched. The ActionMode is static, so isActive and stop see one mode
 * shared by all handler instances, while each instance keeps its own selection. getSelectedItems
 * maps the stored positions back to rows, so the positions must still match the adapter list when
 * it is called.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.content.Context;
import android.os.Vibrator;
import android.util.SparseBooleanArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;

public class ActionModeHandler{

    /**
     * Static, so it is shared by every handler instance, and stop() works without a handler
     * reference.
     */
    private static ActionMode mActionMode;
    /**
     * Only true values are ever stored, so size() is the selected count and the keys are the
     * selected positions in ascending order.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    private AppCompatActivity mActivity;

    private RVAllAdapter rvAllAdapter;

    private ActionModeCallbackHandler mActionCallbackHandler;


    public ActionModeHandler(AppCompatActivity activity, RVAllAdapter rvAllAdapter){
        this.mActivity = activity;
        this.rvAllAdapter = rvAllAdapter;
        mActionCallbackHandler = new ActionModeCallbackHandler(mActivity, rvAllAdapter, this);
    }


    /**
     * Starts the action mode before vibrating, so a failure to get the vibrator is only logged and
     * the mode is still running.
     */
    private void start() {
        mActionMode = mActivity.startSupportActionMode(mActionCallbackHandler);
        try{
            Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                v.vibrate(30);
            }
        }catch (Exception e){
            MyApplication.printStackTrace(e);
        }
    }

    public static void stop(){
        if(mActionMode != null){
            mActionMode.finish();
        }
        // Reset after finish so that isActive reports false from here on.
        mActionMode = null;
    }

    public static Boolean isActive(){
        return mActionMode != null;
    }

    /**
     * Expects the mode to be started; toggleSelection calls start() before it reaches this.
     */
    private void setTitle(String title){
         mActionMode.setTitle(title);
    }



    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), and show-more rows are ignored.
     * With onlySelect false a row flips; with onlySelect true a selected row stays selected.
     * Example: section rows 3, 4 and 5 with 3 and 4 selected; toggling the header with onlySelect
     * false gives {5}, with onlySelect true it gives {3, 4, 5}.
     */
    public void toggleSelection(int position, Boolean onlySelect){
        if(position < 0) return;
        if(rvAllAdapter.mItems.get(position).isShowMoreItems) return;
        if(!isActive()) start();

        if(rvAllAdapter.mItems.get(position).isHeader){
            // select or deselect whole section

            for (LineItem item: rvAllAdapter.getItemsOfMainHeaderOrHeaderItem(position) ) {
                if(item.isShowMoreItems){
                    continue;
                }
                // indexOf relies on LineItem.equals, so a row is matched by its media item or
                // header text, and the first equal row's position is used.
                int i = rvAllAdapter.mItems.indexOf(item);

                if(selectedItems.get(i, false)){
                    if(!onlySelect){
                        selectedItems.delete(i);
                    }
                }else{
                    selectedItems.put(i, true);
                }
                rvAllAdapter.notifyItemChanged(i, "selection");
            }
        }else{
            if(selectedItems.get(position, false)){
                if(!onlySelect){
                    selectedItems.delete(position);
                }
            }else{
                selectedItems.put(position, true);
            }
            rvAllAdapter.notifyItemChanged(position, "selection");
        }
        setTitle(mActivity.getString(R.string.selected_count, selectedItems.size()));
    }

    /**
     * Clones before clearing so each previously selected row can still be notified and redrawn
     * unselected; the action mode is left running.
     */
    void clearSelections() {
        SparseBooleanArray oldSelectedItems = selectedItems.clone();
        selectedItems.clear();
        for (int i = 0; i < oldSelectedItems.size(); i++) {
            rvAllAdapter.notifyItemChanged(oldSelectedItems.keyAt(i), "selection");
        }
    }


    /**
     * Positions outside the current list are logged and skipped, so the list can be shorter than
     * the selected count. Items come in ascending position order.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> list = new ArrayList<>();
        for(int i = 0; i < selectedItems.size(); i++){
            try {
                list.add(rvAllAdapter.mItems.get(selectedItems.keyAt(i)).mediaItem);
            } catch (IndexOutOfBoundsException e) {
                MyApplication.printStackTrace(e);
            }
        }
        return list;
    }

    public Boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }


}
