/*
 * Shows a retailer's deals in two lists, active and inactive, each in its own section that is
 * hidden when its list is empty. refreshLayout reads the user profile and, only when one exists,
 * sets the title, adds dividers and calls doFetchDealsData. The Retrofit callback splits the
 * returned deals by comparing each expiry time with the current time, then builds a new adapter
 * over each list. Each adapter opens a details child fragment when a row is tapped. Its
 * swipe-revealed delete button asks for confirmation, calls DeleteMyDeal and removes the row once
 * the server succeeds. initViews must run before any fetch, since the callbacks use the views,
 * activity and parentFragment it assigns; launchBean's token, set in refreshLayout, is used by
 * every request.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.components.F2DSearchView;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both adapters are inner classes, so their handlers reach this fragment's launchBean, activity
 * and productDetailsFragment through the enclosing instance, even though those fields are declared
 * after them.
 */
public class F2DRetailerDealsFragment extends F2DBaseFragment
{
    /**
     * Stays null until onCreateOptionsMenu runs; onOptionsItemSelected reads its action view, and
     * a search-started fetch collapses it when the response arrives.
     */
    private MenuItem searchItem;

    /**
     * Binds the active deals. It keeps the list reference it is given rather than a copy, so a
     * delete here also shrinks the fragment's activeDealsList.
     */
    public class DealsListAdapter extends RecyclerView.Adapter<DealsListAdapter.CustomViewHolder> {
        /**
         * Shadows the fragment's dealsList field; inside the adapter this always means the list
         * passed to the constructor.
         */
        private List<RetailerDealsBean.Result> dealsList;

