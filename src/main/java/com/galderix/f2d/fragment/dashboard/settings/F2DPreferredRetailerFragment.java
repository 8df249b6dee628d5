/*
 * Shows the user's preferred retailers as a swipeable list with one row per brand, and keeps the
 * saved profile in step when a row is removed. refreshLayout reads the profile from
 * F2DApplication, processPrefereedRetailers groups it into the shared retailers list, and
 * RetailerListAdapter draws that list. A left swipe calls removeItem, which records the row in
 * previous and previousPos, and then doRemoveRetailer sends the remaining retailer ids to the
 * server. An error reply, a failure or no network calls addItem to put that row back. Tapping an
 * address opens the store details screen with a Store built by castData.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.RetailerListBean;
import com.galderix.f2d.api.response.preferences.RetailerBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DStoreDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DPreferredRetailerFragment extends F2DBaseFragment
{

    /**
     * Profile read from F2DApplication on each refresh; its token authorizes the update call, and
     * its user is replaced by the server reply.
     */
    private F2DLaunchBean launchBean;

    private F2DMainActivity activity;

    private F2DDashBoardFragment parentFragment;

    private RecyclerView mListRetailers;

    private RetailerListAdapter retailerListAdapter;

    private F2DTextView mTextNoRetailers;

    /**
     * The profile's preferred retailers; their added flags serve only as marks while grouping.
     */
    private List<RetailerBean.Result> savedRetailers;

    private Call<Void> addRetailerCall;

    /**
     * Last row taken out by removeItem and the index it stood at; addItem reinserts it there and
     * then clears previous, so one removal is restored at most once.
     */
    private RetailerListBean previous;

    private int previousPos;

    /**
     * One entry per brand, in order of each brand's first appearance in the profile; shared by the
     * adapter, the swipe handler and the request builder.
     */
    private List<RetailerListBean> retailers = new ArrayList<>();

    /**
     * Latest profile update call; each left swipe made while online replaces it.
     */
    private Call<F2DLaunchBean.User> updateUser;

    /**
     * Filled by castData just before the store details screen opens, and passed to it under the
     * "store" key.
     */
    private ConsumerDealsBean.Store store;

    private ConsumerDealsBean.Brand brand;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_preferred_retailer;
    }

    @Override
    public boolean isBackEnabled()
    {
        return true;
    }

    @Override
    public byte getScreenIndex()
    {
        return 4;
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Caches the host activity and the dashboard parent, which the title, menu and navigation
     * calls use later, and gives the list a vertical layout; the casts throw if the fragment is
     * hosted elsewhere.
     */
    @Override
    protected void initViews(View parentView)
    {
        super.initViews(parentView);
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mListRetailers = (RecyclerView) parentView.findViewById(R.id.f2d_list_retailers);
        mListRetailers.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTextNoRetailers = (F2DTextView) parentView.findViewById(R.id.f2d_text_noretailers);
    }

    @Override
    protected void refreshLayout()
    {
        super.refreshLayout();
        // The profile is read again on every refresh, so the list is rebuilt from the latest saved
        // copy.
        launchBean = F2DApplication.getUserProfile();
        initScreen();

    }

    private void initScreen()
    {
        // Grouping must run first: initScreenObjects chooses between the empty message and the
        // adapter by checking the retailers list that this call builds.
        processPrefereedRetailers();
        initScreenObjects();
        addListenersToViews();
    }

    private void initScreenObjects()
    {
        parentFragment.setTitle(activity.getResources().getString(R.string.text_pref_shops), null);
        // With no retailers no adapter is attached, so the list stays blank and only the message
        // shows.
        if (retailers.isEmpty())
        {
            mTextNoRetailers.setVisibility(View.VISIBLE);
        } else
        {
            retailerListAdapter = new RetailerListAdapter();
            mListRetailers.setAdapter(retailerListAdapter);
        }
    }


    // Groups the saved retailers by brand, one list entry per brand
    private void processPrefereedRetailers()
    {
        // Cleared first so that a repeated refresh does not append the same groups again.
        retailers.clear();
        savedRetailers = launchBean.getUser().getPreferredRetailer();
        // Marks are reset first, since the same objects may still carry marks from an earlier
        // grouping.
        for (RetailerBean.Result retailer : savedRetailers)
        {
            retailer.setAdded(false);
        }
        // For brands 7, 3, 7 the first pass puts retailers one and three into a brand 7 group, the
        // second puts retailer two into a brand 3 group, and the third finds nothing unmarked and
        // adds no group, leaving two rows.
        for (RetailerBean.Result retailer : savedRetailers)
        {
            RetailerListBean retailerFromList = null;
            int brandId = retailer.getBrand().getId();
            for (RetailerBean.Result secondRetailer : savedRetailers)
            {
                // Only unmarked retailers join, so each retailer lands in exactly one group.
                if (!secondRetailer.isAdded() && brandId == secondRetailer.getBrand().getId())
                {
                    if (retailerFromList == null)
                        retailerFromList = new RetailerListBean();
                    secondRetailer.setAdded(true);
                    retailerFromList.addRetailer(secondRetailer);
                }
            }
            if (retailerFromList != null)
                retailers.add(retailerFromList);
        }
    }

    private void addListenersToViews()
    {
        final Paint p = new Paint();
        // Dragging is off (0) and both swipe directions are enabled, but only a left swipe removes
        // a row.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
            {
                // Read before removing, since the row has no adapter position once it is gone.
                int position = viewHolder.getAdapterPosition();
                // A right swipe removes nothing; notifyItemChanged rebinds the row so it returns
                // into view.
                if (swipeDir == ItemTouchHelper.LEFT)
                {
                    // The row is dropped locally before the server call, so doRemoveRetailer
                    // builds its request from the list without it.
                    retailerListAdapter.removeItem(position);
                    doRemoveRetailer();

                } else
                    retailerListAdapter.notifyItemChanged(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                {
                    View itemView = viewHolder.itemView;
                    // The icon is sized from the row height: for a 90 px row, width is 30, so the
                    // icon spans right-60 to right-30 across and top+30 to bottom-30 down, a
                    // square centred vertically.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // Draw the delete background and icon while swiping left
                    if (dX <= 0)
                    {
                        p.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        // dX is negative on a left swipe, so the background runs from the row's
                        // moved right edge to its original one and widens as the swipe goes on.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, p);
                        // The bitmap is decoded from resources on every draw frame.
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // The base call still moves the row by dX; without it only the background would be
                // drawn and the row would stay in place.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mListRetailers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Uses the shared toolbar menu, removes search and makes the add action visible and
        // enabled.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        menu.removeItem(R.id.action_search);
        item.setVisible(true);
        item.setEnabled(true);
    }

    /**
     * Joins the ids of every retailer still in the grouped list, each followed by a comma: groups
     * [12, 15] and [20] give "12,15,20,", and an empty list gives an empty string. It reads
     * retailers at call time, so a row removed just before is left out.
     */
    private String getSelectedRetailers()
    {
        RetailerListBean bean;
        String list = "";
        for (int i = 0; i < retailers.size(); i++)
        {
            bean = retailers.get(i);
            for (int j = 0; j < bean.getRetailers().size(); j++)
            {
                list += bean.getRetailers().get(j).getId() + ",";
            }

        }
        Log.e("F2D", "remaining retailers = " + list);
        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Opens the full retailer list inside the dashboard so more retailers can be added.
            case R.id.action_add:
                F2DAllRetailersFragment allRetailersFragment = new F2DAllRetailersFragment();
                F2DController.replaceChildFragment(parentFragment, allRetailersFragment, true);
                return true;
        }
        return false;
    }

    /**
     * Saves the list left after a swipe as the user's preferred retailers; it must follow
     * removeItem, which sets previous and previousPos and shrinks retailers. A progress bar shows
     * until the reply arrives. Success stores the returned user as the profile, while an error
     * reply, a failure or no network reinserts the removed row through addItem.
     */
    private void doRemoveRetailer()
    {
        if (F2DUtils.isNetworkAvailable(getActivity()))
        {
            showProgressBar();
            RegisterUserRequest request = new RegisterUserRequest();
            // Each call keeps the row that it removed, so a failed reply puts back that row even
            // when a later swipe removed another.
            final RetailerListBean removed = previous;
            final int removedPos = previousPos;
            request.setPreferredRetailer(getSelectedRetailers());
            updateUser = new UserAdapter().getDataService(launchBean.getToken()).updateUser(request);
            updateUser.enqueue(new Callback<F2DLaunchBean.User>()
            {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response)
                {
                    hideProgressBar();
                    if (response.isSuccessful())
                    {
                        F2DLaunchBean.User user = response.body();
                        // Keep the current profile image when the response has none
                        if (user.getProfileImage() == null)
                            user.setProfileImage(launchBean.getUser().getProfileImage());
                        // The server's user replaces the local one, and the profile is stored
                        // again so other screens read the new retailer list.
                        launchBean.setUser(user);

                        F2DApplication.setUserProfile(launchBean);
                    } else
                    {
                        // A cancelled call shows no alert. The removed entry is put back.
                        if (!call.isCanceled())
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        previous = removed;
                        previousPos = removedPos;
                        retailerListAdapter.addItem();
                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t)
                {
                    hideProgressBar();
                    // A cancelled call neither alerts nor puts the row back here, while a
                    // cancelled error reply above still restores it.
                    if (!call.isCanceled())
                    {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        previous = removed;
                        previousPos = removedPos;
                        retailerListAdapter.addItem();
                    }
                }
            });
        } else
        {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
            // Offline, no request is sent; previous still holds the swiped row from removeItem, so
            // addItem restores it at once.
            retailerListAdapter.addItem();
        }
    }

    /**
     * Binds one row per entry of the outer retailers list and owns the remove and restore steps
     * that keep previous, previousPos and the empty message in step with that list.
     */
    public class RetailerListAdapter extends RecyclerView.Adapter<RetailerListAdapter.CustomViewHolder>
    {

        /**
         * Holds the row's views; mLayoutContent is refilled with address lines on every bind.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder
        {
            F2DTextView mTextViewName = null;
            F2DTextView mTextViewaddress = null;
            ImageView mImageCheck = null;
            LinearLayout mLayoutContent;
            CircularImage mImageRetailer;
            LinearLayout f2d_left_layout;

            public CustomViewHolder(View view)
            {
                super(view);
                this.mTextViewName = (F2DTextView) view.findViewById(R.id.f2d_retailer_name);
                this.mTextViewaddress = (F2DTextView) view.findViewById(R.id.f2d_retailer_address);
                this.mImageCheck = (ImageView) view.findViewById(R.id.f2d_image_retailer_check);
                this.mImageRetailer = (CircularImage) view.findViewById(R.id.f2d_image_retailer);
                this.mLayoutContent = (LinearLayout) view.findViewById(R.id.f2d_layout_retailers);
                this.f2d_left_layout = (LinearLayout) view.findViewById(R.id.f2d_left_layout);


            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_retailer, null);
            CustomViewHolder viewHolder = new CustomViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position)
        {
            final RetailerListBean retailer = retailers.get(position);
            // Rows are reused, so address lines from the group bound before are cleared before new
            // ones are added.
            holder.mLayoutContent.removeAllViews();
            for (int i = 0; i < retailer.getRetailers().size(); i++)
            {
                final RetailerBean.Result result = retailer.getRetailers().get(i);
                // All retailers in a group share a brand, so rewriting the name on each pass
                // leaves that brand's name.
                holder.mTextViewName.setText(result.getBrand().getName());
                // The string always contains the newline, so it is never null; the length test
                // fails only when address and city both trim to nothing.
                String address = result.getAddress() + "\n" + result.getCity();
                if (address != null && address.trim().length() > 0)
                {
                    F2DTextView retailerLocation = new F2DTextView(activity);
                    LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    retailerLocation.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                    retailerLocation.setText("\n" + address + "\n");

                    View view = new View(activity);
                    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
                    view.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.darker_gray));
                    // Each address is preceded by a 3 px gray divider across the row width.
                    holder.mLayoutContent.addView(view, viewParams);
                    holder.mLayoutContent.addView(retailerLocation, locationParams);
                    // Each address line opens details for its own retailer, since result is
                    // captured fresh on each loop pass.
                    retailerLocation.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            castData(result);
                            F2DStoreDetailsFragment f2DStoreDetailsFragment = new F2DStoreDetailsFragment();
                            Bundle args = new Bundle();
                            args.putParcelable("store", store);
                            f2DStoreDetailsFragment.setArguments(args);
                            // getParentFragment here is the outer fragment's parent, the
                            // dashboard, so the details screen replaces this one inside it.
                            F2DController.replaceChildFragment(getParentFragment(), f2DStoreDetailsFragment, true);
                        }
                    });
                }

                // Both branches set visibility because a reused holder may still show the check
                // mark from another group.
                if (retailer.isSelected())
                    holder.mImageCheck.setVisibility(View.VISIBLE);
                else
                    holder.mImageCheck.setVisibility(View.INVISIBLE);
                String brandURL = result.getBrand().getLogo();
                // The brand logo loads with a placeholder, without animation, and its source image
                // is cached on disk.
                Glide.with(activity).load(brandURL).dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ab_logo_loading).into(holder.mImageRetailer);
            }
        }

        // Copies the retailer data into the store and brand used by the store details screen
        private void castData(RetailerBean.Result result)
        {
            // The results go to fragment fields instead of a return value, and the click handler
            // reads store right after this call.
            store = new ConsumerDealsBean().new Store();
            brand = new ConsumerDealsBean().new Brand();
            store.setId(result.getId());
            brand.setId(result.getBrand().getId());
            brand.setLogo(result.getBrand().getLogo());
            brand.setName(result.getBrand().getName());
            store.setBrand(brand);
            store.setPhone(result.getPhone());
            store.setDescription(result.getDescription());
            store.setLocation(result.getLocation());
            store.setAddress(result.getAddress());
            store.setPostcode(result.getPostcode());
            store.setCity(result.getCity());
            store.setMondayFrom(result.getMondayFrom());
            store.setMondayTill(result.getMondayTill());
            store.setTuesdayFrom(result.getTuesdayFrom());
            store.setTuesdayTill(result.getTuesdayTill());
            store.setWednesdayFrom(result.getWednesdayFrom());
            store.setWednesdayTill(result.getWednesdayTill());
            store.setThursdayFrom(result.getThursdayFrom());
            store.setThursdayTill(result.getThursdayTill());
            store.setFridayFrom(result.getFridayFrom());
            store.setFridayTill(result.getFridayTill());
            store.setSaturdayFrom(result.getSaturdayFrom());
            store.setSaturdayTill(result.getSaturdayTill());
            store.setSundayFrom(result.getSundayFrom());
            store.setSundayTill(result.getSundayTill());
            store.setLat(result.getLat());
            store.setLon(result.getLon());
            store.setAddress(result.getAddress());
            store.setImage1(result.getImage1());
            store.setImage2(result.getImage2());
            store.setImage3(result.getImage3());
            store.setImage4(result.getImage4());
            store.setImage5(result.getImage5());

        }

        /**
         * Takes out the group at position and records it for addItem. notifyItemRangeChanged
         * rebinds the rows after it so they match the shortened list, and the empty message
         * follows the new size.
         */
        public void removeItem(int position)
        {
            previous = retailers.get(position);
            previousPos = position;
            retailers.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, retailers.size());
            if (retailers.isEmpty())
                mTextNoRetailers.setVisibility(View.VISIBLE);
            else
                mTextNoRetailers.setVisibility(View.GONE);
        }

        /**
         * Puts the last removed group back and shows the list again. Because previous is cleared
         * afterwards, a second call with no new removal does nothing. For example, a row removed
         * at index 3 with only 2 entries left gets min(3, 2) = 2, the end of the list.
         */
        public void addItem()
        {
            // A later removal can shrink the list below previousPos; the entry then goes last.
            if (previous != null && previousPos >= 0)
            {
                previousPos = Math.min(previousPos, retailers.size());
                retailers.add(previousPos, previous);
                notifyItemInserted(previousPos);
                notifyItemRangeChanged(previousPos, retailers.size());
                // Scrolls to the last row, which is not always the reinserted one.
                mListRetailers.scrollToPosition(retailers.size() - 1);
                mTextNoRetailers.setVisibility(View.GONE);
                F2DApplication.setUserProfile(launchBean);
                previous = null;
            }
        }

        @Override
        public int getItemCount()
        {
            // Reads the shared list directly, so every change to it must be followed by a notify
            // call, as removeItem and addItem do.
            return retailers.size();
        }
    }
}
