/*
 * Shows a dialog built from the fragment_goods_add layout, with an image, a text field and three
 * buttons. Builder inflates the layout and creates the dialog in its constructor, and its setters
 * only record listeners and the cancelable flag. create() looks up the views, hands the image and
 * text field to the dialog through its setters and wires every button to one shared click handler.
 * Each click runs the matching listener or, failing that, the cancel listener, and then dismisses
 * the dialog.
 */
package com.fentezo.uniapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentezo.uniapp.live.R;

public class GoodsAddDialog extends Dialog {
    /**
     * Holds the context only when it is an Activity; otherwise it stays null and getActivity
     * returns null.
     */
    private Activity activity;

    public Activity getActivity() {
        return this.activity;
    }

    public GoodsAddDialog(Context context) {
        super(context, R.style.AppTheme_VVDialog);

        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    public GoodsAddDialog(Context context, int themeResId) {
        super(context, themeResId);

        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Set by Builder.create(); it stays null on a dialog constructed directly and never given one.
     */
    private EditText editText;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    private ImageView imageView;


    public static class Builder {
        Context context;
        GoodsAddDialog dialog;
        View layoutView;
        Button btn1;
        Button btn2;
        Button btnChoose;
        DialogInterface.OnClickListener btn1ClickListener;
        DialogInterface.OnClickListener btnChooseListener;
        /**
         * The default cancel action only dismisses. setCancelable with a listener replaces it, and
         * null is accepted, in which case clicks that fall through run no cancel callback.
         */
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        public ImageView imageView;
        public EditText editText;

        private boolean cancelAble = true;

        /**
         * Shared by all three buttons. OK reports which 0 and choose reports 1, but only when
         * their listeners are set. The cancel button, and OK or choose with no listener, run the
         * cancel listener instead.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == btn1 && btn1ClickListener != null){
                    btn1ClickListener.onClick(dialog, 0);
                }
                else if(view == btnChoose && btnChooseListener != null){
                    btnChooseListener.onClick(dialog, 1);
                }
                else{
                    if(onCancelListener != null){
                        onCancelListener.onCancel(dialog);
                    }
                }
                dialog.dismiss();
            }
        };

        /**
         * The dialog is created and given its content here, before create() runs; create() fills
         * in and returns this same instance.
         */
        public Builder(Context context) {
            this.context = context;
            dialog = new GoodsAddDialog(context, R.style.AppTheme_VVDialog);
            layoutView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_goods_add, null);

            dialog.setContentView(layoutView);
        }

        public Builder setOkButtonListener(DialogInterface.OnClickListener listener){
            btn1ClickListener = listener;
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

        public Builder setChooseListener(DialogInterface.OnClickListener listener){
            btnChooseListener = listener;
            return this;
        }

        public GoodsAddDialog create(){
            btn1 = layoutView.findViewById(R.id.btn_ok);
            btn2 = layoutView.findViewById(R.id.btn_cancel);
            btnChoose = layoutView.findViewById(R.id.btn_choose);
            // These public fields stay null until create() runs, since this is the only place they
            // are looked up in the layout.
            imageView = layoutView.findViewById(R.id.iv_good);
            editText = layoutView.findViewById(R.id.edt_name);

            dialog.setImageView(imageView);
            dialog.setEditText(editText);

            btn1.setOnClickListener(this.listener);
            btn2.setOnClickListener(this.listener);
            btnChoose.setOnClickListener(this.listener);

            dialog.setCancelable(cancelAble);
            // Registered on the dialog too, so a system cancel such as the back key while
            // cancelable runs the same listener as the fall-through clicks.
            dialog.setOnCancelListener(onCancelListener);

            return dialog;
        }
    }
}
