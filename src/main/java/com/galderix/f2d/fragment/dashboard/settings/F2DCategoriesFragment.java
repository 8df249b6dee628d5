/*
 * Shows the signed-in user's interested categories from the stored profile as a list, and lets the
 * user remove them one at a time by swiping. refreshLayout reads the profile, binds the list and
 * attaches a swipe handler. A left swipe goes to the adapter's removeItem, which drops the row at
 * once and calls doUpdateUserAction to send the remaining ids to the server. If the request fails
 * or gets an error reply, addItem puts the row back, using the previous and previousPos fields
 * that the adapter and the callbacks share. The toolbar's add action opens
 * F2DAllCategoriesFragment inside the parent dashboard fragment.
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
import com.galderix.f2d.api.response.Category;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DCategoriesFragment extends F2DBaseFragment {

    private RecyclerView mListCategories;
    private F2DMainActivity activity;
    private F2DTextView mTextNoCategories;

    private F2DLaunchBean launchBean = null;
    private CategoryListAdapter categoryListAdapter = null;
    /**
     * The list the adapter renders, taken from the stored profile's user on each refresh; it is
     * null until refreshLayout has run.
     */
    private List<Category> categories = null;
    /**
     * The last removed category; removeItem sets it with previousPos, and addItem reads and clears
     * it. Null means no row is waiting to be put back.
     */
    private Category previous;
    private int previousPos;
    /**
     * The latest update request; each removal replaces it with a new call.
     */
    private Call<F2DLaunchBean.User> updateUser;
    private F2DDashBoardFragment parentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_categories;
    }

    @Override
    public byte getScreenIndex() {
        return 4;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // Both casts assume a F2DMainActivity host and an F2DDashBoardFragment parent; any other
        // host throws ClassCastException here.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mListCategories = (RecyclerView) root.findViewById(R.id.f2d_list_categories);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mListCategories.setLayoutManager(mLayoutManager);
        mTextNoCategories = (F2DTextView) root.findViewById(R.id.f2d_text_nocategories);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // launchBean must be set before initScreen, which reads its user now and its token when a
        // row is removed.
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

        parentFragment.setTitle(activity.getResources().getString(R.string.pref_categories), null);

        // Throws a NullPointerException if the profile holds no user or no list; an empty list is
        // handled below.
        categories = launchBean.getUser().getInterestedCategories();

        mListCategories.addItemDecoration(new SimpleDividerItemDecoration(activity));

        // With no categories no adapter is set and categoryListAdapter stays null; the swipe
        // handler still attaches, but there are no rows to swipe.
        if (categories.isEmpty()) {
            mTextNoCategories.setVisibility(View.VISIBLE);
        } else {
            mTextNoCategories.setVisibility(View.GONE);
            categoryListAdapter = new CategoryListAdapter();
            mListCategories.setAdapter(categoryListAdapter);
        }

    }

    private void addListenersToViews() {

        Paint p = new Paint();
        // Drag directions are 0, so rows cannot be reordered. Both horizontal swipe directions are
        // on, so a right swipe is still caught and undone in onSwiped.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Reports no move; with no drag direction enabled, rows are never dragged.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Only a left swipe deletes, and only with a network connection, because the
                // removal must reach the server. Without a connection an alert is shown and the
                // list is not changed; any swipe that deletes nothing puts the row back.
                if (direction == ItemTouchHelper.LEFT) {
                    if (F2DUtils.isNetworkAvailable(activity)) {
                        categoryListAdapter.removeItem(position);
                    } else {
                        activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
                        categoryListAdapter.notifyItemChanged(position);
                    }
                } else {
                    categoryListAdapter.notifyItemChanged(position);
                }
            }

            // Draws a coloured background with a delete icon behind a row swiped to the left
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon side is a third of the row height. For a 90 px row, width is 30, so
                    // the icon is 30 by 30, placed 30 px in from the right edge and 30 px from the
                    // top and bottom.
                    float width = height / 3;

                    // dX is negative while the row moves left, so the background grows from the
                    // right edge as the row slides; a right swipe draws nothing extra.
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
        itemTouchHelper.attachToRecyclerView(mListCategories);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Uses the activity's inflater rather than the one passed in; for this screen the search
        // item is dropped and the add item is shown.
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

                F2DAllCategoriesFragment fragment = new F2DAllCategoriesFragment();
                // Add opens the full category list as a child of the dashboard fragment.
                F2DController.replaceChildFragment(parentFragment, fragment, true);
                return true;

        }
        // Any other item returns false, so the event goes on to other handlers.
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
        final Category removed = previous;
        final int removedPos = previousPos;
        RegisterUserRequest registerUserRequest=new RegisterUserRequest();
        // The request carries the list as it is after the removal, so the server receives the
        // whole remaining set, not just the removed id.
        registerUserRequest.setInterestedCategories(getSelectedcategories());
        // Sent with the token from the stored profile; enqueue runs the call in the background,
        // and Retrofit on Android delivers the callbacks on the main thread.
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
                    // The reply's user replaces the one in launchBean and is stored; the shown
                    // list is not read again until the next refresh.
                    F2DApplication.setUserProfile(launchBean);

                } else {
                    // A non-2xx reply restores the row this call removed, through addItem.
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    previous = removed;
                    previousPos = removedPos;
                    categoryListAdapter.addItem();
                }
            }

            @Override
            public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                hideProgressBar();
                // A cancelled call shows no alert and leaves the row removed; any other failure,
                // such as a lost connection, restores it.
                if (!call.isCanceled()) {
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    previous = removed;
                    previousPos = removedPos;
                    categoryListAdapter.addItem();
                }
            }
        });


    }

    /**
     * Joins the ids in list order with commas and no trailing comma. Ids 3, 7 and 12 give
     * "3,7,12", a single id gives "3", and an empty list gives "".
     */
    private String getSelectedcategories()
    {
        String categoryIds="";
        for(int i=0;i<categories.size();i++)
        {
            categoryIds+=categories.get(i).getId();
            if(i<categories.size()-1)
            {
                categoryIds+=",";
            }
        }
        return categoryIds;
    }

    /**
     * Renders categories directly, so every change to that list needs a matching notify call, as
     * removeItem and addItem make.
     */
    public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CustomViewHolder> {

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_row, null);
            CustomViewHolder holder = new CustomViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            Category category = categories.get(position);
            // Dutch names are shown only when the device language is Dutch; every other language
            // falls back to the English name.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
                holder.mTextViewTitle.setText(category.getCategoryDutch());
            } else {
                holder.mTextViewTitle.setText(category.getCategoryEnglish());
            }
        }

        /**
         * Deletes the row before the server replies: the list, the adapter and the stored profile
         * change at once. The removed item and its index are kept in previous and previousPos so
         * addItem can put it back. A second swipe before the first reply overwrites them, but each
         * update call keeps its own.
         */
        public void removeItem(int position) {
            previous = categories.get(position);
            previousPos = position;
            categories.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows that moved up to fill the gap.
            notifyItemRangeChanged(position, categories.size());
            // Stores the profile again right after the local change, before the server has
            // answered.
            F2DApplication.setUserProfile(launchBean);
            if (categories.isEmpty()) {
                mTextNoCategories.setVisibility(View.VISIBLE);
            } else {
                mTextNoCategories.setVisibility(View.GONE);

            }

            doUpdateUserAction();
        }

        public void addItem() {
            // Does nothing while previous is null: before any removal and once it is put back. Reinserts at the old
            // index so the order matches the list that was sent.
            if (previous != null && previousPos >= 0) {
                // Clamps the index to the current size. If a list of five lost index 4 and a later
                // removal left three rows, the row goes back at index 3, the end.
                previousPos = Math.min(previousPos, categories.size());
                categories.add(previousPos, previous);
                notifyItemInserted(previousPos);
                notifyItemRangeChanged(previousPos, categories.size());
                // Scrolls to the last row, not to the restored one.
                mListCategories.scrollToPosition(categories.size() - 1);
                mTextNoCategories.setVisibility(View.GONE);
                F2DApplication.setUserProfile(launchBean);
                previous = null;
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * Holds the title view and the check image looked up from each inflated category row.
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
