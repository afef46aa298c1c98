package com.torrerix.appserver;

/**
 * 服务器返回的access token信息
 */
public class TokenInfo {
}
