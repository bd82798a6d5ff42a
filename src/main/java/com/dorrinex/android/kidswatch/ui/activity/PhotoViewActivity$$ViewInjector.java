/*
 * Binds and releases the three views of PhotoViewActivity: inject looks each one up by id through
 * the finder and casts it to the field type, and reset sets the same three fields back to null.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dorrinex.android.kidswatch.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PhotoViewActivity target, Object source) {
        // findRequiredView fails with the quoted field name when the id is missing from source.
        target.mIvPhotoView = (PhotoView) finder.findRequiredView(source, R.id.iv_photo_view, "field 'mIvPhotoView'");
        target.mDummyButton = (Button) finder.findRequiredView(source, R.id.dummy_button, "field 'mDummyButton'");
        target.mFullscreenContentControls = (LinearLayout) finder.findRequiredView(source, R.id.fullscreen_content_controls, "field 'mFullscreenContentControls'");
    }

    public static void reset(PhotoViewActivity target) {
        target.mIvPhotoView = null;
        target.mDummyButton = null;
        target.mFullscreenContentControls = null;
    }
}
