/*
 * Public mutable holder pairing a label and bitmap with a click listener.
 */
package com.obvirio.epaper.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

    public String label;
    public Bitmap logo;
    public View.OnClickListener listener;

}
