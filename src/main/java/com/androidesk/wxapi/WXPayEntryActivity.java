package com.androidesk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.view.user.WXLoginUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat Pay answers to. It only passes WeChat's answer on to payListener; whether
 * anything was bought is for the server to say.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface PayListener {
        void success(PayResp payResp);

        void fail(PayResp payResp);

        void cancel(PayResp payResp);

        void other(PayResp payResp);
    }

    /** Set by the page that sent the pay request */
    public static PayListener payListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXLoginUtil.getWXAPI(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WXLoginUtil.getWXAPI(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * WeChat's codes: 0 paid, -1 failed, -2 cancelled by the user; any other goes to other.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payListener != null) {
            PayResp payResp = (PayResp) resp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                payListener.success(payResp);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                payListener.fail(payResp);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payListener.cancel(payResp);
            } else {
                payListener.other(payResp);
            }
        }
        finish();
    }
}
