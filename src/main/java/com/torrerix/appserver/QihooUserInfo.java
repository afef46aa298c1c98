package com.torrerix.appserver;

/**
 * 服务器返回的用户信息
 */
public class QihooUserInfo {
}
