/*
 * Builds a tabbed ViewPager whose tabs come from a server list of system types. getZhuanye starts
 * the xUtils POST from a new thread. When the response code is 200 and the list is not empty, the
 * UI thread rebuilds titles, creates one GdPager per title, attaches a GDadapter and binds the
 * TabPageIndicator. A response code of 600 calls UIUtils.showWindow instead. titles and mpage are
 * shared between that callback and GDadapter.
 */
package com.example.hunanwounicom.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.base.BasePager;
import com.example.hunanwounicom.base.GdPager;
import com.example.hunanwounicom.bean.ZhuanYeBean;
import com.example.hunanwounicom.utils.UIUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GongdanFragment extends Fragment {
    private View view;
    /**
     * Kept parallel by index: mpage.get(i) is the page for titles.get(i), and GDadapter reads both
     * lists by the same position.
     */
    private List<String> titles = new ArrayList<>();
    private List<BasePager> mpage = new ArrayList<>();
    private ViewPager vp;
    private TabPageIndicator indicator;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fg_gd, null);
        initView();
        initData();

        return view;
    }

    private void initView() {
        vp = (ViewPager) view.findViewById(R.id.vp_more);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
    }

    private void initData() {
        vp.setOffscreenPageLimit(0);
        // Requests the first page with a page size of 10. getZhuanye appends the token directly to
        // this URL, which is why it ends in "token=".
        getZhuanye("http://203.0.113.10:56788/infoSysIM/sysType.do?method=getSysTypeList&pageNum=1&pageSize=10&source=android&token=");
    }

    /**
     * url must end ready for concatenation, because BaseApplication.userToken is appended as is.
     */
    private void getZhuanye(final String url) {
        Thread tt=new Thread(){
            @Override
            public void run() {
                HttpUtils hu=new HttpUtils();
                hu.send(HttpRequest.HttpMethod.POST, url+ BaseApplication.userToken, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                      // getActivity returns null once the fragment is detached, so a late callback
                      // returns instead of building a Toast with a null context.
                      if (getActivity() == null) {
                          return;
                      }
                      Toast.makeText(getActivity(),"获取最新列表失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            String result = arg0.result;
                            JSONObject jso = new JSONObject(result);
                            Gson g=new Gson();
                            // The result is parsed into a JSONObject first, so malformed text
                            // throws JSONException and reaches the catch. Gson then maps the same
                            // JSON into ZhuanYeBean.
                            final ZhuanYeBean rtb = g.fromJson(jso.toString(), ZhuanYeBean.class);
                            // Code 200 rebuilds the tabs and code 600 calls UIUtils.showWindow;
                            // any other code changes nothing.
                            if(200==rtb.getCode()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With an empty data list, no adapter is set and the
                                        // indicator keeps its layout visibility.
                                        if (rtb.getData().size() > 0) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Both lists are cleared before refilling, so a
                                                    // repeated load replaces the tabs instead of
                                                    // duplicating them.
                                                    titles.clear();
                                                    mpage.clear();
                                                    // For example, three items named A, B and C give
                                                    // titles [A, B, C] and three GdPagers, each built
                                                    // with its own title.
                                                    for(int i=0;i<rtb.getData().size();i++){
                                                        titles.add(rtb.getData().get(i).getSysName());
                                                    }
                                                    for (int i = 0; i < titles.size(); i++) {
                                                        mpage.add(new GdPager(getActivity(), titles.get(i)));
                                                    }
                                                    // setViewPager reads the pager's adapter, so the
                                                    // adapter has to be set before the indicator is
                                                    // bound.
                                                    vp.setAdapter(new GDadapter());
                                                    indicator.setViewPager(vp);
                                                    indicator.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                     else if(600==rtb.getCode()){

                                UIUtils.showWindow(getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        tt.start();
    }

    /**
     * Serves the pre-built pages from mpage. The page object is the root view itself, which is why
     * isViewFromObject can compare by identity. instantiateItem calls initData every time a page
     * is added, so a page that is destroyed and added again reloads its data.
     */
    class GDadapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mpage.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasePager base = mpage.get( position);
            View view = base.mRootView;
            container.addView(view);
            base.initData();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the BasePager stays in mpage, and its same mRootView is
            // added again later.
            container.removeView(mpage.get(position).mRootView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
