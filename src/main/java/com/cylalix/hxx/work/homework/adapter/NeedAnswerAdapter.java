/*
 * Binds one list row per student submission, showing the name, the last answer's time, the latest
 * non-empty description, and every answer's files pooled into a nested list. When isPublic is "Y",
 * a heart toggle reads the last answer's isPraised and praisedNum. Tapping it sends a praise or
 * cancel request through PraiseManager; on success the callback edits that same bean in the shared
 * list and calls notifyDataSetChanged, so getView redraws from the changed data. If the first
 * answer's sid equals the logged-in personId and fewer than 20 files are pooled, a
 * continue-answering button appears. It opens a capture or picker screen chosen by hwType and
 * passes the free slot count from getLeftExtraCount.
 */
package com.cylalix.hxx.work.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.MyListView;
import com.cylalix.hxx.view.WebImageView;
import com.cylalix.hxx.work.ActionSheet;
import com.cylalix.hxx.work.AudioRecordActivity;
import com.cylalix.hxx.work.VideoChooseActivity;
import com.cylalix.hxx.work.VideoRecordActivity;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;
import com.cylalix.hxx.work.guidance.ChoiceFiletypeActivity;
import com.cylalix.hxx.work.guidance.HandinPicActivity;
import com.cylalix.hxx.work.guidance.bean.PraiseBean;
import com.cylalix.hxx.work.guidance.manager.PraiseManager;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitAnswerBean;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitBean;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NeedAnswerAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the praise callbacks below change beans that the caller
     * also sees.
     */
    List<NewWorkStudentSubmitBean> list;
    Context context;
    String isPublic;
    /**
     * getView compares this against "t", "t1", "t2" and "t3" with equals, so it must be non-null;
     * any other value leaves the continue button doing nothing.
     */
    String hwType;
    String userType = "0";

    /**
     * Stores the arguments only; the user fields declared further down are already filled by their
     * initializers before this body runs.
     */
    public NeedAnswerAdapter(List<NewWorkStudentSubmitBean> list, Context context, String isPublic, String hwType) {
        super();
        this.list = list;
        this.context = context;
        this.isPublic = isPublic;
        this.hwType = hwType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewWorkStudentSubmitBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is cached in the view's tag so recycled rows skip the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.guidance_details_list_workitem, null);
            holder.imgview = (WebImageView) view.findViewById(R.id.imgview);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.handinwork_listview = (MyListView) view
                    .findViewById(R.id.handinwork_listview);
            holder.ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise);
            holder.clickToPraise = (ImageView) view.findViewById(R.id.clickToPraise);
            holder.praiseCount = (TextView) view.findViewById(R.id.praiseCount);
            holder.continueAddAnswer = (TextView) view.findViewById(R.id.continueAddAnswer);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String userName = getItem(pos).getsName();
        holder.username.setText(userName);
        // This is null when the JSON had no answers array, so every use below checks for null
        // first.
        final List<NewWorkStudentSubmitAnswerBean> answerList = getItem(pos).getAnswers();
        int praised = 0;
        int praiseCount = 0;
        if (answerList != null && answerList.size() > 0) {
            // Praise state always comes from the last answer; with three answers that is index 2.
            praised = answerList.get(answerList.size() - 1).getIsPraised();
            praiseCount = answerList.get(answerList.size() - 1).getPraisedNum();
        }
        // A final copy captured by the click listener, so a click acts on the state the row had
        // when it was bound.
        final int isPraise = praised;
        //表扬相关的
        if ("Y".equals(isPublic)) {
            holder.ll_praise.setVisibility(View.VISIBLE);
            // Values other than 0 and 1 leave the heart image as it is.
            if (isPraise == 0) {
                holder.clickToPraise.setImageResource(R.drawable.learn_heart_gray);
            } else if (1 == isPraise) {
                holder.clickToPraise.setImageResource(R.drawable.learn_heart);
            }
            holder.praiseCount.setText("" + praiseCount);
            holder.clickToPraise.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Needed because the heart stays clickable even when there is no answer to
                    // praise.
                    if (answerList == null || answerList.isEmpty()) {
                        return;
                    }
                    if (isPraise == 0) {
                        PraiseManager praiseManager = new PraiseManager();
                        praiseManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PraiseBean>() {
                            @Override
                            public void OnStart() {
                            }

                            @Override
                            public void OnError(String errMsg) {
                            }

                            @Override
                            public void OnEnd(PraiseBean result) {
                                //更新界面上显示的状态
                                answerList.get(answerList.size() - 1).setIsPraised(1);
                                answerList.get(answerList.size() - 1).setPraisedNum(answerList.get(answerList.size() - 1).getPraisedNum() + 1);
                                // This triggers getView again, which rebinds the row and the
                                // listener with the new isPraised value.
                                notifyDataSetChanged();
                            }
                        });
                        // Sends the last answer's aid, the logged-in user's id and name, and this
                        // row's hwId.
                        praiseManager.request(answerList.get(answerList.size() - 1).getAid(), personId, uName, getItem(pos).getHwId());
                    } else if (1 == isPraise) {
                        PraiseManager praiseManager = new PraiseManager();
                        praiseManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PraiseBean>() {
                            @Override
                            public void OnStart() {
                            }

                            @Override
                            public void OnError(String errMsg) {
                            }

                            @Override
                            public void OnEnd(PraiseBean result) {
                                //更新界面上显示的状态
                                answerList.get(answerList.size() - 1).setIsPraised(0);
                                // Mirrors the praise branch: the state goes back to 0 and the
                                // count drops by one, for example 5 becomes 4.
                                answerList.get(answerList.size() - 1).setPraisedNum(answerList.get(answerList.size() - 1).getPraisedNum() - 1);
                                notifyDataSetChanged();
                            }
                        });
                        praiseManager.request_cancel(answerList.get(answerList.size() - 1).getAid(), personId, getItem(pos).getHwId());
                    }
                }
            });
        }
        // Later answers win: with descriptions "a", "" and "b", the text shown is "b".
        String answerContent = "";
        List<NewWorkExtraBean> fileList = new ArrayList<NewWorkExtraBean>();
        for (int i = 0; answerList != null && i < answerList.size(); i++) {
            fileList.addAll(answerList.get(i).getFileResources());
            if (!StringUtil.isNullOrEmpty(answerList.get(i).getDescriptions())) {
                answerContent = answerList.get(i).getDescriptions();
            }
            // Only the last answer sets the time, after DateUtil reformats it.
            if (i == answerList.size() - 1) {
                String answerTime = answerList.get(i).getAnswerTime();
                if (!StringUtil.isNullOrEmpty(answerTime)) {
                    answerTime = DateUtil.stringToString(answerTime);
                    holder.time.setText(answerTime);
                }
            }
        }
        if (StringUtil.isNullOrEmpty(answerContent)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(answerContent);
        }

        //控制“继续作答”按钮在自己的输入人作业里画面显示
        if (answerList != null && !answerList.isEmpty()
                && personId.equals(answerList.get(0).getSid()) && fileList.size() < 20) {
            // Reached only for the user's own submission with fewer than 20 pooled files; at
            // exactly 20 files the button is hidden.
            holder.continueAddAnswer.setVisibility(View.VISIBLE);
            holder.continueAddAnswer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The branch is chosen by hwType: "t2" goes to audio, "t3" to the video sheet,
                    // "t1" to photos, and "t" to the file type chooser.
                    if (hwType.equals("t2")) {//语音作业
                        toAudio();
                    } else if (hwType.equals("t3")) {//视频作业
                        showSheetDialog(3);
                    } else if (hwType.equals("t1")) {//拍照作业
                        toImage(fileList.size());
                    } else if (hwType.equals("t")) {//图文作业
                        Intent intent = new Intent(context, ChoiceFiletypeActivity.class);
                        //额外做了20个限制
                        intent.putExtra("WorkType", 2);
                        // The remaining slot count caps how many files the chooser may add.
                        intent.putExtra("limit", getLeftExtraCount(fileList.size()));
                        context.startActivity(intent);
                    }
                }

            });
        } else {
            holder.continueAddAnswer.setVisibility(View.GONE);
        }
        // A new nested adapter is built on every bind, so the file list always matches the current
        // fileList.
        AffirmDetailsResouceAdapter adapter = new AffirmDetailsResouceAdapter(fileList, context);
        holder.handinwork_listview.setAdapter(adapter);
        return view;
    }

    //语音作业
    private void toAudio() {
        AudioRecordActivity.launchToStudentCommitWorkAnswer(context, "", 2);
    }

    //视频作业，录制视频或者添加视频
    private void showSheetDialog(int attchType) {
        // The index of the button the user picks in the sheet is passed on to addAttachs.
        ActionSheet.showSheetByWork(attchType, context, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                addAttachs(whichButton);
            }
        }, null);
    }

    private void addAttachs(int whichButton) {
        // Index 0 opens the recorder and 1 opens the picker for existing videos; any other index
        // does nothing.
        if (whichButton == 0) {
            //录制视频
            VideoRecordActivity.launchToStudentCommitHomeworkAgain(context, personId, "", 2);
        } else if (whichButton == 1) {
            //选择已有视频
            Intent intent = new Intent(context, VideoChooseActivity.class);
            intent.putExtra("UserId", personId);
            intent.putExtra("WorkType", 2);
            context.startActivity(intent);
        }
    }

    //拍照作业
    private void toImage(int hasUploadExtraCount) {
        Intent cameraIntent = new Intent(context, HandinPicActivity.class);
        // The photo screen gets the same capped slot count as the chooser.
        cameraIntent.putExtra("limit", getLeftExtraCount(hasUploadExtraCount));
        cameraIntent.putExtra("WorkType", 2);
        context.startActivity(cameraIntent);
    }

    /**
     * Returns 20 minus the files already attached, capped at 9. For example, 5 files give 15,
     * which is capped to 9, and 14 files give 6. Callers only run below 20 files, so the result
     * stays positive.
     */
    private int getLeftExtraCount(int hasUploadExtraCount) {
        //额外做了20个限制
        int leftExtraCount = 20 - hasUploadExtraCount;
        if (leftExtraCount > 9) {
            leftExtraCount = 9;
        }
        return leftExtraCount;
    }

    /**
     * Read once when the adapter is created, from the logged-in user; the click handlers and the
     * ownership check depend on these values.
     */
    String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
    String uName = AamUserBeanUtils.getInstance().getAamUserBean().getName();

    class ViewHolder {
        WebImageView imgview;
        TextView username;
        TextView time;
        TextView content;
        MyListView handinwork_listview;
        LinearLayout ll_praise;
        ImageView clickToPraise;
        TextView praiseCount;
        TextView continueAddAnswer; //作答信息里面的继续作答按钮
    }
}
