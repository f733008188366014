/*
 * Stand-in for the AdjustableImageView widget of "The Cheese Library", which no package registry
 * serves: a plain ImageView with the one constructor that InfoFragment calls. Its scaling and
 * adjustViewBounds are ImageView's own.
 */
package com.inthecheesefactory.thecheeselibrary.widget;

import android.content.Context;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }
}
