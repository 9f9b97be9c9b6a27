/*
 * Shows and edits the user's note-sync settings. These are a Wi-Fi-only switch kept only on the
 * device, two switches stored on the server, and an Evernote login toggle. onCreate loads the
 * cached UserModel and closes the screen if there is none; otherwise it wires the views and calls
 * loadState. loadState fetches the server config, keeps the device's own wifi flag, caches the
 * merged UpSet under UpSet.key() and paints it through initData. A tap on a switch flips a flag on
 * a copy of the cached UpSet. The wifi switch saves and repaints at once, while the two server
 * switches go through upNet, which reloads state on success.
 */
package com.cylalix.bluetooth.note.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.UpSet;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

/**
 * 笔记同步
 */
public class UploadTpCloudActivity extends BaseActivity implements EvernoteLoginFragment.ResultCallback {

    private ImageView upwifi;// 仅wifi下同步笔记
    private ImageView upct;//同步出错内容到云平台
    private ImageView upjy;//同步笔记到云平台
    private ImageView upever;//同步笔记到印象笔记
    private TextView upjy_pt;// 同步到
    private TextView upct_time;// 上次同步时间
    private TextView upever_time;// 上次同步时间
    private TextView upjy_time;// 上次同步时间
    /**
     * Logged-in user from the cache; its userId and userPlatformCode go into every request body,
     * and userId also keys the cached Evernote sync time.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_uptpcloud);
        // A missing entry, or one that is not a UserModel, leaves userModel null, and the screen
        // then finishes.
        Object object = com.cylalix.bluetooth.note.common.ACache.get(this).getAsObject("UserModel.key");
        if (object != null) {
            if (object instanceof UserModel) {
                userModel = (UserModel) object;
            }
        }
        if (userModel == null) {
            finish();
        } else {
            initView();
            // loadState is asynchronous, so the switches stay disabled until its success path
            // reaches initData.
            loadState();
            // The error-note sync row is shown only in the com.cylalix.hxx package; every other
            // package hides it and its divider.
            if(!getPackageName().equalsIgnoreCase("com.cylalix.hxx")){
                findViewById(R.id.uperrorLay).setVisibility(View.GONE);
                findViewById(R.id.uperrorLayLine).setVisibility(View.GONE);
            }
            setAppTitle("同步设置");
        }
    }

    /**
     * Paints each switch as cb_auton or cb_autoff from the UpSet flags, fills in the last-sync
     * times, enables every switch, and shows or hides the platform rows depending on how the user
     * logged in.
     */
    private void initData(UpSet upSet) {
        if (upSet.wifi) {
            upwifi.setImageResource(R.mipmap.cb_auton);
        } else {
            upwifi.setImageResource(R.mipmap.cb_autoff);
        }

        if (upSet.wifi) {
            upwifi.setImageResource(R.mipmap.cb_auton);
        } else {
            upwifi.setImageResource(R.mipmap.cb_autoff);
        }

        if (upSet.uperror) {
            upct.setImageResource(R.mipmap.cb_auton);
        } else {
            upct.setImageResource(R.mipmap.cb_autoff);
        }

        if (upSet.upedu) {
            upjy.setImageResource(R.mipmap.cb_auton);
        } else {
            upjy.setImageResource(R.mipmap.cb_autoff);
        }

        // The Evernote switch follows the live session, not UpSet; its time is cached per user,
        // e.g. userId 42 reads "ever_time42", and an empty value leaves the text as it was.
        if (EvernoteSession.getInstance().isLoggedIn()) {
            upever.setImageResource(R.mipmap.cb_auton);
            String upever_tpTime = ACache.get(UploadTpCloudActivity.this).getAsString("ever_time"+userModel.userId);
            if(!TextUtils.isEmpty(upever_tpTime)) {
                upever_time.setText(upever_tpTime);
            }
        } else {
            upever.setImageResource(R.mipmap.cb_autoff);
        }

        upct_time.setText(upSet.uperrorTime);
        upjy_time.setText(upSet.upeduTime);
        // This is the only place the switches are enabled, so a tap can only happen after an UpSet
        // has been cached.
        upwifi.setEnabled(true);
        upct.setEnabled(true);
        upjy.setEnabled(true);
        upever.setEnabled(true);
        // Only the remember key "tpUserLoginRememberInfo.key" (case ignored) shows the platform
        // name as "同步到<name>"; any other key, including an empty one, hides the tag, divider and
        // platform row.
        if (!TextUtils.isEmpty(userModel.userLoginRememberKey) && "tpUserLoginRememberInfo.key".equalsIgnoreCase(userModel.userLoginRememberKey)) {
            UserLoginRememberInfo userLoginRememberInfo = (UserLoginRememberInfo) ACache.get(UploadTpCloudActivity.this).getAsObject(userModel.userLoginRememberKey);
            if (userLoginRememberInfo != null && !TextUtils.isEmpty(userLoginRememberInfo.platformName)) {
                upjy_pt.setText("同步到" + userLoginRememberInfo.platformName);
            }
        } else {
            findViewById(R.id.uperrorLaytag).setVisibility(View.GONE);
            findViewById(R.id.upjy_ptline).setVisibility(View.GONE);
            findViewById(R.id.upjy_ptLay).setVisibility(View.GONE);
        }
    }