        /**
         * Looks each row view up once, at creation, so onBindViewHolder only fills values. The
         * views hidden or shown here stay that way for every later bind of the holder.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder
        {
            F2DTextView mTextViewTitle;
            F2DTextView mTextViewOffer;
            F2DTextView mTextViewDiscount;
            ImageView mImageDeal;
            F2DTextView mTextViewDistance;
            private F2DTextView mTextEnd;
            private F2DTextView mTextStart;
            private final SwipeLayout swipeLayout;
            private final View deleteButton;

            public CustomViewHolder(View view)
            {
                super(view);

                this.mTextViewTitle = null;
                this.mImageDeal = null;
                this.mTextViewOffer = null;
                this.mTextViewDiscount = null;
                this.mTextViewDistance = null;

                this.mTextViewTitle = (F2DTextView) view.findViewById(R.id.f2d_deal_title);
                this.mImageDeal = (ImageView) view.findViewById(R.id.f2d_image_deal);
                this.mTextViewOffer = (F2DTextView) view.findViewById(R.id.f2d_field_price_offer);
                this.mTextViewDiscount = (F2DTextView) view.findViewById(R.id.f2d_field_price_discount);
                this.mTextViewDistance = (F2DTextView) view.findViewById(R.id.f2d_deal_distance);

                // Made visible once per holder, so every row shows the limits area where
                // updateDealDate writes the expiry date.
                view.findViewById(R.id.f2d_lyout_deal_limits).setVisibility(View.VISIBLE);
                this.mTextEnd = (F2DTextView)view.findViewById(R.id.f2d_deal_end);
                this.mTextStart = (F2DTextView) view.findViewById(R.id.f2d_deal_start);
                this.mTextEnd = (F2DTextView)view.findViewById(R.id.f2d_deal_end);
                // bottom_wrapper is attached to the right drag edge and revealed when the row is
                // swiped; the delete button inside it gets a new listener on each bind.
                swipeLayout = itemView.findViewById(R.id.swipe);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));
                deleteButton = itemView.findViewById(R.id.delete_button);
                view.findViewById(R.id.f2d_image_deals_navigation).setVisibility(View.GONE);
                // The whole-row listener reads the holder's adapter position when the tap happens.
                // The surface listener set in onBindViewHolder uses the position captured at bind
                // time instead.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickItem(getAdapterPosition());
                    }
                });
            }
        }

        /**
         * The fragment passes activeDealsList, which it clears and refills on each fetch.
         */
        public DealsListAdapter(List<RetailerDealsBean.Result> dealsList)
        {
            this.dealsList = dealsList;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_consumer_activedeals, null);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position)
        {
            // Held final so the delete listeners can reach this exact deal object after the list
            // has changed.
            final RetailerDealsBean.Result result = dealsList.get(position);
            String image = null;

            holder.mTextViewTitle.setText(result.getTitle());

            // The price is rounded half-up to two decimals before its length is checked. 99.995
            // becomes "100.00" (6 characters) and gets the smaller 10sp text. "99.99" is 5
            // characters and gets the layout's 14sp back, as a recycled row may hold 10sp.
            if (("" + new BigDecimal("" + result.getPriceTo()).setScale(2, RoundingMode.HALF_UP)).length() > 5)
            {
                holder.mTextViewOffer.setText("€" + new BigDecimal("" + result.getPriceTo()).setScale(2, RoundingMode.HALF_UP));
                holder.mTextViewOffer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            else
            {
                holder.mTextViewOffer.setText("€" + new BigDecimal("" + result.getPriceTo()).setScale(2, RoundingMode.HALF_UP));
                holder.mTextViewOffer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            // Math.round rounds half up, so a 24.5 discount shows as "25%" and 24.4 as "24%".
            holder.mTextViewDiscount.setText(Math.round(result.getDiscount()) + "%");

            // Writes the expiry date, with no prefix, into the end field; a null expiry leaves the
            // text a recycled row already holds.
            updateDealDate(result.getExpiryDate(), holder.mTextEnd, "");
            image = result.getProductImage();
            // Glide loads only when a URL exists. It shows the loading logo while fetching and the
            // same logo on error, and center-crops into the row image.
            if (image != null) {
                Glide.with(F2DRetailerDealsFragment.this.activity).load(image)
                        .placeholder(R.drawable.ab_logo_loading)
                        .error(R.drawable.ab_logo_loading)
                        .centerCrop()
                        .into(holder.mImageDeal);
            }

            // Distance is hidden on every bind, so the field never shows in this list.
            holder.mTextViewDistance.setVisibility(View.GONE);

            updateDealDate(result.getExpiryDate(), holder.mTextEnd, "");

            // A tap on the swipe surface opens details with the position captured at this bind.
            // The delete handler below captures this bind's deal instead.
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(position);
                }
            });

