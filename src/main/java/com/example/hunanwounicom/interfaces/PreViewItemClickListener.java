/*
 * Preview click callback receiving the clicked view and its item position.
 */
package com.example.hunanwounicom.interfaces;

import android.view.View;

public interface PreViewItemClickListener {
    void PreViewItemClick(View v, int position);
}
