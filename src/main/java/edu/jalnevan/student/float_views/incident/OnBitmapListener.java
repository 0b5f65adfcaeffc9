/*
 * Callback that receives a captured screen Bitmap from Screenshot.
 */
package edu.jalnevan.student.float_views.incident;

import android.graphics.Bitmap;

public interface OnBitmapListener {
    void OnBitmap(Bitmap bitmap);
}
