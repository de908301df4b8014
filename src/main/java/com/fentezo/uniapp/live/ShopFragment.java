/*
 * Shows the goods of a live room as four groups in one RecyclerView: the broadcast queue, goods
 * already broadcast, the live goods library and sold goods, with divider rows between them. The
 * group contents come from the lists held by LiveBaseActivity. initViews builds the rows once,
 * then asks GoodHttpHelper for the store list and rebuilds them when that succeeds. Each rebuild
 * carries the open/closed and init flags of every group over from the rows it replaces. The add
 * button hands off to the host activity, and the OK button uploads the queue order before the host
 * shows price setting.
 */
package com.fentezo.uniapp.live;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.live.adapterInfo.Const;
import com.fentezo.uniapp.live.adapterInfo.GroupGoods;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.GoodHttpHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.LineBinder;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.LineInfo;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.ShopLibraryBinder;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.ViewTools;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ShopFragment extends BaseFragment {

    private Button btnOk;
    private ImageButton ibtnAdd;
    private RecyclerView recyclerView;
    MultiTypeAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place on each rebuild, and
     * getItems reads the previous groups from it before that happens.
     */
    List<Object> items = new ArrayList<>();
    ConstraintLayout shopLayout;

    @Override
    int getLayoutId() {
        return R.layout.fragment_shop_view;
    }

    @Override
    protected void initViews() {
        btnOk = findViewById(R.id.btn_ok);
        ibtnAdd = findViewById(R.id.ibtn_add);
        recyclerView = findViewById(R.id.recycler_view);
        shopLayout = findViewById(R.id.shopLayout);
        //新的购物车数据
        adapter = new MultiTypeAdapter();
        // Two row types are registered, LineInfo dividers and GroupGoods groups, which are the
        // only two kinds getItems produces.
        adapter.register(LineInfo.class, new LineBinder());
        adapter.register(GroupGoods.class, new ShopLibraryBinder(this,recyclerView));
        recyclerView.setAdapter(adapter);

        ViewTools.closeAnimator(recyclerView);

        DisplayMetrics outMetrics = CommonKit.getDisplayMetrics(getActivity());
        // 列表高度为屏幕高度的 3/4
        int height = outMetrics.heightPixels/4 * 3;
        // beginDelayedTransition must run before applyTo so the height change on the cloned
        // constraints is animated.
        TransitionManager.beginDelayedTransition(shopLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(shopLayout);
        constraintSet.constrainHeight(R.id.recycler_view,height);
        constraintSet.applyTo(shopLayout);

        // The rows are first built from whatever goods lists LiveBaseActivity already holds, so
        // they show before the request in refresh returns.
        refreshListView();

        refresh();

        btnOk.setOnClickListener(onClickListener);
        ibtnAdd.setOnClickListener(onClickListener);
    }

    /**
     * 构造数据
     */
    public void refreshListView(){

        // getItems must run before the clear below, because it copies the group flags out of the
        // current contents of this.items.
        ArrayList<Object> items = getItems();
        this.items.clear();
        this.items.addAll(items);
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds seven rows in fixed order, with groups at indexes 0, 2, 4 and 6 and a LineInfo
     * divider between each pair; each group wraps its LiveBaseActivity list with a type constant,
     * a title and a hint.
     */
    private ArrayList<Object> getItems(){
        ArrayList<Object> list = new ArrayList<>();

        List<LYGoods> liveGoodsList = LiveBaseActivity.getInstance().getLiveGoodsList();
        List<LYGoods> sellFailGoodsList = LiveBaseActivity.getInstance().getSellFailGoodsList();
        List<LYGoods> unsellingGoodsList = LiveBaseActivity.getInstance().getUnsellingGoodsList();
        List<LYGoods> soldGoodsList = LiveBaseActivity.getInstance().getSoldGoodsList();

        GroupGoods group0 = new GroupGoods(Const.COMMODITY_GQUEUEING,liveGoodsList,"播出队列商品","（长按调整商品顺序）");
        GroupGoods group1 = new GroupGoods(Const.COMMODITY_SHOWN_GQUEUE,sellFailGoodsList, "已播出商品","（上移按钮加入直播队列）"
        );
        GroupGoods group2 = new GroupGoods(Const.COMMODITY_LIBRARY,unsellingGoodsList,"直播商品库","（上移按钮加入直播队列）");
        GroupGoods group3 = new GroupGoods(Const.COMMODITY_SOLD_GQUEUE,soldGoodsList,"已售商品","");


        // On the first build there is no earlier state, so a group starts closed exactly when its
        // goods list is empty, and isInit keeps the GroupGoods default.
        if (items.size()==0){
            group0.isClose = isClose(liveGoodsList);
            group1.isClose = isClose(sellFailGoodsList);
            group2.isClose = isClose(unsellingGoodsList);
            group3.isClose = isClose(soldGoodsList);
        }else if (items.size()!=0){


            // Later builds copy isInit and isClose from the group at the same position, so a group
            // the user opened or closed keeps that state; these casts depend on the row order
            // built below.
            GroupGoods previous = (GroupGoods) items.get(0);
            group0.isInit = previous.isInit;
            group0.isClose = previous.isClose;

            previous = (GroupGoods) items.get(2);
            group1.isInit = previous.isInit;
            group1.isClose = previous.isClose;

            previous = (GroupGoods) items.get(4);
            group2.isInit = previous.isInit;
            group2.isClose = previous.isClose;

            previous = (GroupGoods) items.get(6);
            group3.isInit = previous.isInit;
            group3.isClose = previous.isClose;
        }

        list.add(group0);
        list.add(new LineInfo());
        list.add(group1);
        list.add(new LineInfo());
        list.add(group2);
        list.add(new LineInfo());
        list.add(group3);
        return list;
    }



    /**
     * Returns true for an empty list and false otherwise; a null list throws a
     * NullPointerException on size().
     */
    public boolean isClose(List<LYGoods> goodsList){
        if (goodsList.size()>0){
            return false;
        }else{
            return true;
        }
    }


    /**
     * Lets outside callers rebuild the rows from the current LiveBaseActivity lists.
     */
    public void notifyDataSetChanged() {
        refreshListView();
    }

    /**
     * 网络请求
     */
    public void refresh(){
        // The loading dialog is dismissed in both callbacks; on error the rows are left as they
        // were.
        LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
        GoodHttpHelper.getInstance().requestStoreList(new LiveBaseActivity.HttpCall() {
            @Override
            public void success() {
                LoadingDialogManager.getInstance().dismiss();
                refreshListView();
            }

            @Override
            public void error() {
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ibtnAdd){
                getAction().showGoodsAddFragment();
            } else if (view == btnOk){

                // An empty DataHelper queue only shows a message; otherwise unSellGoodsList is
                // replaced with a new empty list before the order is uploaded.
                List<LYGoods> list = DataHelper.getInstance().liveGoodsList;
                if (list.size() == 0) {
                    UIKit.showMessage(getActivity(),"请添加商品到直播队列");
                }else {
                    DataHelper.getInstance().unSellGoodsList = new ArrayList<>();
                    setGoodSort();
                }
           }
        }
    };

    /**
     * Casts the host activity, so the fragment must sit in an activity implementing
     * HelperOrPushAction, or a ClassCastException is thrown.
     */
    public HelperOrPushAction getAction(){
        return (HelperOrPushAction) getActivity();
    }

    /**
     * Sends the queue order as liveRoomGoodsSortDtos, one entry per good with its ID as liveRoomId
     * and its queue index as goodSort: three queued goods give sorts 0, 1 and 2.
     */
    private void setGoodSort() {
        List<LYGoods> liveGoodsList = LiveBaseActivity.getInstance().getLiveGoodsList();
        JSONArray liveRoomGoodsSortDtos = new JSONArray();
        for (int i =0; i < liveGoodsList.size(); i++){
            LYGoods lyGoods = liveGoodsList.get(i);
            JSONObject item = new JSONObject();
            item.put("liveRoomId",lyGoods.getID());
            item.put("goodSort",i);
            liveRoomGoodsSortDtos.add(item);
        }
        JSONObject json = new JSONObject();
        json.put("liveRoomGoodsSortDtos", liveRoomGoodsSortDtos);
        RequestBody body = CommonKit.createRequestBody(json);
        LoadingDialogManager.getInstance().setContent("正在提交...").showDialog();
        ApiManager.getApi().updateSort(body).enqueue(new NewHttpCallback<JSONObject>(){
            @Override
            public void onResponse(HttpData<JSONObject> response, Call<HttpData<JSONObject>> call) {
                // Only status 1 moves on to price setting; any other status shows the server
                // message and stays on this screen.
                if (response.getStatus() == 1) {
                    getAction().showPriceSettingView();
                }else{
                    UIKit.showMessage(getActivity(),response.getMessage());
                }
            }
            @Override
            public void onFinal() {
                // Closes the submitting dialog opened just before the request.
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }
}
