/*
 * Lets a student write a homework answer as text plus up to nine picture, audio or video
 * attachments, and then submit it. The buttons left visible by answerType launch the attachment
 * screens. Each finished upload comes back as a broadcast, and onEventMainThread turns its bundle
 * into a display bean in mExtraList and a JSON resource object in mResourceList. ExtraAdapter
 * draws mExtraList in the grid. The send button checks the text and attachments, and a confirm
 * dialog then picks one of two answer managers by workType; a successful submission finishes the
 * activity and sends a broadcast.
 */
package com.cylalix.hxx.work.guidance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.utils.Utils;
import com.cylalix.hxx.view.CommonDialog;
import com.cylalix.hxx.work.ActionSheet;
import com.cylalix.hxx.work.AudioRecordActivity;
import com.cylalix.hxx.work.VideoChooseActivity;
import com.cylalix.hxx.work.VideoRecordActivity;
import com.cylalix.hxx.work.WorkExtraUtil;
import com.cylalix.hxx.work.bean.WorkBean;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.guidance.bean.WorkResponse;
import com.cylalix.hxx.work.guidance.manager.WorkGuidanceDetailAnswerManager;
import com.cylalix.hxx.work.homework.manager.HomeWorkDetailAnswerManager;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.view.SimpleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One onClick serves the header buttons and the attachment buttons, and chooses what to do by view
 * id.
 */
