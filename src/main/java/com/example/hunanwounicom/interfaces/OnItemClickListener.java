/*
 * Click callback passing the clicked view and its item position.
 */
package com.example.hunanwounicom.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void OnItemClick(View v, int position);
}
