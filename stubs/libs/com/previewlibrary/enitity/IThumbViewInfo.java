// Stand-in for previewlibrary's IThumbViewInfo: one image handed to the preview screen (the package
// name keeps the library's spelling).
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    /** Where the thumbnail sits on screen. */
    Rect getBounds();

    String getVideoUrl();
}
