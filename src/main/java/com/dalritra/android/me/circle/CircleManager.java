/*
 * Holds the application object and turns topic-list JSON into a list of TopicBean through
 * JsonUtil. The static ints are result codes for network outcomes. Image loader setup and close
 * both have empty bodies here.
 */
package com.dalritra.android.me.circle;

import android.content.Context;

import com.dalritra.android.Closeable;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.JsonUtil;

import java.util.List;

public class CircleManager implements Closeable{
    
    private UltraMeApplication mApp;
    
    public  static final int NETWORK_FAIL = 2725;
    
    //成功返回标识
    public  static final int NETWORK_SUCCESS_DATA_RIGHT = 17;
    
    //分页返回参数正确
    public  static final int NETWORK_SUCCESS_PAGER_RIGHT = 2722;
    
    //返回数据有错误
    public  static final int NETWORK_SUCCESS_DATA_ERROR = 2726;
    
    //其他操作标识
    public  static final int NETWORK_OTHER = 2729;
    
    public CircleManager(UltraMeApplication mApp){
        this.mApp = mApp;
        // initImageLoader is empty, so construction only stores the application.
        initImageLoader(mApp.getContext());
    }
    
    private void initImageLoader(Context context) {
    }
    
    @Override
    public void close(){
        
    }
    
    public List<TopicBean> parseTopicListJson(String json){
    	List<TopicBean> list = JsonUtil.getArray(json, TopicBean.class);
        return list;
    }
    
}
