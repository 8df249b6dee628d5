/*
 * Shows one deal: its title, its description, its from and to prices in euros, and a dialog
 * preview of its product image. A toolbar action either starts a chat about the deal or edits it.
 * The deal comes from the "result" argument on the first layout pass, and updateDeal or
 * updateReceivedData can replace it later. Starting a chat posts to the initiate-chat service and
 * opens F2DChatScreenFragment with the room and deal details. Editing first fetches the store's
 * retailer contract and opens F2DRetailerNewDealFragment only when that contract allows posting.
 * refreshLayout must run before any menu action, because it loads launchBean and the flags the
 * menu reads.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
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

public class F2DConsumerProductDetailsFragment extends F2DBaseFragment {
    private F2DTextView mFieldFromPrice;
    private F2DTextView mFieldToPrice;
    private F2DTextView mTextProdTitle;
    private F2DTextView mTextProdDesc;

    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    private F2DLaunchBean launchBean;
    private F2DLaunchBean.User f2dUser;

    private Dialog mAlertDialog;
    private RetailerDealsBean.Result deal;
    /**
     * The two flags are read from the arguments in initScreenObjects, and canChat takes priority
     * in onCreateOptionsMenu, so at most one of chat or edit is shown.
     */
    private boolean canChat = false;
    private boolean isEditable = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consumer_product_details;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        mFieldFromPrice = (F2DTextView) view.findViewById(R.id.f2d_field_price_original);
        mFieldToPrice = (F2DTextView) view.findViewById(R.id.f2d_field_price_offer);
        mTextProdTitle = (F2DTextView) view.findViewById(R.id.f2d_text_product_title);
        mTextProdDesc = (F2DTextView) view.findViewById(R.id.f2d_text_product_desc);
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
    }

    private void initScreenObjects() {

        // The deal is read from the arguments only while the field is null, so a deal already set
        // by updateDeal or updateReceivedData survives a later refresh.
        if (deal == null) {
            deal = (RetailerDealsBean.Result) getArguments().get("result");
        }

        canChat = getArguments().getBoolean("can_chat", false);
        // isEditable comes from the "no_edit" argument and is true when the key is absent.
        isEditable = getArguments().getBoolean("no_edit", true);

        // A new preview dialog is built on each refresh, and showImageAlert reuses it for every
        // image tap.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);

        parentFragment.setTitle(deal.getTitle(), null);
        // Rebuilds the menu so onCreateOptionsMenu sees the canChat and isEditable values read
        // just above.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        parentFragment.setTitle(deal.getTitle(), null);
    }

    private void updateScreenUIComponents() {
        // "##.##" prints at most two decimals and drops trailing zeros: 12.0 becomes "12", 12.50
        // becomes "12.5" and 3.456 becomes "3.46".
        DecimalFormat formatter = new DecimalFormat("##.##");
        mFieldFromPrice.setText(" € " + getValue(formatter, deal.getPriceFrom()));
        mFieldToPrice.setText(" € " + getValue(formatter, deal.getPriceTo()));
        mTextProdTitle.setText(deal.getTitle());
        mTextProdDesc.setText(deal.getDescription());
    }

    /**
     * A null or zero price gives the fixed text "0.0" and is never formatted. Any other value goes
     * through the formatter, so 0.0 and 5.0 show as "0.0" and "5".
     */
    private String getValue(DecimalFormat formatter, Double aPrice) {
        String val = "0.0";
        if (aPrice != null && aPrice != 0) {
            val = formatter.format(aPrice);
        }
        return val;
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.f2d_image_product:
                String imageURL = deal.getProductImage();
                // With no image URL, a tap does nothing and no dialog appears.
                if (imageURL != null) {
                    showImageAlert(imageURL);
                }
                break;
            default:
                break;
        }
    }

    private void showImageAlert(String imageURL) {

        ImageView imageView1 = (ImageView) mAlertDialog.findViewById(R.id.image_preview1);

        // The reused dialog's image is reset to the logo before loading, and the same logo is
        // Glide's placeholder until the download finishes.
        imageView1.setImageResource(R.drawable.ab_logo);
        Glide.with(this).load(imageURL)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.ab_logo)
                .into(imageView1);

        mAlertDialog.show();

    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // The chat item wins: when canChat is true, the edit item stays as the menu resource
        // defines it, whatever isEditable holds.
        if (canChat) {
            MenuItem item = menu.findItem(R.id.action_chat);
            item.setVisible(true);
            item.setEnabled(true);
        } else if (isEditable) {
            MenuItem item = menu.findItem(R.id.action_edit);
            item.setVisible(true);
            item.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Chat falls through to return false after starting the request, while edit returns true.
        switch (item.getItemId()) {
            case R.id.action_chat:
                doInitiateChat();
                break;
            case R.id.action_edit:
                doFetchRetailerContractData();
                return true;
        }
        return false;
    }

    /**
     * Only doInitiateChat assigns this field, and each chat request replaces the previous
     * reference.
     */
    private Call<InitiateChatBean> chatBeanCall;

    private void doInitiateChat() {
        InitiateChatRequest chatRequest = new InitiateChatRequest();
        chatRequest.setDeal(deal.getId());
        // The request marks the caller's side with user_deal 0 for a consumer and 1 for anyone
        // else.
        if (launchBean.getUser().isConsumer()) {
            chatRequest.setUser_deal(0);
        } else {
            chatRequest.setUser_deal(1);
        }

        chatBeanCall = new UserAdapter().getDataService(launchBean
                .getToken()).initiateChat(chatRequest);

        chatBeanCall.enqueue(new Callback<InitiateChatBean>() {
            @Override
            public void onResponse(Call<InitiateChatBean> call, Response<InitiateChatBean> response) {
                // Both callbacks hide the progress bar first, so it goes away whatever the result.
                hideProgressBar();
                if (response.isSuccessful()) {
                    F2DChatScreenFragment fragment = new F2DChatScreenFragment();
                    Bundle bundle = new Bundle();
                    InitiateChatBean chat = response.body();
                    // The chat screen receives the server's room id and chat id. It also gets the
                    // deal itself and its id, image, title, active flag and dealing flag. The
                    // "originalPrice" entry carries the deal's to-price as text.
                    bundle.putString("roomId", chat.getRoomId());
                    bundle.putString("room", "" + chat.getId());
                    bundle.putSerializable("deal", deal);
                    bundle.putString("dealId", String.valueOf(deal.getId()));
                    bundle.putString("imageUrl", deal.getProductImage());
                    bundle.putString("title", deal.getTitle());
                    bundle.putBoolean("deal_active", deal.getIs_active());
                    bundle.putString("originalPrice", "" + deal.getPriceTo());
                    bundle.putBoolean("is_dealing",deal.getIs_deal_allowed());
                    fragment.setArguments(bundle);
                    F2DController.replaceChildFragment(parentFragment, fragment, true);
                } else {
                    // A cancelled call ends quietly; only a real failure shows the error alert.
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }
            }

            @Override
            public void onFailure(Call<InitiateChatBean> call, Throwable t) {
                hideProgressBar();
                if (!call.isCanceled()) {
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            }

        });
    }

    private void doFetchRetailerContractData() {
        if (F2DUtils.isNetworkAvailable(activity)) {
            // A user without a store gets no request and no message; the method just returns.
            if (launchBean.getUser().getStore() == null) {
                return;
            }
            showProgressBar();
            new UserAdapter().getDataService(launchBean
                    .getToken()).getRetailerContract(launchBean.getUser().getStore().getId()).enqueue(new Callback<RetailerContractBean>() {
                @Override
                public void onResponse(Call<RetailerContractBean> call, Response<RetailerContractBean> response) {
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        RetailerContractBean contractBean = response.body();
                        // Editing needs a contract body whose canPost is true. A missing body,
                        // canPost false, an HTTP error or a network failure all show the same
                        // renewal message.
                        if (contractBean != null && contractBean.getCanPost()) {
                            // Other child fragments are cleared before the edit screen opens,
                            // which it receives with the contract, this deal and a back flag.
                            F2DController.clearOtherChildFragments(F2DConsumerProductDetailsFragment.this);
                            F2DRetailerNewDealFragment fragment = new F2DRetailerNewDealFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contract", contractBean);
                            bundle.putSerializable("result", deal);
                            bundle.putBoolean("back", true);
                            fragment.setArguments(bundle);
                            F2DController.replaceChildFragment(parentFragment, fragment, true);
                        } else {
                            showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                        }
                    } else {
                        showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                    }
                }

                @Override
                public void onFailure(Call<RetailerContractBean> call, Throwable t) {
                    hideProgressBar();
                    showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                }
            });
        } else {
            // Offline, no request is made; the progress bar is hidden and the connection alert is
            // shown.
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    /**
     * An empty list pops this screen. Otherwise the first entry whose id matches the current deal
     * replaces it and the prices and text are redrawn. With no match, the screen stays as it is.
     */
    public void updateReceivedData(List<RetailerDealsBean.Result> result) {
        Log.e("F2D", "data received size = " + result.size());
        if (result.isEmpty()) {
            F2DController.popChildFragment(parentFragment);
            return;
        }

        for (RetailerDealsBean.Result r : result) {
            if (r.getId() == deal.getId()) {
                deal = r;
                updateScreenUIComponents();
                break;
            }
        }
    }

    /**
     * Only stores the deal, without redrawing. The new values appear on the next refreshLayout,
     * and because the field is then non-null, initScreenObjects keeps this deal rather than the
     * one in the arguments.
     */
    public void updateDeal(RetailerDealsBean.Result result) {
        this.deal = result;
    }
}
