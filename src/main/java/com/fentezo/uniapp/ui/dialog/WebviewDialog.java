/*
 * Shows HTML content in a WebView with up to two standard buttons and any number of extra buttons
 * below. Builder inflates dialog_webview and creates the dialog in its constructor, and its
 * setters store the content, labels and listeners. create() configures the WebView, wraps the
 * content in a full HTML page, lays out the buttons and returns that dialog. A single click
 * handler maps each button to an index, calls its listener or the cancel listener, and then
 * dismisses. setHtmlContent on the built dialog reloads the page at device width instead of the
 * fixed width create() uses.
 */
package com.fentezo.uniapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.R;

import java.util.ArrayList;
import java.util.List;

public class WebviewDialog extends Dialog {
    /**
     * Null unless the dialog was made with an Activity context.
     */
    private Activity activity;

    public Activity getActivity() {
        return this.activity;
    }

    public WebviewDialog(Context context) {
        super(context, R.style.AppTheme_VVDialog);

        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    public WebviewDialog(Context context, int themeResId) {
        super(context, themeResId);

        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    /**
     * Wraps the fragment in a page whose viewport is the device width and whose body and tables
     * fill it. It then loads the page as UTF-8 HTML with a null base URL into the webview view
     * from the layout that Builder's constructor sets.
     */
    public void setHtmlContent(String htmlContent) {
        WebView webView = findViewById(R.id.webview);
        String newCont = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"><style>body,table{width:100%;}</style></head><body>" + htmlContent + "</body></html>";
        webView.loadDataWithBaseURL(null, newCont, "text/html", "utf-8", null);
    }


    public static class Builder {
        Context context;
        WebviewDialog dialog;
        View layoutView;
        Button btn1;
        Button btn2;
        String btn1Str;
        String btn2Str;
        DialogInterface.OnClickListener btn1ClickListener;
        DialogInterface.OnClickListener btn2ClickListener;
        /**
         * Extra button labels and listeners, created together on the first addOtherButton call and
         * kept in step; btns is filled in the same order by create().
         */
        List<String> btnStrs;
        List<Button> btns;
        List<DialogInterface.OnClickListener> listeners;
        TextView titleTv;
        TextView msgTv;
        TextView lineTv;
        LinearLayout btnsContainer;
        WebView webView;
        /**
         * Raw HTML fragment for the body. create() concatenates it as it is, so null turns into
         * the text null.
         */
        String htmlContent;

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

        private boolean cancelAble = true;

        /**
         * Positive reports which 0 and negative 1. Extra buttons get index plus the number of
         * shown standard buttons, so the first extra one is 2 when both are shown. Unmatched
         * clicks and buttons with no listener go to the cancel listener, and every click
         * dismisses.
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

                    // Index which in btns matches the listener at the same index, since both lists
                    // follow the order of the addOtherButton calls.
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
                // Every branch, including the cancel fall-back, ends here.
                dialog.dismiss();
            }
        };

        /**
         * The dialog and its content are created here, so create() fills in and returns this same
         * instance.
         */
        public Builder(Context context) {
            this.context = context;
            dialog = new WebviewDialog(context, R.style.AppTheme_VVDialog);
            layoutView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_webview, null);

            dialog.setContentView(layoutView);
        }

        public Builder setHtmlContent(String content){
            this.htmlContent = content;
            return this;
        }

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
         * Labels go in btnStrs and listeners in listeners at the same index; a null listener makes
         * that button run the cancel listener.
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

        public WebviewDialog create(){
            btnsContainer = layoutView.findViewById(R.id.dialog_btns_container);
            webView = layoutView.findViewById(R.id.webview);
            btn1 = layoutView.findViewById(R.id.dialog_btn1);
            btn2 = layoutView.findViewById(R.id.dialog_btn2);
            lineTv = layoutView.findViewById(R.id.dialog_line);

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
            // The divider between the standard buttons stays only when both have labels.
            if(CommonKit.isBlank(btn1Str) || CommonKit.isBlank(btn2Str)){
                lineTv.setVisibility(View.GONE);
            }

            // If the layout has no webview id the lookup gives null and no page is loaded.
            // Otherwise the view gets JavaScript turned on, a transparent background (color 0) and
            // software rendering before the load.
            if(webView != null){
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setSaveEnabled(true);
                webView.setBackgroundColor(0);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // The page is laid out at a fixed 600 dp converted to pixels, used both as the
                // viewport width and as the body and table width, with horizontal overflow hidden.
                // If dpToPx gave 1200, the viewport would read width=1200 and the body would be
                // 1200px wide.
                int width = CommonKit.dpToPx(context, 600);
                String newCont = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width="+width+",initial-scale=1,user-scalable=no\"><style>body,table{width:"+width+"px; overflow-x:hidden;}</style></head><body>" + htmlContent + "</body></html>";

                webView.loadDataWithBaseURL(null, newCont, "text/html", "utf-8", null);
            }

            // Extra buttons switch the row to a column, hide the side divider and add each button
            // under its own 1 px line at 48 dp high.
            if(this.btnStrs != null && this.btnStrs.size() > 0){
                btnsContainer.setOrientation(LinearLayout.VERTICAL);

                btns = new ArrayList<>();

                lineTv.setVisibility(View.GONE);

                int btnHeight = CommonKit.dpToPx(context, 48);

                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btnHeight, 1.0f);

                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // With both standard buttons shown, a 1 px line is also added as the container's
                // second child.
                if(CommonKit.notBlank(btn1Str) && CommonKit.notBlank(btn2Str)){
                    TextView line = new TextView(context);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    btnsContainer.addView(line, 1);
                }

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

                // Shown standard buttons take the same row params so every row in the column
                // matches.
                if(CommonKit.notBlank(btn1Str)) { btn1.setLayoutParams(btnParams); }
                if(CommonKit.notBlank(btn2Str)) { btn2.setLayoutParams(btnParams); }
            }

            // The registered cancel listener also runs on system cancels, for example the back key
            // when the dialog is cancelable.
            dialog.setCancelable(cancelAble);
            dialog.setOnCancelListener(onCancelListener);

            return dialog;
        }
    }
}
