/*
 * Shows the categories fetched from the server as a list, ticks the ones already among the user's
 * interests, lets the user toggle them, and on Done sends the ticked ids as a user update before
 * closing. refreshLayout loads the stored profile into launchBean and wires the Done button.
 * makeScreenNetworkCall runs doFetchCategoriesData, whose answer fills the shared categories list,
 * marks and sorts it and attaches the adapter. Row taps and getSelectedcategories both work on the
 * selected flags inside that list. The two Call fields let onDestroyView cancel work in flight and
 * refreshLayout restart it for a new view.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.Category;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.preferences.CategoryBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DAllCategoriesFragment extends F2DBaseFragment {

	/**
	 * Filled in initViews by casting; the screen must be hosted by F2DMainActivity and be a child
	 * of F2DDashBoardFragment, or those casts throw ClassCastException.
	 */
	private F2DMainActivity activity;
	private F2DDashBoardFragment parentFragment;

	private Button mButtonDone;
	private RecyclerView mListCategories;

	/**
	 * Null until the first successful fetch; it is the list the adapter shows and the only place
	 * the ticks are kept, as the selected flag of each Category.
	 */
	private List<Category> categories;
	/**
	 * Non-null once a fetch has started; with a null adapter, refreshLayout takes it as a fetch
	 * cut off with an earlier view.
	 */
	private Call<CategoryBean> categoryBeanCall;
	/**
	 * Set to null after a failure that was not a cancel, so refreshLayout resends only an update
	 * cancelled with the view.
	 */
	private Call<F2DLaunchBean.User> updateUser;
	private F2DLaunchBean launchBean;
	/**
	 * Created only when a fetch succeeds and kept by the fragment, so a recreated view can show
	 * the same list without fetching again.
	 */
	private CategoryListAdapter categoryListAdapter;
	private F2DTextView mTextNoCategories;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_all_categories;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		activity = (F2DMainActivity) getActivity();
		parentFragment = (F2DDashBoardFragment) this.getParentFragment();
		activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
		mButtonDone = (Button) view
				.findViewById(R.id.f2d_button_done);
		mListCategories = (RecyclerView) view
				.findViewById(R.id.f2d_list_categories);
		mListCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
		mTextNoCategories = (F2DTextView) view
				.findViewById(R.id.f2d_text_nocategories);
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	/**
	 * The fetch and the update still under way are cancelled when the screen goes, so their
	 * answers touch no detached views; refreshLayout starts them again for a new view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (categoryBeanCall != null)
			categoryBeanCall.cancel();
		if (updateUser != null)
			updateUser.cancel();
	}

	@Override
	public byte getScreenIndex() {
		return 4;
	}

	@Override
	protected void makeScreenNetworkCall() {
		doFetchCategoriesData();
	}

	@Override
	protected void refreshLayout() {
		super.refreshLayout();
		// Both network calls read the token from launchBean, so it has to be loaded before a fetch
		// or an update runs.
		launchBean = F2DApplication.getUserProfile();
		initScreen();
		// A view made again shows the list fetched before, or fetches it when that fetch was
		// cancelled with the earlier view, and sends again an update cancelled the same way.
		if (categoryListAdapter != null)
			mListCategories.setAdapter(categoryListAdapter);
		else if (categoryBeanCall != null)
			doFetchCategoriesData();
		if (updateUser != null && updateUser.isCanceled())
			doUpdateUserAction();

	}

	private void initScreen() {
		initScreenObjects();
		addListenersToViews();
	}

	private void initScreenObjects() {
		parentFragment.setTitle(
				activity.getResources().getString(R.string.Catergories_Title),
				null);
		mListCategories.addItemDecoration(new SimpleDividerItemDecoration(
				activity));
	}

	private void addListenersToViews() {
		mButtonDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.f2d_button_done:
				doDoneButtonAction();
				break;

			default:
				break;
		}
	}

	/**
	 * The update is sent only when a non-empty list has been loaded; with no list there is nothing
	 * to send and the screen just closes. Offline, an alert is shown and the screen stays.
	 */
	private void doDoneButtonAction() {
		if (F2DUtils.isNetworkAvailable(activity)) {
			if (categories != null && !categories.isEmpty()) {
				doUpdateUserAction();
			} else {
				F2DController.popChildFragment(parentFragment);
			}
		} else {
			activity.showAlert(
					activity.getResources().getString(R.string.Internet_Down),
					"Ok", null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
		// The shared toolbar menu is inflated whole, then its search and add items are removed for
		// this screen.
		menu.removeItem(R.id.action_search);
		menu.removeItem(R.id.action_add);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void doFetchCategoriesData() {

		// Offline, no call is made and categoryBeanCall keeps its earlier value.
		if (F2DUtils.isNetworkAvailable(getActivity())) {
			showProgressBar();
			UserAdapter userAdapter = new UserAdapter();
			categoryBeanCall = userAdapter
					.getDataService(launchBean.getToken()).getCategories();
			categoryBeanCall.enqueue(new Callback<CategoryBean>() {
				@Override
				public void onResponse(final Call<CategoryBean> call,
						final Response<CategoryBean> response) {
					if (response.isSuccessful() && response.body() != null) {
						CategoryBean categoryBean = response.body();
						// The list from the response replaces any earlier one; the adapter made
						// next reads this field, so it shows this list.
						categories = categoryBean.getResults();
						categoryListAdapter = new CategoryListAdapter();

						if (categoryBean.getResults().isEmpty()) {
							mTextNoCategories.setVisibility(View.VISIBLE);
						} else {
							mTextNoCategories.setVisibility(View.GONE);
							// mark the categories the user is already interested in
							for (Category c : categories) {
								// Every category whose id matches any of the user's interested
								// categories is ticked; the rest keep the flag they arrived with.
								// For 20 categories and 3 interests this makes 60 comparisons.
								for (Category selectedCategory : launchBean
										.getUser().getInterestedCategories()) {
									if (c.getId() == selectedCategory.getId()) {
										c.setSelected(true);
									}
								}
							}
						}

						// sort the categories
						Collections.sort(categories, new Comparator<Category>() {
							@Override
							public int compare(Category lhs, Category rhs) {
								// The default locale's language is read at each comparison: "nl"
								// sorts by the Dutch names, any other language by the English
								// ones, ignoring case, so "apple" comes before "Bakery". Marking
								// runs before sorting, so the flags move with their items.
								if (Locale.getDefault().getLanguage()
										.equalsIgnoreCase("nl")) {
									return lhs.getCategoryDutch()
											.compareToIgnoreCase(
													rhs.getCategoryDutch());
								} else {
									return lhs.getCategoryEnglish()
											.compareToIgnoreCase(
													rhs.getCategoryEnglish());
								}
							}
						});

						// The adapter is attached only after sorting, so rows are first bound in
						// sorted order.
						mListCategories.setAdapter(categoryListAdapter);
						categoryListAdapter.notifyDataSetChanged();
						hideProgressBar();
					} else {
						hideProgressBar();
						// A cancelled call means the view has gone, so no alert is shown; the
						// progress bar is hidden either way.
						if (!call.isCanceled()) {
							showAlert(
									activity.getResources().getString(
											R.string.error), "Ok",
									null);

						}
					}
				}

				@Override
				public void onFailure(final Call<CategoryBean> call,
						final Throwable t) {
					// Transport failures follow the same rule: the alert appears only when the
					// call was not cancelled.
					if (!call.isCanceled()) {
						showAlert(
								activity.getResources()
										.getString(R.string.error), "Ok",
								null);

					}
					hideProgressBar();
				}
			});
		} else {
			activity.showAlert(
					activity.getResources().getString(R.string.Internet_Down),
					"Ok", null);
		}

	}

	/**
	 * Builds a request carrying only the interested categories and posts it as a user update; the
	 * progress bar stays up until an answer arrives.
	 */
	private void doUpdateUserAction() {

		showProgressBar();
		RegisterUserRequest request = new RegisterUserRequest();

		// Taken from the flags at the moment the update is sent, so later taps do not change a
		// request already on its way.
		request.setInterestedCategories(getSelectedcategories());

		UserAdapter userAdapter = new UserAdapter();
		updateUser = userAdapter.getDataService(launchBean.getToken()).updateUser(request);
		updateUser.enqueue(new Callback<F2DLaunchBean.User>() {
			@Override
			public void onResponse(Call<F2DLaunchBean.User> call,
					Response<F2DLaunchBean.User> response) {
				hideProgressBar();
				if (response.isSuccessful() && response.body() != null) {
					F2DLaunchBean.User user = response.body();
					// keep the existing profile image if the response has none
					if (user.getProfileImage() == null) {
						user.setProfileImage(launchBean.getUser()
								.getProfileImage());
					}
					// The returned user replaces the stored one in the shared profile, so other
					// screens see the new interests; the screen closes only on success.
					launchBean.setUser(user);
					F2DApplication.setUserProfile(launchBean);
					F2DController.popChildFragment(parentFragment);
				} else {
					if (!call.isCanceled()) {
						// Cleared so refreshLayout will not resend a failed update; the ticks
						// remain and Done can be pressed again.
						updateUser = null;
						showAlert(
								activity.getResources().getString(R.string.error),
								"Ok", null);

					}
				}
			}

			@Override
			public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
				hideProgressBar();
				if (!call.isCanceled()) {
					updateUser = null;
					showAlert(
							activity.getResources().getString(R.string.error),
							"Ok", null);

				}
			}
		});
	}

	/**
	 * Returns the ids of the selected categories as a comma separated list.
	 */
	private String getSelectedcategories() {
		// With categories 3 (ticked), 7 (not ticked) and 9 (ticked) in list order, the loop builds
		// "3" and then "3,9"; with none ticked the result stays empty.
		String selectedCategories = "";
		for (int jCounter = 0; jCounter < categories.size(); jCounter++) {
			Category category = categories.get(jCounter);
			if (category.isSelected()) {
				if (!selectedCategories.isEmpty()) {
					selectedCategories += ",";
				}
				selectedCategories += category.getId();
			}
		}
		return selectedCategories;
	}

	/**
	 * Returns true at the first non-null selected category and false for an empty list or when
	 * none is selected; null entries are skipped.
	 */
	private boolean isCategorySelected() {
		for (Category category : categories) {
			if (category != null) {
				if (category.isSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds no data of its own: each method reads the fragment's categories field, which is set
	 * before the adapter is created.
	 */
	public class CategoryListAdapter extends
			RecyclerView.Adapter<CategoryListAdapter.CustomViewHolder> {

		@Override
		public void onBindViewHolder(CustomViewHolder holder, int position) {
			Category category = categories.get(position);
			// The same language test as the sort, so the labels match the order they were sorted
			// in.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
				holder.mTextViewTitle.setText(category.getCategoryDutch());
			} else {
				holder.mTextViewTitle.setText(category.getCategoryEnglish());
			}

			if (category.isSelected()) {
				holder.mImageCheck.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the tick's space in the row, so titles stay aligned whether or
				// not a row is ticked.
				holder.mImageCheck.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_category_row, null);
			CustomViewHolder viewHolder = new CustomViewHolder(view);
			return viewHolder;
		}

		@Override
		public int getItemCount() {
			return categories.size();
		}

		public class CustomViewHolder extends RecyclerView.ViewHolder {
			F2DTextView mTextViewTitle = null;
			ImageView mImageCheck = null;

			public CustomViewHolder(View view) {
				super(view);
				mTextViewTitle = (F2DTextView) view
						.findViewById(R.id.f2d_category_title);
				mImageCheck = (ImageView) view
						.findViewById(R.id.f2d_image_category_check);
				// A tap flips the selected flag of the row's category; nothing is sent until Done.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getAdapterPosition gives the row's position at click time, not the
						// position it had when it was bound. It is unknown until the rows are laid
						// out again.
						if (getAdapterPosition() == RecyclerView.NO_POSITION) {
							return;
						}
						Category category = categories
								.get(getAdapterPosition());
						if (category.isSelected()) {
							category.setSelected(false);
						} else {
							category.setSelected(true);
						}
						// Rebinding every row redraws the tick from the changed flag.
						CategoryListAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}
	}

}
