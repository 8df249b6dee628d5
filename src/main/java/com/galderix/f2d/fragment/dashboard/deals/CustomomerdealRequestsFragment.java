/*
 * Lists the signed-in user's deal requests in a RecyclerView. initViews binds the list and the
 * empty-message view. Each refreshLayout reloads the profile, and initScreen builds an adapter
 * over the current list and attaches it. makeScreenNetworkCall checks connectivity and calls
 * doFetchDealsData, which fetches the requests with the profile token; on success it swaps in the
 * returned list and a new adapter and toggles the empty message. In each row, a tap opens a
 * details screen for that deal, and a swipe reveals a delete button that asks for confirmation,
 * calls the delete endpoint and removes the row once the server succeeds.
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
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.DealRequestBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 
 * Screen listing the customer's deal requests
 * 
 */
public class CustomomerdealRequestsFragment extends F2DBaseFragment {

	/********* Screen Objects ***********/
	private F2DMainActivity activity;
	private F2DLaunchBean launchBean;
	private F2DDashBoardFragment parentFragment;
	private FirebaseDatabase database;
	private F2DLaunchBean.User f2dUser;
	private DealReuestAdapter dealReuestAdapter;
	/**
	 * Starts empty so the adapter can be built before the fetch returns; a successful response
	 * replaces this reference.
	 */
	private List<DealRequestBean.Result> dealsList = new ArrayList<>();
	private RecyclerView mListChats;
	private F2DTextView mTextNoChats;
	/**
	 * Holds the in-flight fetch. Both callbacks check call.isCanceled(), so a cancelled request
	 * shows no error dialog.
	 */
	private Call<DealRequestBean> deals;

