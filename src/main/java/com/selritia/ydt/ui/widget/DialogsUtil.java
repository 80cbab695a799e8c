/*
 * Static helpers that build and show modal dialogs and report the user's choice back. The
 * AlertDialog variants call OnClickResult.gotResult with true for the positive button and false
 * for the negative one, always passing null as the message. showDialog instead inflates a custom
 * layout and runs one of two Runnables. Every variant makes the dialog non-cancelable, so touching
 * outside never closes it; they differ in what back does: showAlert, showMandatory and
 * showMandatory0 keep the dialog open, while show closes it without any callback. Each call builds
 * and shows a fresh dialog, and nothing is kept between calls.
 */
package com.selritia.ydt.ui.widget;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.lang.reflect.Field;

public class DialogsUtil {

    /**
     * 警告对话框
     *点确定 后做相关操作
     * @param context
     * @param message
     */
    public static void showAlert(Context context, String message, final OnClickResult onClickResult) {
        // Single-button notice: the only way out is the positive button, which AlertDialog closes
        // by itself after running the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("注意");
        builder.setMessage(message);
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null callback is allowed; the button then just closes the dialog.
                if (null != onClickResult) {
                    onClickResult.gotResult(true, null);
                }
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true for both the down and up events of the back key consumes them, so
                // back never closes this dialog; other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK)// 监听返回事件
                    return true;
                else
                    return false;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 对话框
     *
     * @param context
     */
    public static void show(Context context, String title, String content, final OnClickResult onClickResult) {
        // Delegates with the fixed labels 确定 and 取消; because these are non-null, the platform
        // OK/cancel fallback in the full overload is not used.
        show(context, "确定", "取消", title, content, onClickResult);
    }

    /**
     * 对话框
     *
     * @param context
     */
    public static void show(Context context, String OkButtonText, String cancelBtnText, String title, String content, final OnClickResult onClickResult) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        // A null label falls back to the platform's localized OK text, and the cancel label below
        // is handled the same way.
        if (OkButtonText == null) {
            OkButtonText = context.getString(android.R.string.ok);
        }
        dialog.setPositiveButton(OkButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != onClickResult) {
                            onClickResult.gotResult(true, null);
                        }
                    }
                });
        if (cancelBtnText == null) {
            cancelBtnText = context.getString(android.R.string.cancel);
        }
        // The negative button reports false, so the caller can tell cancel apart from confirm.
        dialog.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != onClickResult) {
                    onClickResult.gotResult(false, null);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Unlike showMandatory, back closes this dialog. Both the down and up events are
                // consumed, and dismiss runs only on release, so it happens once per press. No
                // OnClickResult call is made then, so the caller gets no answer when the user
                // backs out.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return true;
                } else
                    return false;
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * 强制对话框
     *
     * @param context
     */
    public static void showMandatory(Context context, String title, String content, final OnClickResult onClickResult) {
        // Same default labels as show, passed to the overload that ignores the back key.
        showMandatory(context, "确定", "取消", title, content, onClickResult);
    }

    /**
     * 强制对话框
     *
     * @param context
     */
    public static void showMandatory(Context context, String OkButtonText, String cancelBtnText, String title, String content, final OnClickResult onClickResult) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);

        if (OkButtonText == null) {
            OkButtonText = context.getString(android.R.string.ok);
        }
        dialog.setPositiveButton(OkButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != onClickResult) {
                            onClickResult.gotResult(true, null);
                        }
                    }
                });

        if (cancelBtnText == null) {
            cancelBtnText = context.getString(android.R.string.cancel);
        }
        dialog.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != onClickResult) {
                    onClickResult.gotResult(false, null);
                }
            }
        });

        // This key listener is the only difference from show: back is swallowed without
        // dismissing, so the user must pick one of the two buttons.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * 强制对话框0
     */
    public static void showMandatory0(Context context, String title, String message, final OnClickResult onClickResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The superclass of the runtime dialog class must declare a field named
                    // mShowing; it is made accessible and set to true before dismiss(). If the
                    // lookup or the write throws, the exception is logged and neither this dismiss
                    // call nor the callback runs.
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);// true表示执行关闭
                    dialog.dismiss();
                    if (null != onClickResult) {
                        onClickResult.gotResult(true, null);
                    }
                } catch (Exception ex) {
                    Logger.e(ex.getMessage(), ex);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Same reflective step as the positive button; only the reported value, false,
                    // differs.
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);// true表示执行关闭
                    dialog.dismiss();
                    if (null != onClickResult) {
                        onClickResult.gotResult(false, null);
                    }
                } catch (Exception ex) {
                    Logger.e(ex.getMessage(), ex);
                }
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 自定义Dialog
     */
    public static void showDialog(Context context, String title, String content, Runnable confirmRun, Runnable rejectRun) {
        // A translucent, title-less Dialog holds the dialog_common layout; being non-cancelable,
        // it closes only through its two buttons.
        final Dialog dialog=new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_common);
        dialog.setCancelable(false);
        Window window=dialog.getWindow();
        LinearLayout llDialog=window.findViewById(R.id.ll_dialog);
        // The box is made Utils.getDisplayWidth() minus 30 wide, so a width of 1080 gives 1050,
        // and its height follows its content.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Utils.getDisplayWidth()-30,LinearLayout.LayoutParams.WRAP_CONTENT);
        llDialog.setLayoutParams(params);
        // context must be an Activity, or this cast throws ClassCastException. If the activity
        // window is fullscreen, the same flag is copied to the dialog window.
        if((((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN){
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.dialogWindowAnim);
        TextView tvTitle=window.findViewById(R.id.tv_title);
        TextView tvContent=window.findViewById(R.id.tv_content);
        // Null title and content are replaced by empty strings before being shown.
        if(title==null){
            title="";
        }
        tvTitle.setText(title);
        if(content==null){
            content="";
        }
        tvContent.setText(content);
        Button btnConfirm=window.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then runs confirmRun if one was given; a null runnable just
                // closes the dialog.
                dialog.dismiss();
                if(confirmRun!=null){
                    confirmRun.run();
                }
            }
        });
        Button btnReject=window.findViewById(R.id.btn_reject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors confirm but runs rejectRun.
                dialog.dismiss();
                if(rejectRun!=null){
                    rejectRun.run();
                }
            }
        });
        dialog.show();

    }

    /** 一个对话框结果，可用于响应是 / 否 */
    public interface OnClickResult {
        /** 当 用户单击按钮 */
        void gotResult(boolean buttonClick, String errMsg);
    }
}
