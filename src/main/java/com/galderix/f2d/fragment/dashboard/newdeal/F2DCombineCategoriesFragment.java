/*
 * Lets the user pick categories from two lists: the ones in the stored user profile, and the rest
 * of the server's categories, which are sorted by localized name and stripped of any id the user
 * already has. Both lists use the same row layout and read Category objects whose selected flag
 * each row tap flips in place. Ids passed in the arguments under "selected" are ticked again once
 * the fetch ends, whatever its outcome. Pressing Done hands every selected category from both
 * lists to the registered listener and pops this screen from the parent dashboard fragment.
 */
package com.galderix.f2d.fragment.dashboard.newdeal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.Category;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.preferences.CategoryBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DCombineCategoriesFragment extends F2DBaseFragment {

	/**
	 * Hosting activity, set in initViews; used as the context for dividers and as the source of
	 * alert strings.
	 */
	private F2DMainActivity activity;
	private RecyclerView mListYourCategories = null;
	private RecyclerView mListAllCategories = null;
	private RelativeLayout mLayoutYourCategories = null;
	private RelativeLayout mLayoutAllCategories = null;
	private Button mButtonDone = null;
	/**
	 * Stays null when the profile has no categories, because initScreenObjects then skips creating
	 * it; updateSelectedCategories checks for that.
	 */
	private YourCategoryListAdapter yourCategoryListAdapter = null;
	/**
	 * Set through setOnUpdateDataListenr; when it is null, Done still closes the screen but
	 * reports nothing.
	 */
	private OnUpdatedataListener dataListenr = null;
	private F2DDashBoardFragment parentFragment = null;
	private F2DLaunchBean launchBean;
	/**
	 * Null until a successful fetch assigns the server list, so the Done handler and
	 * updateSelectedCategories both check it first.
	 */
	private List<Category> allCategories = null;
	private Call<CategoryBean> categoryBeanCall;
	/**
	 * Comes from the stored profile rather than the network; taps toggle selection on these same
	 * objects.
	 */
	private List<Category> yourCategories = null;

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// Both casts assume the host is F2DMainActivity inside an F2DDashBoardFragment; any other
		// host throws ClassCastException here.
		activity = (F2DMainActivity) getActivity();
		parentFragment = (F2DDashBoardFragment) getParentFragment();
		activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
		
		mButtonDone = (Button) view.findViewById(R.id.f2d_button_done);
		mLayoutYourCategories = (RelativeLayout) view.findViewById(R.id.f2d_layout_your_categories);
		mLayoutAllCategories = (RelativeLayout) view.findViewById(R.id.f2d_layout_all_categories);
		mListYourCategories = (RecyclerView) view.findViewById(R.id.f2d_list_your_categories);
		mListAllCategories = (RecyclerView) view.findViewById(R.id.f2d_list_all_categories);

		mListYourCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
		mListAllCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	@Override
	protected void refreshLayout() {
		super.refreshLayout();
		// The network call later reads launchBean's token, so this has to run before
		// makeScreenNetworkCall.
		launchBean = F2DApplication.getUserProfile();
		initScreen();
	}

	private void initScreen() {
		initScreenObjects();
		addListenersToViews();
	}

	private void initScreenObjects() {
        parentFragment.setTitle("Select Category",null);


		yourCategories = launchBean.getUser().getInterestedCategories();

		mListYourCategories.addItemDecoration(new SimpleDividerItemDecoration(activity));
		mListAllCategories.addItemDecoration(new SimpleDividerItemDecoration(activity));

		// An empty profile list hides the whole section and leaves yourCategoryListAdapter null.
		if (yourCategories.isEmpty()) {
			mLayoutYourCategories.setVisibility(View.GONE);
		} else {
			mLayoutYourCategories.setVisibility(View.VISIBLE);
			yourCategoryListAdapter = new YourCategoryListAdapter();
			mListYourCategories.setAdapter(yourCategoryListAdapter);
			F2DUtils.setListViewHeightBasedOnChildren(mListYourCategories);
		}
	}

	private void addListenersToViews() {
		mButtonDone.setOnClickListener(this);
	}

	@Override
	protected void makeScreenNetworkCall() {
		doFetchCategoriesData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_combine_categories;
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	/**
	 * Shows the profile categories in profile order, with a tick on each one whose selected flag
	 * is set.
	 */
	public class YourCategoryListAdapter extends RecyclerView.Adapter<YourCategoryListAdapter.CustomViewHolder> {

		@Override
		public void onBindViewHolder(CustomViewHolder holder, int position) {

			Category categoryBean = yourCategories.get(position);

			// A device language of nl shows the Dutch name and every other language shows English;
			// the same rule picks the sort key for the full list.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl"))
				holder.mTextViewTitle.setText(categoryBean.getCategoryDutch());
			else
				holder.mTextViewTitle.setText(categoryBean.getCategoryEnglish());
			
			// INVISIBLE rather than GONE keeps the icon's space, so titles line up whether ticked
			// or not.
			if (categoryBean.isSelected())
				holder.mImageCheck.setVisibility(View.VISIBLE);
			else
				holder.mImageCheck.setVisibility(View.INVISIBLE);
		}

		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

			// Inflated against the parent without attaching, since RecyclerView attaches rows
			// itself.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_category_row, viewGroup, false);
			CustomViewHolder viewHolder = new CustomViewHolder(view);
			return viewHolder;
		}

		@Override
		public int getItemCount() {
			return yourCategories.size();
		}

		public class CustomViewHolder extends RecyclerView.ViewHolder {

			F2DTextView mTextViewTitle = null;
			ImageView mImageCheck = null;

			public CustomViewHolder(View rootView) {
				super(rootView);
				mTextViewTitle = (F2DTextView) rootView.findViewById(R.id.f2d_category_title);
				mImageCheck = (ImageView) rootView.findViewById(R.id.f2d_image_category_check);
				rootView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggling changes the shared Category, so a later Done click collects it
						// without any copying. A row tapped again before the list is laid out anew
						// has no position yet, and the tap is dropped.
						if (getAdapterPosition() == RecyclerView.NO_POSITION)
							return;
						Category beanCategory = yourCategories.get(getAdapterPosition());
						
						if (beanCategory.isSelected())
							beanCategory.setSelected(false);
						else
							beanCategory.setSelected(true);

						// Rebinds every row so the tick icon follows the flipped flag.
						YourCategoryListAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Same binding and toggling as YourCategoryListAdapter, but over allCategories, which is
	 * non-null and non-empty whenever this adapter is created.
	 */
	public class AllCategoryListAdapter extends RecyclerView.Adapter<AllCategoryListAdapter.CustomViewHolder> {

		@Override
		public void onBindViewHolder(CustomViewHolder holder, int position) {

			Category categoryBean = allCategories.get(position);

			if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl"))
				holder.mTextViewTitle.setText(categoryBean.getCategoryDutch());
			else
				holder.mTextViewTitle.setText(categoryBean.getCategoryEnglish());
			
			if (categoryBean.isSelected())
				holder.mImageCheck.setVisibility(View.VISIBLE);
			else
				holder.mImageCheck.setVisibility(View.INVISIBLE);
		}

		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_category_row, viewGroup, false);
			CustomViewHolder viewHolder = new CustomViewHolder(view);
			return viewHolder;
		}

		@Override
		public int getItemCount() {
			return allCategories.size();
		}

		public class CustomViewHolder extends RecyclerView.ViewHolder {

			F2DTextView mTextViewTitle = null;
			ImageView mImageCheck = null;

			public CustomViewHolder(View rootView) {
				super(rootView);
				mTextViewTitle = (F2DTextView) rootView.findViewById(R.id.f2d_category_title);
				mImageCheck = (ImageView) rootView.findViewById(R.id.f2d_image_category_check);
				rootView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						System.out.println("position===>" + getAdapterPosition());

						// Reads the position three times. All three reads hit the same row because
						// nothing changes the list during the click. A row tapped again before the
						// list is laid out anew has no position yet, and the tap is dropped.
						if (getAdapterPosition() == RecyclerView.NO_POSITION)
							return;
						if (allCategories.get(getAdapterPosition()).isSelected())
							allCategories.get(getAdapterPosition()).setSelected(false);
						else
							allCategories.get(getAdapterPosition()).setSelected(true);

						AllCategoryListAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Selected profile categories come first, then selected ones from the full list, each in
		// list order. Example: profile [A ticked, B] and full list [C ticked] give [A, C].
		case R.id.f2d_button_done:
			if (dataListenr != null) {

				// A new list, but it holds the same Category objects the rows toggled.
				List<Category> list = new ArrayList<>();

				if (yourCategories != null) {
					for (Category lbean : yourCategories) {
						if (lbean.isSelected())
							list.add(lbean);
					}
				}

				if (allCategories != null) {
					for (Category lbean : allCategories) {
						if (lbean.isSelected())
							list.add(lbean);
					}
				}

				dataListenr.updateData(list);
			}
			// Runs with or without a listener, closing this child screen through the parent
			// dashboard fragment.
			F2DController.popChildFragment(parentFragment);
			break;
		}
	}

	private void doFetchCategoriesData() {
		// Without a connection only the Internet_Down alert appears, no request is made, and
		// updateSelectedCategories never runs, so the preselected ids in the arguments stay
		// unticked.
		if (F2DUtils.isNetworkAvailable(getActivity())) {
			showProgressBar();
			UserAdapter userAdapter = new UserAdapter();
			categoryBeanCall = userAdapter.getDataService(launchBean.getToken()).getCategories();
			categoryBeanCall.enqueue(new Callback<CategoryBean>() {

				@Override
				public void onResponse(Call<CategoryBean> call, Response<CategoryBean> response) {
					Log.e("F2d", "url = " + call.request().url());
					Log.e("F2D", "code = " + response.code());
					Log.e("F2D", "error body = " + response.errorBody());
					// A non-success code or an empty body takes the error branch and leaves
					// allCategories as it was.
					if (response.isSuccessful() && response.body() != null) {
						CategoryBean categoryBean = response.body();
						allCategories = categoryBean.getResults();

						// Sorts in place and ignores case: with English names "banana" and
						// "Apple", Apple comes first.
						Collections.sort(allCategories, new Comparator<Category>() {
							@Override
							public int compare(Category o1, Category o2) {
								int dif = 0;
								if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl"))
									dif = o1.getCategoryDutch().compareToIgnoreCase(o2.getCategoryDutch());
								else
									dif = o1.getCategoryEnglish().compareToIgnoreCase(o2.getCategoryEnglish());
								
								return dif;
							}
						});
						
						// Drop categories the user already has from the full list
						Iterator<Category> iterator = allCategories.iterator();
						// Filtering after the sort keeps the alphabetical order. Example: server
						// ids [1, 2, 3] with profile ids [2] leave [1, 3].
						while (iterator.hasNext()) {
							Category aBean = iterator.next();
							for (Category category : yourCategories) {
								if (aBean.getId() == category.getId()) {
									iterator.remove();
								}
							}
						}

						// If every server category is already in the profile, the section is
						// hidden and no adapter is set.
						if (allCategories.isEmpty()) {
							mLayoutAllCategories.setVisibility(View.GONE);
						} else {
							AllCategoryListAdapter allCategoryListAdapter = new AllCategoryListAdapter();
							mLayoutAllCategories.setVisibility(View.VISIBLE);
							mListAllCategories.setAdapter(allCategoryListAdapter);
							F2DUtils.setListViewHeightBasedOnChildren(mListAllCategories);
						}

						hideProgressBar();
					} else {
						hideProgressBar();
						// A canceled call ends quietly, with only the progress bar hidden.
						if (!call.isCanceled())
							showAlert(activity.getResources().getString(R.string.error), "Ok", null);
					}

					// Runs once a response arrives, successful or not, and from onFailure. It
					// re-ticks the preselected categories in allCategories, so it has to come
					// after the list is assigned and filtered.
					updateSelectedCategories();
				}

				@Override
				public void onFailure(Call<CategoryBean> call, Throwable t) {
					// Reached when the request throws instead of returning a response.
					Log.e("F2d", "url = " + call.request().url());
					Log.e("F2D", "error = " + t);
					if (!call.isCanceled())
						showAlert(activity.getResources().getString(R.string.error), "Ok", null);
					hideProgressBar();
					updateSelectedCategories();
				}
			});

		} else {
			showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
		}
	}

	/**
	 * Ticks every category in either list whose id matches one in the "selected" parcelable list
	 * of the arguments. It only sets flags and never clears one. Example: ids [5, 9], with 5 in
	 * the profile and 9 in the full list, tick both rows.
	 */
	private void updateSelectedCategories() {
		Bundle b = getArguments();
		// Without arguments, or without a "selected" entry, every flag is left as it is.
		if (b == null)
			return;

		ArrayList<Category> selectedList = b.getParcelableArrayList("selected");
		if (selectedList == null)
			return;

		for (Category aBean : selectedList) {
			for (Category category : yourCategories) {
				if (aBean.getId() == category.getId()) {
					category.setSelected(true);
				}
			}

			// allCategories is still null here when no successful response has arrived, as on the
			// failure path.
			if (allCategories != null && !allCategories.isEmpty()) {
				for (Category category : allCategories) {
					if (aBean.getId() == category.getId()) {
						category.setSelected(true);
					}
				}
			}
		}

		if (yourCategoryListAdapter != null)
			yourCategoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Called only from the Done handler, with the categories selected at that moment.
	 */
	public interface OnUpdatedataListener {
		void updateData(List<Category> list);
	}

	public void setOnUpdateDataListenr(OnUpdatedataListener dataListenr) {
		this.dataListenr = dataListenr;
	}
}
