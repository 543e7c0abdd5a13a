/*
 * Keeps one each of an error, confirm, rename, view, information and progress dialog for a parent
 * activity. Each display method creates its dialog on first need, then sets the title, content and
 * buttons and shows it. Every AlertDialog except the confirm one comes from one shared builder
 * that carries no settings, so each starts blank and is filled in afterward. show and hide act
 * only on dialogs a display method has already created. close dismisses every dialog and clears
 * its field, so show does nothing until a display method runs again.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;

/**
 * This class provides dialog manage.
 */
public class MessageDialog
{
    /**
     * Dialog type.
     */
    public enum Type
    {
        /**
         * Each constant picks one dialog field in show and hide: ERROR maps to mMessageDialog, and
         * every other constant maps to the field of the matching name.
         */
        ERROR, CONFIRM, RENAME, VIEW, INFORMATION, PROGRESS,
    }

    /**
     * Layout last inflated by renameMidletApplication; getEditView hands it out so the caller can
     * read the views inside it. It is null until the first rename call.
     */
    private View currentView;

    private AlertDialog mConfirmDialog = null;

    private AlertDialog mMessageDialog = null;

    private AlertDialog mViewDialog = null;

    private AlertDialog mRenameDialog = null;

    private AlertDialog mInformationDialog = null;

    private ProgressDialog mProgressDialog = null;

    /**
     * Set on first use by the rename, information and view create methods and then reused. The
     * methods that inflate with it must call their create method first, since it is null before
     * that.
     */
    private LayoutInflater factory = null;

    private Activity mParentActivity = null;

    /**
     * Shared by every create method except createConfirmDialog; no title, message or buttons are
     * ever set on it, so each create() returns an empty dialog.
     */
    private AlertDialog.Builder builder = null;

    public MessageDialog(Activity activity)
    {
        this.mParentActivity = activity;
        // Bound to the parent activity, so dialogs built from it belong to that activity's window.
        builder = new AlertDialog.Builder(mParentActivity);
    }

    /**
     * Dismisses and forgets every dialog. Nulling the fields makes the next display call build
     * fresh dialogs, and in between show, hide and the null-checked progress setters do nothing.
     */
    public void close()
    {
        if (mConfirmDialog != null)
        {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
        if (mMessageDialog != null)
        {
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }
        if (mViewDialog != null)
        {
            mViewDialog.dismiss();
            mViewDialog = null;
        }
        if (mRenameDialog != null)
        {
            mRenameDialog.dismiss();
            mRenameDialog = null;
        }
        if (mInformationDialog != null)
        {
            mInformationDialog.dismiss();
            mInformationDialog = null;
        }
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Re-shows a dialog as its display method last configured it. A type whose dialog was never
     * created, or was cleared by close, is ignored.
     */
    public void show(Type type)
    {
        switch (type)
        {
            case ERROR:
            {
                if (mMessageDialog != null)
                {
                    mMessageDialog.show();
                }
                break;
            }

            case CONFIRM:
            {
                if (mConfirmDialog != null)
                {
                    mConfirmDialog.show();
                }
                break;
            }

            case RENAME:
            {
                if (mRenameDialog != null)
                {
                    mRenameDialog.show();
                }
                break;
            }

            case VIEW:
            {
                if (mViewDialog != null)
                {
                    mViewDialog.show();
                }
                break;
            }

            case INFORMATION:
            {
                if (mInformationDialog != null)
                {
                    mInformationDialog.show();
                }
                break;
            }

            case PROGRESS:
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.show();
                }
                break;
            }
        }
    }

