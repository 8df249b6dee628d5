/*
 * Shows the user's retailers grouped by brand, lets them tick individual store locations, and
 * saves the ticked location ids as their preferred retailers. refreshLayout loads the cached
 * profile and sets the title, and makeScreenNetworkCall fetches every location. Locations are
 * grouped into one RetailerListBean per brand id, groups holding a preferred location are marked,
 * and the groups are sorted by brand name. The adapter draws one row per group, with a tappable
 * line for each location. Search regroups a filtered subset. Done sends the selection as a
 * comma-separated id string, stores the returned user and pops back to the parent. Fetching
 * dereferences launchBean, so refreshLayout must run before it.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.RetailerListBean;
import com.galderix.f2d.api.response.preferences.RetailerBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DSearchView;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps two views of the same data: allRetailers, the flat server list, and retailers, the grouped
 * list the adapter binds. Both hold the same Result objects, so selection flags set in one are
 * seen through the other.
 */
public class F2DAllRetailersFragment extends F2DBaseFragment {
    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    /**
     * Flat list of store locations as returned by the server. Grouping and taps mutate the added
     * and selected flags on these objects in place.
     */
    private List<RetailerBean.Result> allRetailers = new ArrayList<>();
    /**
     * One entry per brand id, in display order. It backs RetailerListAdapter directly and is
     * rebuilt by the fetch and by search.
     */
    private List<RetailerListBean> retailers = new ArrayList<>();
    /**
     * Set in onCreateOptionsMenu; both search configuration and doFilterRetailers read it.
     */
    private MenuItem searchItem;
    private RecyclerView mListRetailers;
    private RetailerListAdapter retailerListAdapter;
    private Button mButtonDone;
    /**
     * Cached profile read in refreshLayout; both network calls take their auth token from it, and
     * grouping reads the user's preferred retailers from it.
     */
    private F2DLaunchBean launchBean;
    private Call<RetailerBean> retailerBeanCall;
    private Call<F2DLaunchBean.User> updateUser;
    private F2DTextView mTextNoRetailers;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_retailers;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // These casts assume the host is F2DMainActivity and the parent is F2DDashBoardFragment;
        // any other host throws ClassCastException here.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();

        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        mButtonDone = (Button) rootView.findViewById(R.id.f2d_button_done);
        mListRetailers = (RecyclerView) rootView.findViewById(R.id.f2d_list_retailers);
        // Vertical list; the adapter is attached only after the retailer fetch succeeds.
        mListRetailers.setLayoutManager(new LinearLayoutManager(getActivity()));

