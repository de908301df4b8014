/*
 * Robolectric tests of the app's dialogs and small widgets, each run against a fresh plain
 * Activity. Most dialogs report taps through the shared listener `record`, which appends the
 * `which` index to `pressed`, so a test checks both the order of taps and the index each button
 * reports. Indexes run 0 and 1 for the standard buttons, and extra buttons are numbered after the
 * standard ones that are shown. A button with a null listener still closes its dialog. The
 * remaining tests cover the loading dialogs' lifetime, MyScrollView passing a slightly jittery tap
 * to its child, the centred toast, and the danmu row's copy on long press.
 */
package com.fentezo.uniapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.common.weight.MessageDialog;
import com.fentezo.uniapp.common.weight.MyScrollView;
import com.fentezo.uniapp.common.weight.TLoadingDialog;
import com.fentezo.uniapp.common.weight.loading.IOSLoadingDialog;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.live.adapter.DanmuAdapter;
import com.fentezo.uniapp.model.DanmuMsg;
import com.fentezo.uniapp.ui.dialog.GoodsAddDialog;
import com.fentezo.uniapp.ui.dialog.VVDialog;
import com.fentezo.uniapp.ui.dialog.WebviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Gathers the `which` argument of every click from dialogs using `record`, in click order.
     */
    private final List<Integer> pressed = new ArrayList<>();
    private final DialogInterface.OnClickListener record = (d, which) -> pressed.add(which);

    @Before
    public void setUp() {
        // ActivityManager must be initialised before the activity is built so it can track it as
        // current. The loading-dialog test depends on this when it checks the dialog's context.
        ActivityManager.getInstance().initManager(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the direct children of group, not nested layouts, and fails with the label
     * when none matches.
     */
    private static Button button(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void twoButtonMessageTellsWhichWasPressedAndCloses() {
        VVDialog dialog = UIKit.showMessage(activity, "Title", "Body", "Yes", record, "No", record);
        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertEquals("Body", text(dialog, R.id.dialog_msg));
        // dialog_btn2 reports which = 1, and the click also dismisses the dialog.
        dialog.findViewById(R.id.dialog_btn2).performClick();
        assertFalse(dialog.isShowing());
        // A second dialog is needed because the first was closed. Its dialog_btn1 reports 0,
        // giving the sequence [1, 0].
        UIKit.showMessage(activity, "Title", "Body", "Yes", record, "No", record)
                .findViewById(R.id.dialog_btn1).performClick();
        assertEquals(Arrays.asList(1, 0), pressed);
    }

    @Test
    public void extraButtonsCountAfterTheShownStandardButtons() {
        // Only the positive standard button is set, so X, Y and Z are numbered 1, 2 and 3.
        VVDialog dialog = new VVDialog.Builder(activity).setMessage("m").setPositiveButton("Yes", record)
                .addOtherButton("X", record).addOtherButton("Y", record).addOtherButton("Z", null).create();
        dialog.show();
        button((ViewGroup) dialog.findViewById(R.id.dialog_btns_container), "Y").performClick();
        // The Y click dismissed the dialog, so it is shown again before the next click.
        dialog.show();
        button((ViewGroup) dialog.findViewById(R.id.dialog_btns_container), "Z").performClick();
        // Only Y's index 2 is recorded, because Z has a null listener; the Z click still closes
        // the dialog.
        assertEquals(Arrays.asList(2), pressed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelButtonCallsTheCancelListener() {
        final List<DialogInterface> cancelled = new ArrayList<>();
        // The variant with a cancel listener adds a "取消" button. Tapping it must pass the dialog
        // to that listener, call `record` never, and close the dialog.
        VVDialog dialog = UIKit.showMessage(activity, "T", "M", "Yes", record, "No", record, false, cancelled::add);
        button((ViewGroup) dialog.findViewById(R.id.dialog_btns_container), "取消").performClick();
        assertEquals(Arrays.asList(dialog), cancelled);
        assertTrue(pressed.isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webviewDialogLoadsHtmlAndNumbersItsButtons() {
        // Both standard buttons are set, so More gets index 2 and Less, which has a null listener,
        // would be 3.
        WebviewDialog dialog = new WebviewDialog.Builder(activity).setHtmlContent("<b>offer</b>")
                .setPositiveButton("Yes", record).setNegativeButton("No", record).addOtherButton("More", record)
                .addOtherButton("Less", null).create();
        dialog.show();
        // The Robolectric shadow keeps the last loadDataWithBaseURL call. The HTML fragment must
        // appear wrapped in a body tag within the page loaded.
        String page = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<body><b>offer</b></body>"));
        button((ViewGroup) dialog.findViewById(R.id.dialog_btns_container), "More").performClick();
        dialog.show();
        button((ViewGroup) dialog.findViewById(R.id.dialog_btns_container), "Less").performClick();
        // Less records nothing because its listener is null, yet it still closes the dialog.
        assertEquals(Arrays.asList(2), pressed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goodsAddDialogReportsChooseAndOk() {
        // The same `record` serves both callbacks: the choose button reports 1 and the OK button
        // reports 0, giving [1, 0].
        GoodsAddDialog dialog = new GoodsAddDialog.Builder(activity).setOkButtonListener(record)
                .setChooseListener(record).create();
        dialog.show();
        assertNotNull(dialog.getEditText());
        // Choose closes the dialog, so it is shown again before OK is tapped.
        dialog.findViewById(R.id.btn_choose).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList(1, 0), pressed);
    }

    @Test
    public void messageDialogRunsOkAndHidesBlankCancel() {
        final List<View> ok = new ArrayList<>();
        // The cancel label, the fifth argument, is null, so dialog_btn1 must be hidden.
        // dialog_btn2 runs the OK listener once and closes the popup.
        MessageDialog popup = new MessageDialog(activity, "T", "M", "OK", null, ok::add, null);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View root = popup.getContentView();
        assertEquals("M", ((TextView) root.findViewById(R.id.dialog_msg)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.dialog_btn1).getVisibility());
        root.findViewById(R.id.dialog_btn2).performClick();
        assertEquals(1, ok.size());
        assertFalse(popup.isShowing());
    }

    @Test
    public void loadingDialogShowsItsTextOnTheCurrentActivityAndGoes() {
        // The manager must show a TLoadingDialog carrying the text on the activity ActivityManager
        // holds as current.
        LoadingDialogManager.getInstance().setContent("Saving").showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TLoadingDialog && dialog.isShowing());
        assertEquals("Saving", text(dialog, R.id.tv_content));
        // The dialog's context is a ContextWrapper whose base is the test activity, which proves
        // which activity it was shown on.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        LoadingDialogManager.getInstance().dismiss();
        assertFalse(dialog.isShowing());
        // Showing again after dismiss must bring back the same dialog object, since `dialog` is
        // the earlier reference.
        LoadingDialogManager.getInstance().setContent("Again").showDialog();
        assertTrue(dialog.isShowing());
        // Destroying the activity must close the loading dialog shown on it.
        controller.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void iosLoadingDialogShowsAndDismisses() {
        IOSLoadingDialog loading = new IOSLoadingDialog().setOnTouchOutside(true);
        loading.show(activity.getFragmentManager(), "loading");
        // DialogFragment transactions commit on the main looper, so it is idled before the dialog
        // is checked, and again after dismiss.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.getDialog().isShowing());
        loading.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isAdded());
    }

    @Test
    public void scrollViewLeavesATapWithJitterToTheChild() {
        MyScrollView scroll = new MyScrollView(activity);
        Button child = new Button(activity);
        List<View> clicked = new ArrayList<>();
        child.setOnClickListener(clicked::add);
        scroll.addView(child);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        // DOWN at y=20, then MOVE and UP at y=21, all at x=10. The 1 px drift must not be taken as
        // a scroll, so the tap stays with the child button.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 21}, {MotionEvent.ACTION_UP, 21}}) {
            // obtain(downTime 0, eventTime 0, action, x, y, metaState 0).
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        // View posts its click to the main looper on ACTION_UP, so the looper is idled before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
    }

    @Test
    public void toastShowsCentred() {
        UIKit.showToast(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void danmuRowShowsTextAndLongPressCopiesIt() {
        // The row must show "bid 5" from the message "10.bid 5", while a long press copies the
        // whole "10.bid 5" and toasts "复制成功".
        RecyclerView.Adapter adapter = new DanmuAdapter(activity, Arrays.asList(new DanmuMsg("10.bid 5")));
        // A FrameLayout parent and view type 0 are all the adapter needs to inflate a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        TextView row = (TextView) holder.itemView;
        assertEquals("bid 5", row.getText().toString());
        row.performLongClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10.bid 5", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
