/*
 * Subclasses supply a layout ID and initViews; onCreateView inflates the layout into rootView,
 * then calls initViews so it can look up views.
 */
package com.fentezo.uniapp.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), parent, false);
        initViews(); // 初始化View
        return rootView;
    }

    /**
     * Usable only after rootView is inflated; the result takes the caller's target type.
     */
    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 获取Fragment布局文件ID
     */
    abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initViews();

}
