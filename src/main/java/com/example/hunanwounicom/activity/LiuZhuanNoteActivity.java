/*
 * Lists the handling records of one problem ticket, one page at a time. getPage posts the problem
 * id from the "problemId" extra, together with the inherited pageNum and pageSize, to the note
 * endpoint with the user token appended. The callback parses each element of "data" with Gson into
 * a Notebean and appends it to list. NoteAdapter reads that same list, so the notifyDataSetChanged
 * call after parsing is what refreshes the rows. Page 1 replaces the list and later pages add to
 * it.
 */
package com.example.hunanwounicom.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.base.PagedListActivity;
import com.example.hunanwounicom.bean.Notebean;
import com.example.hunanwounicom.config.Constant;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题单的全部流转信息
 */
public class LiuZhuanNoteActivity extends PagedListActivity {

    private String problemId;
    private List<Notebean> list = new ArrayList<>();
    private NoteAdapter adapter = new NoteAdapter();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base-class overload that takes the title text; the pl_refresh list used on the
        // next lines comes from the base class.
        super.onCreate(savedInstanceState, "流转信息");
        problemId = getIntent().getStringExtra("problemId");
        pl_refresh.setAdapter(adapter);
        // Starts the first request once the adapter is attached, so the response has a list to
        // fill.
        getPage();
    }

    @Override
    protected void getPage() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", problemId);
        // Page numbers are sent as strings, so pageNum 2 becomes "2".
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", pageSize + "");
        post(Constant.Note + BaseApplication.userToken, params, new PageCallBack() {
            @Override
            protected void onData(JSONObject jsonObject) throws JSONException {
                // Page 1 means a fresh load, so older rows are dropped; any other page appends,
                // which places page 2 rows after page 1 rows.
                if (pageNum == 1) {
                    list.clear();
                }
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // Each element is turned back into text because Gson is given JSON strings
                    // here, not org.json objects.
                    list.add(gson.fromJson(data.getJSONObject(i).toString(), Notebean.class));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 流转类型的文字, 和问题详情页相同
     */
    private String getTypeText(String type) {
        // Maps a type code to its label. Calling equals on the literal means a null type does not
        // throw. Codes 6 to 9, and any other value including null, give an empty label.
        if ("1".equals(type)) {
            return "发布";
        } else if ("2".equals(type)) {
            return "转派";
        } else if ("3".equals(type)) {
            return "升级";
        } else if ("4".equals(type)) {
            return "待确认";
        } else if ("5".equals(type)) {
            return "继续处理";
        } else if ("10".equals(type)) {
            return "关闭";
        }
        return "";
    }

    /**
     * Row count and rows come straight from list, and the item id is simply the position.
     */
    class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in. Otherwise the old row's
            // text views are overwritten, so every field must be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(LiuZhuanNoteActivity.this).inflate(R.layout.liuzhuan_note_item, parent, false);
            }
            // handleTime is a string of milliseconds since the epoch. It is parsed to a long and
            // formatted in the device time zone; for example "0" shows 1970-01-01 00:00:00 in UTC.
            Notebean notebean = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv_flow_name)).setText(notebean.getHandleName());
            ((TextView) convertView.findViewById(R.id.reson)).setText(getTypeText(notebean.getType()));
            ((TextView) convertView.findViewById(R.id.tv_flow_time)).setText(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(notebean.getHandleTime()))));
            ((TextView) convertView.findViewById(R.id.tv_flow_content)).setText(notebean.getLogDesc());
            // The view is returned without a holder, so findViewById runs on every bind.
            return convertView;
        }
    }
}
