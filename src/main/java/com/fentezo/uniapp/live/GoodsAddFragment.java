/*
 * Form for adding a goods item to the current live room from a photo and a title. Choosing a photo
 * runs PhotoCameraHelper, and the resulting file is Base64-encoded and uploaded as a JSON data
 * URL. The response's path and url fill imagePath and imageUrl, and the url is loaded into the
 * image view. OK sends a quick-add request with the title, imagePath and LiveModule's roomId, then
 * reloads the store list through GoodHttpHelper; on success it asks the host activity to hide the
 * form and refresh the shop fragment. The host activity must implement HelperOrPushAction, since
 * getAction casts to it.
 */
package com.fentezo.uniapp.live;

import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.common.PhotoCameraHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.GoodHttpHelper;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GoodsAddFragment extends BaseFragment {

    Button btnOk;
    Button btnCancel;
    Button btnChoose;
    public ImageView imageView;
    public EditText editText;

    /**
     * Server path of the last uploaded image, sent as goodsPictureUrl; imageUrl is the address
     * shown in imageView. Both come from the same upload response.
     */
    private String imagePath;
    private String imageUrl;

    @Override
    int getLayoutId() {
        return R.layout.fragment_goods_add;
    }

    @Override
    protected void initViews() {
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        btnChoose = findViewById(R.id.btn_choose);
        imageView = findViewById(R.id.iv_good);
        btnOk.setOnClickListener(onClickListener);
        btnChoose.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        editText = findViewById(R.id.edt_name);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UIKit.closeInput(getActivity(),v);
                return false;
            }
        });
    }

    /**
     * Casts the hosting activity; getActivity returns null once the fragment is detached, which is
     * why the success callback checks the result.
     */
    public HelperOrPushAction getAction() {
        return (HelperOrPushAction) getActivity();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares by identity against the three buttons fetched in initViews; any other view
            // falls through and does nothing.
            if (view == btnOk) {
                goodsAdd();
            } else if (view == btnChoose) {
                pickerPhoto();
            }else if(view==btnCancel){
                getAction().hideGoodsAddFragment();
            }
        }
    };
    private void goodsAdd(){
        // A photo must have uploaded successfully first; the title is sent as typed, even when
        // empty.
        if (CommonKit.isBlank(imagePath)) {
            UIKit.showToast(getActivity(),"请上传商品图片");
            return;
        }
        // Paired with the dismiss in onFinal below.
        LoadingDialogManager.getInstance().setContent("正在增加商品...").showDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodsTitle",editText.getText().toString());
        jsonObject.put("goodsPictureUrl",imagePath);
        jsonObject.put("liveRoomId", LiveModule.getInstance().roomId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toJSONString());
        ApiManager.getApi().quickAdd(body).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> httpData, Call<HttpData<JSONObject>> call) {
                // The form closes only if the store list reload succeeds; on error it stays open
                // and nothing is shown.
                GoodHttpHelper.getInstance().requestStoreList(new LiveBaseActivity.HttpCall() {
                    @Override
                    public void success() {
                        // The form may have been closed while the request ran.
                        if (getAction() != null) {
                            getAction().hideGoodsAddFragment();
                            getAction().shopFragmentNotify();
                        }
                    }
                    @Override
                    public void error() {
                    }
                });
            }
            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    private void pickerPhoto() {
        // Created lazily and kept, because onActivityResult hands results to this same instance.
        if (photoHelper == null) {
            photoHelper = new PhotoCameraHelper(getActivity(), true);
        }
        photoHelper.showTakePhoto("选择图片", new PhotoCameraHelper.OnCameraResult() {
            @Override
            public void onResult(File file) {
                upload(file);
            }
        });
    }

    private void upload(File file) {
        String imageBase64Data = toBase64(file);
        if (CommonKit.isBlank(imageBase64Data)) {
            UIKit.showToast(getContext(), "图片上传出错");
            return;
        }

        String name = file.getName();
        // The extension is the text after the last dot, lowercased: photo.JPG gives jpg and the
        // prefix data:image/jpg;base64,. A name with no dot gives index -1 + 1 = 0, so the whole
        // name becomes the extension.
        String fileExt = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        String mimeType = "image/" + fileExt;
        JSONObject body = new JSONObject();
        body.put("data", "data:" + mimeType + ";base64," + imageBase64Data);
        body.put("suffix", fileExt);
        body.put("type", "GOODS");
        LoadingDialogManager.getInstance().setContent("正在上传图片...").showDialog();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toString());
        ApiManager.getApi().uploadImage(requestBody).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> httpData, Call<HttpData<JSONObject>> call) {
                // An earlier upload's image must not stay set when this one brings none.
                imagePath = null;
                imageUrl = null;
                // A failure part-way can leave imagePath set but imageUrl null; the check below
                // reports either one being blank.
                try {
                    imagePath = httpData.getData().getString("path");
                    imageUrl = httpData.getData().getString("url");
                    UIKit.glideLoad(getActivity(), imageUrl, imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CommonKit.isBlank(imagePath) || CommonKit.isBlank(imageUrl)) {
                    UIKit.showMessage(getActivity(), "上传图片错误，地址为空");
                }
            }

            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    private PhotoCameraHelper photoHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the photo helper take its own results first; only results it does not handle reach
        // the default handling.
        if (photoHelper == null || !photoHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the file into a buffer sized by available() and encodes it with NO_WRAP, so the result
     * has no line breaks inside the JSON string. Returns null if opening, reading or encoding
     * throws; the stream is closed either way.
     */
    private String toBase64(File file) {
        String encoded = null;
        {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] b = new byte[fis.available()];
                fis.read(b);
                encoded = Base64.encodeToString(b, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return encoded;
    }
}
