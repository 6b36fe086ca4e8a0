/*
 * PopupWindow that lists strings through MyCustomSpinnerAdapter and reports which row was tapped.
 * A tap first dismisses the popup, then passes the position to the IOnItemSelectListener if one is
 * set, so the listener runs after the window is closed.
 */
package com.example.hunanwounicom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.hunanwounicom.R;

import java.util.List;

/**
 * 模拟原生Spinner功能的客户化PopupWindow
 *
 */
public class MyCustomSpinner extends PopupWindow implements OnItemClickListener{
	
	private List<String> list;
	private Context context;
	private ListView mListView;
	private MyCustomSpinnerAdapter myCustomSpinnerAdapter;
	public IOnItemSelectListener onItemSelector;
	
	public void setItemSelector(IOnItemSelectListener onItemSelector){
		this.onItemSelector = onItemSelector;
	}
	
	public MyCustomSpinner(Context context, List<String> list){
		super();
		this.context = context;
		this.list = list;
		init();
	}
	
	private void init(){
		
		View view = LayoutInflater.from(context).inflate(R.layout.custom_spinner_listview, null);//该layout存放listview
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
	
		/**设置可触发*/
		setFocusable(true);
		/**设置弹出窗体以外区域可触摸*/
		setOutsideTouchable(true);
		/**设置背景色透明*/
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The focusable, outside-touchable and non-null background settings above together let a
		// touch outside the popup close it. The transparent selector below hides the highlight on
		// a pressed row.
		mListView = (ListView) view.findViewById(R.id.listview);
		myCustomSpinnerAdapter = new MyCustomSpinnerAdapter(context, list);
		mListView.setAdapter(myCustomSpinnerAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mListView.setOnItemClickListener(this);
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closes before notifying. The position is the adapter index, which matches the index into
		// list.
		this.dismiss();
		if(onItemSelector!=null){
			onItemSelector.onItemClick(position);
		}
	}
}
