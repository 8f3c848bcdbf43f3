/*
 * Drives the contextual action bar of the all-media grid. It inflates a local or a cloud menu
 * depending on the active data provider and turns each menu click into an operation on the items
 * that ActionModeHandler reports as selected. Most write actions follow one pattern. A dialog or
 * picker first collects input. A GenericProgressDialogAsyncTask then walks the selection, calling
 * MediaItemOperations and counting successes, and stops on cancel or WriteAccessAsked. Its post
 * step finishes the mode, saves the cached item list and posts a DataChangedEvent. Selection state
 * lives in ActionModeHandler and is cleared when the mode is destroyed.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper2;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.dialogs.change_rating_dialog.ChangeRatingDialog;
import com.obvevex.photos.dialogs.delete_dialog.DeleteDialog;
import com.obvevex.photos.dialogs.hide_dialog.HideDialog;
import com.obvevex.photos.dialogs.keywords_dialog.KeywordsDialog;
import com.obvevex.photos.dialogs.share_dialog.ShareDialog;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.exceptions.WriteAccessAsked;
import com.obvevex.photos.share.ShareHelper;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewHelper;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.ExternalAppHelper;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback that an ActionMode calls for menu creation, clicks and teardown. It keeps no selection
 * of its own and reads the current selection afresh on each click.
 */
class ActionModeCallbackHandler implements ActionMode.Callback{
    /**
     * Host activity. The date and time pickers cast it to BaseActivity, so callers must pass a
     * BaseActivity or those two pickers throw ClassCastException.
     */
    private AppCompatActivity mActivity;
    /**
     * Adapter whose header items drive select-all and whose flag marks a location request as
     * started from this handler.
     */
    private RVAllAdapter rvAllAdapter;
    /**
     * Owns the selection. It is read on each click and cleared in onDestroyActionMode.
     */
    private ActionModeHandler mActionModeHandler;

    /**
     * Only stores references. Menu inflation happens later, in onCreateActionMode.
     */
    public ActionModeCallbackHandler(AppCompatActivity activity, RVAllAdapter rvAllAdapter, ActionModeHandler actionModeHandler) {
        this.mActivity = activity;
        this.rvAllAdapter = rvAllAdapter;
        this.mActionModeHandler = actionModeHandler;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The provider name is compared as an exact string, so a provider whose name is not listed
        // below gets no menu.
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Local Storage":
                mode.getMenuInflater().inflate(R.menu.menu_action_mode_local, menu);
                break;
            case "Dropbox":
            case "OneDrive":
            case "Google Photos":
            case "Google Drive":
            case "PhotoPrism":
                mode.getMenuInflater().inflate(R.menu.menu_action_mode_cloud, menu);
                break;
            // Returning false from onCreateActionMode aborts the action mode, so an unknown
            // provider produces a toast and no contextual bar.
            default:
                MyApplication.toastSomething(new Exception(String.format("Unknown data provider: %s", DataProviderSelectionDialogActivity.currentProviderMemoryCache)));
                return false;
        }


        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so the menu inflated in
        // onCreateActionMode stays as it is.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Fetched once per click and passed to whichever action runs; that action keeps this same
        // list reference inside its dialogs and tasks.
        final ArrayList<MediaItem> selectedItems = mActionModeHandler.getSelectedItems();
        // Select-all is the only action allowed on an empty selection. Every other click shows an
        // error toast and still returns true, so the click counts as handled.
        if (selectedItems.size() == 0 && item.getItemId() != R.id.action_select_all) {
            MyApplication.toastSomething(R.string.no_media_items_selected,"error");
            return true;
        }

