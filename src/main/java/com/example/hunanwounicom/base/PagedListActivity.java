/*
 * Gives subclasses a title bar with a back button, a pull-to-refresh list and a progress bar.
 * Pulling down resets pageNum to 1 and pulling up increments it; both then call the subclass's
 * getPage, which should call post with a PageCallBack so the spinner and refresh header close when
 * the request ends.
 */
package com.example.hunanwounicom.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.utils.ResultCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 标题栏加分页列表的界面: 下拉刷新第一页, 上拉加载下一页
 */
public abstract class PagedListActivity extends Activity {

    /**
     * Fixed page size for subclasses to send with each request.
     */
    protected static final int pageSize = 10;
    protected int pageNum = 1;
    protected PullToRefreshListView pl_refresh;
    private ProgressBar progress;

    //请求第pageNum页
    protected abstract void getPage();

    /**
     * Not the framework's onCreate(Bundle); a subclass calls this from its own onCreate with the
     * title text, and this method forwards to super.onCreate itself.
     */
    protected void onCreate(Bundle savedInstanceState, String title) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_activity);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progress = (ProgressBar) findViewById(R.id.progress);
        pl_refresh = (PullToRefreshListView) findViewById(R.id.pl_refresh);
        pl_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pl_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                getPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The increment happens before the request, so getPage always reads the page it
                // should load, e.g. 1, then 2 after the first pull-up.
                pageNum++;
                getPage();
            }
        });
    }

    protected void post(String url, RequestParams params, PageCallBack callBack) {
        // Stays visible until the PageCallBack's onFinish hides it.
        progress.setVisibility(View.VISIBLE);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    /**
     * 一页的回调, 结束时收起进度条和刷新头
     */
    protected abstract class PageCallBack extends ResultCallBack {

        public PageCallBack() {
            super(PagedListActivity.this, "获取数据失败,请稍后重试.");
        }

        @Override
        protected void onFinish() {
            progress.setVisibility(View.GONE);
            pl_refresh.onRefreshComplete();
        }
    }
}
