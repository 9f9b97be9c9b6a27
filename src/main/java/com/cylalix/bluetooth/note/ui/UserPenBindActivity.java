/*
 * Lets the logged-in user unbind their smart pen. onCreate wires the button to a confirmation
 * dialog and loads the cached UserModel, finishing if there is none. The dialog's right button
 * calls unbind, which posts to /pen/unbind. On success it clears the pen address, disconnects the
 * pen client, writes the user back to the cache and closes the screen. Cancelling the loading
 * dialog sends message 1 to the handler, which cancels cancelable if it is set.
 */
package com.cylalix.bluetooth.note.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.url.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class UserPenBindActivity extends BaseActivity {
    /**
     * Request handle that handler message 1 cancels; it is null-checked and skipped if already
     * cancelled.
     */
    org.xutils.common.Callback.Cancelable cancelable;
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_pen_binding);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbinding(v);
            }
        });

        // Same cache key as the other screens, and unbind writes back under it, so they see the
        // cleared pen address.
        Object object = ACache.get(this).getAsObject("UserModel.key");
        if (object != null) {
            if (object instanceof UserModel) {
                userModel = (UserModel) object;
            }
        }
        if (userModel == null) {
            finish();
        } else {
            setAppTitle("配对智能笔");
        }
    }

    private void unbinding(View v) {
        // The confirmation uses the note_pen_binding_dialog layout; only the right button goes on
        // to unbind, while the left button and cancel do nothing.
        DialogUtils.showMessageDialogByLayout(this, new DialogUtils.MessageDialogListener() {
            @Override
            public void onCancel(DialogInterface dialog, boolean isbtn) {

            }

            @Override
            public void onClickLeft(View view) {
            }

            @Override
            public void onClickRight(View view) {
                unbind();
            }
        },R.layout.note_pen_binding_dialog,null);
    }

    private void unbind(){
        // The body carries only userId and userPlatformCode; no pen address is sent.
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/pen/unbind"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userModel.userId);
            jsonObject.put("userPlatformCode", userModel.userPlatformCode);
            StringBody stringBody = new StringBody(jsonObject.toString(), "utf-8");
            params.setRequestBody(stringBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BaseModel modelNet = new BaseModel();
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseModel baseModel = (BaseModel) modelNet.fromJson(result);
                // The order is clear the address, disconnect the pen, save the user, then close,
                // so the cached user no longer holds a pen. A rejected reply only shows resultMsg
                // and keeps the screen open.
                if(baseModel.isEffectiveData()){
                    userModel.penAddress = "";
                    PenClientCtrl.getInstance(getApplicationContext()).disconnect();
                    ACache.get(UserPenBindActivity.this).put("UserModel.key",userModel);
                    finish();
                }else{
                    ToastUtil.showToast(baseModel.resultMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(modelNet.netThrowable(ex));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onStart() {
                // showLoading returns the dialog, and its cancel listener routes through handler
                // message 1 instead of cancelling here.
                showLoading().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }

    /**
     * Created while the activity is built, so it runs on the main thread; only message 1 is
     * handled, and any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (cancelable!=null && !cancelable.isCancelled()) {
                            cancelable.cancel();
                        }
                        break;
                }
            }
        }
    };

}
