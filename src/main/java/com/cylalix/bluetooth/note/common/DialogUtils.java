/*
 * Builds and shows the app's modal dialogs: message prompts, a pen password prompt, a pen memory
 * and battery notice, and two bottom share sheets. Each builder inflates a layout, wires its
 * buttons, calls show() only while the activity is not finishing, and returns the Dialog so the
 * caller can close it later, for example through closeDialog. The prompt builders share one
 * callback protocol through MessageDialogListener. A button click sets a Boolean tag on the
 * popup_content view before dismissing, and the dismiss listener reads that tag to tell onCancel
 * whether a button closed the dialog. The share sheets report item clicks through
 * OnItemClickListener instead.
 */
package com.cylalix.bluetooth.note.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.ShareAdapter;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.bluetooth.note.ui.BaseActivity;
import com.cylalix.bluetooth.note.ui.BookPageListActivity;
import com.cylalix.bluetooth.note.util.DisplayUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Every method is static and builds or dismisses views, so each must be called on the UI thread.
 */
public class DialogUtils {

    /**
     * Null-safe dismiss. For a dialog from the prompt builders this still fires the dismiss
     * listener, so the caller's onCancel runs with fromButton false.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Two-button prompt with the default labels 关闭 on the left and 确定 on the right.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener) {
        return showMessageDialog(context, content, listener, "关闭", "确定", false);
    }

    /**
     * 提示框.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener,
                                           boolean oneButton) {
        // Uses the same default labels; with oneButton true only the right 确定 button is visible.
        return showMessageDialog(context, content, listener, "关闭", "确定", oneButton);
    }

    /**
     * 提示框.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener,
                                           String lbtnText, String rbtnText, boolean oneButton) {
        // The layout must provide message, popup_bt_cancle, popup_bt_ok and popup_content, since
        // those lookups are dereferenced without null checks.
        View view = context.getLayoutInflater().inflate(R.layout.note_popup_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);
        TextView popupText = (TextView) dialog.findViewById(R.id.message);

        // Content is parsed with Html.fromHtml, so callers may pass simple markup such as <b>
        // tags; null or empty content gives an empty message.
        popupText.setText(Html.fromHtml(TextUtils.isEmpty(content) ? "" : content));

        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setText(lbtnText);

        // One-button mode hides the left button and, when the layout has one, the divider line;
        // the left listener below is still attached but cannot be clicked while the button is
        // GONE.
        if (oneButton) {
            View line = dialog.findViewById(R.id.popup_bt_line);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeft(v);
                }
                // The tag is set before dismiss() so it is already in place when the dismiss
                // listener reads it and reports fromButton true.
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setText(rbtnText);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRight(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Every close ends in a dismiss, which reports once through onCancel. A cancel (back key or
        // outside touch) leaves the tag unset, so fromButton is false. After a button click the
        // listener gets onClickLeft or onClickRight first, then onCancel(dia, true).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                boolean isbtn = false;
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (Boolean) boo;
                }
                if (listener != null) {
                    listener.onCancel(dia, isbtn);
                }
            }
        });
        // show() is skipped for a finishing activity, and any exception it throws is swallowed; in
        // both cases the dialog is returned unshown.
        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }

            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Uses the same button and dismiss protocol as showMessageDialog, but with a caller-supplied
     * layout that must contain popup_bt_cancle, popup_bt_ok and popup_content; the message view is
     * optional.
     */
    public static Dialog showMessageDialogByLayout(final Activity context, final MessageDialogListener listener, int layoutid, String content) {
        View view = context.getLayoutInflater().inflate(layoutid, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);
        // The cast relies on setContentView having already placed the view inside the dialog's
        // FrameLayout content parent, so this must come after that call.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        // Height keeps a 981:743 width-to-height ratio with integer division; for a 1080 px wide
        // screen, 1080 * 743 / 981 = 817 px.
        int high = width * 743 / 981;
        params.height = high;
        params.width = width;
        view.setLayoutParams(params);
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeft(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRight(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        TextView message = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            // Content is set as plain text, not HTML, and only when non-empty; otherwise the
            // layout's own message text stays.
            if (!TextUtils.isEmpty(content)) {
                message.setText(content);
            }
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                boolean isbtn = false;
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (Boolean) boo;
                }
                if (listener != null) {
                    listener.onCancel(dia, isbtn);
                }
            }
        });
        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }

            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * The activity must be a BaseActivity because the entered password is handed to its
     * inputPassword method.
     */
    public static Dialog showMessageDialogPenPass(final BaseActivity context, final MessageDialogListener listener, String content, int retryCount, int resetCount) {
        View view = context.getLayoutInflater().inflate(R.layout.note_penpassinput_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);
        // Outside touches do not close this prompt, but the back key still cancels it, which
        // reaches onCancel with fromButton false.
        dialog.setCanceledOnTouchOutside(false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        final EditText edPass = (EditText) dialog.findViewById(R.id.penpass);
        int width = ScreenUtils.getScreenWidth(context);
        int high = width * 743 / 981;
        params.height = high;
        params.width = width;
        view.setLayoutParams(params);
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeft(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input returns early, so the dialog stays open and neither inputPassword
                // nor onClickRight runs. Otherwise the password reaches the activity first, then
                // the listener runs, then the dialog closes.
                if(edPass.length()>0&&!TextUtils.isEmpty(edPass.getText())) {
                    context.inputPassword(edPass.getText().toString());
                }else{
                    return;
                }
                if (listener != null) {
                    listener.onClickRight(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        TextView message = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            if (!TextUtils.isEmpty(content)) {
                message.setText(content);
            }
        }

        TextView penpassmessage = (TextView) dialog.findViewById(R.id.penpassmessage);
        // Shows the attempts left before the reset as resetCount - retryCount; for resetCount 5
        // and retryCount 2 the warning starts with 3.
        penpassmessage.setText(String.format("%s次错误后，密码将重置，离线数据将丢失！", resetCount - retryCount));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                boolean isbtn = false;
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (Boolean) boo;
                }
                if (listener != null) {
                    listener.onCancel(dia, isbtn);
                }
            }
        });
        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }

            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * 提示框.
     */
    public static Dialog showDialogBattery(final Activity context, final MessageDialogListener listener, String dialog_free_memory, String dialog_battery) {
        // Shows two caller-formatted strings, free memory and battery, exactly as given; the
        // buttons follow the same click-then-dismiss protocol as the other prompts.
        View view = context.getLayoutInflater().inflate(R.layout.note_pen_message_dialog2, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        int width = ScreenUtils.getScreenWidth(context);

        int high = width * 743 / 981;

        params.height = high;

        params.width = width;

        view.setLayoutParams(params);
        TextView free_memory = (TextView) dialog.findViewById(R.id.dialog_free_memory);
        free_memory.setText(dialog_free_memory);
        TextView battery = (TextView) dialog.findViewById(R.id.dialog_battery);
        battery.setText(dialog_battery);
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeft(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRight(v);
                }
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                boolean isbtn = false;
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (Boolean) boo;
                }
                if (listener != null) {
                    listener.onCancel(dia, isbtn);
                }
            }
        });
        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }

            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Builds a share sheet over the static BookPageListActivity.list and returns null without
     * building anything when that list is null or empty. Item clicks do not close the sheet; only
     * the button does.
     */
    public static Dialog showDialogShare(final Activity context, final OnItemClickListener onItemClickListener, final OnItemClickListener onItemClickListenerall) {
        if (BookPageListActivity.list != null && !BookPageListActivity.list.isEmpty()) {
            View view = context.getLayoutInflater().inflate(R.layout.note_share_dialog_lay, null);
            final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(view);

            // 获取窗体
            Window dialogWindow = dialog.getWindow();

            // The sheet is anchored to the bottom centre of the screen.
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0;

            if (BookPageListActivity.list == null || BookPageListActivity.list.isEmpty()) {
                return null;
            }

            final Button button = (Button) dialog.findViewById(R.id.button);
            final RecyclerView gridview = (RecyclerView) dialog
                    .findViewById(R.id.rv_list);
            // Three share targets per row.
            gridview.setLayoutManager(new GridLayoutManager(context, 3));
            // The adapter starts on the short list; the click handler below can swap in
            // BookPageListActivity.listall.
            final ShareAdapter adapter = new ShareAdapter(R.layout.note_horizontal_list_item, BookPageListActivity.list);
            gridview.setAdapter(adapter);
            gridview.setTag(dialog);
            gridview.setHasFixedSize(true);
            gridview.setLongClickable(true);
            gridview.addOnItemTouchListener(new OnItemClickListener() {

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The adapter data is cast to LinkedList, so both static lists must be
                    // LinkedLists of ResolveInfo. The size check drops clicks on positions past
                    // the end.
                    LinkedList<ResolveInfo> list = (LinkedList) adapter.getData();
                    if (list == null || list.isEmpty() || list.size() <= position) {
                        return;
                    }
                    ResolveInfo info = list.get(position);
                    // match == -1 标记“更多”项，切换为完整列表
                    if (info.match == -1) {
                        // The tag marks that the full list is showing and stays set for the life
                        // of this sheet, so every later click goes to onItemClickListenerall with
                        // a position in listall.
                        button.setTag(1);
                        adapter.setNewData(BookPageListActivity.listall);
                    } else {
                        // Without the tag, positions index the short list and go to
                        // onItemClickListener.
                        if (button.getTag() == null) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onSimpleItemClick(adapter, view, position);
                            }
                        } else {
                            if (onItemClickListenerall != null) {
                                onItemClickListenerall.onSimpleItemClick(adapter, view, position);
                            }
                        }
                    }
                }
            });

            // Stretches the grid to the full screen width.
            int width = ScreenUtils.getScreenWidth(context);
            ViewGroup.LayoutParams params = gridview.getLayoutParams();
            params.width = width;
            gridview.setLayoutParams(params);


            // The button only closes the sheet; no callback runs for it.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            if (context != null) {
                try {
                    if (!context.isFinishing()) {
                        dialog.show();
                    }

                } catch (Exception e) {

                }
            }
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * Builds a bottom-left sheet that lists homework items in one column. A null list returns
     * null, while an empty list still opens the sheet with the note_share_empty_view placeholder.
     * Picking an item forwards the click and then closes the sheet.
     */
    public static Dialog showDialogShare(final Activity context, final OnItemClickListener onItemClickListener, List<NewHomeWorkItem> newHomeWorkItems) {
        if (newHomeWorkItems == null) {
            return null;
        }

        View view = context.getLayoutInflater().inflate(R.layout.note_share_dialog_lay, null);
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);

        // 获取窗体
        Window dialogWindow = dialog.getWindow();

        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        int width;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0;

        // Applies the zero offsets, so the sheet sits flush against the bottom-left corner at full
        // screen width.
        dialogWindow.setAttributes(lp);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        width = ScreenUtils.getScreenWidth(context);
        params.width = width;
        view.setLayoutParams(params);

        final RecyclerView listView = (RecyclerView) dialog.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(context));

        com.cylalix.bluetooth.note.hx.ShareAdapter itemClickAdapter = new com.cylalix.bluetooth.note.hx.ShareAdapter(R.layout.note_work_share_item_item, newHomeWorkItems);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // With up to two items the list keeps its layout height. From three items on it is fixed
        // at 300 dp converted by DisplayUtil.dip2px, so five items take the same height as three
        // and the rest scroll.
        if (newHomeWorkItems.size() > 2) {
            layoutParams.height = DisplayUtil.dip2px(context, 300);
            listView.setLayoutParams(layoutParams);
        }

        // Inflated against the list's parent with attachToRoot false, so the empty view's layout
        // attributes resolve for that parent while the adapter decides where to add it.
        View notDataView = context.getLayoutInflater().inflate(R.layout.note_share_empty_view, (ViewGroup) listView.getParent(), false);
        itemClickAdapter.setEmptyView(notDataView);
        listView.setAdapter(itemClickAdapter);

        listView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The caller's listener runs before dismiss, while the sheet and its adapter data
                // are still live.
                if (onItemClickListener != null) {
                    onItemClickListener.onSimpleItemClick(adapter, view, position);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        final Button button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }

            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Callback shared by all the prompt builders in this class; onClickLeft and onClickRight
     * receive the clicked button view.
     */
    public interface MessageDialogListener {
        void onClickLeft(View view);

        void onClickRight(View view);

        void onCancel(DialogInterface dialog, boolean fromButton);
    }

    public interface DialogListener {
        void onClick(Dialog dialog);
    }
}