    private void initView() {
        upct_time = (TextView) findViewById(R.id.upct_time);
        upct = (ImageView) findViewById(R.id.upct);
        upjy_time = (TextView) findViewById(R.id.upjy_time);
        upjy = (ImageView) findViewById(R.id.upjy);
        upwifi = (ImageView) findViewById(R.id.upwifi);
        upever = (ImageView) findViewById(R.id.upever);
        upjy_pt = (TextView) findViewById(R.id.upjy_pt);
        upever_time = (TextView) findViewById(R.id.upever_time);
        // The click handlers read UpSet from the cache, so they stay disabled until loadState has
        // written it and initData has run.
        upwifi.setEnabled(false);
        upct.setEnabled(false);
        upjy.setEnabled(false);
        upever.setEnabled(false);
        upwifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wifi toggle stays on the device: flip, write back, repaint, with no request;
                // loadState later copies this cached value over the server's.
                UpSet upSet = (UpSet) ACache.get(UploadTpCloudActivity.this).getAsObject(UpSet.key());
                upSet.wifi = !upSet.wifi;
                ACache.get(UploadTpCloudActivity.this).put(UpSet.key(),upSet);
                initData(upSet);
            }
        });
        upct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped on a cached copy that is not written back; upNet sends it,
                // and only the reload after success re-caches it, so a failed request leaves the
                // cache and the view unchanged.
                UpSet upSet = (UpSet) ACache.get(UploadTpCloudActivity.this).getAsObject(UpSet.key());
                upSet.uperror = !upSet.uperror;
                upNet(upSet);
            }
        });
        upjy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpSet upSet = (UpSet) ACache.get(UploadTpCloudActivity.this).getAsObject(UpSet.key());
                upSet.upedu = !upSet.upedu;
                // Same pattern as the error-note switch: the new upedu value reaches the cache
                // only through loadState after the server accepts it.
                upNet(upSet);
            }
        });
        upever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so repeated taps cannot start a second logout or login; it is enabled
                // again in the posted runnable or in onLoginFinished.
                upever.setEnabled(false);
                // The session check and logout run on an xUtils background task, and x.task().post
                // returns to the UI thread before the view is touched.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        if (EvernoteSession.getInstance().isLoggedIn()) {
                            EvernoteSession.getInstance().logOut();
                            x.task().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EvernoteSession.getInstance().isLoggedIn()) {
                                        upever.setImageResource(R.mipmap.cb_auton);
                                    } else {
                                        upever.setImageResource(R.mipmap.cb_autoff);
                                    }
                                    upever.setEnabled(true);
                                }
                            });
                        } else {
                            // Login hands off to Evernote's authentication with this activity; the
                            // result comes back through onLoginFinished, which enables the switch
                            // again.
                            EvernoteSession.getInstance().authenticate(UploadTpCloudActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Ignores the successful flag and reads the session state directly, so the switch matches
     * whatever the session reports.
     */
    @Override
    public void onLoginFinished(boolean successful) {
        if (EvernoteSession.getInstance().isLoggedIn()) {
            upever.setImageResource(R.mipmap.cb_auton);
        } else {
            upever.setImageResource(R.mipmap.cb_autoff);
        }
        upever.setEnabled(true);
    }

    /**
     * Sends userId, platform code and both server flags as UTF-8 JSON to /user/setUserConfig; the
     * wifi flag is never sent, and a loading dialog spans the request.
     */
    private void upNet(final UpSet upSet) {
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/setUserConfig"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userModel.userId);
            jsonObject.put("userPlatformCode", userModel.userPlatformCode);
            jsonObject.put("isSynErrorNote",upSet.uperror);
            jsonObject.put("isSynCloud",upSet.upedu);
            StringBody stringBody = new StringBody(jsonObject.toString(), "utf-8");
            params.setRequestBody(stringBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same UpSet instance sends the request, parses the reply and turns errors into toast
        // text.
        final UpSet modelNet = new UpSet();
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpSet upSet = (UpSet)modelNet.fromJson(result);
                // On success the screen does not paint the values it sent; it reloads them from
                // the server, so the view shows what the server actually stored.
                if(upSet.isEffectiveData()) {
                    loadState();
                }else{
                    ToastUtil.showToast(upSet.resultMsg);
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
                showLoading();
            }
        });
    }

	/**
	 * Posts userId and platform code to /user/getUserConfig; on a valid reply it caches and paints
	 * the config, otherwise it toasts the server's message or the network error.
	 */
	private void loadState(){
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/getUserConfig"));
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
		final UpSet modelNet = new UpSet();
		modelNet.model(params, new BaseModel.ModelCallback<String>() {
			@Override
			public void onSuccess(String result) {
				UpSet upSet = (UpSet)modelNet.fromJson(result);
				if(upSet.isEffectiveData()) {
					// The server reply's wifi flag is replaced by the cached one; when nothing is
					// cached yet, as on a first visit, the server's value is kept.
					UpSet uptSetLoc = (UpSet) ACache.get(UploadTpCloudActivity.this).getAsObject(UpSet.key());
					if(upSet!=null && uptSetLoc!=null){
						upSet.wifi = uptSetLoc.wifi;
					}
					// Caching comes before initData because the switches that initData enables
					// read UpSet back from this cache entry.
					ACache.get(UploadTpCloudActivity.this).put(UpSet.key(),upSet);
					initData(upSet);
				}else{
					ToastUtil.showToast(upSet.resultMsg);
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
				showLoading();
			}
		});
	}
}
