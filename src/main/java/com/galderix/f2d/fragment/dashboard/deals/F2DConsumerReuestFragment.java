/*
 * Lists the deals the server returns for the user's token, newest first, in a RecyclerView. Each
 * row can be tapped to open a details screen, or swiped to reveal a delete button. initViews finds
 * the views and reads the profile, refreshLayout rebuilds the adapter and list setup from that
 * profile, and makeScreenNetworkCall starts doFetchDealsData when the device is online. The fetch
 * callback replaces dealsList and installs a fresh DealReuestAdapter over it, so the fragment's
 * list and the adapter's list are the same object. A delete the server confirms removes the deal
 * from that shared list and redraws the rows.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DConsumerReuestFragment extends F2DBaseFragment {

    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    private Call<RetailerDealsBean> deals;
    private F2DRetailerProductDetailsFragment productDetailsFragment;
    private FirebaseDatabase database;
    private DealReuestAdapter dealReuestAdapter;
    /**
     * Starts empty, so an adapter built before the first fetch shows no rows. Each successful
     * fetch replaces it with the server's results list, which the current adapter also holds.
     */
    private List<RetailerDealsBean.Result> dealsList;
    private RecyclerView mListChats;
    private F2DLaunchBean launchBean;
    private F2DLaunchBean.User f2dUser;
    private F2DTextView mTextNoChats;
    private F2DConsumerProductDetailsFragment consumerProductDetailsFragment;

    public F2DConsumerReuestFragment() {
        dealsList = new ArrayList<>();
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both casts throw ClassCastException unless the fragment sits in F2DMainActivity under an
        // F2DDashBoardFragment. Later steps use these two references to set the title and show
        // alerts.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        mListChats = (RecyclerView) view.findViewById(R.id.f2d_list_chats);
        // The profile supplies the token for each request, and refreshLayout reads it again before
        // rebuilding the screen.
        launchBean = F2DApplication.getUserProfile();
        mTextNoChats = (F2DTextView) view.findViewById(R.id.f2d_text_nochats);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // Reloads the profile before initScreen, whose first step reads the user from it. It
        // relies on initViews having already found mListChats.
        launchBean = F2DApplication.getUserProfile();
        initScreen();
    }

    private void initScreen() {
        initScreenObjects();
        updateScreenUIComponents();
    }

    private void initScreenObjects() {
        f2dUser = launchBean.getUser();
        database = FirebaseDatabase.getInstance();
        // Builds a new adapter over the current dealsList, so a refresh shows the last fetched
        // deals, or no rows before the first fetch.
        dealReuestAdapter = new DealReuestAdapter(dealsList);
    }

    @Override
    protected void makeScreenNetworkCall() {
        super.makeScreenNetworkCall();
        // When offline, no request is made and only the Internet_Down alert appears.
        // doFetchDealsData repeats the check because it is public and can be called on its own.
        if (F2DUtils.isNetworkAvailable(activity)) {
            doFetchDealsData();
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    private void updateScreenUIComponents() {
        parentFragment.setTitle(activity.getResources().getString(R.string.SideMenu_Requests_Title), null);
        mListChats.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListChats.addItemDecoration(new SimpleDividerItemDecoration(
                getActivity()));
        mListChats.setAdapter(dealReuestAdapter);
    }

    public void doFetchDealsData() {

        if (F2DUtils.isNetworkAvailable(getActivity())) {
            // The progress bar shown here is hidden on every callback path: success, error status,
            // or network failure.
            showProgressBar();
            UserAdapter adapter = new UserAdapter();
            // The call is kept in the deals field, and the profile's token is passed to
            // getDataService to build it.
            deals = adapter.getDataService(launchBean.getToken()).getDeals();

            deals.enqueue(new Callback<RetailerDealsBean>() {

                @Override
                public void onResponse(Call<RetailerDealsBean> call, Response<RetailerDealsBean> response) {

                    RetailerDealsBean dealReponse = response.body();

                    // An error status or an empty body shows a generic error alert, except when
                    // the call was cancelled, in which case no alert appears.
                    if (response.isSuccessful() && dealReponse != null) {
                        dealsList = dealReponse.getResults();
                        // newest deals first
                        Collections.sort(dealsList, new Comparator<RetailerDealsBean.Result>() {
                            @Override
                            public int compare(RetailerDealsBean.Result deal1, RetailerDealsBean.Result deal2) {
                                long t1 = F2DUtils.getDate(deal1.getCreatedAt()).getTime();
                                long t2 = F2DUtils.getDate(deal2.getCreatedAt()).getTime();
                                // Compares creation times in reverse. With t1 = 100 and t2 = 200
                                // it returns 1, placing deal1 after the newer deal2, so larger
                                // timestamps come first. Equal times return 0 and keep their
                                // order, since Collections.sort is stable.
                                return t1 < t2 ? 1 : t1 == t2 ? 0 : -1;
                            }
                        });
                        // A new adapter over the sorted list makes the rows follow the
                        // newest-first order; an empty result empties the list.
                        dealReuestAdapter = new DealReuestAdapter(dealsList);
                        mListChats.setAdapter(dealReuestAdapter);
                        // An empty result also shows the no-requests message.
                        if (dealsList.isEmpty()) {
                            mTextNoChats.setVisibility(View.VISIBLE);
                            mTextNoChats.setText(activity.getResources().getString(R.string.no_deal_requests_are_found));
                        } else {
                            mTextNoChats.setVisibility(View.GONE);
                        }
                    } else if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }

                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<RetailerDealsBean> call, Throwable t) {
                    // Logs the throwable and the request URL, then alerts unless the call was
                    // cancelled.
                    Log.e("F2D", "error prediction = " + t);
                    Log.e("F2D", "url = " + call.request().url());
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                    hideProgressBar();
                }
            });
        } else {
            hideProgressBar();
            // On this offline path no request is sent, and the activity, not the fragment, shows
            // the Internet_Down alert.
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    public byte getScreenIndex() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chats;
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Binds each deal to a swipeable row. Rows read from the fragment's dealsList while
     * getItemCount reads dealList, and these are the same list because the adapter is only ever
     * built over dealsList.
     */
    public class DealReuestAdapter extends RecyclerView.Adapter<DealReuestAdapter.CustomViewHolder> {

        private List<RetailerDealsBean.Result> dealList;

        public DealReuestAdapter(List<RetailerDealsBean.Result> dealList) {
            this.dealList = dealList;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = null;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_deals_row, null);

            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, final int position) {

            // position is fixed at bind time and the click listener below captures it.
            // notifyDataSetChanged after a delete rebinds the rows, so their captured positions
            // match the shortened list.
            RetailerDealsBean.Result deal = dealsList.get(position);
            holder.mTextViewTitle.setText(deal.getTitle());
            holder.mTextViewDesc.setText(deal.getDescription());
            // The distance is hidden and the same right-arrow icon is used for every row in this
            // list.
            holder.mTextViewDistance.setVisibility(View.GONE);
            holder.mImageDealIcon.setImageResource(R.drawable.icon_right);
            updateDealDate(deal.getCreatedAt(), holder.mTextStart, "Start: ");

            // Only a tap on the row's surface view opens the details; the view revealed by the
            // swipe does not.
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(position);
                }
            });

            // The delete button is looked up in the swipe row and asks for confirmation before any
            // request is sent.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.title_delete_conversation))
                            .setMessage(getContext().getString(R.string.delete_conversation))
                            .setCancelable(false)
                            .setPositiveButton(getContext().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    UserAdapter adapter = new UserAdapter();
                                    // The server takes the id, as a string, of the deal the row shows.
                                    Call<Void> call = adapter.getDataService(launchBean.getToken()).DeleteMyDeal
                                            (String.valueOf(deal.getId()));
                                    call.enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            // The row is removed only after the server confirms, by
                                            // the deal it shows, not its position, which an earlier
                                            // removal may have shifted. A failed call is ignored and
                                            // the row stays.
                                            if (response.isSuccessful()) {
                                                dealList.remove(deal);
                                                notifyDataSetChanged();
                                            }
                                        }

                                        // A network failure is dropped without any message, and
                                        // the row stays.
                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {

                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; no request is made.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                }
            });


        }

        /**
         * Writes strStart, then the day of the month, the default locale's short month name and
         * the full year, separated by spaces, into txtVwStart. A null date returns early and
         * leaves the field's text as it was.
         */
        private void updateDealDate(
                String productUploadDate,
                F2DTextView txtVwStart,
                String strStart) {

            if (productUploadDate == null)
                return;
            Date date = F2DUtils.getDate(productUploadDate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            String strDate = strStart +
                    c.get(Calendar.DAY_OF_MONTH)
                    + " "
                    + new SimpleDateFormat("MMM").format(c.getTime())
                    + " ".concat("" + year);
            txtVwStart.setText(strDate);
        }

        /**
         * Opens F2DConsumerProductDetailsFragment with the tapped deal serialised under "result",
         * its position under "index", and both flags set to false. The new fragment replaces a
         * child of this fragment's parent.
         */
        private void clickItem(final int position) {
            consumerProductDetailsFragment = new F2DConsumerProductDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", dealsList.get(position));
            bundle.putInt("index", position);
            bundle.putBoolean("can_chat", false);
            bundle.putBoolean("no_edit", false);
            consumerProductDetailsFragment.setArguments(bundle);
            F2DController.replaceChildFragment(getParentFragment(), consumerProductDetailsFragment,
                    true);
        }


        @Override
        public int getItemCount() {
            // Counts the adapter's own list, the same object that onBindViewHolder reads through
            // dealsList.
            return dealList.size();
        }

        /**
         * Holds a row's views. The constructor makes the limits section visible and adds a
         * right-edge drag that reveals bottom_wrapper, and delete_button is found in the same row.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private final SwipeLayout swipeLayout;
            private final View deleteButton;
            private F2DTextView mTextViewTitle = null;
            private F2DTextView mTextViewDesc = null;
            private F2DTextView mTextViewDistance = null;
            private ImageView mImageDealIcon;
            private F2DTextView mTextStart;

            public CustomViewHolder(View view) {
                super(view);
                mTextViewTitle = (F2DTextView) view.findViewById(R.id.f2d_deal_title);
                mTextViewDesc = (F2DTextView) view.findViewById(R.id.f2d_deal_desc);
                mTextViewDistance = (F2DTextView) view.findViewById(R.id.f2d_deal_distance);
                mImageDealIcon = (ImageView) view.findViewById(R.id.f2d_image_deals_navigation);

                View limitsLayout = view.findViewById(R.id.f2d_lyout_deal_limits);
                limitsLayout.setVisibility(View.VISIBLE);

                mTextStart = (F2DTextView) view.findViewById(R.id.f2d_deal_start);

                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));
                deleteButton = itemView.findViewById(R.id.delete_button);
            }
        }
    }
}
