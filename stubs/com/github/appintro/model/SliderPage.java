// Stand-in for AppIntro (com.github.appintro), written for this app's callers:
// the content of one slide.
package com.github.appintro.model;

/**
 * Only title, description and image here; AppIntro's SliderPage also holds colours and fonts.
 */
public class SliderPage {

    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }
}
