package com.androidesk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.view.user.WXLoginUtil;
import com.androidesk.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat answers sign-in and share requests to. It hands the answer on and finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** Told the outcome of the sign-in that WXLoginUtil.loginWX started */
    public static WXLoginUtil.WXLoginAuthorizationListener loginControlListener;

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
     * A sign-in answer goes to loginControlListener: success, cancel, or denied for every other
     * code. A share answer is shown as a toast, and a finished share counts.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (loginControlListener != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    loginControlListener.success(authResp);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    loginControlListener.cancel(authResp);
                } else {
                    loginControlListener.denied(authResp);
                }
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(getBaseContext(), R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
                KVManager.increaseShareCount();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(getBaseContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
