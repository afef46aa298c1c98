package com.torrerix.appserver;

/**
 * 进行http请求时需实现的接口
 */
public interface SdkHttpListener {

    /**
     * 请求得到网页加载返回时
     * 
     * @param response 返回的string信息
     */
    public void onResponse(String response);

    /**
     * 用户取消时
     */
    public void onCancelled();
}
