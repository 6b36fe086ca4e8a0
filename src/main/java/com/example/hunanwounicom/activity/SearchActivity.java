/*
 * Searches problems by title and keeps a history of up to ten words. The history is a comma-joined
 * string stored through Constant's getter and setter. getHistory splits it, saveHistory moves a
 * word to the front and trims the oldest, and showHistory rebuilds the tappable chips. search
 * records the word, posts the title with the token, and refills results and titles, which stay
 * index-aligned.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.SearchResult;
import com.example.hunanwounicom.config.Constant;
import com.example.hunanwounicom.utils.ResultCallBack;
import com.example.hunanwounicom.view.WrapTextView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 按标题搜索问题, 保存搜索历史
 */
public class SearchActivity extends Activity {

    /**
     * When a word is saved, any entries beyond this count are dropped from the oldest end.
     */
    private static final int HISTORY_MAX = 10;
    private EditText et_search;
    private WrapTextView wtv_history;
    private View ll_history;
    private ProgressBar progress;
    /**
     * results and titles share the same order, so a tapped row position in titles finds its item
     * in results.
     */
    private List<SearchResult.ItemResult> results = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);
        AppManager.getInstance().addActivity(this);
        et_search = (EditText) findViewById(R.id.et_search);
        wtv_history = (WrapTextView) findViewById(R.id.wtv_history);
        ll_history = findViewById(R.id.ll_history);
        progress = (ProgressBar) findViewById(R.id.progress);
        ListView lv_result = (ListView) findViewById(R.id.lv_result);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        lv_result.setAdapter(adapter);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a whitespace-only entry counts as empty and only shows
                // the prompt.
                search(et_search.getText().toString().trim());
            }
        });
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing an empty string makes getHistory return no words, which also hides the
                // history panel.
                Constant.setHistoryForSearch("");
                showHistory();
            }
        });
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result's processId is used as the problem id for the details screen.
                String problemId = results.get(position).processId;
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, ProblemDetailsActivity.class);
                intent.putExtra("flag", problemId);
                BaseApplication.problem_id = problemId;
                startActivityForResult(intent, 200);
            }
        });
        showHistory();
    }

    /**
     * 搜索历史, 用逗号分隔保存, 最近的在前
     */
    private List<String> getHistory() {
        String history = Constant.getHistoryForSearch();
        List<String> list = new ArrayList<>();
        // Empty or null history gives an empty list rather than one blank word, which splitting ""
        // would produce.
        if (!TextUtils.isEmpty(history)) {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
            // the remove and add calls in saveHistory.
            list.addAll(Arrays.asList(history.split(",")));
        }
        return list;
    }

    private void showHistory() {
        // Old chips are removed first, so repeated calls do not stack up duplicates.
        wtv_history.removeAllViews();
        List<String> history = getHistory();
        // The panel is hidden whenever there is no history.
        ll_history.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        for (final String word : history) {
            TextView tv = (TextView) View.inflate(this, R.layout.search_history_item, null);
            tv.setText(word);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip fills the box and searches again, which also moves that word
                    // to the front of the history.
                    et_search.setText(word);
                    search(word);
                }
            });
            wtv_history.addView(tv);
        }
    }

    private void saveHistory(String word) {
        List<String> history = getHistory();
        // Removing an equal word first keeps each word only once. For example, saving a into [b,
        // a, c] gives [a, b, c].
        history.remove(word);
        history.add(0, word);
        // With ten words stored, saving a new one makes eleven, and the last (oldest) word is
        // dropped.
        while (history.size() > HISTORY_MAX) {
            history.remove(history.size() - 1);
        }
        Constant.setHistoryForSearch(TextUtils.join(",", history));
        showHistory();
    }

    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        //逗号用来分隔历史记录
        saveHistory(word.replace(",", " "));
        // The progress bar stays visible until onFinish hides it.
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // The word is sent with its commas intact; only the copy saved in the history has commas
        // replaced.
        params.addBodyParameter("title", word);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.SEARCH + BaseApplication.userToken, params, new ResultCallBack(this, "搜索失败,请稍后重试.") {
            @Override
            protected void onFinish() {
                // Hides the progress bar when the request ends.
                progress.setVisibility(View.GONE);
            }

            @Override
            protected void onData(JSONObject jsonObject) {
                SearchResult searchResult = new Gson().fromJson(jsonObject.toString(), SearchResult.class);
                results.clear();
                titles.clear();
                // A response without data or result leaves the list empty and shows the not-found
                // toast instead of throwing.
                if (searchResult.data != null && searchResult.data.result != null) {
                    results.addAll(searchResult.data.result);
                }
                for (SearchResult.ItemResult item : results) {
                    titles.add(item.title);
                }
                adapter.notifyDataSetChanged();
                if (results.isEmpty()) {
                    Toast.makeText(SearchActivity.this, "没有找到相关问题", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
