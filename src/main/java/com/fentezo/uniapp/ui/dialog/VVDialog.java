/*
 * Shows a message dialog with an optional title, message, custom view, up to two standard buttons
 * and any number of extra buttons stacked below them. Builder inflates dialog_vvdialog and creates
 * the dialog in its constructor, its setters only store values, and create() applies them to the
 * layout and returns that dialog. One click handler serves every button: it maps the clicked view
 * to an index, calls the matching listener, falls back to the cancel listener, and always
 * dismisses. setTitle and setMessage on the dialog itself can change the text after it has been
 * built.
 */
package com.fentezo.uniapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.R;

import java.util.ArrayList;
import java.util.List;

public class VVDialog extends Dialog {
    /**
     * Null unless the dialog was made with an Activity context.
     */
    private Activity activity;

    public Activity getActivity() {
        return this.activity;
    }

    public VVDialog(Context context) {
        super(context, R.style.AppTheme_VVDialog);

        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    public VVDialog(Context context, int themeResId) {
        super(context, themeResId);

        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    /**
     * Works on the title view in the content layout that Builder's constructor sets. It also makes
     * the view visible again, so a title that create() hid for being blank reappears once a
     * non-blank one is given.
     */
    public void setTitle(String title) {
        TextView title_tv = findViewById(R.id.dialog_title);
        title_tv.setText(title);
        if (CommonKit.notBlank(title)) {
            title_tv.setVisibility(View.VISIBLE);
        } else {
            title_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility rule as setTitle, applied to the message view.
     */
    public void setMessage(String msg) {
        TextView msg_tv = findViewById(R.id.dialog_msg);
        msg_tv.setText(msg);
        if (CommonKit.notBlank(msg)) {
            msg_tv.setVisibility(View.VISIBLE);
        } else {
            msg_tv.setVisibility(View.GONE);
        }
    }


    public static class Builder {
        Context context;
        VVDialog dialog;
        View layoutView;
        Button btn1;
        Button btn2;
        String btn1Str;
        String btn2Str;
        DialogInterface.OnClickListener btn1ClickListener;
        DialogInterface.OnClickListener btn2ClickListener;
        /**
         * Labels and listeners for extra buttons, null until addOtherButton is first called; btns
         * is filled by create() in the same order.
         */
        List<String> btnStrs;
        List<Button> btns;
        List<DialogInterface.OnClickListener> listeners;
        TextView titleTv;
        TextView msgTv;
        TextView lineTv;
        LinearLayout btnsContainer;
        ScrollView scrollView;
        View contentView;
        /**
         * View and params from addView; used only when no setView content is given.
         */
        private View addView;
        private LinearLayout.LayoutParams layoutParams;

        LinearLayout viewContainer;

        /**
         * The default cancel action just dismisses; setCancelable with a listener replaces it,
         * possibly with null.
         */
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        String titleStr;
        String msgStr;
        private boolean cancelAble = true;

        /**
         * Positive reports which 0 and negative reports 1. Extra buttons are numbered after the
         * standard buttons that are shown. With both shown, the second extra button gives index 1
         * + base 2 = 3. With only a positive label it gives 2. A standard button with no listener
         * falls through here: indexOf returns -1, or the list is empty, and the cancel listener
         * runs, as it does for an extra button with no listener.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == btn1 && btn1ClickListener != null){
                    btn1ClickListener.onClick(dialog, 0);
                }
                else if(view == btn2 && btn2ClickListener != null){
                    btn2ClickListener.onClick(dialog, 1);
                }
                else if(btns != null && btns.size() > 0){
                    int which = btns.indexOf(view);
                    int base = 0;
                    if(CommonKit.notBlank(btn1Str)) base++;
                    if(CommonKit.notBlank(btn2Str)) base++;

                    // btns was filled in the order of btnStrs, so position which in btns is also
                    // the position of its listener.
                    if(which >= 0 && listeners.get(which) != null){
                        listeners.get(which).onClick(dialog, which + base);
                    }
                    else{
                        if(onCancelListener != null){
                            onCancelListener.onCancel(dialog);
                        }
                    }
                }
                else{
                    if(onCancelListener != null){
                        onCancelListener.onCancel(dialog);
                    }
                }
                // Runs after whichever branch was taken, so every click closes the dialog.
                dialog.dismiss();
            }
        };

        /**
         * The dialog and its content layout are set up here; create() only fills in this same
         * instance.
         */
        public Builder(Context context) {
            this.context = context;
            dialog = new VVDialog(context, R.style.AppTheme_VVDialog);
            layoutView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vvdialog, null);

            dialog.setContentView(layoutView);
        }

        public Builder setMessage(String msg){
            this.msgStr = msg;
            return this;
        }

        public Builder setTitle(String title){
            this.titleStr = title;
            return this;
        }

        /**
         * A blank label hides this button in create(), and the shared click handler is then not
         * attached to it.
         */
        public Builder setPositiveButton(String btn1Str, DialogInterface.OnClickListener listener){
            this.btn1Str = btn1Str;
            this.btn1ClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String btn2Str, DialogInterface.OnClickListener listener){
            this.btn2Str = btn2Str;
            this.btn2ClickListener = listener;
            return this;
        }
        /**
         * Replaces the default dismissing cancel listener. The same listener runs for system
         * cancels and for clicks that have no listener of their own.
         */
        public Builder setCancelable(boolean cancelAble, DialogInterface.OnCancelListener listener){
            this.cancelAble = cancelAble;
            onCancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelAble){
            this.cancelAble = cancelAble;
            return this;
        }

        /**
         * Labels and listeners are kept in parallel lists, and entry i of one belongs to entry i
         * of the other. A null listener is stored as given; its button runs the cancel listener.
         */
        public Builder addOtherButton(String btnStr, DialogInterface.OnClickListener listener){
            if(btnStrs==null) {
                btnStrs = new ArrayList<>();
                listeners = new ArrayList<>();
            }
            this.btnStrs.add(btnStr);
            listeners.add(listener);
            return this;
        }

        /**
         * Content for the body. When it is set, create() clears the container first and ignores
         * any addView view.
         */
        public Builder setView(View view){
            contentView = view;
            return this;
        }

        /**
         * Appended to the container's existing children with the caller's params, and only if
         * setView was not used.
         */
        public Builder addView(View view, LinearLayout.LayoutParams params){
            this.addView = view;
            this.layoutParams = params;
            return this;
        }

        public VVDialog create(){
            btnsContainer = layoutView.findViewById(R.id.dialog_btns_container);
            viewContainer = layoutView.findViewById(R.id.container);
            scrollView = layoutView.findViewById(R.id.scroll_view);
            btn1 = layoutView.findViewById(R.id.dialog_btn1);
            btn2 = layoutView.findViewById(R.id.dialog_btn2);
            titleTv = layoutView.findViewById(R.id.dialog_title);
            msgTv = layoutView.findViewById(R.id.dialog_msg);
            lineTv = layoutView.findViewById(R.id.dialog_line);

            // A blank title or message is hidden rather than shown empty.
            if(CommonKit.notBlank(titleStr)){
                titleTv.setText(titleStr);
            }
            else{
                titleTv.setVisibility(View.GONE);
            }
            if(CommonKit.notBlank(msgStr)){
                msgTv.setText(msgStr);
            }
            else{
                msgTv.setVisibility(View.GONE);
            }

            // Custom content fills the width with 12 dp side margins and takes only the height it
            // needs.
            if(contentView != null){
                viewContainer.removeAllViews();
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int marginLR = CommonKit.dpToPx(context, 12);
                contentParams.setMargins(marginLR,0,marginLR,0);
                viewContainer.addView(contentView, contentParams);
            }
            else if(addView != null){
                viewContainer.addView(addView, layoutParams);
            }

            if(CommonKit.notBlank(btn1Str)) {
                btn1.setText(btn1Str);
                btn1.setOnClickListener(this.listener);
            }
            else{
                btn1.setVisibility(View.GONE);
            }
            if(CommonKit.notBlank(btn2Str)) {
                btn2.setText(btn2Str);
                btn2.setOnClickListener(this.listener);
            }
            else{
                btn2.setVisibility(View.GONE);
            }
            // The divider between the two standard buttons is kept only when both are shown.
            if(CommonKit.isBlank(btn1Str) || CommonKit.isBlank(btn2Str)){
                lineTv.setVisibility(View.GONE);
            }

            // Extra buttons turn the button row into a column. The side divider goes away, and
            // each extra button gets a 1 px line above it, a 48 dp height and weight 1.
            if(this.btnStrs != null && this.btnStrs.size() > 0){
                btnsContainer.setOrientation(LinearLayout.VERTICAL);

                btns = new ArrayList<>();

                lineTv.setVisibility(View.GONE);

                int btnHeight = CommonKit.dpToPx(context, 48);

                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btnHeight, 1.0f);

                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // When both standard buttons are shown, a 1 px line is also inserted as the
                // container's second child.
                if(CommonKit.notBlank(btn1Str) && CommonKit.notBlank(btn2Str)){
                    TextView line = new TextView(context);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    btnsContainer.addView(line, 1);
                }

                // Each pass appends a line and then a button, so the extras follow the existing
                // children in the order they were added.
                for(int i=0;i<this.btnStrs.size();i++){

                    TextView line = new TextView(context);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    btnsContainer.addView(line);

                    String btnStr = this.btnStrs.get(i);

                    Button btn = new Button(context);
                    btn.setBackgroundResource(R.drawable.btn_blank);
                    btn.setTextColor(context.getResources().getColor(R.color.colorTextDark));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    btn.setText(btnStr);
                    btn.setOnClickListener(this.listener);
                    btn.setLayoutParams(btnParams);
                    btns.add(btn);
                    btnsContainer.addView(btn);
                }

                // Shown standard buttons take the same full-width 48 dp params so every row in the
                // column matches.
                if(CommonKit.notBlank(btn1Str)) { btn1.setLayoutParams(btnParams); }
                if(CommonKit.notBlank(btn2Str)) { btn2.setLayoutParams(btnParams); }
            }

            // Cancelable false blocks system cancels such as the back key; button clicks still
            // dismiss through the shared handler.
            dialog.setCancelable(cancelAble);
            dialog.setOnCancelListener(onCancelListener);

            return dialog;
        }
    }
}
