/*
 * Shows the promotion types the signed-in user is interested in, read from the stored profile, and
 * lets the user remove them by swiping. refreshLayout reloads the profile, fills the list and
 * attaches a swipe handler. A left swipe calls the adapter's removeItem, which drops the row at
 * once and then calls doUpdateUserAction to send the remaining ids to the server. On an error
 * reply or a failed call, addItem reinserts the row, using the previous and previousPos fields
 * that the adapter and the callbacks share. The toolbar's add action opens
 * F2DAllPromotionsFragment inside the parent dashboard fragment.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DConsumerPromotionsFragment extends F2DBaseFragment {

    private RecyclerView mListPromotions;
    private F2DMainActivity activity;
    private F2DTextView mTextNoPromotions;

    private F2DLaunchBean launchBean = null;
    private PromotionsListAdapter promotionListAdapter = null;
    /**
     * Starts as an empty list; initScreenObjects replaces it with the profile's list on each
     * refresh.
     */
    private List<F2DLaunchBean.PromotionType> promotionsList = new ArrayList<>();
    /**
     * The most recent update request; every removal replaces it with a new call.
     */
    private Call<F2DLaunchBean.User> updateUser;
    /**
     * The promotion type last removed; removeItem sets it with previousPos, and addItem consumes
     * and clears it. Null means nothing is pending restore.
     */
    private F2DLaunchBean.PromotionType previous;
    private int previousPos;
    private F2DDashBoardFragment parentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promotions;
    }

    @Override
    public byte getScreenIndex() {
        return 4;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // Both casts require a F2DMainActivity host and an F2DDashBoardFragment parent; any other
        // host throws ClassCastException here.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mListPromotions = (RecyclerView) root.findViewById(R.id.f2d_list_promotions);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mListPromotions.setLayoutManager(mLayoutManager);
        mTextNoPromotions = (F2DTextView) root.findViewById(R.id.f2d_text_nopromotions);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // launchBean has to be loaded before initScreen, which reads its user now and its token
        // when a row is removed.
        launchBean = F2DApplication.getUserProfile();
        initScreen();
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }


    @Override
    public void onClick(View view) {

    }


    private void initScreen() {
        initScreenObjects();
        addListenersToViews();
    }

    private void initScreenObjects() {

        parentFragment.setTitle(getString(R.string.text_pref_deals), null);

        // Throws a NullPointerException if the profile holds no user or no list; an empty list is
        // handled below.
        promotionsList = launchBean.getUser().getInterestedPromotionType();
        // The empty-list message is set from code on each refresh rather than taken from the
        // layout.
        mTextNoPromotions.setText(getString(R.string.Settings_SelectedPromotion_List_Empty_Message));

        mListPromotions.addItemDecoration(new SimpleDividerItemDecoration(activity));

        // When the list is empty no adapter is created, so promotionListAdapter stays null; the
        // swipe handler attaches anyway, but there are no rows to swipe.
        if (promotionsList.isEmpty()) {
            mTextNoPromotions.setVisibility(View.VISIBLE);
        } else {
            mTextNoPromotions.setVisibility(View.GONE);
            promotionListAdapter = new PromotionsListAdapter();
            mListPromotions.setAdapter(promotionListAdapter);
        }

    }

    private void addListenersToViews() {
        Paint p = new Paint();
        // A drag direction of 0 disables reordering. Left and right swipes are both enabled so
        // that onSwiped can catch a right swipe and put the row back.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Reports no move; rows cannot be dragged because no drag direction is set.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Only a left swipe deletes, and only with a network connection, because the
                // change must reach the server. Offline an alert is shown and the list is not
                // changed; any swipe that deletes nothing puts the row back.
                if (direction == ItemTouchHelper.LEFT) {
                    if (F2DUtils.isNetworkAvailable(activity)) {
                        promotionListAdapter.removeItem(position);
                    } else {
                        activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
                        promotionListAdapter.notifyItemChanged(position);
                    }
                } else {
                    promotionListAdapter.notifyItemChanged(position);
                }
            }

            // Draws a coloured background with a delete icon behind a row swiped to the left
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon side is one third of the row height. For a 120 px row, width is 40:
                    // the icon spans right-80 to right-40 across, and top+40 to bottom-40 down.
                    float width = height / 3;

                    // dX is negative or zero while the row slides left, so the coloured area
                    // widens from the right edge; a right swipe gets no background.
                    if (dX <= 0) {
                        p.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(bm, null, icon_dest, p);
                    }
                }
                // The default drawing runs after the background so that the row itself moves over
                // it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mListPromotions);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates with the activity's inflater rather than the one passed in; the search item is
        // removed and the add item shown for this screen.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        MenuItem itemAdd = menu.findItem(R.id.action_add);
        menu.removeItem(R.id.action_search);
        itemAdd.setVisible(true);
        itemAdd.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_add:

                F2DAllPromotionsFragment fragment = new F2DAllPromotionsFragment();
                // Add opens the full promotion type list as a child of the dashboard fragment.
                F2DController.replaceChildFragment(parentFragment, fragment, true);
                return true;

        }
        // Any other item returns false, so the event passes on to other handlers.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void doUpdateUserAction() {

        showProgressBar();
        // Each call keeps the row that it removed, so a failed reply puts back that row even
        // when a later swipe removed another.
        final F2DLaunchBean.PromotionType removed = previous;
        final int removedPos = previousPos;
        RegisterUserRequest registerUserRequest = new RegisterUserRequest();
        // The request carries the list after the removal, so the server gets the whole set that
        // remains, not only the removed id.
        registerUserRequest.setIntrestedPromotions(getSelectedPromotions());
        // Uses the token from the stored profile; enqueue runs the call in the background, and
        // Retrofit on Android delivers the callbacks on the main thread.
        updateUser = new UserAdapter().getDataService(launchBean.getToken()).updateUser(registerUserRequest);
        updateUser.enqueue(new Callback<F2DLaunchBean.User>() {
            @Override
            public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {

                hideProgressBar();
                if (response.isSuccessful()) {
                    F2DLaunchBean.User user = response.body();
                    // Keeps the stored profile image when the reply has none, so a successful
                    // update does not clear it.
                    if (user.getProfileImage() == null) {
                        user.setProfileImage(launchBean.getUser().getProfileImage());
                    }
                    launchBean.setUser(user);
                    // The returned user replaces the one in launchBean and is stored; the shown
                    // list is not reread until the next refresh.
                    F2DApplication.setUserProfile(launchBean);

                } else {
                    // A non-2xx reply reinserts the row this call removed, through addItem.
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    previous = removed;
                    previousPos = removedPos;
                    promotionListAdapter.addItem();

                }
            }

            @Override
            public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                hideProgressBar();
                // A cancelled call shows no alert and keeps the row removed; any other failure,
                // such as a lost connection, reinserts it.
                if (!call.isCanceled()) {
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    previous = removed;
                    previousPos = removedPos;
                    promotionListAdapter.addItem();
                }
            }
        });


    }

    /**
     * Joins the ids in list order with commas, with no trailing comma. Ids 2 and 9 give "2,9", one
     * id gives just that id, and an empty list gives "".
     */
    private String getSelectedPromotions() {
        String promotionIds = "";
        for (int i = 0; i < promotionsList.size(); i++) {
            promotionIds += promotionsList.get(i).getId();
            if (i < promotionsList.size() - 1) {
                promotionIds += ",";
            }
        }
        return promotionIds;
    }

    /**
     * Reads promotionsList directly, so every change to that list needs a matching notify call, as
     * removeItem and addItem make.
     */
    public class PromotionsListAdapter extends RecyclerView.Adapter<PromotionsListAdapter.CustomViewHolder> {


        @Override
        public int getItemCount() {
            return promotionsList.size();
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_row, null);
            CustomViewHolder holder = new CustomViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            F2DLaunchBean.PromotionType promotionType = promotionsList.get(position);
            // Dutch names are used only when the device language is Dutch; any other language
            // falls back to the English name.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
                holder.mTextViewTitle.setText(promotionType.getPromotionDutch());
            } else {
                holder.mTextViewTitle.setText(promotionType.getPromotionEnglish());
            }
        }

        /**
         * Deletes the row before the server replies: the list, the adapter and the stored profile
         * change at once. The removed promotion type and its index are kept in previous and
         * previousPos so addItem can restore it. Another swipe before the reply overwrites them, but
         * each update call keeps its own.
         */
        public void removeItem(int position) {
            previous = promotionsList.get(position);
            previousPos = position;
            promotionsList.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows that shifted up into the removed slot.
            notifyItemRangeChanged(position, promotionsList.size());
            // Stores the profile again right after the local removal, before the server has
            // replied.
            F2DApplication.setUserProfile(launchBean);
            if (promotionsList.isEmpty()) {
                mTextNoPromotions.setVisibility(View.VISIBLE);
            } else {
                mTextNoPromotions.setVisibility(View.GONE);

            }

            doUpdateUserAction();
        }

        public void addItem() {
            // Does nothing while previous is null: before any removal and once it is put back. Reinserts at the old
            // index so the order matches the list that was sent.
            if (previous != null && previousPos >= 0) {
                // Clamps the index to the current size. If a list of four lost index 3 and a later
                // removal left two rows, the row goes back at index 2, the end.
                previousPos = Math.min(previousPos, promotionsList.size());
                promotionsList.add(previousPos, previous);
                notifyItemInserted(previousPos);
                notifyItemRangeChanged(previousPos, promotionsList.size());
                // Scrolls to the last row, not to the reinserted one.
                mListPromotions.scrollToPosition(promotionsList.size() - 1);
                mTextNoPromotions.setVisibility(View.GONE);
                F2DApplication.setUserProfile(launchBean);
                previous = null;
            }
        }

        /**
         * Reuses the category row layout: it holds the title view and the check image found in
         * each inflated row.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {

            F2DTextView mTextViewTitle = null;
            ImageView mImageCheck = null;

            public CustomViewHolder(View view) {
                super(view);
                mTextViewTitle = (F2DTextView) view.findViewById(R.id.f2d_category_title);
                mImageCheck = (ImageView) view.findViewById(R.id.f2d_image_category_check);
            }
        }
    }
}
