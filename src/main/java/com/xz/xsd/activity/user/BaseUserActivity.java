package com.xz.xsd.activity.user;

/**
 * 登录注册模块基类
 *
 */
public class BaseUserActivity extends BaseVcodeActivity {
}
