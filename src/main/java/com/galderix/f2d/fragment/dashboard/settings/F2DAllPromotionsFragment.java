/*
 * Shows the promotion types fetched from the server as a list, ticks those already among the
 * user's interests, lets the user toggle them, and on Done posts the ticked ids as a user update
 * before closing. refreshLayout loads the stored profile into launchBean and wires the Done
 * button. makeScreenNetworkCall runs doFetchPromotionsData, whose answer replaces promotionsList,
 * marks and sorts it and attaches the adapter. Row taps and getSelectedPromotions share the
 * selected flags stored in that list. The two Call fields let onDestroyView cancel work in flight
 * and refreshLayout restart it when the view is made again.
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

public class F2DAllPromotionsFragment extends F2DBaseFragment {

	/**
	 * Set in initViews by casting; the host must be F2DMainActivity and the parent fragment
	 * F2DDashBoardFragment, or the casts throw ClassCastException.
	 */
	private F2DMainActivity activity;
	private F2DDashBoardFragment parentFragment;

	private Button mButtonDone;
	private RecyclerView mListPromotions;

	/**
	 * Starts empty, so Done before any fetch closes the screen without an update; a successful
	 * fetch replaces it with the server's list, which then holds the ticks.
	 */
	private List<PromotionBean.Result> promotionsList = new ArrayList<PromotionBean.Result>();
	/**
	 * Non-null once a fetch has begun; refreshLayout pairs it with a null adapter to spot a fetch
	 * cancelled with an earlier view.
	 */
	private Call<PromotionBean> promotionBeanCall;
	/**
	 * Nulled after a failure that was not a cancel, so only an update cancelled with the view is
	 * resent.
	 */
	private Call<F2DLaunchBean.User> updateUser;
	private F2DLaunchBean launchBean;
	/**
	 * Made only when a fetch succeeds and kept by the fragment, so a recreated view reuses it
	 * instead of fetching.
	 */
	private PromotionListAdapter promotionListAdapter;
	private F2DTextView mTextNoPromotions;

	@Override
	protected int getLayoutId() {
		// This screen uses the categories layout and its view ids for the promotions list.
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
		mListPromotions = (RecyclerView) view
				.findViewById(R.id.f2d_list_categories);
		mListPromotions
				.setLayoutManager(new LinearLayoutManager(getActivity()));
		mTextNoPromotions = (F2DTextView) view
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
		if (promotionBeanCall != null)
			promotionBeanCall.cancel();
		if (updateUser != null)
			updateUser.cancel();
	}

	@Override
	public byte getScreenIndex() {
		return 4;
	}

	@Override
	protected void makeScreenNetworkCall() {
		doFetchPromotionsData();
	}

	@Override
	protected void refreshLayout() {
		super.refreshLayout();
		// Both network calls take the token from launchBean, so it must be loaded before either
		// starts.
		launchBean = F2DApplication.getUserProfile();
		initScreen();
		// A view made again shows the list fetched before, or fetches it when that fetch was
		// cancelled with the earlier view, and sends again an update cancelled the same way.
		if (promotionListAdapter != null)
			mListPromotions.setAdapter(promotionListAdapter);
		else if (promotionBeanCall != null)
			doFetchPromotionsData();
		if (updateUser != null && updateUser.isCanceled())
			doUpdateUserAction();
	}

	private void initScreen() {
		initScreenObjects();
		addListenersToViews();
	}

	private void initScreenObjects() {
		// The title is a fixed string here, not a string resource.
		parentFragment.setTitle("Promotions", null);
		mListPromotions.addItemDecoration(new SimpleDividerItemDecoration(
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
	 * Online with a loaded, non-empty list, the ticks are posted; otherwise the screen closes at
	 * once. Offline, an alert appears and nothing changes.
	 */
	private void doDoneButtonAction() {
		if (F2DUtils.isNetworkAvailable(activity)) {
			if (promotionsList != null && !promotionsList.isEmpty()) {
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
		// Inflates the shared toolbar menu, then removes search and add for this screen.
		menu.removeItem(R.id.action_search);
		menu.removeItem(R.id.action_add);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void doFetchPromotionsData() {

		// Offline, no request is made and promotionBeanCall keeps its earlier value.
		if (F2DUtils.isNetworkAvailable(getActivity())) {
			showProgressBar();
			UserAdapter userAdapter = new UserAdapter();
			promotionBeanCall = userAdapter
					.getDataService(launchBean.getToken()).getPromotions();
			promotionBeanCall.enqueue(new Callback<PromotionBean>() {
				@Override
				public void onResponse(final Call<PromotionBean> call,
						final Response<PromotionBean> response) {
					if (response.isSuccessful() && response.body() != null) {
						PromotionBean promotionBean = response.body();
						// Replaces the list; the adapter created next reads this field, so it
						// shows the new results.
						promotionsList = promotionBean.getResults();
						promotionListAdapter = new PromotionListAdapter();

						if (promotionBean.getResults().isEmpty()) {
							mTextNoPromotions.setVisibility(View.VISIBLE);
						} else {
							mTextNoPromotions.setVisibility(View.GONE);

							// mark the promotion types the user is already interested in
							for (PromotionBean.Result c : promotionsList) {
								// Each result whose id equals any interested promotion type of the
								// user is ticked; for 10 results and 2 interests that is 20
								// comparisons.
								for (F2DLaunchBean.PromotionType selectedcPromotion : launchBean
										.getUser()
										.getInterestedPromotionType()) {
									if (c.getId() == selectedcPromotion.getId()) {
										c.setSelected(true);
									}
								}
							}
						}

						// sort the promotions
						Collections.sort(promotionsList,
								new Comparator<PromotionBean.Result>() {
									@Override
									public int compare(PromotionBean.Result lhs, PromotionBean.Result rhs) {
										// Sorted case-insensitively by the Dutch names when the
										// default language is "nl", else by the English ones;
										// since marking comes first, each tick moves with its
										// result.
										if (Locale.getDefault().getLanguage()
												.equalsIgnoreCase("nl")) {
											return lhs.getPromotionDutch()
													.compareToIgnoreCase(
															rhs.getPromotionDutch());
										} else {
											return lhs.getPromotionEnglish()
													.compareToIgnoreCase(
															rhs.getPromotionEnglish());
										}
									}
								});

						// Attached after sorting, so the first bind already shows the sorted
						// order.
						mListPromotions.setAdapter(promotionListAdapter);
						promotionListAdapter.notifyDataSetChanged();
						hideProgressBar();
					} else {
						hideProgressBar();
						// No alert for a cancelled call, since its view has gone; the progress bar
						// is hidden in every case.
						if (!call.isCanceled()) {
							showAlert(
									activity.getResources().getString(
											R.string.error), "Ok",
									null);

						}
					}
				}

				@Override
				public void onFailure(final Call<PromotionBean> call,
						final Throwable t) {
					// The same cancel check guards the alert for transport failures.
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
	 * Posts a request that carries only the interested promotions; the progress bar stays until
	 * the answer comes.
	 */
	private void doUpdateUserAction() {
		showProgressBar();
		RegisterUserRequest request = new RegisterUserRequest();

		// Read from the flags when the update is sent; later taps do not change a request already
		// sent.
		request.setIntrestedPromotions(getSelectedPromotions());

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
					// The returned user becomes the stored profile, so other screens see the new
					// interests; the screen closes only on success.
					launchBean.setUser(user);
					F2DApplication.setUserProfile(launchBean);
					F2DController.popChildFragment(parentFragment);
				} else {
					if (!call.isCanceled()) {
						// Cleared so refreshLayout does not resend a failed update; the ticks stay
						// and Done can be pressed again.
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
	 * Returns the ids of the selected promotions as a comma separated list.
	 */
	private String getSelectedPromotions() {
		// For results 2 (ticked), 4 (not ticked) and 5 (ticked) in list order the loop yields "2"
		// and then "2,5"; with none ticked it returns an empty string.
		String selectedPromotions = "";
		for (int jCounter = 0; jCounter < promotionsList.size(); jCounter++) {
			PromotionBean.Result promotion = promotionsList.get(jCounter);
			if (promotion.isSelected()) {
				if (!selectedPromotions.isEmpty()) {
					selectedPromotions += ",";
				}
				selectedPromotions += promotion.getId();
			}
		}
		return selectedPromotions;
	}

	/**
	 * Keeps no data of its own; all three methods read the fragment's promotionsList.
	 */
	public class PromotionListAdapter extends
			RecyclerView.Adapter<PromotionListAdapter.CustomViewHolder> {

		@Override
		public void onBindViewHolder(CustomViewHolder holder, int position) {
			PromotionBean.Result result = promotionsList.get(position);
			// Uses the same language test as the sort, so labels match the order.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
				holder.mTextViewTitle.setText(result.getPromotionDutch());
			} else {
				holder.mTextViewTitle.setText(result.getPromotionEnglish());
			}

			if (result.isSelected()) {
				holder.mImageCheck.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the tick's space, so titles stay aligned in ticked and unticked
				// rows.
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
			return promotionsList.size();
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
				// A tap only flips the result's selected flag; the server hears of it when Done is
				// pressed.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, so it follows the row's current
						// place in the adapter. It is unknown until the rows are laid out again.
						if (getAdapterPosition() == RecyclerView.NO_POSITION) {
							return;
						}
						PromotionBean.Result promotion = promotionsList
								.get(getAdapterPosition());
						if (promotion.isSelected()) {
							promotion.setSelected(false);
						} else {
							promotion.setSelected(true);
						}
						// Rebinds all rows so the changed flag shows as a tick or its absence.
						PromotionListAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}
	}

}
