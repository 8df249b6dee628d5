/*
 * Shows one deal passed in under the "result" argument: its price range, title, categories and
 * description, an image preview on tap, and a chat action in the toolbar. refreshLayout reloads
 * the profile and then fills the screen from the deal, which is read from the arguments only once.
 * Choosing the chat item first asks the server for the store's contract. Only when that contract's
 * type allows chat does doInitiateChat request a chat room and open F2DChatScreenFragment with the
 * room id and deal details.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.app.Dialog;
import android.os.Bundle;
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
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.InitiateChatBean;
import com.galderix.f2d.api.response.deals.RetailerContractBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DDealRequestDetailsFragment extends F2DBaseFragment {
    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    /**
     * Read from the arguments on the first refresh and kept afterwards, so later refreshes reuse
     * the same object.
     */
    private ConsumerDealsBean.Deal deal;
    private F2DTextView mFieldFromPrice;
    private F2DTextView mFieldToPrice;
    private F2DTextView mTextProdTitle;
    private F2DTextView mTextProdDesc;
    private F2DTextView mTextCategories;
    /**
     * Image preview dialog, rebuilt on each refresh and reused by showImageAlert.
     */
    private Dialog mAlertDialog;
    private F2DLaunchBean launchBean;
    private F2DLaunchBean.User f2dUser;
    private Call<InitiateChatBean> chatBeanCall;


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
        mTextCategories = (F2DTextView) view.findViewById(R.id.f2d_categories);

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
        if (deal == null)
            deal = (ConsumerDealsBean.Deal) getArguments().get("result");
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);

        parentFragment.setTitle(deal.getTitle(), null);
        // Asks the activity to rebuild its options menu, so onCreateOptionsMenu adds this screen's
        // chat item.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared dashboard title again on resume, since other screens set that title to
        // their own.
        parentFragment.setTitle(deal.getTitle(), null);
    }

    private void updateScreenUIComponents() {

        // Builds each price from its decimal text rather than from the double, then rounds to two
        // places half up. For example, 12.345 becomes 12.35 and 12.5 becomes 12.50, each followed
        // by a space and the euro sign.
        BigDecimal bd = new BigDecimal("" + deal.getPriceFrom());
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        mFieldFromPrice.setText(bd + " " + "\u20ac");

        bd = new BigDecimal("" + deal.getPriceTo());
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        mFieldToPrice.setText(bd + " " + "\u20ac");

        mTextProdTitle.setText(deal.getTitle());

        mTextCategories.setText(deal.getRedableCategoryList());
        mTextProdDesc.setText(deal.getDescription());

    }

    /**
     * Returns the literal "0.0" for a null or zero price without using the formatter; any other
     * value is formatted by f.
     */
    private String getValue(DecimalFormat f, Double price) {

        if (price == null || price == 0.0)
            return "0.0";
        return f.format(price);
    }

    private void updateOriginalImage() {
        launchBean.getUser();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consumer_product_details;
    }

    @Override
    public void onClick(View v) {

        // Only the product image view reacts, and a deal without an image URL opens no dialog.
        if (v.getId() == R.id.f2d_image_product) {
            String url = deal.getProductImage();
            if (url != null)
                showImageAlert(url);
        }

    }

    private void showImageAlert(String imageUrl) {
        ImageView imagePreview = (ImageView) mAlertDialog
                .findViewById(R.id.image_preview1);
        // The logo is set first so a previously loaded image does not show while Glide fetches the
        // new one, which is centre-cropped and not animated.
        imagePreview.setImageResource(R.drawable.ab_logo);
        Glide.with(this).load(imageUrl).dontAnimate().centerCrop().placeholder(R.drawable.ab_logo)
                .into(imagePreview);
        mAlertDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu with the activity's inflater, then makes the chat item visible and
        // enabled on this screen.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        MenuItem chatItem = menu.findItem(R.id.action_chat);
        chatItem.setVisible(true);
        chatItem.setEnabled(true);
    }

    private void getContractData() {
        if (F2DUtils.isNetworkAvailable(activity)) {
            // A user without a store gets no request, as the other details screens do.
            if (launchBean.getUser().getStore() == null)
                return;
            // The progress bar stays up until a callback hides it. When chat is allowed,
            // doInitiateChat runs after the bar has already been hidden.
            showProgressBar();
            UserAdapter adapter = new UserAdapter();
            Call<RetailerContractBean> contractBeanCall = adapter.getDataService(launchBean.getToken()).
                    getRetailerContract(launchBean.getUser().getStore().getId());

            contractBeanCall.enqueue(new Callback<RetailerContractBean>() {

                @Override
                public void onResponse(Call<RetailerContractBean> call, Response<RetailerContractBean> response) {

                    hideProgressBar();
                    if (response.isSuccessful() && response.body() != null) {
                        // A contract whose type allows chat goes on to doInitiateChat; otherwise
                        // the no-contract alert shows. An error status, an empty body and a
                        // network failure all show the same plan-renewal message.
                        if (response.body().getContractType().getIsChatAvailable())
                            doInitiateChat();
                        else
                            showAlert(getString(R.string.no_contract_alert), "OK", null);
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
            // When offline, no request is sent and the Internet_Down alert shows.
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat)
            getContractData();
        // Returns false for every item, so the selection is not consumed here and other handlers
        // still receive it.
        return false;
    }

    private void doInitiateChat() {
        InitiateChatRequest request = new InitiateChatRequest();
        request.setDeal(deal.getId());

        // user_deal is 0 for consumers and 1 for every other user.
        if (launchBean.getUser().isConsumer())
            request.setUser_deal(0);
        else
            request.setUser_deal(1);

        UserAdapter adapter = new UserAdapter();
        // The call is kept in chatBeanCall, and each press of the chat item issues a new call.
        chatBeanCall = adapter.getDataService(launchBean.getToken()).initiateChat(request);

        chatBeanCall.enqueue(new Callback<InitiateChatBean>() {
            @Override
            public void onResponse(Call<InitiateChatBean> call, Response<InitiateChatBean> response) {
                hideProgressBar();
                if (response.isSuccessful()) {
                    F2DChatScreenFragment chatScreenFragment = new F2DChatScreenFragment();
                    Bundle bundle = new Bundle();
                    // The chat screen gets the room id under both "roomId" and "room", and the
                    // literal string "uid" under "uid". It also gets getPriceTo's value as text
                    // under "originalPrice", the same value shown in the offer price field, and
                    // the deal owner's first and last name joined by a space under "otherUser".
                    bundle.putString("uid", "uid");
                    bundle.putString("roomId", response.body().getRoomId());
                    bundle.putString("room", response.body().getRoomId());
                    bundle.putString("imageUrl", deal.getProductImage());
                    bundle.putString("title", deal.getTitle());
                    bundle.putBoolean("deal_active", deal.getIsActive());
                    bundle.putString("originalPrice", deal.getPriceTo() + "");
                    bundle.putString("otherUser", deal.getUser().getFirstName() + " " + deal.getUser().getLastName());
                    bundle.putBoolean("is_dealing", deal.getIs_deal_allowed());
                    chatScreenFragment.setArguments(bundle);
                    // Replaces a child of the dashboard fragment with the chat screen, the same
                    // way the request list opens its details screen.
                    F2DController.replaceChildFragment(parentFragment, chatScreenFragment, true);

                } else if (!call.isCanceled()) {
                    // An error status alerts only when the call was not cancelled, as the failure
                    // path below also does.
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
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

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
