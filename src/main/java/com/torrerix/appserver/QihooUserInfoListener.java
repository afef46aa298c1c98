package com.torrerix.appserver;

/**
 * 请求获取用户信息时需实现的接口
 * 
 * @see QihooUserInfo
 */
public interface QihooUserInfoListener {

    /**
     * 接收到服务器返回的<code>QihooUserInfo</code>信息时被调用
     * 
     * @param userInfo QihooUserInfo
     */
    public void onGotUserInfo(QihooUserInfo userInfo);
}
