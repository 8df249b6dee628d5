/*
 * Shows one retailer deal, taken from the "result" fragment argument, with its image, prices,
 * discount, count, title and description, plus the brand logo of the signed-in user's store from
 * the cached launch profile. Each refreshLayout re-reads that profile, then runs
 * initScreenObjects, updateScreenUIComponents and updateOriginalImage in that order, because the
 * later two read the deal and profile that the first sets up. The toolbar offers either a chat
 * action, which asks the server for a chat room and opens F2DChatScreenFragment, or an edit
 * action, which fetches the store's contract and opens F2DRetailerNewDealFragment only when
 * posting is allowed. updateReceivedData and updateDeal let the parent push newer deal data into
 * the screen.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.view.BigImageView;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.InitiateChatRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.InitiateChatBean;
import com.galderix.f2d.api.response.deals.RetailerContractBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DRetailerNewDealFragment;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DRetailerProductDetailsFragment extends F2DBaseFragment {


    private F2DDashBoardFragment parentFragment;
    private F2DMainActivity activity;
    private F2DEditText mFieldCount;
    private F2DEditText mFieldDiscount;
    private F2DEditText mFieldFromPrice;
    private F2DEditText mFieldToPrice;
    private F2DTextView mTextProdTitle;
    private F2DTextView mTextProdDesc;
    private ImageView mImageProductLogo;
    private CircularImage mImageProfile;
    private LinearLayout mLayoutCamera;
    private Dialog mAlertDialog;
    /**
     * The deal on screen is read from the "result" argument only while it is still null, so a
     * value set by updateDeal or updateReceivedData survives later refreshLayout calls.
     */
    private RetailerDealsBean.Result deal;
    private F2DLaunchBean.User f2dUser;
    /**
     * Keeps a reference to the pending chat request; both callbacks skip the error alert when the
     * call was cancelled.
     */
    private Call<InitiateChatBean> chatBeanCall;
    /**
     * canChat and isEditable are filled from the "can_chat" and "no_edit" arguments in
     * initScreenObjects, and chat takes priority over edit when both are set.
     */
    private boolean canChat = false;
    private F2DLaunchBean launchBean;
    private boolean isEditable = true;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mImageProductLogo = (ImageView) view.findViewById(R.id.f2d_image_product);
        mFieldFromPrice = (F2DEditText) view.findViewById(R.id.f2d_field_price_original);
        mFieldToPrice = (F2DEditText) view.findViewById(R.id.f2d_field_price_offer);
        mFieldCount = (F2DEditText) view.findViewById(R.id.f2d_field_price_discount);
        mFieldDiscount = (F2DEditText) view.findViewById(R.id.f2d_field_price_dis_per);
        mTextProdTitle = (F2DTextView) view.findViewById(R.id.f2d_text_product_title);
        mTextProdDesc = (F2DTextView) view.findViewById(R.id.f2d_text_product_desc);
        mLayoutCamera = (LinearLayout) view.findViewById(R.id.f2d_view_camera);
        mImageProfile = (CircularImage) view.findViewById(R.id.f2d_image_profile);


    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        launchBean = F2DApplication.getUserProfile();
        initScreen();
    }

    private void initScreen() {
        initScreenObjects();
        updateScreenUIComponents();
        updateOriginalImage();
    }

    private void initScreenObjects() {
        if(deal == null){
            deal = (RetailerDealsBean.Result) getArguments().get("result");
        }
        // The flags are re-read on every refresh, and invalidateOptionsMenu below rebuilds the
        // toolbar so that onCreateOptionsMenu sees the new values.
        canChat = getArguments().getBoolean("can_chat", false);
        isEditable = getArguments().getBoolean("no_edit", true);
        // A fresh preview dialog is built on each refresh; showImageAlert finds the BigImageView
        // inside its layout.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);
        parentFragment.setTitle(deal.getTitle(),null);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title again on resume restores the deal's title in the parent's toolbar
        // whenever this screen returns to the foreground.
        parentFragment.setTitle(deal.getTitle(),null);
    }

    private void updateScreenUIComponents() {
        // A null image URL hides the product image; a non-null one is loaded through Glide with
        // the app logo as placeholder.
        String imageUrl = deal.getProductImage();
        if(imageUrl != null){
            mImageProductLogo.setVisibility(View.VISIBLE);
            Glide.with(this).
                    load(imageUrl).placeholder(R.drawable.ab_logo).centerCrop().into(mImageProductLogo);

        }else {
            mImageProductLogo.setVisibility(View.GONE);
        }
        // Prices use two decimals, so 12.5 shows as €12.50; the percentage is rounded to a whole
        // number, so a discount of 24.6 shows as 25%.
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df1 = new DecimalFormat("#0");

        mFieldFromPrice.setText("\u20ac"+getValue(df,deal.getPriceFrom()));
        mFieldToPrice.setText("\u20ac" + getValue(df, deal.getPriceTo()));

        // No discount: hide the original price and the percentage
        if(Double.compare(deal.getPriceFrom(), deal.getPriceTo()) == 0){
            mFieldFromPrice.setText("-");
            mFieldDiscount.setText("-");
        }else {
            mFieldDiscount.setText(Math.round(deal.getDiscount()) + "%");
        }
        // Concatenating with an empty string turns the count into a String, so setText shows the
        // number itself.
        mFieldCount.setText("" + deal.getCount());
        mTextProdTitle.setText(deal.getTitle());
        mTextProdDesc.setText(deal.getDescription());
        // Taps on the product image go to onClick, which opens the full-size preview.
        mImageProductLogo.setOnClickListener(this);
    }

    /**
     * Null and exactly zero both return the literal "0.0", which keeps one decimal unlike the
     * "#0.00" pattern; any other value goes through the given format, so 0.5 gives "0.50".
     */
    private String getValue(DecimalFormat df,Double value) {
        if(value != null && value != 0.0){
            return df.format(value);
        }else
            return "0.0";
    }

    private void updateOriginalImage() {
        // The logo comes from the signed-in user's store, not from the deal; without a store or a
        // brand, the profile image keeps its layout default.
        F2DLaunchBean.User user = launchBean.getUser();
        if(user.getStore() == null)
            return;
        if(user.getStore().getBrand() == null)
            return;
        String profileImageUrl = user.getStore().getBrand().getLogo();
        if(profileImageUrl != null)
            Glide.with(this).load(profileImageUrl).dontAnimate().centerCrop().
                    placeholder(R.drawable.avatar).
                    error(R.drawable.avatar).
                    into(mImageProfile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the product image is wired to this listener, and without an image URL nothing
            // opens.
            case R.id.f2d_image_product:{
                String imageUrl = deal.getProductImage();
                if(imageUrl != null){
                    showImageAlert(imageUrl);
                }
            }break;
        }
    }

    private void showImageAlert(String res){
        BigImageView bigImageView = (BigImageView) mAlertDialog.findViewById(R.id.image_preview1);
        bigImageView.showImage(Uri.parse(res));
        mAlertDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_details;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both actions come from the shared toolbar menu. At most one of them is made visible and
        // enabled here, and when neither flag is set the items keep their inflated state.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        if(canChat){
            MenuItem item = menu.findItem(R.id.action_chat);
            item.setVisible(true);
            item.setEnabled(true);
        }else if(isEditable){
            MenuItem item = menu.findItem(R.id.action_edit);
            item.setVisible(true);
            item.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_chat:{
                // After starting the chat request this branch falls through to return false, while
                // the edit branch reports the event as consumed.
                doInitiateChat("uid");
            }break;
            case R.id.action_edit:{
                doFetchRetailerContractData();
                return true;
            }
        }
        return false;
    }
    private void doInitiateChat(final String uid){
        InitiateChatRequest request = new InitiateChatRequest();
        request.setDeal(deal.getId());
        // user_deal is sent as 0 for consumer accounts and 1 for every other account.
        if(launchBean.getUser().isConsumer()){
            request.setUser_deal(0);
        }else
            request.setUser_deal(1);
        chatBeanCall = new UserAdapter().getDataService(launchBean.getToken()).initiateChat(request);
        chatBeanCall.enqueue(new Callback<InitiateChatBean>() {
            @Override
            public void onResponse(Call<InitiateChatBean> call, Response<InitiateChatBean> response) {
                hideProgressBar();
                if(response.isSuccessful()){
                    // On success the chat screen opens as a child of the dashboard. It receives
                    // the room number and room id, plus the deal's image, title, active and
                    // dealing flags, id, and priceTo sent as "originalPrice".
                    F2DChatScreenFragment fragment = new F2DChatScreenFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid",uid);
                    bundle.putString("room",""+response.body().getId());
                    bundle.putString("roomId",response.body().getRoomId());
                    bundle.putString("imageUrl", deal.getProductImage());
                    bundle.putString("title", deal.getTitle());
                    bundle.putBoolean("deal_active", deal.getIs_active());
                    bundle.putString("originalPrice", ""+deal.getPriceTo());
                    bundle.putString("dealId", ""+deal.getId());
                    bundle.putBoolean("is_dealing", deal.getIs_deal_allowed());
                    fragment.setArguments(bundle);
                    F2DController.replaceChildFragment(parentFragment,fragment,true);
                }else {
                    // Cancelled calls end silently; any other unsuccessful response shows the
                    // generic error alert.
                    if(!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            }

            @Override
            public void onFailure(Call<InitiateChatBean> call, Throwable t) {
                hideProgressBar();
                if(!call.isCanceled())
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
            }
        });
    }
    private void doFetchRetailerContractData(){
        // When offline, the no-internet alert is shown and no request is sent. A user without a
        // store returns silently, before the progress bar appears.
        if(F2DUtils.isNetworkAvailable(activity)){
            if(launchBean.getUser().getStore() == null)
                return;
            showProgressBar();
            Call<RetailerContractBean> call = new UserAdapter().getDataService(launchBean.getToken())
                    .getRetailerContract(launchBean.getUser().getStore().getId());
            call.enqueue(new Callback<RetailerContractBean>() {
                @Override
                public void onResponse(Call<RetailerContractBean> call, Response<RetailerContractBean> response) {
                    hideProgressBar();
                    if(response.isSuccessful()){
                        if(response.body() != null){
                            RetailerContractBean bean = response.body();
                            // Only a contract that allows posting opens the editor. A failed
                            // response, an empty body, refused posting or a network failure all
                            // end in the same renewal message.
                            if (bean.getCanPost()){
                                // Other child fragments are cleared before the editor is pushed,
                                // carrying the contract, the current deal and back=true.
                                F2DController.clearOtherChildFragments(F2DRetailerProductDetailsFragment.this);
                                F2DRetailerNewDealFragment fragment =
                                        new F2DRetailerNewDealFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("contract",bean);
                                bundle.putSerializable("result",deal);
                                bundle.putBoolean("back",true);
                                fragment.setArguments(bundle);
                                F2DController.replaceChildFragment(parentFragment,fragment,true);
                            }else
                                showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                        }else
                            showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                    }else
                        showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                }

                @Override
                public void onFailure(Call<RetailerContractBean> call, Throwable t) {
                    hideProgressBar();
                    showAlert("Sorry. You cannot update your deal now. Please renewal your plan","Ok",null);

                }
            });
        }else {
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }


    /**
     * Receives a fresh deal list from the parent. An empty list pops this screen; otherwise the
     * entry with the same id replaces the shown deal and the views are redrawn, and a list without
     * that id leaves the screen unchanged.
     */
    public void updateReceivedData(List<RetailerDealsBean.Result> result) {
        Log.e("F2D", "data received size = " + result.size());
        if(result.isEmpty()){
            F2DController.popChildFragment(parentFragment);
        }else{
            for (RetailerDealsBean.Result item : result){
                if(item.getId() == deal.getId()){
                    deal = item;
                    updateScreenUIComponents();
                    break;
                }
            }
        }
    }

    /**
     * Only stores the deal; it reaches the views at the next refreshLayout, because
     * initScreenObjects keeps a non-null deal.
     */
    public void updateDeal(RetailerDealsBean.Result result){
        deal = result;
    }
}
