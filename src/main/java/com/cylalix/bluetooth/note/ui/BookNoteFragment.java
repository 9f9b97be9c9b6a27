/*
 * Shows one notebook page, identified by section, owner, bookcode and page number, in a
 * SampleImageView, and keeps it updated from pen broadcasts sent through the host's local
 * broadcast manager. The page ids come from the fragment arguments on first creation or from saved
 * state after recreation, and onSaveInstanceState writes them back. Matching broadcasts add the
 * dot to the view and redraw the page bitmap, which is fetched from the host. The stroke-finish
 * callback asks the host for the dots stored under a key built from the four ids. The attached
 * context is cast to EditBookPageActivity throughout, so the host must be that activity.
 */
package com.cylalix.bluetooth.note.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.pen.SampleImageView;

import java.util.ArrayList;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;

public class BookNoteFragment extends Fragment {
    /**
     * A value of -1 means no page is set. The view switches page only when all four ids differ
     * from -1.
     */
    private int currentSectionId = -1;
    private int currentOwnerId = -1;
    private int currentBookcodeId = -1;
    private int currentPagenumber = -1;
    private View root;
    SampleImageView mSampleView;
    /**
     * The number shown in paperTextView. A value of 0 hides the label.
     */
    private int paper;
    TextView paperTextView;

    /**
     * Set in onAttach and used, cast to EditBookPageActivity, for bitmaps, dots and the broadcast
     * manager.
     */
    Context context;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is inflated once and reused whenever the view is recreated.
        if (root == null) {
            root = inflater.inflate(R.layout.note_pen_fragment_editnote, null);
        }

        // A view can have only one parent, so the reused root is detached first. Returning it
        // still attached would make the new container's addView throw IllegalStateException.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sectionId",currentSectionId);
        outState.putInt("ownerId",currentOwnerId);
        outState.putInt("bookcodeId",currentBookcodeId);
        outState.putInt("page_number",currentPagenumber);
        outState.putInt("paper",paper);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int sectionId, ownerId, bookcodeId, page_number;
        // A null state means first creation, so the ids come from the arguments, which must then
        // be present.
        if (savedInstanceState == null) {
            sectionId = this.getArguments().getInt("sectionId", -1);
            ownerId = this.getArguments().getInt("ownerId", -1);
            bookcodeId= this.getArguments().getInt("bookcodeId", -1);
            page_number= this.getArguments().getInt("page_number", -1);
            paper=this.getArguments().getInt("paper",-1);
        } else
        {
            sectionId = savedInstanceState.getInt("sectionId", -1);
            ownerId = savedInstanceState.getInt("ownerId", -1);
            bookcodeId= savedInstanceState.getInt("bookcodeId", -1);
            page_number= savedInstanceState.getInt("page_number", -1);
            paper=savedInstanceState.getInt("paper",-1);
        }
        // initView binds mSampleView and paperTextView, so it must run before either is used
        // below.
        initView();
        if (sectionId!=-1&&ownerId!=-1&&bookcodeId!=-1&&page_number!=-1) {
            currentSectionId = sectionId;
            currentOwnerId = ownerId;
            currentBookcodeId = bookcodeId;
            currentPagenumber = page_number;
            mSampleView.changePage(currentSectionId, currentOwnerId, currentBookcodeId,
                    currentPagenumber);
            // Posting queues the bitmap fetch on the view's message queue, so it runs after
            // changePage instead of inside onActivityCreated.
            mSampleView.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ((EditBookPageActivity) context).getMBitmap(currentSectionId,
                            currentOwnerId, currentBookcodeId, currentPagenumber);
                    if (bitmap!=null)
                        mSampleView.setMBitmap(bitmap,currentSectionId,currentOwnerId,currentBookcodeId, currentPagenumber,-1,-1);
                }
            });

        }
        // INVISIBLE hides the label but keeps its layout space.
        if (paper==0)
            paperTextView.setVisibility(View.INVISIBLE);
        else {
            paperTextView.setText(String.valueOf(paper));
            paperTextView.setVisibility(View.VISIBLE);
        }
        // The same receiver is unregistered before registering, so running onActivityCreated again
        // never leaves it registered twice.
        IntentFilter intentFilter=new IntentFilter("action_pen_dot");
        intentFilter.addAction("action_pen_tempdot");
        ((EditBookPageActivity)context).localBroadcastManager.unregisterReceiver(mReceiver);
        ((EditBookPageActivity)context).localBroadcastManager.registerReceiver(mReceiver,intentFilter);
    }



    private void initView() {
        mSampleView = (SampleImageView) root.findViewById(R.id.sampleView);
        paperTextView= (TextView) root.findViewById(R.id.paper);
        // The key joins the ids with underscores. For example, section 3, owner 27, bookcode 603
        // and page 12 give "3_27_603_12".
        mSampleView.penStrokesFinish = new SampleImageView.PenStrokesFinish() {
            @Override
            public ArrayList<Dot> finish() {
                ArrayList<Dot> dots= ((EditBookPageActivity)context).getDots(currentSectionId + "_"
                        + currentOwnerId + "_" + currentBookcodeId + "_" + currentPagenumber);
                return dots;
            }
        };
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("action_pen_dot".equals(action)) {
                Dot dot = intent.getParcelableExtra("dot");
                // The dot's noteId is compared with the bookcode and its pageId with the page
                // number. Dots for other pages are ignored.
                if (currentSectionId == dot.sectionId && currentOwnerId == dot.ownerId
                        && currentBookcodeId == dot.noteId
                        && currentPagenumber == dot.pageId) {
                    mSampleView.addDot(dot,true);
                    Bitmap bitmap = ((EditBookPageActivity) context).getMBitmap(
                            currentSectionId, currentOwnerId, currentBookcodeId,
                            currentPagenumber);
                    if (bitmap != null) {
                        float x = 0;
                        float y = 0;
                        // The dot's coordinates are passed only on pen-up. Otherwise 0, 0 is
                        // passed.
                        if (DotType.isPenActionUp(dot.dotType)) {
                            x = dot.x;
                            y = dot.y;
                        }
                        mSampleView.setMBitmap(bitmap, currentSectionId, currentOwnerId,
                                currentBookcodeId, currentPagenumber, x, y);
                    }
                }
            } else if ("action_pen_tempdot".equals(action)) {
                // The ids arrive as int extras defaulting to -1. The bitmap is redrawn only when
                // all four match the current page.
                int sectionIdtask = intent.getIntExtra("sectionId", -1);
                int ownerIdtask = intent.getIntExtra("ownerId", -1);
                int noteIdtask = intent.getIntExtra("bookcodeId", -1);
                int pageNumtask = intent.getIntExtra("page_number", -1);
                if (currentSectionId == sectionIdtask && currentOwnerId == ownerIdtask
                        && currentBookcodeId == noteIdtask
                        && currentPagenumber == pageNumtask) {
                    Bitmap bitmap = ((EditBookPageActivity) context).getMBitmap(
                            currentSectionId, currentOwnerId, currentBookcodeId,
                            currentPagenumber);
                    if (bitmap != null) {
                        mSampleView.setMBitmap(bitmap, currentSectionId, currentOwnerId,
                                currentBookcodeId, currentPagenumber, -1, -1);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver is unregistered here rather than in onDestroyView, so it stays registered
        // while the retained root view has no window.
        super.onDestroy();
        ((EditBookPageActivity) context).localBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below SDK 23 the activity is also stored as the context here. From 23 on, only
        // onAttach(Context) sets it.
        if (Build.VERSION.SDK_INT < 23)
        this.context=activity;
    }
}
