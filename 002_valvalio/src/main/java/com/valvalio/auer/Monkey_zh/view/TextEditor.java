/*
 * A multi-line text editor that shows itself inside a non-cancelable AlertDialog on its
 * BaseMIDPActivity and reports the final text to an IFramework. showView posts showEditor to the
 * UI thread, which sizes the editor, loads the initial text and shows the dialog. Both the OK
 * button and the back key (through closeView) pass the text to editorFinish. closeView depends on
 * showEditor having created boxFrame.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valvalio.auer.Monkey_zh.framework.IFramework;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Logger;

/**
 * This class is the text box view.
 */
public class TextEditor extends EditText
{

    private String mTextToShow = null;

    private IFramework mFrame = null;

    private BaseMIDPActivity parentView = null;

    private AlertDialog boxFrame = null;

    /**
     * The context must be a BaseMIDPActivity, or the cast below throws ClassCastException.
     */
    public TextEditor(Context context, int maxSize, int inputType,
        String textToShow, IFramework frame)
    {
        super(context);
        Logger.setDebugLog("View_MmiEditor",
            "View_MmiEditor inputType=" + inputType + ", maxSize=" + maxSize);

        // The caller's input type is kept and the multi-line flag is added to it, so newlines can
        // be typed.
        setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // The length filter stops input past maxSize characters.
        InputFilter[] filter = { new InputFilter.LengthFilter(maxSize) };
        setFilters(filter);
        setGravity(Gravity.TOP);

        mTextToShow = textToShow;
        mFrame = frame;

        parentView = (BaseMIDPActivity) context;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * Safe to call from any thread: building and showing the dialog is posted to the activity's UI
     * thread.
     */
    public void showView()
    {
        parentView.runOnUiThread(new Runnable()
        {
            public void run()
            {
                showEditor();
            }
        });
    }

    private void showEditor()
    {
        Logger.setDebugLog("View_MmiEditor", "View_MmiEditor showEditor");
        AlertDialog.Builder box = new AlertDialog.Builder(parentView);

        // The editor spans the full display width and half its height.
        DisplayMetrics metrics = new DisplayMetrics();
        parentView.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.setWidth(metrics.widthPixels);
        this.setHeight(metrics.heightPixels / 2);

        this.setText(mTextToShow);

        final TextEditor editor = this;

        // The dialog is not cancelable, so the back key does not close it by itself; the back-key
        // handling in onKeyDown calls closeView instead.
        box.setView(this).setCancelable(false).setPositiveButton("OK",
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    String newStr = editor.getText().toString();
                    mFrame.editorFinish(1, newStr.length(), newStr);
                    dialog.dismiss();
                }
            });

        boxFrame = box.create();
        boxFrame.show();
    }

    /**
     * Reports the text on the calling thread, then dismisses the dialog on the UI thread.
     */
    public void closeView()
    {
        Logger.setDebugLog("View_MmiEditor", "View_MmiEditor closeView");

        String newStr = getText().toString();
        mFrame.editorFinish(1, newStr.length(), newStr);
        parentView.runOnUiThread(new Runnable()
        {
            public void run()
            {
                boxFrame.dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.setDebugLog("View_MmiEditor", "onWindowFocusChanged hasFocus="
            + hasWindowFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.setDebugLog("View_MmiEditor", "onKeyDown keyCode=" + keyCode);
        // The search key is swallowed and the back key closes the editor; both return true. All
        // other keys go to EditText.
        boolean isKeyDown = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_BACK:
                closeView();
                break;
            default:
                isKeyDown = super.onKeyDown(keyCode, event);
                break;
        }

        return isKeyDown;
    }
}
