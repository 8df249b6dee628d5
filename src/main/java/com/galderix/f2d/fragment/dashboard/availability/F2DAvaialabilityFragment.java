/*
 * Shows a form inside the dashboard parent fragment for reporting availability: a product
 * description, product details, a category button, a distance seekbar and a post button. initViews
 * binds the views and sets the back icon. Each refreshLayout reloads the user profile and then
 * runs initScreen, which sets the parent's title and attaches the listeners. onClick routes taps
 * by view id: the category button opens the combined categories screen, and the post button runs
 * form validation, which requires a non-blank description.
 */
package com.galderix.f2d.fragment.dashboard.availability;

import android.view.View;
import android.widget.SeekBar;

import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DSeekbar;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DCombineCategoriesFragment;

/**
 * 
 * Screen to inform availability
 * 
 */
public class F2DAvaialabilityFragment extends F2DBaseFragment {
	/********* Screen Objects ***********/
	private F2DMainActivity activity;
	private F2DLaunchBean launchBean;
	private F2DDashBoardFragment parentFragment;
	private F2DEditText mFieldProdDesc,mFieldProdDetails ;
	private F2DButton mButtonCategory, mButtonPost;
	private F2DSeekbar mSeekbarDistance;
	private F2DTextView mTextDistance;
	/********* Life Cycle Methods *****/

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		activity = (F2DMainActivity) getActivity();
		// Both casts assume this fragment sits in F2DMainActivity under an F2DDashBoardFragment;
		// any other host throws ClassCastException.
		parentFragment = (F2DDashBoardFragment) getParentFragment();
		activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
		mFieldProdDesc = (F2DEditText) view.findViewById(R.id.f2d_product_desc);
		mFieldProdDetails = (F2DEditText) view.findViewById(R.id.f2d_product_details);
		mButtonCategory = (F2DButton) view.findViewById(R.id.f2d_button_category);
		mSeekbarDistance = (F2DSeekbar) view.findViewById(R.id.f2d_distance_seekBar);
		mTextDistance = (F2DTextView) view.findViewById(R.id.f2d_text_distance);
		mButtonPost = (F2DButton)view.findViewById(R.id.f2d_button_done);
	}

	@Override
	protected void refreshLayout() {
		super.refreshLayout();
		// The profile is read again on every refresh, before the screen is set up.
		launchBean = F2DApplication.getUserProfile();
		initScreen();
	}

	/******************************
	 * View & Data Configuration
	 **************************************/

	/**
	 * Controller method to initialise the screen 
	 */
	private void initScreen() {
		initScreenObjects();
		updateScreenComponents();
		addListenersToViews();
	}

	/**
	 * Update UI components & Child Fragment.
	 */

	private void updateScreenComponents() {
		// The title belongs to the parent dashboard fragment, so it is set there rather than on
		// this fragment.
		parentFragment.setTitle("Inform Availability", null);
	}
	private void addListenersToViews() {
		// This fragment is the click listener for both buttons; onClick tells them apart by view
		// id.
		mButtonCategory.setOnClickListener(this);
		mButtonPost.setOnClickListener(this);
		mSeekbarDistance.setOnIntegerSeekBarChangeListener(new F2DSeekbar.OnMinMaxSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onMinMaxSeekProgressChanged(SeekBar seekbar, int progress, boolean touched) {
				// The value is shown as it arrives from F2DSeekbar, so a progress of 25 reads "25
				// KM".
				mTextDistance.setText(progress+" KM");
			}
		});
		// The range is set on each refresh, after the listener has been attached.
		mSeekbarDistance.setMinPrgress(5);
		mSeekbarDistance.setMax(195);
	}
	/**
	 * Controller method to initialise Screen 
	 */
	private void initScreenObjects() {
	}

	/********* Overridden Methods *****/
	@Override
	public void onClick(View v) {
		// Any id other than the two buttons falls through and does nothing.
		switch (v.getId()) {
		case R.id.f2d_button_category:
			doCategoryButtonAction();
			break;
		case R.id.f2d_button_done:
			doInitiateDealAction();
			break;
		default:
			break;
		}
	}
	/********* Respective Action to Respective User Input *****/
	

	/**
	 * Select category for new deal
	 */
	private void doCategoryButtonAction() {
		F2DCombineCategoriesFragment selectCategoriesFragment = new F2DCombineCategoriesFragment();
		// The category screen is swapped in through the dashboard parent, so the dashboard stays
		// the host.
		F2DController.replaceChildFragment(getParentFragment(), selectCategoriesFragment, true);
	}
	/**
	 * Validate the form before posting
	 */
	private void doInitiateDealAction() {
		// If the form is invalid, it returns early and the error stays shown on the field.
		if (!isValidFieldsForm()) {
			return;
		}
	}

	/**
	 * Check whether form is correctly filled
	 *
	 * @return boolean
	 */
	private boolean isValidFieldsForm() {
		// Trimming makes whitespace count as blank: "   " trims to length 0 and sets the error.
		// The details field is not checked.
		if (mFieldProdDesc.getText().toString().trim().length() == 0) {
			mFieldProdDesc.setError("This field cannot be left blank");
			return false;
		}
		return true;
	}

	/********* Getters & Setters *********/
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_inform_availability;
	}

	@Override
	public byte getScreenIndex() {
		return 3;
	}

	@Override
	public boolean isBackEnabled() {
		// Matches the back arrow set in initViews.
		return true;
	}
}