            // Deleting takes two taps: this one opens a dialog that cannot be dismissed by tapping
            // outside, and the request goes out only from the positive button.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    new android.support.v7.app.AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.title_delete_conversation))
                            .setMessage(getContext().getString(R.string.delete_conversation))
                            .setCancelable(false)
                            .setPositiveButton(getContext().getString(R.string.btn_yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    // Builds a fresh service per delete, authorised with the token
                                    // of the profile read in refreshLayout; the deal id is sent as
                                    // a string.
                                    final UserAdapter mUserAdapter = new UserAdapter();
                                    mUserAdapter.getDataService(launchBean.getToken()).DeleteMyDeal
                                            (
                                                    String.valueOf(result.getId())
                                            )
                                            .enqueue
                                                    (
                                                            new Callback<Void>()
                                                            {
                                                                @Override public void onResponse(Call<Void> call, Response<Void> response)
                                                                {
                                                                    // A non-2xx response or a network failure leaves the
                                                                    // row and the list untouched, with no message shown.
                                                                    if (response.isSuccessful())
                                                                    {
                                                                        // Removes the deal captured when the row was bound,
                                                                        // not its position, which an earlier delete may
                                                                        // have shifted. This list is the same object the
                                                                        // fragment passed in (activeDealsList), so the
                                                                        // fragment's list shrinks too.
                                                                        dealsList.remove(result);
                                                                        // A full rebind is used rather than a single-item
                                                                        // removal. It rebinds every visible row, so the
                                                                        // positions captured by the surface listeners match
                                                                        // the shortened list again.
                                                                        notifyDataSetChanged();
                                                                    }
                                                                }

                                                                @Override public void onFailure(Call<Void> call, Throwable t)
                                                                {

                                                                }
                                                            }
                                                    );
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                }
                            })
                            .create().show();
                }
            });

        }

        /**
         * Turns a date string into day, abbreviated month and year. F2DUtils.getDate parses the
         * string and Calendar extracts the parts. The day of month is not padded, so day 5 prints
         * as "5" followed by a space and the month abbreviation. A null string returns before
         * parsing, leaving the field's current text.
         */
        private void updateDealDate(String date, F2DTextView textView, String prefix)
        {
            if(date == null)
            {
                return;
            }

            Date dat = F2DUtils.getDate(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dat);
            int year = cal.get(Calendar.YEAR);

            // "MMM" yields the short month name in the device's default locale, so the text
            // changes with language settings.
            SimpleDateFormat format = new SimpleDateFormat("MMM");

            textView.setText(prefix + cal.get(Calendar.DAY_OF_MONTH) + " " + format.format(cal.getTime()) + " " + year);
        }


        /**
         * Opens the details screen for one row. The new fragment is stored in the outer field, so
         * the next successful fetch can pass it the refreshed list through updateReceivedData. The
         * bundle carries the deal itself and its index. It also carries two flags, one turning
         * chat off and one marking the screen as not editable.
         */
        private void clickItem(final int position)
        {
            productDetailsFragment = new F2DRetailerProductDetailsFragment();
            Bundle bundle = new Bundle();
            // "index" is the position within this adapter's list (active or inactive), not within
            // the full fetched list.
            bundle.putSerializable("result", dealsList.get(position));
            bundle.putInt("index",position);
            bundle.putBoolean("can_chat", false);
            bundle.putBoolean("no_edit", true);
            productDetailsFragment.setArguments(bundle);

            // The replacement happens in the parent fragment's child container, not in this
            // fragment's own.
            F2DController.replaceChildFragment(F2DRetailerDealsFragment.this.getParentFragment(), productDetailsFragment, true);
        }

        @Override
        public int getItemCount()
        {
            return dealsList.size();
        }
    }

    /**
     * Binds the expired deals. It mirrors DealsListAdapter but differs in three ways: it inflates
     * layout_consumer_deals, its holder sets no whole-row listener, and it shows "-" instead of a
     * percentage when the two prices are equal.
     */
    public class InactiveDealsListAdapter extends RecyclerView.Adapter<InactiveDealsListAdapter.CustomViewHolder> {
        private List<RetailerDealsBean.Result> dealsList;

        /**
         * Unlike the active holder, it registers no click on the whole row view; taps reach
         * clickItem only through the swipe surface listener set in onBindViewHolder.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder
        {
            F2DTextView mTextViewTitle;
            F2DTextView mTextViewOffer;
            F2DTextView mTextViewDiscount;
            ImageView mImageDeal;
            F2DTextView mTextViewDistance;
            private F2DTextView mTextEnd;
            private F2DTextView mTextStart;
            private final SwipeLayout swipeLayout;
            private final View deleteButton;

            public CustomViewHolder(View view)
            {
                super(view);

                this.mTextViewTitle = null;
                this.mImageDeal = null;
                this.mTextViewOffer = null;
                this.mTextViewDiscount = null;
                this.mTextViewDistance = null;

                this.mTextViewTitle = (F2DTextView) view.findViewById(R.id.f2d_deal_title);
                this.mImageDeal = (ImageView) view.findViewById(R.id.f2d_image_deal);
                this.mTextViewOffer = (F2DTextView) view.findViewById(R.id.f2d_field_price_offer);
                this.mTextViewDiscount = (F2DTextView) view.findViewById(R.id.f2d_field_price_discount);
                this.mTextViewDistance = (F2DTextView) view.findViewById(R.id.f2d_deal_distance);

                view.findViewById(R.id.f2d_lyout_deal_limits).setVisibility(View.VISIBLE);
                this.mTextEnd = (F2DTextView)view.findViewById(R.id.f2d_deal_end);
                this.mTextStart = (F2DTextView) view.findViewById(R.id.f2d_deal_start);
                this.mTextEnd = (F2DTextView)view.findViewById(R.id.f2d_deal_end);
                swipeLayout = itemView.findViewById(R.id.swipe);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));
                deleteButton = itemView.findViewById(R.id.delete_button);
                view.findViewById(R.id.f2d_image_deals_navigation).setVisibility(View.GONE);
            }
        }

        public InactiveDealsListAdapter(List<RetailerDealsBean.Result> dealsList)
        {
            this.dealsList = dealsList;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_consumer_deals, null);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position)
        {
            final RetailerDealsBean.Result result = dealsList.get(position);
            String image = null;

            holder.mTextViewTitle.setText(result.getTitle());

            if (("" + new BigDecimal("" + result.getPriceTo()).setScale(2, RoundingMode.HALF_UP)).length() > 5)
            {
                holder.mTextViewOffer.setText("€" + new BigDecimal("" + result.getPriceTo()).setScale(2, RoundingMode.HALF_UP));
                holder.mTextViewOffer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            else
            {
                holder.mTextViewOffer.setText("€" + new BigDecimal("" + result.getPriceTo()).setScale(2, RoundingMode.HALF_UP));
                holder.mTextViewOffer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            // Double.compare returns 0 only for equal values, so from 10.0 and to 10.0 show "-",
            // while 10.0 and 8.0 show the rounded discount.
            if(Double.compare(result.getPriceFrom(), result.getPriceTo())  == 0)
            {
                holder.mTextViewDiscount.setText("-");
            }
            else
            {
                holder.mTextViewDiscount.setText(Math.round(result.getDiscount()) + "%");
            }
            updateDealDate(result.getExpiryDate(), holder.mTextEnd, "");
            image = result.getProductImage();
            if (image != null) {
                Glide.with(F2DRetailerDealsFragment.this.activity).load(image)
                        .placeholder(R.drawable.ab_logo_loading)
                        .error(R.drawable.ab_logo_loading)
                        .centerCrop()
                        .into(holder.mImageDeal);
            }

            holder.mTextViewDistance.setVisibility(View.GONE);

            updateDealDate(result.getExpiryDate(), holder.mTextEnd, "");

            // Captures the bind-time position; the full rebind after a delete refreshes it.
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(position);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    new android.support.v7.app.AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.title_delete_conversation))
                            .setMessage(getContext().getString(R.string.delete_conversation))
                            .setCancelable(false)
                            .setPositiveButton(getContext().getString(R.string.btn_yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    final UserAdapter mUserAdapter = new UserAdapter();
                                    mUserAdapter.getDataService(launchBean.getToken()).DeleteMyDeal
                                            (
                                                    String.valueOf(result.getId())
                                            )
                                            .enqueue
                                                    (
                                                            new Callback<Void>()
                                                            {
                                                                @Override public void onResponse(Call<Void> call, Response<Void> response)
                                                                {
                                                                    if (response.isSuccessful())
                                                                    {
                                                                        // Removes the captured deal object from the list the
                                                                        // fragment passed in, inActiveDealsList, so that
                                                                        // list shrinks as well.
                                                                        dealsList.remove(result);
                                                                        notifyDataSetChanged();
                                                                    }
                                                                }

                                                                @Override public void onFailure(Call<Void> call, Throwable t)
                                                                {

                                                                }
                                                            }
                                                    );
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                }
                            })
                            .create().show();
                }
            });

        }

        /**
         * Same formatting as the active adapter's updateDealDate: day of month, abbreviated month
         * in the default locale, then year; a null date leaves the field as it is.
         */
        private void updateDealDate(String date, F2DTextView textView, String prefix)
        {
            if(date == null)
            {
                return;
            }

            Date dat = F2DUtils.getDate(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dat);
            int year = cal.get(Calendar.YEAR);

            SimpleDateFormat format = new SimpleDateFormat("MMM");

            textView.setText(prefix + cal.get(Calendar.DAY_OF_MONTH) + " " + format.format(cal.getTime()) + " " + year);
        }

        /**
         * Same as the active adapter's clickItem, but the index refers to the inactive list.
         */
        private void clickItem(final int position)
        {
            productDetailsFragment = new F2DRetailerProductDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", dealsList.get(position));
            bundle.putInt("index",position);
            bundle.putBoolean("can_chat", false);
            bundle.putBoolean("no_edit", true);
            productDetailsFragment.setArguments(bundle);

            F2DController.replaceChildFragment(F2DRetailerDealsFragment.this.getParentFragment(), productDetailsFragment, true);
        }

        @Override
        public int getItemCount()
        {
            return dealsList.size();
        }
    }

    /**
     * Cast from getActivity() in initViews; the callbacks use it for strings and alerts, and the
     * adapters use it as the Glide context.
     */
    private F2DMainActivity activity;
    /**
     * Holds the last fetched result list. It is replaced by the response's list on every
     * successful fetch, not refilled in place.
     */
    private List<RetailerDealsBean.Result> dealsList = new ArrayList<>();
    /**
     * The same list objects persist across fetches: each fetch clears them, refills them, and
     * hands them to new adapters.
     */
    private List<RetailerDealsBean.Result> activeDealsList = new ArrayList<>();
    private List<RetailerDealsBean.Result> inActiveDealsList = new ArrayList<>();
    private F2DDashBoardFragment parentFragment;
    private F2DLaunchBean launchBean;
    /**
     * Holds the most recently enqueued request; each fetch overwrites it.
     */
    private Call<RetailerDealsBean> deals;
    private DealsListAdapter dealsListAdapter;
    private InactiveDealsListAdapter inactivedealsListAdapter;

    private RecyclerView mListActiveDeals;
    private RecyclerView mListInActiveDeals;

    /**
     * Compared with each fetched deal's id so the open details fragment receives the fresh copy.
     * It is 0 until updateDeal sets it, and 0 also passes the >= 0 check.
     */
    private int dealId;
    /**
     * Null until a row is tapped; when set, a successful fetch sends it the full result list.
     */
    private F2DRetailerProductDetailsFragment productDetailsFragment;


    /**
     * Each section is set to GONE when its list is empty after a fetch and to VISIBLE otherwise.
     */
    private RelativeLayout mLayoutActive;
    private RelativeLayout mLayoutInActive;

    @Override
    public byte getScreenIndex()
    {
        return 0;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_retailer_deals;
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Casts the host activity and the parent fragment. Both casts throw ClassCastException unless
     * the fragment sits in an F2DMainActivity under an F2DDashBoardFragment.
     */
    @Override
    protected void initViews(View view)
    {
        super.initViews(view);

        this.activity = (F2DMainActivity) getActivity();
        // The home button in the toolbar shows the menu icon while this screen is active.
        this.activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);

        parentFragment = (F2DDashBoardFragment)(this.getParentFragment());


        mListActiveDeals = (RecyclerView)view.findViewById(R.id.f2d_list_active_deals);
        mListInActiveDeals = (RecyclerView)view.findViewById(R.id.f2d_list_inactive_deals);

        // Each list gets a vertical LinearLayoutManager here; adapters are attached later, once
        // data arrives.
        mListInActiveDeals.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListActiveDeals.setLayoutManager(new LinearLayoutManager(getActivity()));

        mLayoutActive = view.findViewById(R.id.f2d_layout_active_deals);
        mLayoutInActive = view.findViewById(R.id.f2d_layout_inactive_deals);

        // Cleared so that a fetch made after the views are rebuilt does not push data to a details
        // fragment opened earlier.
        productDetailsFragment = null;
    }

    /**
     * Reads the profile on each refresh; with no profile, nothing is fetched and the lists keep
     * whatever they last showed.
     */
    @Override
    protected void refreshLayout()
    {
        super.refreshLayout();

        launchBean = F2DApplication.getUserProfile();

        if (launchBean != null)
        {
            initScreen();
        }
    }

    private void initScreen()
    {
        initScreenObjects();
    }

    /**
     * Sets the parent's title, adds a divider decoration to each list, then starts the unfiltered
     * fetch.
     */
    private void initScreenObjects()
    {
        parentFragment.setTitle(activity.getResources().getString(R.string.SideMenu_Retailer_Deals_Title), null);

        mListActiveDeals.addItemDecoration(new SimpleDividerItemDecoration(activity));
        mListInActiveDeals.addItemDecoration(new SimpleDividerItemDecoration(activity));

        doFetchDealsData();
    }

    /**
     * Loads all deals with no query. Without a network connection it hides the progress bar and
     * shows the Internet_Down alert through the activity, sending no request.
     */
    public void doFetchDealsData()
    {
        if (F2DUtils.isNetworkAvailable(getActivity()) == true)
        {
            showProgressBar();

            UserAdapter adapter = new UserAdapter();

            deals = adapter.getDataService(launchBean.getToken()).getDeals();

            deals.enqueue(new Callback<RetailerDealsBean>()
            {
                @Override
                public void onResponse(Call<RetailerDealsBean> call, Response<RetailerDealsBean> response)
                {
                    // A 401 asks the parent to log out and skips both list handling and the error
                    // alert; the progress bar is still hidden at the end of this method.
                    if (response.code() == 401)
                    {
                        parentFragment.doLogoutAction();
                    }
                    else
                    {
                        RetailerDealsBean result = response.body();

                        // The lists are rebuilt only when the status is 2xx and the body parsed;
                        // any other response shows the generic error alert.
                        if (response.isSuccessful() && result != null)
                        {
                            // dealsList.clear() empties the previous response's list before the
                            // field is repointed; the active and inactive lists are emptied so the
                            // loop refills them from scratch.
                            dealsList.clear();
                            inActiveDealsList.clear();
                            activeDealsList.clear();
                            dealsList = result.getResults();

                            if (dealsList.isEmpty() == false)
                            {
                                for (RetailerDealsBean.Result deal : dealsList)
                                {
                                    // expired deals go to the inactive list
                                    long diff = F2DUtils.getDate(deal.getExpiryDate()).getTime() - System.currentTimeMillis(); //result in millis
                                    long days = diff / (24 * 60 * 60 * 1000);


                                    // Here a deal whose expiry is exactly the current millisecond
                                    // counts as inactive (diff <= 0); the search variant uses diff
                                    // < 0 and keeps it active. For example, an expiry one hour
                                    // ahead gives diff 3,600,000, so the deal is active.
                                    if(diff <= 0)
                                    {
                                        inActiveDealsList.add(deal);
                                    }
                                    else
                                    {
                                        activeDealsList.add(deal);
                                    }

                                    // The details child is looked up by its class-name tag through
                                    // the parent's child manager; the lookup is repeated for every
                                    // deal in the loop.
                                    F2DRetailerProductDetailsFragment childFragment = (F2DRetailerProductDetailsFragment)parentFragment.getChildFragmentManager()
                                            .findFragmentByTag(
                                                    F2DRetailerProductDetailsFragment.class.getName());

                                    // When a details screen is open, the deal whose id matches
                                    // dealId replaces the one it shows.
                                    if(childFragment != null && dealId >= 0)
                                    {
                                        if(deal.getId() == dealId)
                                        {
                                            childFragment.updateDeal(deal);
                                        }
                                    }

                                 }
                            }

                            // An empty list hides its whole section. Otherwise a new adapter is
                            // built over the shared list, replacing any previous one.
                            if(activeDealsList.isEmpty())
                            {
                                mLayoutActive.setVisibility(View.GONE);
                            }
                            else
                            {
                                mLayoutActive.setVisibility(View.VISIBLE);
                                dealsListAdapter = new DealsListAdapter(activeDealsList);
                                mLayoutActive.setVisibility(View.VISIBLE);
                                mListActiveDeals.setAdapter(dealsListAdapter);
                            }

                            if(inActiveDealsList.isEmpty())
                            {
                                mLayoutInActive.setVisibility(View.GONE);
                            }
                            else
                            {
                                mLayoutInActive.setVisibility(View.VISIBLE);
                                inactivedealsListAdapter = new InactiveDealsListAdapter(inActiveDealsList);
                                mLayoutInActive.setVisibility(View.VISIBLE);
                                mListInActiveDeals.setAdapter(inactivedealsListAdapter);
                            }

                            Log.e("F2d", "active list size = "+activeDealsList.size());
                            Log.e("F2d", "inactive list size = "+inActiveDealsList.size());

                            // Receives dealsList, which holds the active and inactive deals
                            // together.
                            if(productDetailsFragment != null)
                            {
                                productDetailsFragment.updateReceivedData(dealsList);
                            }
                        }
                        else
                        {
                            // A canceled call is ignored silently; any other failed response shows
                            // the generic error alert.
                            if (!call.isCanceled())
                            {
                                showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                            }
                        }
                    }
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<RetailerDealsBean> call, Throwable t)
                {
                    Log.e("F2D", "error prediction = "+t);
                    Log.e("F2D", "url = "+call.request().url());

                    if (!call.isCanceled())
                    {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }

                    hideProgressBar();
                }
            });
        }
        else
        {
            // The offline path goes through the activity's showAlert rather than the fragment's.
            hideProgressBar();
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    /**
     * Same flow as doFetchDealsData() but passes the query to getDeals. Differences: the search
     * field collapses on response, and expiry uses diff < 0.
     */
    public void doFetchDealsData(String query, final boolean fromSearch)
    {
        if (F2DUtils.isNetworkAvailable(getActivity()) == true) {
            showProgressBar();

            UserAdapter adapter = new UserAdapter();

            // Same service as the unfiltered fetch, with the query passed to getDeals.
            deals = adapter.getDataService(launchBean.getToken()).getDeals(query);

            deals.enqueue(new Callback<RetailerDealsBean>() {
                @Override
                public void onResponse(Call<RetailerDealsBean> call, Response<RetailerDealsBean> response) {
                    // A 401 starts logout and ends here, with no error alert.
                    if(response.code() == 401)
                    {
                        parentFragment.doLogoutAction();
                        hideProgressBar();
                        return;
                    }
                    RetailerDealsBean result = response.body();
                    // Only search-triggered fetches collapse the search field. This runs on every
                    // other response, successful or not, but onFailure does not collapse it.
                    if(fromSearch)
                    MenuItemCompat.collapseActionView(searchItem);

                    // From here on, the list handling matches doFetchDealsData: it clears, refills
                    // and splits the deals, rebuilds the adapters and updates the details
                    // fragment.
                    if (response.isSuccessful() && result != null) {
                        dealsList.clear();
                        inActiveDealsList.clear();
                        activeDealsList.clear();
                        dealsList = result.getResults();

                        if (dealsList.isEmpty() == false) {
                            for (RetailerDealsBean.Result deal : dealsList) {
                                // diff is computed in double, so a deal that expired 500 ms ago
                                // gives -500.0 and goes to the inactive list.
                                double diff = F2DUtils.getDate(deal.getExpiryDate()).getTime() - System.currentTimeMillis(); //result in millis
                                double days = diff / (24 * 60 * 60 * 1000);

                                Log.e("F2D", "days = " + days + " , diff = " + diff);
                                Log.e("F2d", "active list size **** = " + activeDealsList.size());

                                // Unlike the unfiltered fetch, a diff of exactly 0 keeps the deal
                                // active.
                                if (diff < 0) {
                                    inActiveDealsList.add(deal);
                                } else {
                                    activeDealsList.add(deal);
                                }

                                F2DRetailerProductDetailsFragment childFragment = (F2DRetailerProductDetailsFragment) parentFragment.getChildFragmentManager()
                                        .findFragmentByTag(
                                                F2DRetailerProductDetailsFragment.class.getName());

                                if (childFragment != null && dealId >= 0) {
                                    if (deal.getId() == dealId) {
                                        childFragment.updateDeal(deal);
                                    }
                                }

                            }
                        }

                        if (activeDealsList.isEmpty()) {
                            mLayoutActive.setVisibility(View.GONE);
                        } else {
                            mLayoutActive.setVisibility(View.VISIBLE);
                            dealsListAdapter = new DealsListAdapter(activeDealsList);
                            mLayoutActive.setVisibility(View.VISIBLE);
                            mListActiveDeals.setAdapter(dealsListAdapter);
                        }

                        if (inActiveDealsList.isEmpty()) {
                            mLayoutInActive.setVisibility(View.GONE);
                        } else {
                            mLayoutInActive.setVisibility(View.VISIBLE);
                            inactivedealsListAdapter = new InactiveDealsListAdapter(inActiveDealsList);
                            mLayoutInActive.setVisibility(View.VISIBLE);
                            mListInActiveDeals.setAdapter(inactivedealsListAdapter);
                        }

                        Log.e("F2d", "active list size = " + activeDealsList.size());
                        Log.e("F2d", "inactive list size = " + inActiveDealsList.size());

                        if (productDetailsFragment != null) {
                            productDetailsFragment.updateReceivedData(dealsList);
                        }
                    } else {
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                    }
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<RetailerDealsBean> call, Throwable t) {
                    Log.e("F2D", "error prediction = " + t);
                    Log.e("F2D", "url = " + call.request().url());

                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }

                    hideProgressBar();
                }
            });
        } else {
            // Offline searches leave the search field expanded, since only a response collapses
            // it.
            hideProgressBar();
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    /**
     * While the loading widget is showing, back presses are consumed, so the user cannot leave
     * during a request; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed()
    {
        final boolean isLoading = isLoadingWidgetShowing();

        if (isLoading)
        {
            return true;
        }
        else
        {
            return super.onBackPressed();
        }
    }

    /**
     * Records which deal the details screen shows and reloads the full, unfiltered list. During
     * that reload the matching deal is passed to the open details fragment.
     */
    public void updateDeal(final int dealId)
    {
        this.dealId = dealId;

        doFetchDealsData();
    }


    /**
     * Inflates with the activity's menu inflater, not the one passed in, and stores the search
     * item for later styling and collapsing.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchItem.setEnabled(true);
    }
    /**
     * Only the search action is handled; any other item returns false so other handlers can take
     * it. Selecting search restyles the action view and sets a new query listener each time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                break;
            default:
                return false;
        }

        SearchManager searchManager = (SearchManager) this.activity.getSystemService(Context.SEARCH_SERVICE);
        F2DSearchView searchView = (F2DSearchView) searchItem.getActionView();

        if (searchItem != null)
        {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            // setMargins takes raw pixels, so these margins vary in physical size with screen
            // density.
            layoutParams.setMargins(10, 10, 10, 10);

            searchView.setLayoutParams(layoutParams);
            searchView.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg));
            SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            theTextArea.setHintTextColor(Color.GRAY);
            theTextArea.setTextColor(Color.BLACK);
            theTextArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            theTextArea.setHint("search for deal");
            // The suggestion dropdown spans the full available width.
            theTextArea.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView imgView = (ImageView) searchView.findViewById(R.id.search_close_btn);
            imgView.setImageResource(R.drawable.icon_clear);
        }

        // Assumes current activity is the searchable activity

        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.activity.getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                // Null or empty submissions are ignored. A non-empty query fetches with fromSearch
                // true, so the field collapses when the response arrives. Returning false leaves
                // the SearchView's default submit handling in place.
                if(query != null && query.length() > 0)
                {
                    doFetchDealsData(query, true);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Typing does nothing; a fetch starts only when the query is submitted.
                return false;
            }
        });

        // Returning true marks the search item's selection as handled.
        return true;
    }
}
