/*
 * Lists promotions from the server and lets the user pick one for the retailer new deal screen.
 * makeScreenNetworkCall loads the list with the user's token and sorts it by the name in the
 * device language: Dutch when the language is "nl", English otherwise. It then rebinds the
 * adapter, which reads the fragment's promotionsList field directly and marks the row whose id
 * matches promotionId from the arguments. Tapping a different row passes its id and both names to
 * F2DRetailerNewDealFragment, found by its class-name tag among the dashboard's child fragments,
 * and pops this screen.
 */
package com.galderix.f2d.fragment.dashboard.newdeal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.PromotionBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * F2DPromotionsFragment shows the list of promotions from the server. Picking one
 * hands it back to the retailer new deal screen.
 * <p/>
 */
public class F2DPromotionsFragment extends F2DBaseFragment {

    private RecyclerView mListPromotions;
    private PromotionListAdapter promotionListAdapter;
    /**
     * Shared by the network callback and the adapter: the callback replaces it with the server's
     * list, and the adapter reads the field at each bind and count.
     */
    private List<PromotionBean.Result> promotionsList = new ArrayList<>();
    private F2DMainActivity activity;
    private F2DTextView mTextNoPromotions;
    private F2DDashBoardFragment parentFragment;
    private Call<PromotionBean> promotionBeanCall;
    /**
     * Id of the currently chosen promotion, taken from the arguments; Bundle.getInt gives 0 when
     * no id was passed, so only a promotion with id 0 would then be checked.
     */
    private int promotionId;
    private F2DLaunchBean launchBean;

    @Override
    public byte getScreenIndex() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promotions;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mListPromotions = (RecyclerView) view.findViewById(R.id.f2d_list_promotions);
        mListPromotions.setLayoutManager(new LinearLayoutManager(getActivity()));

        mTextNoPromotions = (F2DTextView) view.findViewById(R.id.f2d_text_nopromotions);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        launchBean = F2DApplication.getUserProfile();
        initScreen();
    }


    private void initScreen() {
        initScreenObjects();
    }

    private void initScreenObjects() {
        Bundle bundle = this.getArguments();
        if(bundle!=null) {
            promotionId = bundle.getInt("promotionId");
        }
        parentFragment.setTitle(activity.getResources().getString(R.string.PreferredCategories_Title),null);
        mListPromotions.addItemDecoration(new SimpleDividerItemDecoration(activity));
        promotionListAdapter = new PromotionListAdapter();
        mListPromotions.setAdapter(promotionListAdapter);
    }

    @Override
    protected void makeScreenNetworkCall() {
        super.makeScreenNetworkCall();
        doFetchPromotionsData();
    }


    private void doFetchPromotionsData() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            promotionBeanCall = new UserAdapter().getDataService(launchBean.getToken()).getPromotions();
            promotionBeanCall.enqueue(new Callback<PromotionBean>() {
                @Override
                public void onResponse(Call<PromotionBean> call, Response<PromotionBean> response) {
                    // A success with no body is handled the same as an error.
                    if (response.isSuccessful() && response.body() != null) {
                        PromotionBean promotionBean = response.body();
                        promotionsList = promotionBean.getResults();
                        // The comparator checks the locale on every comparison and follows the
                        // same rule as onBindViewHolder, so the order matches the names shown;
                        // case is ignored.
                        Collections.sort(promotionsList, new Comparator<PromotionBean.Result>() {
                            @Override
                            public int compare(PromotionBean.Result lhs, PromotionBean.Result rhs) {
                                if(Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
                                    return lhs.getPromotionDutch().compareToIgnoreCase(rhs.getPromotionDutch());
                                }else {
                                    return lhs.getPromotionEnglish().compareToIgnoreCase(rhs.getPromotionEnglish());
                                }
                            }
                        });
                        // A fresh adapter is set so the list is drawn from the newly sorted
                        // promotionsList.
                        promotionListAdapter = new PromotionListAdapter();
                        // INVISIBLE rather than GONE keeps the message's space in the layout when
                        // it is hidden.
                        if (promotionBean.getResults().isEmpty()) {
                            mTextNoPromotions.setVisibility(View.VISIBLE);
                        } else {
                            mTextNoPromotions.setVisibility(View.INVISIBLE);
                        }
                        mListPromotions.setAdapter(promotionListAdapter);
                        promotionListAdapter.notifyDataSetChanged();
                        hideProgressBar();
                    } else {
                        hideProgressBar();
                        // Errors are suppressed for a call that was cancelled.
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PromotionBean> call, Throwable t) {
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                    hideProgressBar();
                }
            });
        } else {
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public class PromotionListAdapter extends RecyclerView.Adapter<PromotionListAdapter.CustomViewHolder>  {

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_category_row, parent, false);
            // create ViewHolder
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, int position) {
            PromotionBean.Result promotion = promotionsList.get(position);
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
                holder.mTextViewTitle.setText(promotion.getPromotionDutch());
            } else {
                holder.mTextViewTitle.setText(promotion.getPromotionEnglish());
            }
            // Only the row matching promotionId shows the check mark; the else branch clears it on
            // recycled rows that showed it before.
            if(promotionId == promotion.getId()){
                holder.mImageCheck.setVisibility(View.VISIBLE);
            }else{
                holder.mImageCheck.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return promotionsList.size();
        }


        public class CustomViewHolder extends RecyclerView.ViewHolder {
            F2DTextView mTextViewTitle = null;
            ImageView mImageCheck = null;

            public CustomViewHolder(View view) {
                super(view);
                mTextViewTitle = (F2DTextView) view.findViewById(R.id.f2d_category_title);
                mImageCheck = (ImageView) view.findViewById(R.id.f2d_image_category_check);
                // The position is read at tap time rather than bind time, because rows are reused
                // for other positions.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tapped again before the list is laid out anew has no position yet.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        PromotionBean.Result promotion = promotionsList.get(getAdapterPosition());
                        Log.e("F2D" , "promotion id index= "+getAdapterPosition());
                        Log.e("F2D" , "promotion id = "+promotion.getId());
                        // Tapping the promotion that is already chosen does nothing and keeps this
                        // screen open.
                        if(promotionId == promotion.getId()){
                            return;
                        }
                        PromotionListAdapter.this.notifyDataSetChanged();
                        // The retailer screen is looked up by a tag equal to its class name and
                        // must still be among the dashboard's child fragments. It receives the id
                        // and both names, and then this screen is popped back to it.
                        F2DRetailerNewDealFragment fragment = (F2DRetailerNewDealFragment) parentFragment.getChildFragmentManager().findFragmentByTag(F2DRetailerNewDealFragment.class.getName());
                        fragment.updatePromotionType(promotion.getId(),promotion.getPromotionEnglish(),promotion.getPromotionDutch());
                        F2DController.popChildFragment(parentFragment);
                    }
                });
            }
        }

    }
}