        if (item.getItemId() == R.id.action_delete){
            deleteAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_open_external_app){
            try {
                // The mode is finished only if opening the external app did not throw, so a
                // failure leaves the selection in place.
                ExternalAppHelper.openExternalApp(mActivity,null,selectedItems);
                mode.finish();
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
            }
            return true;
        } else if (item.getItemId() == R.id.action_share){
            shareAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_select_all){
            selectAllAction(selectedItems, mode);
            return true;
        }
        else if (item.getItemId() == R.id.action_move) {
            moveAction(selectedItems, mode);
            return true;
        } else if (item.getItemId() == R.id.action_set_date){
            setDateAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_change_rating){
            changeRatingAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_show_on_map){
            showOnMapAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_hide){
            hideAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_set_location){
            setLocationAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_add_keyword){
            addKeywordAction(selectedItems,mode);
            return true;
        } else if (item.getItemId() == R.id.action_remove_keyword){
            removeKeywordAction(selectedItems,mode);
            return true;
        }

        // Ids not matched above return false, so the click is not consumed here.
        return false;
    }

    /**
     * Opens DeleteDialog. Its confirm callback starts the progress task that deletes the selected
     * files one by one.
     */
    private void deleteAction(final ArrayList<MediaItem> selectedItems,ActionMode mode){
        new DeleteDialog(mActivity, (dialog, which) -> {
            // The selection size is the total the task reports against. The counter counts only
            // items actually deleted.
            new GenericProgressDialogAsyncTask(mActivity, R.string.action_deleting, null, selectedItems.size(), true, new ProgressExecutor() {
                @Override
                public void execute(GenericProgressDialogAsyncTask task) {
                    // delete each item individually
                    for (MediaItem item : selectedItems){
                        // Cancelling stops before the next item. Items already deleted stay
                        // deleted and stay counted.
                        if (task.canceled)
                            break;

                        try {
                            // The file is deleted before the item is removed from
                            // DataHolderSingleton, so a failed delete leaves the item in the
                            // in-memory list.
                            MediaItemOperations.deleteMedia(mActivity, item);
                            // Update our dataset
                            DataHolderSingleton.removeMediaItem(item);
                            task.increaseCounter();
                        }
                        catch (WriteAccessAsked e) {
                            MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                            break;
                        }
                        catch (Exception e){
                            MyApplication.toastSomething(e);
                        }
                    }
                }

                // Runs after execute. If nothing was deleted it returns before finishing the mode,
                // saving the cache or posting an event, so the selection stays active for another
                // try.
                @Override
                public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                    // Update cached MediaItems
                    if (task.getMCounter() <= 0)
                        return;

                    // After a cancel the mode stays open, but the items already deleted are still
                    // saved and announced below.
                    if (!task.canceled)
                        mode.finish();

                    // Persists the item list now that DataHolderSingleton has changed.
                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                    // Counter and total fill the two format arguments; in the example above these
                    // are 4 and 5.
                    MyApplication.toastSomething(String.format(mActivity.getString(R.string.deleted_count_of),task.getMCounter(), task.getMCount()),"success");
                    // Delete and hide pass true as the third flag, while the actions that only
                    // rewrite metadata or move files pass false.
                    EventBus.getDefault().post(new DataChangedEvent(false, true,true));
                }
            }).start();
        });
    }

    /**
     * Local providers open ShareDialog while cloud providers go through ShareHelper. Either way,
     * errors are only toasted.
     */
    private void shareAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        if (DataProviderSelectionDialogActivity.isLocalContentProvider){
            try {
                new ShareDialog(mActivity, selectedItems);
            } catch (Exception e) {
                MyApplication.toastSomething(e);
            }

        }
        else { // cloud share
            try {
                ShareHelper.onMultipleShareAction(mActivity, selectedItems);
            } catch (Exception e) {
                MyApplication.toastSomething(e);
            }
        }

        // The mode is finished even when the share attempt threw.
        mode.finish();
    }

    /**
     * Selects by header: each header's position in mItems is passed to toggleSelection with true.
     * The mode is not finished, so the user can go on to pick an action for the new selection.
     */
    private void selectAllAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        // Select every header item
        for(LineItem item : rvAllAdapter.getHeaderItems()) {
            int pos = rvAllAdapter.mItems.indexOf(item);
            mActionModeHandler.toggleSelection(pos, true);
        }
    }

    /**
     * Two-step picker. The date picker's callback opens a time picker, created with true, which in
     * that library means 24-hour mode. Only the time picker's callback fills the Calendar and
     * starts the batch.
     */
    private void setDateAction(final ArrayList<MediaItem> selectedItems,ActionMode mode){
        // This Calendar is captured by both callbacks and overwritten field by field. Fields not
        // set below, such as milliseconds, keep whatever value it already had.
        final Calendar now = DateHelper.getInstance();

        // Show date picker
        DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            // Show time picker
            TimePickerDialog.newInstance((view2, hourOfDay, minute, second) -> {
                try {
                    now.set(Calendar.YEAR, year);
                    now.set(Calendar.MONTH, monthOfYear); //caution January = 0
                    now.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    now.set(Calendar.MINUTE, minute);
                    // Example: picking 7 July at 14:05:30 sets YEAR, MONTH 6, DAY_OF_MONTH 7,
                    // HOUR_OF_DAY 14, MINUTE 5 and SECOND 30.
                    now.set(Calendar.SECOND, second);

                    // Every selected item receives the same timestamp.
                    new GenericProgressDialogAsyncTask(mActivity,R.string.action_changing,null,selectedItems.size(),true, new ProgressExecutor() {
                        @Override
                        public void execute(GenericProgressDialogAsyncTask task) {

                            for (MediaItem item : selectedItems){
                                if (task.canceled)
                                    break;

                                try {
                                    // Items that cannot hold EXIF get one warning toast each and
                                    // are not counted. So 4 selected with one such item reports 3
                                    // of 4.
                                    if (item.canStoreExif()){
                                        MediaItemOperations.setDate(mActivity, item,now);
                                        task.increaseCounter();
                                    }
                                    else { // doesn't support storing EXIF
                                        MyApplication.toastSomething("No EXIF Information supported by this item","warning");
                                    }
                                }
                                catch (WriteAccessAsked e) {
                                    MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                                    // As in delete, a write-access request stops all remaining
                                    // items.
                                    break;
                                }
                                catch (Exception e){
                                    MyApplication.toastSomething(e);
                                }
                            }
                        }

                        @Override
                        public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                            // With no success there is no cache save and no event, and the mode
                            // stays open.
                            if (task.getMCounter() <= 0)
                                return;

                            // Update cached MediaItems

                            if (!task.canceled)
                                mode.finish();

                            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                            MyApplication.toastSomething(String.format(mActivity.getString(R.string.changed_count_of), task.getMCounter(), task.getMCount()),"success");
                            EventBus.getDefault().post(new DataChangedEvent(false, true, false));
                        }
                    }).start();
                }
                catch (Exception e){
                    // Errors while filling the Calendar or starting the task are toasted rather
                    // than escaping the picker callback.
                    MyApplication.toastSomething(e);
                }
            }, true).show(((BaseActivity)mActivity).getSupportFragmentManager(), "Timepickerdialog");
        
        }).show(((BaseActivity)mActivity).getSupportFragmentManager(), "Datepickerdialog");

    }

    /**
     * Asks for a target folder, then moves each selected item there and rewrites the item's key to
     * the new file URI.
     */
    private void moveAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        // The chooser starts in Pictures under the external storage root when that folder exists,
        // otherwise at the root itself.
        final File rootDir = Environment.getExternalStorageDirectory();
        File deafultFile = new File(rootDir, "Pictures");

        String start;
        if (deafultFile.exists()) {
            // default folder exists
            start = deafultFile.getAbsolutePath();
        }
        else {
            // default folder does not exist
            start = rootDir.getAbsolutePath();
        }

        // The chooser offers to create a folder named New Folder and lets the user rename it
        // first.
        final DirectoryChooserFragment directoryChooserFragment = DirectoryChooserFragment.newInstance(
                DirectoryChooserConfig.builder()
                        .newDirectoryName("New Folder")
                        .allowNewDirectoryNameModification(true)
                        .initialDirectory(start)
                        .build());

        directoryChooserFragment.setDirectoryChooserListener(new DirectoryChooserFragment.OnFragmentInteractionListener(){

            @Override
            public void onSelectDirectory(final String targetDirectory) {
                // The move runs only once a directory is chosen, and the chooser stays on screen
                // while it runs.
                new GenericProgressDialogAsyncTask(mActivity, R.string.action_moving, null, selectedItems.size(), true, new ProgressExecutor() {
                    @Override
                    public void execute(GenericProgressDialogAsyncTask task) {
                        for (MediaItem item : selectedItems){
                            if (task.canceled)
                                break;

                            try {
                                String destPath = MediaItemOperations.moveMedia(mActivity, item, targetDirectory);

                                // Update MediaItem with new path (=uri)
                                Uri newUri = Uri.fromFile(new File(destPath));
                                // Only the key changes here. Unlike in delete, the item stays in
                                // DataHolderSingleton.
                                item.setKey(newUri.toString());
                                task.increaseCounter();
                            }
                            catch (WriteAccessAsked e) {
                                MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                                break;
                            }
                            catch (Exception e){
                                MyApplication.toastSomething(e);
                            }
                        }
                    }

                    @Override
                    public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                        // With nothing moved, the method returns before dismissing the chooser, so
                        // the chooser remains open.
                        if (task.getMCounter() <= 0)
                            return;

                        // Update cached MediaItems

                        if (!task.canceled)
                            mode.finish();

                        MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                        // The chooser is dismissed only after at least one successful move.
                        if (directoryChooserFragment != null)
                            directoryChooserFragment.dismiss();
                        MyApplication.toastSomething(String.format(mActivity.getString(R.string.changed_count_of), task.getMCounter(), task.getMCount()),"success");
                        EventBus.getDefault().post(new DataChangedEvent(false, true, false));
                    }
                }).start();
            }

            @Override
            public void onCancelChooser() {
                // Cancelling the chooser only dismisses it. The action mode and selection remain.
                if (directoryChooserFragment != null)
                    directoryChooserFragment.dismiss();
            }
        });

        // The chooser is shown through getFragmentManager, not the support fragment manager the
        // pickers use.
        directoryChooserFragment.show(mActivity.getFragmentManager(), null);
    }

    /**
     * Applies the rating chosen in ChangeRatingDialog to each selected item that can store EXIF.
     * It uses the same counting, cancel and write-access rules as setDateAction.
     */
    private void changeRatingAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        new ChangeRatingDialog(mActivity, rating -> {
            new GenericProgressDialogAsyncTask(mActivity, R.string.action_changing, null, selectedItems.size(), true, new ProgressExecutor() {
                @Override
                public void execute(GenericProgressDialogAsyncTask task) {
                    for (MediaItem item : selectedItems){
                        if (task.canceled)
                            break;

                        try {
                            if (item.canStoreExif()){
                                // The rating comes from the dialog callback and is the same for
                                // all items.
                                MediaItemOperations.setRating(mActivity, item, rating);
                                task.increaseCounter();
                            }
                            else { // doesn't support storing EXIF
                                MyApplication.toastSomething("No EXIF Information supported by this item","warning");
                            }
                        }
                        catch (WriteAccessAsked e) {
                            MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                            break;
                        }
                        catch (Exception e){
                            MyApplication.toastSomething(e);
                        }
                    }
                }

                @Override
                public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                    if (task.getMCounter() <= 0)
                        return;

                    // Update cached MediaItems

                    if (!task.canceled)
                        mode.finish();

                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                    MyApplication.toastSomething(String.format(mActivity.getString(R.string.changed_count_of), task.getMCounter(), task.getMCount()),"success");
                    EventBus.getDefault().post(new DataChangedEvent(false, true, false));
                }
            }).start();
        });
    }

    /**
     * Opens the selection on a map without changing any file. The items go into a new date-sorted
     * data holder whose id is passed to the subset preview, and the mode is left open.
     */
    private void showOnMapAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        // The CopyOnWriteArrayList constructor copies the selection, so later changes to
        // selectedItems do not reach the new holder.
        DataHolderSingleton.DataHolder dataHolder = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, new CopyOnWriteArrayList<>(selectedItems));
        SubsetPreviewHelper.startActivity(mActivity, dataHolder.getId(), null, true, "LATEST/MAP");
    }

    /**
     * Hiding only drops items from DataHolderSingleton. No MediaItemOperations call touches the
     * files, so there is no WriteAccessAsked case.
     */
    private void hideAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        new HideDialog(mActivity, (dialog, which) -> {
            new GenericProgressDialogAsyncTask(mActivity, R.string.action_changing, null, selectedItems.size(), true, new ProgressExecutor() {
                @Override
                public void execute(GenericProgressDialogAsyncTask task) {
                    // remove each item from the dataset
                    for (MediaItem item : selectedItems){
                        if (task.canceled)
                            break;
                        try {
                            // Each removal is counted. A failure is toasted and skipped.
                            DataHolderSingleton.removeMediaItem(item);
                            task.increaseCounter();
                        }
                        catch (Exception e){
                            MyApplication.toastSomething(e);
                        }
                    }
                }

                @Override
                public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                    // Update cached MediaItems
                    if (task.getMCounter() <= 0)
                        return;

                    if (!task.canceled)
                        mode.finish();

                    // Unlike the other actions, no success toast is shown. The event still carries
                    // true as its third flag, as in delete.
                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();
                    EventBus.getDefault().post(new DataChangedEvent(false, true,true));
                }
            }).start();
        });
    }

    /**
     * Only the first selected item's position seeds the place picker. The empty-selection check in
     * onActionItemClicked ensures index 0 exists.
     */
    private void setLocationAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        MediaItem item = selectedItems.get(0);
        // set bool to true, so we know that this location change was initiated by us
        rvAllAdapter.locationChangeRequestSentByMe = true;
        // The mode is not finished here. The picked place arrives elsewhere, which is why the
        // adapter flag is set before the picker opens.
        DetailsAppActivity.openPlacePicker(mActivity, item.getPosition());
    }

    /**
     * Keywords are stored as one semicolon-separated string. This adds the dialog's keyword to
     * each EXIF-capable item that lacks it.
     */
    private void addKeywordAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        new KeywordsDialog(mActivity, keyword -> {
            new GenericProgressDialogAsyncTask(mActivity, R.string.action_changing, null, selectedItems.size(), true, new ProgressExecutor() {
                @Override
                public void execute(GenericProgressDialogAsyncTask task) {
                    for (MediaItem item : selectedItems){
                        if (task.canceled)
                            break;

                        try {
                            if (item.canStoreExif()){
                                String current = item.getKeywords();
                                ArrayList<String> currentArray;
                                // A null or empty string starts an empty list instead of being
                                // split.
                                if (current == null || current.isEmpty()){ // no tags yet
                                    currentArray = new ArrayList<>();
                                }
                                else {
                                    // String.split drops trailing empty strings but keeps inner
                                    // ones, so beach;;sun gives beach, an empty entry, and sun.
                                    currentArray = new ArrayList<>(Arrays.asList(current.split(";")));
                                }

                                // Items that already have the keyword are neither written nor
                                // counted, so the success count can be below the selection size.
                                if (!currentArray.contains(keyword)){
                                    currentArray.add(keyword);

                                    // remove empties
                                    for (String s : (ArrayList<String>) currentArray.clone()){
                                        if (s.trim().isEmpty()){
                                            currentArray.remove(s);
                                        }
                                    }

                                    // set keywords
                                    MediaItemOperations.setKeywords(mActivity, item, TextUtils.join(";",currentArray));
                                    // Counted only after the joined string was written. Example:
                                    // beach;;sun plus trip is stored as beach;sun;trip.
                                    task.increaseCounter();
                                }
                            }
                            else { // doesn't support storing EXIF
                                MyApplication.toastSomething("No EXIF Information supported by this item","warning");
                            }
                        }
                        catch (WriteAccessAsked e) {
                            MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                            break;
                        }
                        catch (Exception e){
                            MyApplication.toastSomething(e);
                        }
                    }
                }

                @Override
                public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                    if (task.getMCounter() <= 0)
                        return;

                    // Update cached MediaItems

                    if (!task.canceled)
                        mode.finish();

                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

                    MyApplication.toastSomething(String.format(mActivity.getString(R.string.changed_count_of), task.getMCounter(), task.getMCount()),"success");

                    EventBus.getDefault().post(new DataChangedEvent(false, true, false));
                }
            }).start();
        },R.string.add_keyword);
    }

    /**
     * Removes the dialog's keyword from each EXIF-capable item that has it.
     */
    private void removeKeywordAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        new KeywordsDialog(mActivity, keyword -> {
            new GenericProgressDialogAsyncTask(mActivity, R.string.action_changing, null, selectedItems.size(), true, new ProgressExecutor() {
                @Override
                public void execute(GenericProgressDialogAsyncTask task) {
                    for (MediaItem item : selectedItems){
                        if (task.canceled)
                            break;

                        try {
                            if (item.canStoreExif()){
                                String current = item.getKeywords();

                                // A blank keyword string skips the item with no toast and no
                                // count.
                                if (current == null || current.trim().isEmpty()){ // no tags yet
                                    continue;
                                }

                                // Unlike in add, empty entries are not stripped before writing
                                // back.
                                ArrayList<String> currentArray = new ArrayList<>(Arrays.asList(current.split(";")));

                                // The match is exact and remove drops only the first occurrence,
                                // so a;b;a minus a is stored as b;a.
                                if (currentArray.contains(keyword)){
                                    currentArray.remove(keyword);
                                    MediaItemOperations.setKeywords(mActivity, item, TextUtils.join(";",currentArray));
                                    task.increaseCounter();
                                }
                            }
                            else { // doesn't support storing EXIF
                                MyApplication.toastSomething("No EXIF Information supported by this item","warning");
                            }
                        }
                        catch (WriteAccessAsked e) {
                            MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                            break;
                        }
                        catch (Exception e){
                            MyApplication.toastSomething(e);
                        }
                    }
                }

                @Override
                public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                    if (task.getMCounter() <= 0)
                        return;

                    // Update cached MediaItems

                    if (!task.canceled)
                        mode.finish();

                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

                    MyApplication.toastSomething(String.format(mActivity.getString(R.string.changed_count_of), task.getMCounter(), task.getMCount()),"success");

                    EventBus.getDefault().post(new DataChangedEvent(false, true, false));
                }
            }).start();
        },R.string.remove_keyword);
    }

    /**
     * Strips EXIF metadata from each selected item that can hold it, following the same progress,
     * cancel and counting flow as the other actions. Unsupported items get an info toast rather
     * than a warning.
     */
    private void eraseExifAction(final ArrayList<MediaItem> selectedItems, ActionMode mode){
        new GenericProgressDialogAsyncTask(mActivity, R.string.action_changing, null, selectedItems.size(), true, new ProgressExecutor() {
            @Override
            public void execute(GenericProgressDialogAsyncTask task) {
                for (MediaItem item : selectedItems){
                    if (task.canceled)
                        break;

                    try {
                        if (item.canStoreExif()){
                            MediaItemOperations.removeExifMetadata(mActivity, item);
                            task.increaseCounter();
                        }
                        else { // doesn't support storing EXIF
                            MyApplication.toastSomething("No EXIF Information supported by this item","info");
                        }
                    }
                    catch (WriteAccessAsked e) {
                        MyApplication.toastSomething(MyApplication.getLocalizedMessage(e),"info");
                        break;
                    }
                    catch (Exception e){
                        MyApplication.toastSomething(e);
                    }
                }
            }

            @Override
            public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
                // Nothing erased means no cache save, no event, and the mode stays open.
                if (task.getMCounter() <= 0)
                    return;

                // Update cached MediaItems
                if (!task.canceled)
                    mode.finish();

                MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync();

                MyApplication.toastSomething(String.format(mActivity.getString(R.string.changed_count_of), task.getMCounter(), task.getMCount()),"success");
                EventBus.getDefault().post(new DataChangedEvent(false, true, false));
            }
        }).start();
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resets the handler's static state first, then clears this handler's selections, so the
        // next mode starts with nothing selected.
        ActionModeHandler.stop();
        mActionModeHandler.clearSelections();
    }
}
