/*
 * Receives the rating picked in ChangeRatingDialog, from 1 to 5.
 */
package com.obvevex.photos.dialogs.change_rating_dialog;

public interface IRatingConfirmedListener
{

    void onInputConfirmed(short chosenRating);
}
