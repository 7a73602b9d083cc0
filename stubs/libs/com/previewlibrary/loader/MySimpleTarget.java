// Stand-in for previewlibrary's MySimpleTarget: the loader tells the preview page how a load ended.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    void onResourceReady();

    /** errorDrawable may be null; when set it is shown in place of the image. */
    void onLoadFailed(Drawable errorDrawable);
}
