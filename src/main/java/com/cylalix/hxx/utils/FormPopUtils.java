/*
 * Shows a drop-down menu of five rows under an anchor view and reports which row was tapped.
 * Callers take the shared instance, register an OnFormClickLinster, call initPop with a context
 * and a badge count, then call show with the anchor. Each row's click handler first passes that
 * row's fixed code to the listener and then dismisses the popup. Because the instance is shared,
 * the listener, context and popup in use are those from the latest setFormLinstener and initPop
 * calls.
 */
package com.cylalix.hxx.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.hxx.R;

public class FormPopUtils {
    private Context mcontext;
    private LinearLayout mExamNotes,mVideoRecording,mAnalytical,mrecommendedSchools,mMessageCenter;
    private PopupWindow popupWindow;
    /**
     * Created lazily by getInstance and returned on every later call.
     */
    private static FormPopUtils utils=null;
    private OnFormClickLinster mlinstener;
    /**
     * These are the values the listener receives, one per row handler. The constants are private,
     * so a receiver that switches on them has to use the same numbers.
     */
    private static final int MESAGE_CENTER=0,EXAM_NOTES=1,VIDEO_RECORDING=2,ANALYTICAL_WRONG_QUESTION=3,RECOMMEDDED_SCHOOLS=4;
    public interface OnFormClickLinster{
        void OnFormClick(int pos);
    }
    private String selectTitle = "";
    private TextView mInfo;
    private int count=0;
    public static FormPopUtils getInstance(){
        if(utils==null){
            utils=new FormPopUtils();
        }
        return utils;
    }

    public void setFormLinstener(OnFormClickLinster listener){
        mlinstener=listener;
    }
    /**
     * Builds a new popup on every call and replaces the earlier reference, so this must run before
     * show. Until it has run once, show does nothing.
     */
    public void initPop(Context context,int mcount) {
        this.mcontext=context;
        this.count=mcount;
        View popItem = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
        mInfo = (TextView) popItem.findViewById(R.id.tv_info_number);
        // A count of 3 shows "3". Zero makes the badge INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if(count!=0){
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(String.valueOf(count));
        }else{
            mInfo.setVisibility(View.INVISIBLE);
        }
        mrecommendedSchools = (LinearLayout) popItem.findViewById(R.id.lly_recommended_schools);
        mrecommendedSchools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, and the popup still closes. It is called before
                // dismiss, so it runs while the popup is still on screen.
                if(mlinstener!=null){
                    mlinstener.OnFormClick(RECOMMEDDED_SCHOOLS);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        mAnalytical = (LinearLayout) popItem.findViewById(R.id.lly_analytical_wrong_question);
        mAnalytical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlinstener!=null){
                    mlinstener.OnFormClick(ANALYTICAL_WRONG_QUESTION);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        mMessageCenter = (LinearLayout) popItem.findViewById(R.id.lly_message_center);
        mMessageCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlinstener!=null){
                    mlinstener.OnFormClick(MESAGE_CENTER);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mExamNotes = (LinearLayout) popItem.findViewById(R.id.lly_exam_notes);
        mExamNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlinstener!=null){
                    mlinstener.OnFormClick(EXAM_NOTES);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mVideoRecording = (LinearLayout) popItem.findViewById(R.id.lly_video_recording);
        mVideoRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlinstener!=null){
                    mlinstener.OnFormClick(VIDEO_RECORDING);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // Wraps the inflated view at its natural size. Focusable lets it take the back key, and
        // outside-touchable together with a background drawable lets a touch outside dismiss it.
        popupWindow = new PopupWindow(popItem, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

    }

    /**
     * Puts the popup's top-left corner 125 dp left of the anchor's left edge and just below its
     * bottom edge, in screen coordinates. Take an anchor at screen x 600, y 100 that is 80 px
     * high, where dip2px yields 250: the popup goes to x 350, y 180. This needs initPop first,
     * both for the popup and for mcontext.
     */
    public void show(View rlParent) {
        if (popupWindow != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int[] locations = new int[2];
            rlParent.getLocationOnScreen(locations);
            popupWindow.showAtLocation(rlParent, Gravity.NO_GRAVITY,
                    locations[0] - DensityUtil.dip2px(mcontext,125), locations[1] + rlParent.getHeight());
        }
    }

    /**
     * Converts dp to pixels with the display density of mcontext. For example, 125 dp at density 2
     * gives 250 px, truncated to int.
     */
    private int getViewWidthByDp(int width) {
        Resources r = mcontext.getResources();
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width,r.getDisplayMetrics());
        return px;
    }
}