	/********* Life Cycle Methods *****/
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		activity = (F2DMainActivity) getActivity();
		parentFragment = (F2DDashBoardFragment) getParentFragment();
		// Uses the menu icon, unlike the availability form, which shows a back arrow.
		activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
		mListChats = (RecyclerView) view.findViewById(R.id.f2d_list_chats);
		launchBean = F2DApplication.getUserProfile();
		mTextNoChats = (F2DTextView) view.findViewById(R.id.f2d_text_nochats);
	}

	@Override
	protected void refreshLayout() {
		super.refreshLayout();
		launchBean = F2DApplication.getUserProfile();
		initScreen();
	}

	/**
	 * Data configuration & UI updation
	 */

	/**
	 * Controller method to initialise the screen
	 */
	private void initScreen() {
		initScreenObjects();
		updateScreenUIComponents();
	}

	/**
	 * Initialise all screen Obj
	 */
	private void initScreenObjects() {
		// Requires launchBean to be non-null; refreshLayout assigns it just before initScreen
		// runs.
		f2dUser = launchBean.getUser();
		database = FirebaseDatabase.getInstance();
		dealReuestAdapter = new DealReuestAdapter(dealsList);
	}

	/**
	 * Network call for screen related data
	 */
	@Override
	protected void makeScreenNetworkCall() {
		super.makeScreenNetworkCall();
		// Offline, it shows the Internet_Down alert instead of fetching; doFetchDealsData checks
		// connectivity again on its own.
		if (F2DUtils.isNetworkAvailable(activity)) {
			doFetchDealsData();
		} else {
			showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
		}
	}

	/**
	 * Initialise dependent screen objects & UI components
	 */
	private void updateScreenUIComponents() {
		parentFragment.setTitle(activity.getResources().getString(R.string.SideMenu_Retailer_Availability_Title), null);
		mListChats.setLayoutManager(new LinearLayoutManager(getActivity()));
		mListChats.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		// Attaches the adapter built over the initially empty list; rows appear only after a fetch
		// replaces it.
		mListChats.setAdapter(dealReuestAdapter);
	}

	/**
	 * Fetch data from server
	 */
	public void doFetchDealsData() {
		if (F2DUtils.isNetworkAvailable(getActivity())) {
			// Both callbacks call hideProgressBar on every path, so the bar shown here is always
			// dismissed.
			showProgressBar();
			// The profile token is passed to the data service for this request.
			deals = new UserAdapter().getDataService(launchBean.getToken()).getDealReuets();
			deals.enqueue(new Callback<DealRequestBean>() {
				@Override
				public void onResponse(Call<DealRequestBean> call, Response<DealRequestBean> response) {
					Log.e("F2D", "url = " + call.request().url());
					Log.e("F2D", "code = " + response.code());
					DealRequestBean dealRequestBean = response.body();
					// Treats a non-2xx status or a missing body as an error.
					if (response.isSuccessful() && dealRequestBean != null) {
						dealsList = dealRequestBean.getResults();
						// A new adapter is built over the new list object, because the old
						// adapter still holds the previous list; an empty result empties the list.
						dealReuestAdapter = new DealReuestAdapter(dealsList);
						mListChats.setAdapter(dealReuestAdapter);
						// An empty result shows the no-requests message; any other result hides
						// it.
						if (dealsList.isEmpty()) {
							mTextNoChats.setVisibility(View.VISIBLE);
							mTextNoChats.setText(activity.getResources().getString(R.string.no_deal_requests_are_found));
						}
						else {
							mTextNoChats.setVisibility(View.GONE);
						}
					} else if (!call.isCanceled()) {
						// The error dialog appears only if the call was not cancelled.
						showAlert(activity.getResources().getString(R.string.error), "Ok", null);
					}
					hideProgressBar();
				}

				@Override
				public void onFailure(Call<DealRequestBean> call, Throwable t) {
					Log.e("F2D", "error prediction = " + t);
					Log.e("F2D", "url = " + call.request().url());
					if (!call.isCanceled())
					{
						// Network failures follow the same cancel rule as bad responses.
						showAlert(activity.getResources().getString(R.string.error), "Ok", null);
					}
					hideProgressBar();
				}
			});
		}
		else {
			// Offline here, the alert goes through the activity rather than the fragment's
			// showAlert.
			hideProgressBar();
			activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
		}
	}

	//Adapter to display the deals
	public class DealReuestAdapter extends RecyclerView.Adapter<DealReuestAdapter.CustomViewHolder> {

		/**
		 * The list given at construction; getItemCount counts its entries.
		 */
		private List<DealRequestBean.Result> dealList;

		public DealReuestAdapter(List<DealRequestBean.Result> dealList) {
			this.dealList = dealList;
		}

		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_deals_row, null);

			CustomViewHolder customViewHolder = new CustomViewHolder(itemLayoutView);
			return customViewHolder;
		}

		@Override
		public void onBindViewHolder(CustomViewHolder holder, int position) {
			final DealRequestBean.Result request = dealsList.get(position);
			// Each row shows the Deal nested in the request, not the request itself.
			ConsumerDealsBean.Deal deal = request.getDeal();
			holder.mTextViewTitle.setText(deal.getTitle());
			holder.mTextViewDesc.setText(deal.getDescription());
			// Request rows never show a distance.
			holder.mTextViewDistance.setVisibility(View.GONE);
			// The row shows the deal's creation time labelled "Start: ".
			updateDealDate(deal.getCreatedAt(), holder.mTextStart, "Start: ");

			// Taps on the front surface open details; position is captured when the row is bound.
			holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(position);
				}
			});
			// The delete button sits in the bottom wrapper, which a swipe reveals.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// setCancelable(false) means the dialog closes only through Yes or Cancel.
					new AlertDialog.Builder(getContext())
							.setTitle(getContext().getString(R.string.title_delete_conversation))
							.setMessage(getContext().getString(R.string.delete_conversation))
							.setCancelable(false)
							.setPositiveButton(getContext().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The request id is sent as a string, with the profile token.
									new UserAdapter().getDataService(launchBean.getToken()).DeleteDealRequests(String.valueOf(request.getId())).enqueue(new retrofit2.Callback<Void>() {
										@Override
										public void onResponse(Call<Void> call, Response<Void> response) {
											if (response.isSuccessful()) {
												// The row is removed locally only after the server
												// confirms, by the request it shows rather than its
												// position, which an earlier removal may have shifted.
												// A full refresh rebinds every row, so the click
												// handlers pick up the shifted positions.
												dealsList.remove(request);
												notifyDataSetChanged();
											} else {
												// On a non-2xx reply the list stays as it was and a
												// toast reports the failure.
												Toast.makeText(getContext(), "Failed to delete deal", Toast.LENGTH_LONG).show();
											}
										}

										@Override
										public void onFailure(Call<Void> call, Throwable t) {
											t.printStackTrace();
											// Network failures also leave the list unchanged.
											Toast.makeText(getContext(), "Failed to delete deal", Toast.LENGTH_LONG).show();
										}
									});
								}
							})
							.setNegativeButton(getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//do nothing
								}
							})
							.create().show();
				}
				
			});
		}

		private void clickItem(int pos)
		{
			// Open details
			F2DDealRequestDetailsFragment dealRequestDetailsFragment = new F2DDealRequestDetailsFragment();
			Bundle args = new Bundle();
			// The details screen receives the Deal serialized under the key "result".
			args.putSerializable("result", dealsList.get(pos).getDeal());
			dealRequestDetailsFragment.setArguments(args);
			// Like the other flows, it is swapped in through the dashboard parent.
			F2DController.replaceChildFragment(getParentFragment(), dealRequestDetailsFragment, true);
		}

		private void updateDealDate(String createdAtDate, F2DTextView mTextDealDate, String text) {
			// A null timestamp leaves the text view as it is.
			if (createdAtDate == null) {
				return;
			}
			// F2DUtils.getDate parses the server string; the Calendar then pulls the parts out of
			// the parsed date.
			Date date = F2DUtils.getDate(createdAtDate);
			String theDate = "";
			String themonth = "";
			String theyear = "";
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			theyear = "" + year;
			// The day is not zero-padded, so day 7 gives "7", not "07".
			int day = calendar.get(Calendar.DATE);
			theDate = "" + day;
			// "MMM" gives the short month name in the device's default locale.
			SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM");
			themonth = monthDateFormat.format(calendar.getTime());
			// Builds "Start: " + day + " " + month + " " + year.
			mTextDealDate.setText(text + theDate + " " + themonth + " " + theyear);
		}


		@Override
		public int getItemCount() {
			return this.dealList.size();
		}

		public class CustomViewHolder extends RecyclerView.ViewHolder {

			private F2DTextView mTextViewTitle = null;
			private F2DTextView mTextViewDesc = null;
			private F2DTextView mTextViewDistance = null;
			private ImageView mImageDealIcon;
			private F2DTextView mTextStart;
			private final SwipeLayout swipeLayout;
			private final View deleteButton;

			public CustomViewHolder(View view) {
				super(view);
				mTextViewTitle = (F2DTextView) view.findViewById(R.id.f2d_deal_title);
				mTextViewDesc = (F2DTextView) view.findViewById(R.id.f2d_deal_desc);
				mTextViewDistance = (F2DTextView) view.findViewById(R.id.f2d_deal_distance);
				// Forces the limits section visible in every row.
				view.findViewById(R.id.f2d_lyout_deal_limits).setVisibility(View.VISIBLE);
				mTextStart = (F2DTextView) view.findViewById(R.id.f2d_deal_start);
				swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
				// Dragging from the right edge reveals bottom_wrapper, which holds the delete
				// button.
				swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));
				deleteButton = itemView.findViewById(R.id.delete_button);
			}
		}
		

	}

	/********* Overridden Methods *********/

	
	@Override
	protected int getLayoutId() {
		// Reuses the chats layout, which supplies the list and empty-message ids used in
		// initViews.
		return R.layout.fragment_chats;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public byte getScreenIndex() {
		return 3;
	}

	/********* end Overridden Methods *********/
}