public class HandinWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are filled by x.view().inject(this) in onCreate, so they are null until that
     * call.
     */
    @ViewInject(R.id.videobtn)
    private ImageButton videobtn;
    @ViewInject(R.id.audiobtn)
    private ImageButton audiobtn;
    @ViewInject(R.id.camerabtn)
    private ImageButton camerabtn;
    @ViewInject(R.id.gv_input_extra)
    private GridView showSelectedPhotosGv;
    private static final int PICK_FROM_CAMERA = 1;
    /**
     * Caps the total number of attachments. Each picker is told how much room is left, which is
     * MAX_ATTACHS minus mExtraList.size().
     */
    private static final int MAX_ATTACHS = 9;
    /**
     * Maximum length of the typed text. onClick checks it before showing the confirm dialog.
     */
    private static final int MAX_CONTENT_LIMIT = 1000;
    /**
     * The send button. initView finds it by the id cancel instead of injecting it.
     */
    private TextView mSendBtn;
    @ViewInject(R.id.title)
    private TextView mTitle;
    @ViewInject(R.id.left_btn)
    private ImageView mBack;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    /**
     * Beans shown in the grid. ExtraAdapter holds this same list, so changing it and then calling
     * updateExtraGridView redraws the grid.
     */
    private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
    /**
     * JSON resource objects sent as the file list on submit. Each one pairs with a bean through
     * its fid, but a resource whose fid is empty stays here with no bean.
     */
    private List<JSONObject> mResourceList = new ArrayList<JSONObject>();
    private ExtraAdapter mExtraAdapter;
    /**
     * Side length in pixels of each square grid cell, set by initPram.
     */
    private int mExtraImgwidth;
    /**
     * Values of workType. Only the first two choose a resource format and a submit route; any
     * other value leaves the resource object null.
     */
    public final static int HOMEWORK_TYPE_FOR_WORK = 0;
    public final static int HOMEWORK_TYPE_FOR_PIC = 1;
    public final static int HOMEWORK_TYPE_FOR_AUDIO = 2;
    public final static int HOMEWORK_TYPE_FOR_VIDEO = 3;
    private String gudanceId;
    private String answerType;// 1为全部，2为图片，3为音频，4为视频
    /**
     * onCreate overwrites this, and a missing WorkType extra falls back to HOMEWORK_TYPE_FOR_WORK.
     */
    private int workType = -1;

    private View navigation_view;
    private View status_view;

    /**
     * Upload descriptors given at launch as JSON strings. setNotePicInfo turns them into picture
     * attachments.
     */
    private ArrayList<String> extra_info;

    private CommonDialog mCommonDialog;

    /**
     * The text and file list from the latest showHandinDialog call, read by the dialog's confirm
     * button.
     */
    private String mHandinContent;

    private JSONArray mHandinFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_handin_detail);
        // Fills the @ViewInject fields. initView and setAnswerViewVisible use those fields, so
        // this call must come before them.
        x.view().inject(this);
        gudanceId = getIntent().getStringExtra("gudanceId");
        // AnswerType must be present, because setAnswerViewVisible, onClick and getTypeStr all
        // call equals on it.
        answerType = getIntent().getStringExtra("AnswerType");
        workType = getIntent().getIntExtra("WorkType", HOMEWORK_TYPE_FOR_WORK);
        extra_info = getIntent().getStringArrayListExtra("extra_infos");
        // Local image paths. setNotePicInfo matches them by index to the extra_infos entries.
        ArrayList<String> path = getIntent().getStringArrayListExtra("list");
        initView();
        setAnswerViewVisible();
        // Registered here and unregistered in onDestroy, so upload results are received for the
        // whole life of the activity.
        registRecevier();
        // Preloaded pictures are added after initView. By then the adapter already holds
        // mExtraList, so the new beans appear in it.
        if (extra_info!=null) {
         setNotePicInfo(extra_info,path);   
        }
    }

    private void initPram() {
        // Four cells must fit across the screen after taking away three 10dp gaps and two 5dp
        // margins.
        int width = DisplayUtil.getScreenWidth(this), margin = DisplayUtil.dip2px(this, 5.0F), totalMargin = DisplayUtil
                .dip2px(this, 10.0F), totalOffset = totalMargin * 3 + margin * 2;
        // Example: on a 1080px screen where 5dp is 15px and 10dp is 30px, totalOffset is 90 + 30 =
        // 120, so each cell is floor(960 / 4) = 240px.
        mExtraImgwidth = (int)Math.floor((width - totalOffset) / 4.0);
    }

    private void initView() {
        // The cell width is computed first because the adapter's item views size themselves with
        // it.
        initPram();
        setTintResource(R.drawable.bg_top);
        // On KitKat and later, the two spacer views are set to the status and navigation bar
        // heights from the inherited helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    navigationheight));
        }
        mTitle.setText("写作业");
        mBack.setOnClickListener(this);
        audiobtn.setOnClickListener(this);
        videobtn.setOnClickListener(this);
        camerabtn.setOnClickListener(this);
        // The header's right button, id cancel, is used as the send button.
        mSendBtn = (TextView)findViewById(R.id.cancel);
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher only enables the button. It is disabled only in updateExtraGridView,
                // when the text and the attachments are both empty.
                if (!TextUtils.isEmpty(s)) {
                    mSendBtn.setEnabled(true);
                }
            }
        });

        // A transparent selector hides the default highlight on tapped cells.
        showSelectedPhotosGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mExtraAdapter = new ExtraAdapter(mExtraList);
        showSelectedPhotosGv.setAdapter(mExtraAdapter);

    }

    /**
     * Only the buttons for the allowed answer type are shown. An unknown value hides all three,
     * which leaves text as the only input.
     */
    private void setAnswerViewVisible() {
        if (answerType.equals("3")) {
            audiobtn.setVisibility(View.VISIBLE);
            videobtn.setVisibility(View.GONE);
            camerabtn.setVisibility(View.GONE);
        } else if (answerType.equals("4")) {
            audiobtn.setVisibility(View.GONE);
            videobtn.setVisibility(View.VISIBLE);
            camerabtn.setVisibility(View.GONE);
        } else if (answerType.equals("2")) {
            audiobtn.setVisibility(View.GONE);
            videobtn.setVisibility(View.GONE);
            camerabtn.setVisibility(View.VISIBLE);
        } else if (answerType.equals("1")) {
            audiobtn.setVisibility(View.VISIBLE);
            videobtn.setVisibility(View.VISIBLE);
            camerabtn.setVisibility(View.VISIBLE);
        } else {
            audiobtn.setVisibility(View.GONE);
            videobtn.setVisibility(View.GONE);
            camerabtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Every type except "1" needs at least one uploaded resource. For "1", the later
                // check only needs either text or an attachment.
                if (!answerType.equals("1") && mResourceList.isEmpty()) {
                	Toast.makeText(HandinWorkActivity.this, "必须添加" + getTypeStr()+"附件后才能提交作业", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = et_content.getText().toString();
                // Copies the current resources into a new array, so adding to or removing from
                // mResourceList later does not change the array passed to the dialog.
                JSONArray fileList = new JSONArray();
                for (int i = 0; i < mResourceList.size(); i++) {
                    fileList.put(mResourceList.get(i));
                }
                // The resource list can only be empty here when answerType is "1", because the
                // check above returned for every other type.
                if (TextUtils.isEmpty(content) && mResourceList.isEmpty()) {
                    Toast.makeText(HandinWorkActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                    mSendBtn.setEnabled(true);
                    return;
                }

                // length() counts UTF-16 units, so a 1000-unit text passes and a 1001-unit text is
                // refused.
                if (content.length() > MAX_CONTENT_LIMIT) {
                    Toast.makeText(HandinWorkActivity.this, "输入内容不能超过" + MAX_CONTENT_LIMIT + "字符", Toast.LENGTH_SHORT)
                            .show();
                    mSendBtn.setEnabled(true);
                    return;
                }
                // Nothing is submitted until the user confirms in this dialog.
                showHandinDialog(content, fileList);
                break;
            case R.id.left_btn:
                doBack();
                break;
            case R.id.audiobtn:

                // The recorder opens only while there are fewer than nine attachments. At nine,
                // the toast is shown instead.
                if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
                    AudioRecordActivity.launchToStudentCommitWorkAnswer(this, "", workType);
                } else {
                    Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.videobtn:
                // 3 = video attachment
                showSheetDialog(3);
                break;
            case R.id.camerabtn:

                // The picture screen gets the number of free slots, for example 6 when three
                // attachments already exist.
                Intent cameraIntent = new Intent(getActivity(), HandinPicActivity.class);
                cameraIntent.putExtra("limit", MAX_ATTACHS - mExtraList.size());
                cameraIntent.putExtra("WorkType", workType);
                startActivity(cameraIntent);
                break;
        }

    }

    /**
     * 提交作业
     */
    private void handinWork(String content, JSONArray fileList) {
        // Reads the signed-in user's id and name from the shared user bean. The answer is tied to
        // gudanceId from the launch intent.
        String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        String userName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
        WorkGuidanceDetailAnswerManager workGuidanceDetailAnswerManager = new WorkGuidanceDetailAnswerManager();
        // The listener runs the loading dialog: OnStart shows it, and both OnError and OnEnd
        // dismiss it.
        workGuidanceDetailAnswerManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {
                showDialog(HandinWorkActivity.this);
            }

            @Override
            public void OnError(String error) {
                dismissLoaddialog();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(WorkResponse result) {
                dismissLoaddialog();
                // Only a result equal to this code counts as success. Any other result shows the
                // server's desc, or a generic failure toast when the result or its desc is null.
                if (result != null && "000000".equals(result.getResult())) {
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    // The activity finishes first, then the broadcast tells any listener for this
                    // action that the work was handed in.
                    finish();
                    Intent intent = new Intent("action_guidance_workhandin");
                    sendBroadcast(intent);
                } else {
                    if (result != null) {
                        String desc = result.getDesc();
                        if (desc != null) {
                            Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // The request starts here, and the callbacks above handle every outcome.
        workGuidanceDetailAnswerManager.addAnswer(gudanceId, personId, userName, content, fileList);
    }

    /**
     * The room check comes first, so the sheet is never shown once nine attachments exist.
     */
    private void showSheetDialog(final int attchType) {
        if (mExtraList == null || mExtraList.size() >= MAX_ATTACHS) {
            Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG).show();
            return;
        }
        // The chosen button index goes to addAttachs together with the attachment type.
        ActionSheet.showSheetByWork(attchType, this, new ActionSheet.OnActionSheetSelected() {

            @Override
            public void onClick(int whichButton) {
                addAttachs(attchType, whichButton);
            }
        }, null);
    }

    private void addAttachs(int attchType, int whichButton) {
        // Both kinds of picker get the user id. A whichButton value other than 0 or 1 does
        // nothing.
        String userId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();

        // 1 = picture, 3 = video
        if (1 == attchType) {
            if (whichButton == 0) {
                openImageCaptureMenu();
            } else if (whichButton == 1) {
                openCustomGallery(userId);
            }
        } else if (3 == attchType) {
            if (whichButton == 0) {
                // 0录像 ,1:采集
                VideoRecordActivity.launchToStudentCommitHomeworkAgain(this, userId, gudanceId, workType);

            } else if (whichButton == 1) {
                // The video chooser gets the user id and workType but no slot limit, so only
                // showSheetDialog guards the count here.
                Intent intent = new Intent(this, VideoChooseActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("WorkType", workType);
                startActivity(intent);
            }
        }
    }

    private void openCustomGallery(String userId) {
        // Opens a multi-select gallery through an implicit action and passes the number of free
        // slots as limit.
        Intent intent = new Intent("net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG");
        intent.putExtra("limit", MAX_ATTACHS - mExtraList.size());
        intent.putExtra("UserId", userId);
        startActivity(intent);
    }

    protected void openImageCaptureMenu() {
    }

    private void registRecevier() {
        // The receiver listens for this upload-success action only.
        IntentFilter flilter = new IntentFilter("com.hxx.action.upload_success");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gridUpdateReceiver, flilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gridUpdateReceiver, flilter);
        }

    }

    /**
     * Takes the nested bundle extra and passes it to onEventMainThread. Receivers registered this
     * way run on the main thread, so the grid can be changed directly.
     */
    private BroadcastReceiver gridUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                onEventMainThread(intent.getBundleExtra("bundle"));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registRecevier in onCreate, so the receiver does not outlive the activity.
        if (gridUpdateReceiver != null) {
            unregisterReceiver(gridUpdateReceiver);
        }
    }

    /**
     * 删除附件
     */
    private void deleteExtra(WorkBean workExtraUIBean) {
        // Removes the bean by equality, then removes the first resource object whose fid equals
        // the bean's resource id.
        mExtraList.remove(workExtraUIBean);
        if (!mResourceList.isEmpty()) {
            for (int i = 0; i < mResourceList.size(); i++) {
                JSONObject extraObject = mResourceList.get(i);
                String resourceUrl = extraObject.optString("fid");
                // The loop has to break after removing, because removal shifts the later items
                // while the loop walks by index. Only one match is removed, even if fids repeat.
                if (resourceUrl.equals(workExtraUIBean.getResourceId())) {
                    mResourceList.remove(extraObject);
                    break;
                }
            }
        }

    }

    /**
     * Callers change mExtraList first and then call this. It redraws the adapter and enables the
     * send button when there is an attachment or text.
     */
    private void updateExtraGridView() {
        if (mExtraList != null) {
            mExtraAdapter.setExtraList(mExtraList);
            String content = et_content.getText().toString();
            if (mExtraList.isEmpty() && TextUtils.isEmpty(content)) {
                mSendBtn.setEnabled(false);
            } else {
                mSendBtn.setEnabled(true);
            }
        }
        setGridViewVisible();
    }

    /**
     * GONE takes the empty grid out of the layout, so it leaves no blank space.
     */
    private void setGridViewVisible() {
        if (mExtraList.isEmpty()) {
            showSelectedPhotosGv.setVisibility(View.GONE);
        } else {
            showSelectedPhotosGv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the audio length on a worker thread, because MediaPlayer.prepare blocks. The view's
     * tag carries the result to the UI thread.
     */
    private void setAudioDuration(final TextView tv, final String url, final WorkBean workExtraUIBean) {
        new Thread() {
            public void run() {
                super.run();
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(url); // url为音频文件路径，本地或网络
                    // If setDataSource or prepare throws, no tag is set, and the UI step below
                    // leaves the text as it was.
                    player.prepare();
                    int duration = player.getDuration();
                    tv.setTag(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The player is stopped and released whether or not preparation worked.
                    player.stop();
                    player.release();
                }
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (tv != null && tv.getTag() instanceof Integer) {
                            int time = (Integer)tv.getTag();
                            // Milliseconds are rounded up to whole seconds. For example, 2500 ms
                            // becomes 3 followed by two apostrophes.
                            String timelong = (int)Math.ceil(time / 1000.0) + "''";
                            tv.setText(timelong);
                            // The text is cached on the bean, so when the row is drawn again it
                            // shows the text without measuring again.
                            workExtraUIBean.setVoice_lenght(timelong);
                        }
                    }
                });

            };
        }.start();
    }

    /**
     * The thumbnail is decoded in doInBackground. Only onPostExecute touches the view, and it runs
     * on the main thread.
     */
    private void loadVideoThumb(final String url, final ImageView imgView, final int width, final int height) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bm = null;
                // An empty url gives a null bitmap, and a null bitmap leaves the image view
                // unchanged.
                if (!TextUtils.isEmpty(url)) {
                    bm = Utils.createVideoThumbnail(url, width, height);
                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                if (bm != null) {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    Log.e("peng", "loadVideoThumb, w=" + w + ", h=" + h);
                    imgView.setImageBitmap(bm);
                }
            }
        };

        task.execute();
    }

    /**
     * Adapts the shared attachment list. Each attachment type gets its own layout, delete button
     * and tap action.
     */
    private class ExtraAdapter extends BaseAdapter {
        List<WorkBean> extraList;

        public ExtraAdapter(List<WorkBean> extraList) {
            this.extraList = extraList;
        }

        @Override
        public int getCount() {
            return extraList.size();
        }

        @Override
        public WorkBean getItem(int position) {
            return extraList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Android requires this value to be between 0 and getViewTypeCount() - 1, so
         * getExtraType() must return 1, 2 or 3 for every item.
         */
        @Override
        public int getItemViewType(int position) {
            return extraList.get(position).getExtraType() - 1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * updateExtraGridView passes mExtraList itself, so this call mainly serves to redraw the
         * grid.
         */
        public void setExtraList(List<WorkBean> list) {
            this.extraList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleViewHolder viewHolder = null;
            // The layout is chosen by the type string the create methods set: "3" is audio, "4"
            // video and "2" picture. Each item must carry one of these, because only these
            // branches create a holder.
            String typeStr = extraList.get(position).getExtraTypeStr();

            if (typeStr.equals("3")) {
                viewHolder = SimpleViewHolder.get(HandinWorkActivity.this, convertView, parent,
                        R.layout.work_detail_extra_audio_item);
                initExtraAudioView(extraList.get(position), viewHolder);

            } else if (typeStr.equals("4")) {
                viewHolder = SimpleViewHolder.get(HandinWorkActivity.this, convertView, parent,
                        R.layout.work_detail_extra_video_item);
                initExtraVideoView(extraList.get(position), viewHolder);

            } else if (typeStr.equals("2")) {// image
                viewHolder = SimpleViewHolder.get(HandinWorkActivity.this, convertView, parent,
                        R.layout.work_detail_extra_image_item);
                initExtraPicView(extraList.get(position), viewHolder);

            }

            return viewHolder.getConvertView();
        }

        private void initExtraPicView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            ImageView iv_logo = (ImageView)viewHolder.getView(R.id.iv_logo);
            ImageView delete = (ImageView)viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);

            iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every image cell is a square of mExtraImgwidth on each side.
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(mExtraImgwidth, mExtraImgwidth));

            ImageLoader.getInstance().displayImage("file://" + workExtraUIBean.getUrl(), iv_logo);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting updates both lists, then redraws the grid and checks the send
                    // button again.
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects only the picture urls, in grid order, so the viewer pages through
                    // pictures alone.
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < extraList.size(); i++) {
                        WorkBean item = extraList.get(i);
                        if (item.getExtraTypeStr().equals("2")) {
                            urls.add(item.getUrl());
                        }
                    }
                    // Example: with audio, picture A, video and picture B in the grid, tapping B
                    // gives urls [A, B] and index 1. A url that is not found leaves index at 0.
                    int index = 0;
                    for (int i = 0; i < urls.size(); i++) {
                        if (workExtraUIBean.getUrl().equals(urls.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    ImagePackage imagePackage = new ImagePackage();
                    imagePackage.setUrls(urls);
                    WorkExtraUtil.openPic(HandinWorkActivity.this, imagePackage, index);
                }
            });
        }

        private void initExtraAudioView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            LinearLayout lay = (LinearLayout)viewHolder.getView(R.id.lay);
            // The audio tile uses the same square size as the picture and video tiles.
            lay.setLayoutParams(new RelativeLayout.LayoutParams(mExtraImgwidth, mExtraImgwidth));
            ImageView delete = (ImageView)viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            TextView timeView = (TextView)viewHolder.getView(R.id.tv_time_length);
            String time_lenght = workExtraUIBean.getVoice_lenght();
            // When no length is cached, the duration is measured in the background and written
            // into this view when ready.
            if (TextUtils.isEmpty(time_lenght)) {
                String voice_path = workExtraUIBean.getUrl();
                setAudioDuration(timeView, voice_path, workExtraUIBean);
            } else {
                timeView.setText(time_lenght);
            }

            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkExtraUtil.openAudioFromLocal(HandinWorkActivity.this, workExtraUIBean.getUrl(), "", true);
                }
            });
        }

        private void initExtraVideoView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            ImageView iv_logo = (ImageView)viewHolder.getView(R.id.iv_logo);
            iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cover overlay gets the same size as the thumbnail so it sits exactly on top of
            // it.
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(mExtraImgwidth, mExtraImgwidth));
            ImageView iv_logo_cover = (ImageView)viewHolder.getView(R.id.iv_logo_cover);
            iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(mExtraImgwidth, mExtraImgwidth));

            ImageView delete = (ImageView)viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            // The thumbnail is requested at the cell size.
            loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, mExtraImgwidth, mExtraImgwidth);

            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkExtraUtil.openVideo(HandinWorkActivity.this, workExtraUIBean.getUrl(), "");
                }
            });
        }
    }

    /**
     * Called from onEventMainThread with the upload bundle. Its path entry is the local file shown
     * in the grid.
     */
    private void createPicExtra(Bundle bundle, JSONObject resourceObject) {
        String imgPath = bundle.getString("path");
        // A null resource object, which comes from a workType outside the two handled values,
        // shows the failure toast and adds nothing.
        if (resourceObject != null) {
            // The resource is kept even when its fid is empty, but the bean is added only when the
            // fid is non-empty, so the two lists can differ in size.
            mResourceList.add(resourceObject);
            WorkBean pic = new WorkBean();
            pic.setExtraTypeStr("2");
            pic.setResourceId(resourceObject.optString("fid"));
            pic.setUrl(imgPath);
            if (!TextUtils.isEmpty(resourceObject.optString("fid"))) {
                mExtraList.add(pic);
            }
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as createPicExtra, but the bean is marked as video with the type string "4".
     */
    private void createVideoExtra(Bundle bundle, JSONObject resourceObject) {
        String path = bundle.getString("path");
        if (resourceObject != null) {
            mResourceList.add(resourceObject);
            WorkBean video = new WorkBean();
            video.setExtraTypeStr("4");
            video.setResourceId(resourceObject.optString("fid"));
            video.setUrl(path);
            if (!TextUtils.isEmpty(resourceObject.optString("fid"))) {
                mExtraList.add(video);
            }
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same steps again for audio, with the type string "3". The duration is filled in later, when
     * the row is drawn.
     */
    private void createVoiceExtra(Bundle bundle, JSONObject resourceObject) {
        String path = bundle.getString("path");
        if (resourceObject != null) {
            mResourceList.add(resourceObject);
            WorkBean voice = new WorkBean();
            voice.setExtraTypeStr("3");
            voice.setResourceId(resourceObject.optString("fid"));
            voice.setUrl(path);
            if (!TextUtils.isEmpty(resourceObject.optString("fid"))) {
                mExtraList.add(voice);
            }
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles one upload result. extra_info holds the uploaded file's JSON, and answer_type
     * chooses which kind of attachment to build.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String extraInfo = bundle.getString("extra_info");
            try {
                // Malformed JSON throws here. The catch below logs it and nothing is added.
                JSONObject extraObject = new JSONObject(extraInfo);
                String answer_type = bundle.getString("answer_type");
                if (answer_type != null) {
                    JSONObject resourceObject = null;
                    // workType chooses the resource format. Any other value leaves resourceObject
                    // null, which the create methods report as a failed upload.
                    if (workType == HOMEWORK_TYPE_FOR_WORK) {
                        resourceObject = newResourceObject(extraObject);
                    } else if (workType == HOMEWORK_TYPE_FOR_PIC) {
                        resourceObject = newHwResourceObject(extraObject);
                    }
                    if (answer_type.equals("3")) {
                        createVoiceExtra(bundle, resourceObject);
                    } else if (answer_type.equals("4")) {
                        createVideoExtra(bundle, resourceObject);
                    } else if (answer_type.equals("2")) {
                        Log.e("peng", "WorkAnswerActivity---------->ANSWER_PIC, extraObject = " + extraObject);
                        createPicExtra(bundle, resourceObject);
                    }
                    // Runs for every non-null answer_type, including one that matched no branch,
                    // so the grid and the send button are refreshed either way.
                    updateExtraGridView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the resource entry for HOMEWORK_TYPE_FOR_WORK submissions. It adds the current user's
     * id, name and platform code to the upload's fields.
     */
    private JSONObject newResourceObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
            String userName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
            String platformCode = AamUserBeanUtils.getInstance().getAamUserBean().getPlatformCode();
            // optString turns a missing field into an empty string instead of failing.
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("userId", personId);
            resourceObject.put("userName", userName);
            resourceObject.put("platformCode", platformCode);
            resourceObject.put("ext", extraObject.optString("resourceExt"));
            resourceObject.put("length", extraObject.optString("resourceSize"));
            // fid repeats resourceId, so deleteExtra and the create methods find the id under the
            // same key in both formats.
            resourceObject.put("fid", extraObject.optString("resourceId"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Closes at once when nothing has been entered. Otherwise it asks before throwing away the
     * text or the attachments.
     */
    private void doBack() {
        String content = et_content.getText().toString();
        if (TextUtils.isEmpty(content) && mResourceList.isEmpty()) {
            finish();
        } else {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
            // The left button confirms and finishes the activity. The right button only closes the
            // dialog.
            dialogBuilder.withTitle("确定放弃正在编辑的作业内容？").withMessage(null);

            dialogBuilder.withDividerColor(null).withButtonLeftText("确定").withButtonRightText("取消")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            finish();
                        }
                    }).setButtonRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).show();
        }
    }

    /**
     * The system back key goes through the same discard check as the header back button.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Builds the resource entry for HOMEWORK_TYPE_FOR_PIC submissions. It uses other key names, a
     * fixed fileType and no user fields.
     */
    private JSONObject newHwResourceObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceOldName", extraObject.optString("resourceName"));
            resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
            resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
            resourceObject.put("fileType", "2");
            resourceObject.put("fid", extraObject.optString("resourceId"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Works like handinWork but submits through HomeWorkDetailAnswerManager.addHWAnswer. Success
     * and failure are handled the same way.
     */
    private void commitBlendHomeWork(String content, JSONArray fileList) {
        String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        String userName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
        HomeWorkDetailAnswerManager homeWorkDetailAnswerManager = new HomeWorkDetailAnswerManager();
        homeWorkDetailAnswerManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {
                showDialog(HandinWorkActivity.this);
            }

            @Override
            public void OnError(String error) {
                dismissLoaddialog();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(WorkResponse result) {
                dismissLoaddialog();
                if (result != null && "000000".equals(result.getResult())) {
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    Intent intent = new Intent("action_guidance_workhandin");
                    sendBroadcast(intent);
                } else {
                    if (result != null) {
                        String desc = result.getDesc();
                        if (desc != null) {
                            Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        homeWorkDetailAnswerManager.addHWAnswer(gudanceId, personId, userName, content, fileList);
    }

    private void showHandinDialog(final String content, final JSONArray fileList) {
        // The dialog is built once; its confirm button submits the content and fileList of the
        // latest call.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this, R.style.Loading, R.layout.tishi_dialog);
            TextView settip = ((TextView)mCommonDialog.findViewById(R.id.tv_tishi));
            settip.setText("作业提交后不可更改，确认提交？");

            TextView setok = (TextView)mCommonDialog.findViewById(R.id.tv_ok);
            TextView setcancel = (TextView)mCommonDialog.findViewById(R.id.tv_cancel);
            setok.setText("确定");
            setok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // workType chooses where to submit. Any value other than the two handled ones
                    // closes the dialog without submitting.
                    if (workType == HOMEWORK_TYPE_FOR_WORK) {
                        handinWork(mHandinContent, mHandinFileList);
                    } else if (workType == HOMEWORK_TYPE_FOR_PIC) {
                        commitBlendHomeWork(mHandinContent, mHandinFileList);
                    }
                }
            });
            setcancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            mCommonDialog.setparams();
        }
        mHandinContent = content;
        mHandinFileList = fileList;
        mCommonDialog.show();
    }

    protected void dismissDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (null != mCommonDialog && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
    }
    
    /**
     * Gives the type label for the missing-attachment toast. "1" or any unknown type returns an
     * empty string, and onClick calls this only when answerType is not "1".
     */
    private String getTypeStr(){
    	String str = "";
         if (answerType.equals("2")) {
        	 str = "图片";
        } else if (answerType.equals("3")) {
        	str = "音频";
        } else if (answerType.equals("4")) {
        	str = "视频";
        }
         
        return str;
    }

    /**
     * Starts this screen with the WorkType, AnswerType and gudanceId extras that onCreate reads.
     */
    public static void gotoHandinWorkActivity(Context context, String extra_info, int workType, String answerType,
            String gudanceId, String path) {
        Intent intent = new Intent(context, HandinWorkActivity.class);
        intent.putExtra("WorkType", workType);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("gudanceId", gudanceId);
        intent.putExtra("extra_info", extra_info);
        context.startActivity(intent);
    }

    /**
     * Adds preloaded pictures. Entry i of extra_infos pairs with entry i of imgPath, so imgPath
     * must be at least as long.
     */
    private void setNotePicInfo(ArrayList<String> extra_infos,ArrayList<String> imgPath ) {
        for (int i = 0; i < extra_infos.size(); i++) {
            // The try sits inside the loop, so a bad entry is logged and the remaining entries are
            // still processed.
            try {
            JSONObject extraObject = new JSONObject(extra_infos.get(i));
            
            if (extraObject==null) {
                return;
            }
            JSONObject resourceObject = null;
            if (workType == HOMEWORK_TYPE_FOR_WORK) {
                resourceObject = newResourceObject(extraObject);
            } else if (workType == HOMEWORK_TYPE_FOR_PIC) {
                resourceObject = newHwResourceObject(extraObject);
            }
            if (resourceObject != null) {
                // Follows the same rule as createPicExtra: the resource is kept, and the bean is
                // added only when its fid is non-empty.
                mResourceList.add(resourceObject);
                WorkBean pic = new WorkBean();
                pic.setExtraTypeStr("2");
                pic.setResourceId(resourceObject.optString("fid"));
                pic.setUrl(imgPath.get(i));
                if (!TextUtils.isEmpty(resourceObject.optString("fid"))) {
                    mExtraList.add(pic);
                }
            }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        
    }
}
