/*
 * Builds the candidate list by splitting both extras and keeping, in the given order, every number
 * that is not excluded; duplicates in phoneNumbers stay as separate rows. The ListView shows these
 * strings with multiple choice. On OK, each checked position becomes an Employee holding only that
 * number.
 */
package com.dalritra.android.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalritra.android.me.core.R;
import com.dalritra.android.me.im.Employee;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录选人：列出调用方给的号码（extra phoneNumbers，逗号分隔），去掉 excludeNumbers 中的号码；
 * 勾选后点“确定”，选中的人员以 selectedList 返回。
 */
public class ActivityAddrbookSeletor extends Activity {

	/**
	 * The same list backs the adapter and the OK handler, so row position i is always
	 * phones.get(i).
	 */
	private List<String> phones = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrbook_seletor);
		List<String> exclude = split(getIntent().getStringExtra("excludeNumbers"));
		for (String phone : split(getIntent().getStringExtra("phoneNumbers"))) {
			// Matching is exact after trimming: phoneNumbers "138, 139 ,137" with excludeNumbers
			// "139" leaves 138 and 137.
			if (!exclude.contains(phone)) {
				phones.add(phone);
			}
		}
		final ListView list = (ListView) findViewById(R.id.addrbook_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, phones));
		findViewById(R.id.addrbook_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Employee> selectedList = new ArrayList<Employee>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < phones.size(); i++) {
					// Positions never checked read as false from the sparse array, so only ticked
					// rows are added.
					if (checked.get(i)) {
						Employee employee = new Employee();
						employee.setMobilePhone(phones.get(i));
						selectedList.add(employee);
					}
				}
				// Leaving by Back skips this, so the caller gets RESULT_CANCELED with no data.
				setResult(RESULT_OK, new Intent().putExtra("selectedList", selectedList));
				finish();
			}
		});
	}

	/**
	 * Null gives an empty list, and parts are trimmed with blanks dropped, so ", 138,,139 " yields
	 * 138 and 139.
	 */
	private static List<String> split(String numbers) {
		List<String> list = new ArrayList<String>();
		if (numbers != null) {
			for (String s : numbers.split(",")) {
				if (s.trim().length() > 0) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}
}
