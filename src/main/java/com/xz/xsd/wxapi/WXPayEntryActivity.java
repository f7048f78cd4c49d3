package com.xz.xsd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.common.events.WeChatPayEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the result of a WeChat Pay request. The result code goes to the
 * paying screen as a WeChatPayEvent, and the screen closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is the one the pay screens create their WXAPI with.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Results reach WeChatPayEvent only through onResp; the screen closes right after
        // handleIntent returns, whatever the intent held.
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode goes through unchanged: BaseResp.ErrCode.ERR_OK is 0 and ERR_USER_CANCEL is -2.
        EventBus.getDefault().post(new WeChatPayEvent(baseResp.errCode));
    }
}
