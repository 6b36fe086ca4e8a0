/*
 * Shows one string on a tab page: the String constructor stores it in the arguments under "text",
 * and onCreateView reads it back into tv1 of the inflated tab_item layout.
 */
package com.example.hunanwounicom.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hunanwounicom.R;

@SuppressLint("ValidFragment")
public class TabFragment extends Fragment {
    private String text;
    View v;
    TextView tv1;
    /**
     * No-argument constructor the framework uses when it recreates the fragment; the saved
     * arguments still carry the text.
     */
    public TabFragment() {
    }

    public TabFragment(String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v= View.inflate(getActivity(), R.layout.tab_item, null);
        tv1 = (TextView) v.findViewById(R.id.tv1);
        // Reading the text from the arguments rather than a field keeps it available after the
        // fragment is recreated.
        text = getArguments().getString("text");
        tv1.setText(text);
        return v;
    }

}