    /**
     * Hides without dismissing: the dialog object and its settings stay in the field and can come
     * back through show. Unlike close, this never clears a field.
     */
    public void hide(Type type)
    {
        switch (type)
        {
            case ERROR:
            {
                if (mMessageDialog != null)
                {
                    mMessageDialog.hide();
                }
                break;
            }

            case CONFIRM:
            {
                if (mConfirmDialog != null)
                {
                    mConfirmDialog.hide();
                }
                break;
            }

            case RENAME:
            {
                if (mRenameDialog != null)
                {
                    mRenameDialog.hide();
                }
                break;
            }

            case VIEW:
            {
                if (mViewDialog != null)
                {
                    mViewDialog.hide();
                }
                break;
            }

            case INFORMATION:
            {
                if (mInformationDialog != null)
                {
                    mInformationDialog.hide();
                }
                break;
            }

            case PROGRESS:
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.hide();
                }
                break;
            }
        }
    }

    /**
     * Created only once, with a horizontal bar whose max is 100, so the values given to
     * updateProgress are read directly as percentages.
     */
    private void createProgressDialog()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mParentActivity);

            mProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mProgressDialog.setMax(100);
        }
    }

    /**
     * Rebuilt on every call: any previous rename dialog is dismissed and replaced with a blank one
     * from the shared builder. palyform is not read here; renameMidletApplication inflates it.
     */
    private void createRenameDialog(int palyform)
    {
        if (factory == null)
        {
            factory = LayoutInflater.from(mParentActivity);
        }

        if (mRenameDialog == null)
        {
            mRenameDialog = builder.create();
        }
        else
        {
            mRenameDialog.dismiss();
            mRenameDialog = builder.create();
        }
    }

    /**
     * Same rebuild-per-call pattern as createRenameDialog: a previous information dialog is
     * dismissed before its field is overwritten.
     */
    private void createInformationDialog()
    {
        if (factory == null)
        {
            factory = LayoutInflater.from(mParentActivity);
        }

        if (mInformationDialog == null)
        {
            mInformationDialog = builder.create();
        }
        else
        {
            mInformationDialog.dismiss();
            mInformationDialog = builder.create();
        }
    }

    /**
     * Created once and then reused, so each later error overwrites the same dialog's title,
     * message and button.
     */
    private void createMessageDialog()
    {
        if (mMessageDialog == null)
        {
            mMessageDialog = builder.create();
        }
    }

    /**
     * Rebuilt per call like the rename and information dialogs.
     */
    private void createViewDialog()
    {
        if (factory == null)
        {
            factory = LayoutInflater.from(mParentActivity);
        }

        if (mViewDialog == null)
        {
            mViewDialog = builder.create();
        }
        else
        {
            mViewDialog.dismiss();
            mViewDialog = builder.create();
        }
    }

    /**
     * Built from JAM.getInstance() instead of the parent activity, and created only once; later
     * confirms reuse this instance.
     */
    private void createConfirmDialog()
    {
        if (mConfirmDialog == null)
        {
            mConfirmDialog = new AlertDialog.Builder(JAM.getInstance())
                .create();
        }
    }

    /**
     * Enables or disables the negative (BUTTON2) button. AlertDialog creates its Button views only
     * when first shown, so displayProgress must already have shown the dialog.
     */
    public void changeProgress(boolean isEnable)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.getButton(DialogInterface.BUTTON2).setEnabled(
                isEnable);
        }
    }

    /**
     * message is a string resource id, resolved through the parent activity.
     */
    public void changeProgress(int message)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.setMessage(mParentActivity.getString(message));
        }
    }

    public void changeProgress(String message)
    {
        if (mProgressDialog != null)
            mProgressDialog.setMessage(message);
    }

    /**
     * Unlike the other progress setters this has no null check, so displayProgress must have run
     * first.
     */
    public void setProgressStyle(int style)
    {
        mProgressDialog.setProgressStyle(style);
    }

    /**
     * Three cases: 0 resets the bar and shows the dialog, values above 100 dismiss it, and
     * anything else only moves the bar. For example, 0 shows an empty bar, 45 fills 45 of the max
     * 100, and 101 closes it. The dismissed dialog stays in its field, so a later call with 0
     * shows it again.
     */
    public void updateProgress(int percent)
    {
        if (mProgressDialog != null)
        {
            if (percent == 0)
            {
                mProgressDialog.setProgress(percent);

                mProgressDialog.show();
            }
            else if (percent > 100)
            {
                mProgressDialog.dismiss();
            }
            else
            {
                mProgressDialog.setProgress(percent);
            }
        }
    }

    /**
     * Replaces the negative button's label (a string resource id) and listener. A null callback
     * leaves the existing button as it was.
     */
    public void regProgressCancelBtn(int btnText,
        DialogInterface.OnClickListener btnCallback)
    {
        if (mProgressDialog != null && btnCallback != null)
        {
            mProgressDialog.setButton(DialogInterface.BUTTON2,
                mParentActivity.getString(btnText), btnCallback);
        }
    }

    /**
     * Resets the progress dialog to 0, sets its title and message from resource ids, sets up the
     * negative button and shows it.
     */
    public void displayProgress(int title, int content, int btnText,
        DialogInterface.OnClickListener btnCallback)
    {
        createProgressDialog();

        mProgressDialog.setProgress(0);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(mParentActivity.getString(content));

        // getButton returns null until the dialog has been shown once. The first call therefore
        // installs the negative button, with a listener that only hides the dialog when no
        // callback is given. On later calls the button exists, so only its label changes and the
        // listener from the first call stays.
        Button cancelBtn = mProgressDialog.getButton(DialogInterface.BUTTON2);

        if (cancelBtn == null)
        {
            if (btnCallback != null)
            {
                mProgressDialog.setButton(DialogInterface.BUTTON2,
                    mParentActivity.getString(btnText), btnCallback);
            }
            else
            {
                mProgressDialog.setButton(DialogInterface.BUTTON2,
                    mParentActivity.getString(btnText),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mProgressDialog.hide();
                        }
                    });
            }
        }
        else
        {
            // setText(int) treats btnText as a string resource id.
            mProgressDialog.getButton(DialogInterface.BUTTON2).setText(btnText);
        }

        mProgressDialog.show();
        mProgressDialog.show();
    }

    /**
     * Sets title, message and up to two buttons on the reused confirm dialog; a null button text
     * leaves that button as it was last configured.
     */
    public void displayConfirm(Context context, String title, String content,
        String btn1Text, DialogInterface.OnClickListener btn1Callback,
        String btn2Text, DialogInterface.OnClickListener btn2Callback)
    {
        // With no JAM instance and no existing dialog there is no context to build one from, so
        // the call does nothing.
        if (JAM.getInstance() == null && mConfirmDialog == null)
        {
            return;
        }

        createConfirmDialog();

        /* Set Title. */
        mConfirmDialog.setTitle(title);

        /* Set content. */
        mConfirmDialog.setMessage(content);

        // setButton only stores the label and listener for the next build of the button views.
        // When the dialog has already been shown, getButton returns the live Button, whose text is
        // also updated directly.
        if (btn1Text != null)
        {
            mConfirmDialog.setButton(DialogInterface.BUTTON1, btn1Text,
                btn1Callback);

            Button btn1 = mConfirmDialog.getButton(DialogInterface.BUTTON1);

            if (btn1 != null)
            {
                btn1.setText(btn1Text);
            }
        }

        if (btn2Text != null)
        {
            mConfirmDialog.setButton(DialogInterface.BUTTON2, btn2Text,
                btn2Callback);

            Button btn2 = mConfirmDialog.getButton(DialogInterface.BUTTON2);

            if (btn2 != null)
            {
                btn2.setText(btn2Text);
            }
        }

        // An existing dialog is reconfigured even without a JAM instance, but it is shown only
        // when the instance exists.
        if (JAM.getInstance() != null)
        {
            mConfirmDialog.show();
            mConfirmDialog.show();
        }
    }

    /**
     * palyform is a layout resource id inflated as the dialog body. btn1 becomes the positive
     * button and btn2 the negative one.
     */
    public void renameMidletApplication(Context context, String title,
        int palyform, String btn1Text,
        DialogInterface.OnClickListener btn1Callback, String btn2Text,
        DialogInterface.OnClickListener btn2Callback)
    {
        createRenameDialog(palyform);

        // factory is non-null here because createRenameDialog has just set it.
        View customView = factory.inflate(palyform, null);
        currentView = customView;

        mRenameDialog.setTitle(title);
        mRenameDialog.setView(customView);

        mRenameDialog.setButton(btn1Text, btn1Callback);

        mRenameDialog.setButton2(btn2Text, btn2Callback);

        mRenameDialog.show();
    }

    /**
     * content holds the suite fields joined by "__"; they are split and placed into the suite_info
     * layout, with a single positive button.
     */
    public void showMidletSuiteInformation(Context context, String title,
        String content, String btn1Text,
        DialogInterface.OnClickListener btn1Callback)
    {
        createInformationDialog();

        /* Set Title */
        mInformationDialog.setTitle(title);

        /* Split the passed string.*/
        String info[] = content.split("__");

        /* Set Content */
        View suiteInfo = setMidletSuiteInformation(info, factory);
        // The view is attached to the freshly rebuilt dialog, so views from earlier calls are not
        // reused.
        mInformationDialog.setView(suiteInfo);

        mInformationDialog.setButton(btn1Text, btn1Callback);

        mInformationDialog.show();
    }

    /**
     * content must hold at least eight newline-separated "Title: value" lines, laid out in a
     * two-column view with a positive and a negative button.
     */
    public void displayMidletInfo(Context context, String title,
        String content, String btn1, DialogInterface.OnClickListener btn1Click,
        String btn2, DialogInterface.OnClickListener btn2Click)
    {
        createViewDialog();

        /* Set tilte.*/
        mViewDialog.setTitle(title);

        /* split string with "\n" */
        String info[] = content.split("\n");
        View customView = setInstallMidletInfo(info, factory);
        mViewDialog.setView(customView);

        mViewDialog.setButton(btn1, btn1Click);

        mViewDialog.setButton2(btn2, btn2Click);

        mViewDialog.show();
    }

    /**
     * Resolves title, message and button text from resource ids through the parent activity, then
     * delegates to the String overload with the activity as context.
     */
    public void displayErrorDialog(int title, int message, int btn1,
        DialogInterface.OnClickListener btn1Click)
    {
        displayErrorDialog(mParentActivity,
            mParentActivity.getString(title),
            mParentActivity.getString(message),
            mParentActivity.getString(btn1), btn1Click);
    }

    public void displayErrorDialog(Context context, String title,
        String content, String btn1, DialogInterface.OnClickListener btn1Click)
    {
        createMessageDialog();

        /* Set Title */
        mMessageDialog.setTitle(title);

        /* Set Content */
        mMessageDialog.setMessage(content);

        mMessageDialog.setButton(btn1, btn1Click);

        // Null until the reused dialog has been shown once; after that the live button's label is
        // updated as well.
        Button btn = mMessageDialog.getButton(DialogInterface.BUTTON1);

        if (btn != null)
        {
            btn.setText(btn1);
        }

        mMessageDialog.show();
        mMessageDialog.show();
    }

    /**
     * Format and set the text to suite_info.xml
     */
    private View setMidletSuiteInformation(String[] info, LayoutInflater factory)
    {
        // Needed only for the size unit string appended to the size field.
        Resources resources = mParentActivity.getResources();
        /* Load layout */
        View suitetInfo = (View) factory.inflate(R.layout.suite_info, null);

        TextView SuiteName = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_name);
        TextView SuiteVendor = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_vendor);
        TextView SuiteVersion = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_version);
        TextView SuiteDescription = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_description);
        TextView SuiteMIDlets = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_class);
        TextView SuiteAuthorized = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_authorized);
        TextView SuiteSize = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_size);

        TextView SuiteURL = (TextView) suitetInfo
            .findViewById(R.id.content_suite_info_midlet_url);

        // info needs at least eight entries, in the order name, vendor, version, description,
        // MIDlet classes, authorized, size and URL; fewer throw ArrayIndexOutOfBoundsException.
        // For example, "Game__Acme__1.0__Fun__Main__Yes__120__url" fills those views in that
        // order.
        SuiteName.setText(info[0]);
        SuiteVendor.setText(info[1]);
        SuiteVersion.setText(info[2]);
        SuiteDescription.setText(info[3]);
        SuiteMIDlets.setText(info[4]);
        SuiteAuthorized.setText(info[5]);
        // The size gets the suite_info_midlet_kbyte string appended, so "120" is shown as 120
        // followed by that unit text.
        SuiteSize.setText(new StringBuilder(String.valueOf(info[6])).append(
            resources.getString(R.string.suite_info_midlet_kbyte)).toString());
        SuiteURL.setText(info[7]);

        return suitetInfo;
    }

    /**
     * Splits each "title: content" line into the title and content views of
     * midlet_info.xml.
     */
    private View setInstallMidletInfo(String[] info, LayoutInflater factory)
    {
        // Inflated fresh for every call, so each view dialog gets its own set of TextViews.
        View midletInfo = (View) factory.inflate(R.layout.midlet_info, null);

        TextView MidletSuiteNameTitle = (TextView) midletInfo
            .findViewById(R.id.suite_name_title);
        TextView MidletSuiteNameContent = (TextView) midletInfo
            .findViewById(R.id.suite_name_content);

        TextView MidletSuiteTotalSizeTitle = (TextView) midletInfo
            .findViewById(R.id.suite_total_size_title);
        TextView MidletSuiteTotalSizeContent = (TextView) midletInfo
            .findViewById(R.id.suite_total_size_content);

        TextView MidletSuiteVersionTitle = (TextView) midletInfo
            .findViewById(R.id.suite_version_title);
        TextView MidletSuiteVersionContent = (TextView) midletInfo
            .findViewById(R.id.suite_version_content);

        TextView MidletSuiteVendorTitle = (TextView) midletInfo
            .findViewById(R.id.suite_Vendor_title);
        TextView MidletSuiteVendorContent = (TextView) midletInfo
            .findViewById(R.id.suite_Vendor_content);

        TextView MidletSuiteDescriptionTitle = (TextView) midletInfo
            .findViewById(R.id.suite_Description_title);
        TextView MidletSuiteDescriptionContent = (TextView) midletInfo
            .findViewById(R.id.suite_Description_content);

        TextView MidletSuiteDataSizeTitle = (TextView) midletInfo
            .findViewById(R.id.suite_Data_Size_title);
        TextView MidletSuiteDataSizeContent = (TextView) midletInfo
            .findViewById(R.id.suite_Data_Size_content);

        TextView MidletSuiteJARURLTitle = (TextView) midletInfo
            .findViewById(R.id.suite_JAR_URL_title);
        TextView MidletSuiteJARURLContent = (TextView) midletInfo
            .findViewById(R.id.suite_JAR_URL_content);

        TextView MidletSuiteSecurityTitle = (TextView) midletInfo
            .findViewById(R.id.suite_JAR_Security_title);
        TextView MidletSuiteSecurityContent = (TextView) midletInfo
            .findViewById(R.id.suite_JAR_Security_content);

        // Each line is cut at the first ": ". The title gets the text before it; the content gets
        // everything after the colon, including the space, so "Name: Game" yields "Name" and "
        // Game". A line without ": " makes indexOf return -1, and subSequence(0, -1) throws
        // StringIndexOutOfBoundsException.
        MidletSuiteNameTitle.setText(info[0].subSequence(0, info[0]
            .indexOf(": ")));
        MidletSuiteNameContent.setText(info[0].subSequence(
            info[0].indexOf(": ") + 1, info[0].length()));

        MidletSuiteTotalSizeTitle.setText(info[1].subSequence(0, info[1]
            .indexOf(": ")));
        MidletSuiteTotalSizeContent.setText(info[1].subSequence(
            info[1].indexOf(": ") + 1, info[1].length()));

        MidletSuiteVersionTitle.setText(info[2].subSequence(0, info[2]
            .indexOf(": ")));
        MidletSuiteVersionContent.setText(info[2].subSequence(
            info[2].indexOf(": ") + 1, info[2].length()));

        MidletSuiteVendorTitle.setText(info[3].subSequence(0, info[3]
            .indexOf(": ")));
        MidletSuiteVendorContent.setText(info[3].subSequence(
            info[3].indexOf(": ") + 1, info[3].length()));

        MidletSuiteDescriptionTitle.setText(info[4].subSequence(0, info[4]
            .indexOf(": ")));
        MidletSuiteDescriptionContent.setText(info[4].subSequence(
            info[4].indexOf(": ") + 1, info[4].length()));

        MidletSuiteDataSizeTitle.setText(info[5].subSequence(0, info[5]
            .indexOf(": ")));
        MidletSuiteDataSizeContent.setText(info[5].subSequence(
            info[5].indexOf(": ") + 1, info[5].length()));

        MidletSuiteJARURLTitle.setText(info[6].subSequence(0, info[6]
            .indexOf(": ")));
        MidletSuiteJARURLContent.setText(info[6].subSequence(
            info[6].indexOf(": ") + 1, info[6].length()));

        MidletSuiteSecurityTitle.setText(info[7].subSequence(0, info[7]
            .indexOf(": ")));
        MidletSuiteSecurityContent.setText(info[7].subSequence(
            info[7].indexOf(": ") + 1, info[7].length()));

        return midletInfo;
    }
    
    /**
     * Returns the layout from the latest renameMidletApplication call, or null if there was none.
     */
    public View getEditView()
    {
        return currentView;
    }
}