        mTextNoRetailers = (F2DTextView) rootView.findViewById(R.id.f2d_text_noretailers);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // Re-reads the profile on every refresh so the token and preferred retailers match the
        // latest saved profile.
        launchBean = F2DApplication.getUserProfile();
        initScreen();
    }

    @Override
    protected void makeScreenNetworkCall() {
        doFetchRetailerData();
    }

    /**
     * <p>Initializes the screen</p>
     */
    private void initScreen()
    {
        initScreenObjects();
        addListenersToViews();
    }

    /**
     * <p>Initialize screen objects</p>
     */
    private void initScreenObjects() {
        // Title is set on the parent dashboard fragment, which owns the toolbar text for its child
        // screens.
        parentFragment.setTitle(activity.getResources().getString(R.string.Retailer_Title), null);

    }

    /**
     * <p>Add listerners to view elements to handle their events</p>
     */
    private void addListenersToViews()
    {
        // The fragment itself is the listener; onClick dispatches on the view id.
        mButtonDone.setOnClickListener(this);
    }

    @Override
    public byte getScreenIndex() {
        return 4;
    }



    @Override
    public boolean isBackEnabled() {
        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates with the activity's inflater. Only the search item is then forced visible and
        // enabled; other items keep their XML state.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchItem.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The search view is restyled and its listener reattached every time the search item is
        // selected.
        if (R.id.action_search == id)
        {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            F2DSearchView searchView = (F2DSearchView) searchItem.getActionView();

            if(searchItem!=null)
            {
                LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these margins do not scale with screen density.
                layoutParam.setMargins(10,10,10,10);

                searchView.setLayoutParams(layoutParam);
                searchView.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg));

                //you can get the EditText inside the searchview by getting its id
                int searchEditId = R.id.search_src_text;
                // Reaches the SearchView's inner text field through the support library's id so
                // its hint, colours and size can be styled.
                SearchView.SearchAutoComplete et = (SearchView.SearchAutoComplete) searchView.findViewById(searchEditId);

                //set the text color of the typed text
                et.setHintTextColor(Color.GRAY);
                et.setTextColor(Color.BLACK);
                // setTextSize with a single argument is in scaled pixels (sp).
                et.setTextSize(12);

                //set the hint text
                et.setHint("search for retailer");
                et.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);

                //set the icon of the close button inside search view
                ImageView closeButtonImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
                closeButtonImage.setImageResource(R.drawable.icon_clear);

                // Binds the view to this activity's searchable configuration from the system
                // SearchManager.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

                // Only a submitted query filters the list; typing alone changes nothing. Returning
                // false from submit lets SearchView also run its default search action.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        doFilterRetailers(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
            // Returning true marks the menu event as consumed; other items fall through with
            // false.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.f2d_button_done) {
            doDoneButtonAction();
        }
    }

    /**
     * <p>Handles the button action.</p>
     */
    private void doDoneButtonAction() {
        // Offline taps show an alert and leave the screen open, with nothing saved.
        if(F2DUtils.isNetworkAvailable(activity))
        {
            // When no groups were built, such as a failed or empty fetch, Done just pops without
            // sending an update.
            if(retailers != null && !retailers.isEmpty()) {
                doUpdateUserAction();
            }
            else
            {
                F2DController.popChildFragment(parentFragment);
            }
        }
        else
        {
            showAlert("Please check your network connection","Ok",null);
        }
    }

    private void doFetchRetailerData() {

        // The offline branch alerts instead of calling; the list stays as it was.
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            // Authenticated with the cached profile token, so launchBean must already be set.
            retailerBeanCall = new UserAdapter().getDataService(launchBean.getToken()).getRetailers();
            retailerBeanCall.enqueue(new Callback<RetailerBean>() {
                @Override
                public void onResponse(Call<RetailerBean> call, Response<RetailerBean> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        RetailerBean retailerBean = response.body();
                        // Replaces the flat list with the server's. Grouping below builds on these
                        // same objects.
                        allRetailers = retailerBean.getResults();
                        // The adapter holds no data of its own; it reads the outer retailers list
                        // when binding.
                        retailerListAdapter = new RetailerListAdapter();

                        if(retailerBean.getResults().isEmpty())
                        {
                            mTextNoRetailers.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mTextNoRetailers.setVisibility(View.GONE);
                            // Quadratic grouping: each outer location claims every unclaimed
                            // location with the same brand id. For example, A1(brand 5), B1(brand
                            // 7), A2(brand 5): A1 claims A1 and A2, B1 claims B1, and A2 finds
                            // nothing left, so two groups result.
                            for(RetailerBean.Result pRetailer : allRetailers)
                            {
                                // Brand ids are compared as int values, so distinct Integer
                                // objects with equal values still match.
                                int id = pRetailer.getBrand().getId();
                                RetailerListBean retailerListBean = null;
                                for(RetailerBean.Result retailer : allRetailers)
                                {
                                    if(!retailer.isAdded() && id == retailer.getBrand().getId().intValue())
                                    {
                                        // The group is created lazily, so an outer pass that finds
                                        // no unclaimed location adds nothing.
                                        if(retailerListBean == null) {
                                            retailerListBean = new RetailerListBean();
                                        }

                                        // Marking the location as claimed stops later outer passes
                                        // from putting it in a second group.
                                        retailer.setAdded(true);
                                        // If this location is among the user's preferred
                                        // retailers, both it and its group start selected.
                                        for(RetailerBean.Result pReatiler : launchBean.getUser().getPreferredRetailer())
                                        {
                                            if(pReatiler.getId().intValue() == retailer.getId().intValue())
                                            {
                                                retailer.setSelected(true);
                                                retailerListBean.setSelected(true);
                                                break;
                                            }
                                        }

                                        // setResult is overwritten on each match, so the group's
                                        // representative is its last claimed location; the sort
                                        // reads the brand name from it.
                                        retailerListBean.setResult(retailer);
                                        retailerListBean.addRetailer(retailer);
                                    }
                                }
                                if(retailerListBean != null) {
                                    retailers.add(retailerListBean);
                                }
                            }
                        }

                        // Case-insensitive sort by the representative's brand name; it also runs
                        // on an empty list.
                        Collections.sort(retailers, new Comparator<RetailerListBean>() {
                            public int compare(RetailerListBean c1, RetailerListBean c2) {
                                return c1.getResult().getBrand().getName().compareToIgnoreCase(c2.getResult().getBrand().getName());
                            }
                        });

                        mListRetailers.setAdapter(retailerListAdapter);
                        retailerListAdapter.notifyDataSetChanged();

                        hideProgressBar();
                    } else {
                        hideProgressBar();
                        // Cancelled calls end quietly; only real failures show the error alert.
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error),"Ok",null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RetailerBean> call, Throwable t) {
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error),"Ok",null);
                    }
                    hideProgressBar();
                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down),"Ok",null);
        }
    }

    private void doUpdateUserAction() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            RegisterUserRequest registerUserRequest = new RegisterUserRequest();
            // Preferred retailers go to the server as one comma-separated id string.
            registerUserRequest.setPreferredRetailer(getSelectedRetailers());
            updateUser = new UserAdapter().getDataService(launchBean.getToken()).updateUser(registerUserRequest);
            updateUser.enqueue(new Callback<F2DLaunchBean.User>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {
                    hideProgressBar();
                    // The server's user replaces the cached one. If it omits a profile image, the
                    // previous image is carried over so it is not lost. The result is saved
                    // app-wide before popping back.
                    if (response.isSuccessful()) {
                        F2DLaunchBean.User registerBean = response.body();
                        if (registerBean.getProfileImage() == null) {
                            registerBean.setProfileImage(launchBean.getUser().getProfileImage());
                        }
                        launchBean.setUser(registerBean);
                        F2DApplication.setUserProfile(launchBean);
                        F2DController.popChildFragment(parentFragment);
                    } else {
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error),"Ok",null);
                        }

                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                    hideProgressBar();
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error),"Ok",null);
                    }

                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down),"Ok",null);
        }
    }

    private void doFilterRetailers(String brand) {
        // Collapses the search view before the list is rebuilt.
        MenuItemCompat.collapseActionView(searchItem);

        List<RetailerBean.Result> filteredRetailers = new ArrayList<>();

        // Case-insensitive match on brand name either way round, or on city or address containing
        // the query. For example, query "acme west" matches brand "Acme" because the query
        // contains the brand name.
        for(RetailerBean.Result retailer : allRetailers)
        {
            if(retailer.getBrand().getName().toLowerCase().contains(brand.toLowerCase())
                || brand.toLowerCase().contains(retailer.getBrand().getName().toLowerCase())
                || retailer.getCity().toLowerCase().contains(brand.toLowerCase())
                || retailer.getAddress().toLowerCase().contains(brand.toLowerCase()))
            {
                filteredRetailers.add(retailer);
            }
        }

        // With no matches, the full list is regrouped and shown again, then an alert tells the
        // user.
        if(filteredRetailers.isEmpty())
        {
            reArrangeretailers(allRetailers);
            showAlert("No retailer found","Ok",null);
        }
        else
        {
            reArrangeretailers(filteredRetailers);
        }

        // The same adapter is re-set so the list redraws from the rebuilt groups.
        mListRetailers.setAdapter(retailerListAdapter);
        retailerListAdapter.notifyDataSetChanged();

    }

    /**
     * Regroups the given locations into retailers with the same brand-id pairing as the fetch.
     * Unlike the fetch, it clears the list and resets the claim flags first. It does not sort the
     * groups.
     */
    private void reArrangeretailers(List<RetailerBean.Result> pRetailers) {
        retailers.clear();
        // Clearing added lets locations claimed in an earlier grouping be claimed again.
        for(RetailerBean.Result retailer : pRetailers) {
            retailer.setAdded(false);
        }
        for(RetailerBean.Result pRetailer : pRetailers)
        {
            int id = pRetailer.getBrand().getId();
            RetailerListBean retailerListBean = null;
            for(RetailerBean.Result retailer : pRetailers)
            {
                if(!retailer.isAdded() && id == retailer.getBrand().getId().intValue())
                {
                    if(retailerListBean == null) {
                        retailerListBean = new RetailerListBean();
                    }
                    retailer.setAdded(true);
                    retailerListBean.addRetailer(retailer);
                }
            }

            if(retailerListBean != null) {
                // Only the location that opened the group is checked against the preferred list.
                // onBindViewHolder later recomputes the group flag from its locations' own flags
                // anyway.
                for(RetailerBean.Result pReatiler : launchBean.getUser().getPreferredRetailer())
                {
                    if(pRetailer.getId().intValue() == pReatiler.getId().intValue())
                    {
                        retailerListBean.setSelected(true);
                    }
                }
                retailers.add(retailerListBean);
            }
        }
    }

    /**
     * Builds the id string for the update request. The first pass adds selected locations inside
     * selected groups. The second adds every selected location in the full list. Ids 12 and 15
     * selected give "12,15," with a trailing comma. Nothing selected gives an empty string.
     */
    private String getSelectedRetailers() {
        String selectedRetailers = "";

        for(int i = 0 ; i < retailers.size() ; ++i)
        {
            RetailerListBean selRetailer = retailers.get(i);
            if(selRetailer.isSelected()) {
                for(int j = 0 ; j < selRetailer.getRetailers().size() ; ++j)
                {
                    RetailerBean.Result retailer = selRetailer.getRetailers().get(j);
                    if(retailer.isSelected())
                    {
                        selectedRetailers += retailer.getId() + ",";
                    }
                }
            }
        }

        for(RetailerBean.Result retailer : allRetailers)
        {
            if(retailer.isSelected())
            {
                selectedRetailers += retailer.getId() + ",";
            }
        }

        // Logs the built string at error level under the F2D tag.
        Log.e("F2D", "remaining retailers = " + selectedRetailers);
        return selectedRetailers;
    }

    /**
     * Binds straight from the outer retailers field, so any change to it shows after
     * notifyDataSetChanged.
     */
    public class RetailerListAdapter extends RecyclerView.Adapter<RetailerListAdapter.CustomViewHolder> {

        public RetailerListAdapter() {
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_retailer, null);
            CustomViewHolder viewHolder = new CustomViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, int position) {
            // Recycled holders keep old location lines, so the container is emptied before this
            // group's lines are added.
            final RetailerListBean retailer = retailers.get(position);
            holder.mLayoutContent.removeAllViews();
            boolean isSelected = false;
            // Each location adds a divider and an address line. The name and logo are reset on
            // every pass, so the last location's values remain.
            for(int i = 0 ; i < retailer.getRetailers().size() ; ++i) {
                RetailerBean.Result selRetailer = retailer.getRetailers().get(i);

                holder.mTextViewName.setText(selRetailer.getBrand().getName());
                // Address and city are joined by a newline. When both are blank, trim leaves
                // nothing and no line is added.
                String address = selRetailer.getAddress() + "\n" + selRetailer.getCity();
                if(selRetailer.isSelected())
                {
                    isSelected = true;
                }

                if (address.trim().length() > 0) {
                    final F2DTextView addressView = new F2DTextView(activity);
                    addressView.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                    addressView.setText("\n" + address + "\n");

                    final RetailerBean.Result retailerSel = selRetailer;

                    LinearLayout.LayoutParams addressParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // A 3-pixel gray divider goes above each address line.
                    View view = new View(activity);
                    LinearLayout.LayoutParams v1Params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 3);
                    view.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.darker_gray));
                    holder.mLayoutContent.addView(view, v1Params);
                    holder.mLayoutContent.addView(addressView, addressParams);
                    // Gray background marks a selected location; transparent marks an unselected
                    // one.
                    addressView.setBackgroundColor(ContextCompat.getColor(getContext(),
                            selRetailer.isSelected() ? android.R.color.darker_gray : android.R.color.transparent));

                    // A tap flips the location's own flag and repaints it. notifyDataSetChanged
                    // then rebinds, so the group's check mark is recomputed.
                    addressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            retailerSel.setSelected(!retailerSel.isSelected());
                            addressView.setBackgroundColor(ContextCompat.getColor(getContext(),
                                    retailerSel.isSelected() ? android.R.color.darker_gray : android.R.color.transparent));
                            notifyDataSetChanged();

                        }
                    });
                }

                String retailerLogo = selRetailer.getBrand().getLogo();

                // Each load into the same image view replaces the earlier request, so the logo
                // shown is the last location's. Source images are disk-cached.
                Glide.with(F2DAllRetailersFragment.this).load(retailerLogo).
                        dontAnimate().centerCrop().
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ab_logo_loading).into(holder.mImageRetailer);
            }
            // A group counts as selected only while at least one of its locations is. This
            // overwrites the flag set during grouping, and getSelectedRetailers' first pass relies
            // on it.
            retailer.setSelected(isSelected);
            // INVISIBLE keeps the check mark's space, so rows stay aligned whether or not it
            // shows.
            holder.mImageCheck.setVisibility(retailer.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return retailers.size();
        }

        /**
         * Looks up the row's child views once per holder so binding does not search the hierarchy
         * again.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            F2DTextView mTextViewName = null;
            F2DTextView mTextViewaddress = null;
            ImageView mImageCheck = null;
            CircularImage mImageRetailer = null;
            LinearLayout mLayoutContent = null;
            public CustomViewHolder(View view) {
                super(view);

                mTextViewName = (F2DTextView) view.findViewById(R.id.f2d_retailer_name);
                mTextViewaddress = (F2DTextView) view.findViewById(R.id.f2d_retailer_address);
                mImageCheck = (ImageView) view.findViewById(R.id.f2d_image_retailer_check);
                mImageRetailer = (CircularImage) view.findViewById(R.id.f2d_image_retailer);
                mLayoutContent = (LinearLayout) view.findViewById(R.id.f2d_layout_retailers);
            }
        }
    }
}
