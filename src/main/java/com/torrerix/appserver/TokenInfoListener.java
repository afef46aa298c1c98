package com.torrerix.appserver;

/**
 * 请求获取Token时需实现的接口
 */
public interface TokenInfoListener {

    /**
     * 接收到服务器返回的access token信息时被调用
     * 
     * @param token TokenInfo
     */
    public void onGotTokenInfo(TokenInfo token);
}
