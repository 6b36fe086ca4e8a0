// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: what the kit's two fragments share, a
// plain list of lines that follows the stored conversations while its view lives.
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import io.rong.imkit.RongIM;

abstract class LinesFragment extends Fragment implements Runnable {

	private ArrayAdapter<String> adapter;

	abstract List<String> lines();

	ListView linesView() {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		RongIM.getInstance().watch(this);
		run();
		return list;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RongIM.getInstance().unwatch(this);
		adapter = null;
	}

	@Override
	public void run() {
		if (adapter != null) {
			adapter.clear();
			adapter.addAll(lines());
		}
	}
}
