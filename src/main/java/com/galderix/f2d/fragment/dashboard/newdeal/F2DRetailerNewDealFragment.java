/*
 * Lets a retailer create a new deal or edit an existing one, with an optional product picture, and
 * sends it to the server. refreshLayout runs initScreen. That reads the user profile and the
 * "contract" and "result" arguments, prefills the form when a deal was passed, and wires the
 * listeners. A non-null deal turns the done button from creating into updating. The date and time
 * pickers store machine-readable values in view tags, which isDateValid checks and the submit
 * methods join into UTC server dates. The picture reaches file from the camera or gallery through
 * onActivityResult, and whether it is set decides between a multipart upload and a plain request
 * object.
 */
package com.galderix.f2d.fragment.dashboard.newdeal;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.request.UpdateDealRequest;
import com.galderix.f2d.api.response.Category;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.RetailerContractBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.api.response.deals.UpdateDealBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DRetailerNewDealFragment extends F2DBaseFragment {

    private LinearLayout mLayoutCamera, maLayoutStartCal,maLayoutStartTime, maLayoutEndCal, maLayoutEndTime;
    private ImageView mImageCamera, mImageGallery;
    private F2DTextView mTextStartDate, mTextStartTime, mTextEndDate, mTextEndTime,mTextDistance;
    private F2DEditText mFieldFromPrice, mFieldToPrice, mFieldCount, mFieldDiscount, mFieldTitle, mFieldDesc;
    private F2DButton mButtonPromotion, mButtonCategories, mButtonDone;
    private View mLayoutBottomSheet;
    private View overlay;
    private SeekBar mSeekbarDistance;

    private F2DMainActivity activity;
    private BottomSheetBehavior behavior;
    private F2DLaunchBean launchBean;
    private F2DLaunchBean.User f2dUser;
    private F2DDashBoardFragment parentFragment;
    /**
     * The image to upload, or null when the deal is sent without a picture part. The gallery
     * result and a successful camera result set it. It stays set across refreshes, so
     * initScreenObjects shows it again.
     */
    private File file;
    /**
     * Where the camera is asked to write. It becomes file only when a picture is taken.
     */
    private File cameraFile;
    /**
     * Midnight, in the device zone, of the date most recently picked in either date picker, as
     * computed by getTimemilliseconds. It is the lowest date the expiry picker offers, and it is 0
     * until a date has been picked.
     */
    private long startDate;
    /**
     * The last values built by the date and time pickers. They are the same strings those pickers
     * store as view tags.
     */
    private String finalDate, finalTime;
    private int year, month, day, hour, minute;
    /**
     * The create and update calls are held while enqueued. Their callbacks skip the error alert
     * when the call reports itself cancelled.
     */
    private Call<Object> newDealResponseCall;
    private Call<UpdateDealBean> updateDealCall;
    /**
     * -1 means no promotion has been chosen yet. Both submit paths refuse -1, and updateDealData
     * and updatePromotionType replace it.
     */
    private int promotionId = -1;
    /**
     * Null until a deal is loaded or the category picker returns. Each entry is marked selected,
     * and getSelectedcategories sends only the selected ones.
     */
    private List<Category> categories;
    private OnUpdatedataListener dataListenr;
    /**
     * deal comes from the "result" argument, and a non-null deal puts the form in update mode.
     * contractBean comes from "contract" and supplies the distance limit and whether brand level
     * is offered.
     */
    private Bundle bundle;
    private RetailerContractBean contractBean;
    private RetailerDealsBean.Result deal;
    private RelativeLayout mLayoutBrand,mLayoutDeal,mLayoutChat;
    private Switch mBrandSwitch,mDealingSwitch,mChattingSwitch;
    /**
     * A host can register this listener type through setOnUpdateDataListenr.
     */
    public interface OnUpdatedataListener {
        void updateData();
    }

    @Override
    public boolean isBackEnabled() {
        // With arguments present, the "back" flag alone decides the result, and a true flag also
        // swaps the action bar's up indicator to the back icon. Without arguments the base class
        // decides.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("back"))
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
            return bundle.getBoolean("back");
        } else
            return super.isBackEnabled();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_retailer_new_deal;
    }

    /**
     * Receives the categories chosen in the picker and marks them all selected. The button label
     * is built from them: for A and B, s is " A, B, " and the substring drops the leading space
     * and the final ", ", giving "A, B". An empty choice shows the layout's "Categories" again.
     */
    private F2DCombineCategoriesFragment.OnUpdatedataListener updatedataListener = new F2DCombineCategoriesFragment.OnUpdatedataListener() {
        @Override
        public void updateData(List<Category> categories) {
            // The picked list replaces any earlier list, including one taken from the deal being
            // edited.
            F2DRetailerNewDealFragment.this.categories = categories;
            String s = " ";
            // getDisplayLanguage names the language in the default locale's own language, so a
            // Dutch locale yields "Nederlands" and gets the Dutch category names.
            if (Locale.getDefault().getDisplayLanguage().toString().contains("Nederlands")) {
                for (Category category : F2DRetailerNewDealFragment.this.categories) {
                    s += category.getCategoryDutch() + ", ";
                    category.setSelected(true);
                }
            } else {
                for (Category category : F2DRetailerNewDealFragment.this.categories) {
                    s += category.getCategoryEnglish() + ", ";
                    category.setSelected(true);
                }
            }
            if (F2DRetailerNewDealFragment.this.categories != null)
                mButtonCategories.setText(s.length() > 2 ? s.substring(1, s.length() - 2) : "Categories");
        }
    };

    @Override
    public byte getScreenIndex() {
        return 1;
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // These casts require the fragment to be hosted by F2DMainActivity inside an
        // F2DDashBoardFragment. The activity field is used later for alerts, permission checks and
        // image views.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        // Starts with the menu icon. isBackEnabled replaces it with the back icon when the
        // arguments ask for one.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        maLayoutStartCal = (LinearLayout) view.findViewById(R.id.f2d_layout_start_cal);
        maLayoutStartTime = (LinearLayout) view.findViewById(R.id.f2d_layout_start_time);
        maLayoutEndCal = (LinearLayout) view.findViewById(R.id.f2d_layout_end_cal);
        maLayoutEndTime = (LinearLayout) view.findViewById(R.id.f2d_layout_end_time);
        mTextStartDate = (F2DTextView) view.findViewById(R.id.f2d_text_start_date);
        mTextStartTime = (F2DTextView) view.findViewById(R.id.f2d_text_start_time);
        mTextEndDate = (F2DTextView) view.findViewById(R.id.f2d_text_end_date);
        mTextEndTime = (F2DTextView) view.findViewById(R.id.f2d_text_end_time);

        mLayoutBottomSheet = view.findViewById(R.id.f2d_bottom_sheet);
        mLayoutCamera = (LinearLayout) view.findViewById(R.id.f2d_view_camera);
        mImageCamera = (ImageView) view.findViewById(R.id.f2d_image_camera);
        mImageGallery = (ImageView) view.findViewById(R.id.f2d_image_gallery);

        behavior = BottomSheetBehavior.from(mLayoutBottomSheet);

        mFieldFromPrice = (F2DEditText) view.findViewById(R.id.f2d_field_price_original);
        mFieldToPrice = (F2DEditText) view.findViewById(R.id.f2d_field_price_offer);
        mFieldCount = (F2DEditText) view.findViewById(R.id.f2d_field_product_count);
        mFieldDiscount = (F2DEditText) view.findViewById(R.id.f2d_field_price_dis_per);
        mButtonPromotion = (F2DButton) view.findViewById(R.id.f2d_button_promotion);
        mButtonCategories = (F2DButton) view.findViewById(R.id.f2d_button_categories);
        mFieldTitle = (F2DEditText) view.findViewById(R.id.f2d_field_product_title);
        mFieldDesc = (F2DEditText) view.findViewById(R.id.f2d_field_product_desc);
        mButtonDone = (F2DButton) view.findViewById(R.id.f2d_button_done);
        overlay=view.findViewById(R.id.view_overlay);

        mSeekbarDistance=(SeekBar)view.findViewById(R.id.f2d_distance_seekBar);
        mTextDistance=(F2DTextView)view.findViewById(R.id.f2d_text_distance);

        mLayoutBrand=(RelativeLayout)view.findViewById(R.id.f2d_layout_brandlevel);
        mLayoutDeal=(RelativeLayout)view.findViewById(R.id.f2d_layout_is_deal);
        mLayoutChat=(RelativeLayout)view.findViewById(R.id.f2d_layout_chatting_allowed);
        mBrandSwitch=(Switch)view.findViewById(R.id.f2d_switch_brand);
        mDealingSwitch=(Switch)view.findViewById(R.id.f2d_switch_dealing_allowed);
        mChattingSwitch=(Switch)view.findViewById(R.id.f2d_switch_chatting_allowed);


        parentFragment.setTitle(getString(R.string.SideMenu_Retailer_NewDeal_Title), null);
        // The discount is not typed by the user. The offer-price watcher computes it, and
        // updateDealData fills it from the deal.
        mFieldDiscount.setEnabled(false);

        mBrandSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The warning shows only when the click turns the switch on. Turning it off is
                // silent.
                if(mBrandSwitch.isChecked()){
                    showAlert("Deal created as Brand level can't be reverted","Ok",null);

                }
            }
        });


    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // initScreen runs on each refresh rather than once, so the form is rebuilt from the fields
        // that survive between refreshes.
        initScreen();
    }

    private void initScreen() {
        // The order matters. Deal data is loaded first, then the expiry rows are disabled, then
        // addListenersToViews reads contractBean and resets the visibility of the brand, deal and
        // chat rows set during loading.
        initScreenObjects();
        updateUIComponents();
        addListenersToViews();

    }

    private void initScreenObjects() {
        // The profile must already be loaded. Its user supplies the id and store for a new deal.
        launchBean = F2DApplication.getUserProfile();
        f2dUser = launchBean.getUser();
        // Re-shows a picture picked before this refresh, because file outlives the views.
        if(file!=null){
            updateImage();
        }
        bundle = getArguments();
        if (bundle != null) {
            contractBean = (RetailerContractBean) bundle.get("contract");
            deal = (RetailerDealsBean.Result) bundle.get("result");
            // With a deal, the title bar shows the deal title instead of the new-deal title set in
            // initViews.
            if (deal != null) {
                parentFragment.setTitle(deal.getTitle(), null);
                updateDealData();
            }
        }
    }

    private void updateDealData() {
        // Categories are taken from the deal only while none are held. After the picker returns, a
        // refresh keeps the user's choice instead of reloading the deal's.
        if (categories == null) {
            categories = deal.getCategory();
            for (Category category : categories)
                category.setSelected(true);
        }
        // "#.#" keeps at most one decimal and drops a trailing zero, so 12.0 shows "12" and 12.5
        // shows "12.5".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        mFieldFromPrice.setText("" + decimalFormat.format(deal.getPriceFrom()));
        mFieldToPrice.setText("" + decimalFormat.format(deal.getPriceTo()));
        mFieldCount.setText("" + deal.getCount());
        mFieldDiscount.setText("" + decimalFormat.format(deal.getDiscount()));
        mFieldTitle.setText(deal.getTitle());
        mFieldDesc.setText(deal.getDescription());
        mButtonDone.setText("Update");
        maLayoutEndCal.setEnabled(true);
        maLayoutEndTime.setEnabled(true);

        // A brand-level deal locks its switch on, so the flag cannot be cleared when editing.
        // Other deals leave it clickable.
        if(deal.getIs_brand_level()==true){
            Log.e("deal_update", "true");
            mLayoutBrand.setVisibility(View.VISIBLE);
            mBrandSwitch.setChecked(true);
            mBrandSwitch.setClickable(false);
        }
        else {
            Log.e("deal_update", "false");
            mBrandSwitch.setChecked(false);
            mBrandSwitch.setClickable(true);
            mLayoutBrand.setVisibility(View.GONE);
        }
        // The chat and deal switches stay clickable either way. Their rows are hidden here when
        // false, but addListenersToViews runs afterwards and makes both rows visible again.
        if(deal.getIs_chat()==true){
            Log.e("deal_update", "true");
            mLayoutChat.setVisibility(View.VISIBLE);
            mChattingSwitch.setChecked(true);
            mChattingSwitch.setClickable(true);
        }
        else {
            Log.e("deal_update", "false");
            mChattingSwitch.setChecked(false);
            mChattingSwitch.setClickable(true);
            mLayoutChat.setVisibility(View.GONE);
        }
        if(deal.getIs_deal_allowed()==true){
            Log.e("deal_update", "true");
            mLayoutDeal.setVisibility(View.VISIBLE);
            mDealingSwitch.setChecked(true);
            mDealingSwitch.setClickable(true);
        }
        else {
            Log.e("deal_update", "false");
            mDealingSwitch.setChecked(false);
            mDealingSwitch.setClickable(true);
            mLayoutDeal.setVisibility(View.GONE);
        }

        updateDealDate(deal.getStartDate(), mTextStartDate, mTextStartTime);
        updateDealDate(deal.getExpiryDate(), mTextEndDate, mTextEndTime);
        // A promotion already chosen through updatePromotionType survives a refresh, because the
        // deal's type is used only while none is set.
        if (promotionId == -1 && deal.getPromotionType() != null)
            promotionId = deal.getPromotionType().getId();
        updateProductLogo();
    }

    /**
     * Fills the date and time views and their tags from a server date string. The tags are what
     * gets submitted, and the text is display only. Calendar.HOUR is the 0–11 hour, so 15:05 shows
     * "03:05 PM" and its tag starts "15:05". Hours and minutes below 10 get a leading zero, so 5
     * minutes becomes "05".
     */
    private void updateDealDate(String date, F2DTextView dateView, F2DTextView timeView) {
        // A missing server date leaves the views and their tags empty, so isDateValid will ask for
        // that value before submitting.
        if (date == null) return;

        // HOUR below is the 12-hour field and HOUR_OF_DAY the 24-hour one. The display uses the
        // first and the tag the second.
        Date convertedDate = F2DUtils.getDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertedDate);

        int hour = calendar.get(Calendar.HOUR);
        String hourStr = "0" + calendar.get(Calendar.HOUR) + "";
        if (hour >= 10) {
            hourStr = calendar.get(Calendar.HOUR) + "";
        }
        int min = calendar.get(Calendar.MINUTE);
        String minStr = "0" + calendar.get(Calendar.MINUTE) + "";
        if (min >= 10) {
            minStr = calendar.get(Calendar.MINUTE) + "";
        }
        int secs = calendar.get(Calendar.SECOND);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        String monthName = month_date.format(calendar.getTime());
        String meridian = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        dateView.setText("" + day + " " + monthName + " " + year);
        timeView.setText(hourStr + ":" + minStr + " " + meridian);
        // The tags are "y-M-d" and "H:mm:s". These are the parts joined into the dates sent to
        // the server.
        dateView.setTag(year + "-" + month + "-" + day);
        timeView.setTag(calendar.get(Calendar.HOUR_OF_DAY) + ":" + minStr + ":" + secs);
    }

    private void updateProductLogo() {
        // Only a server image URL is shown here. A locally picked file is drawn by updateImage
        // instead. With no URL the camera layout keeps its default content.
        String uri = deal.getProductImage();
        if (uri != null) {
            mLayoutCamera.removeAllViews();
            mLayoutCamera.setBackground(null);
            CircularImage circularImage = new CircularImage(activity);
            // Glide loads the URL asynchronously into the circular view, showing the placeholder
            // until the image arrives.
            Glide.with(this).load(uri).placeholder(R.drawable.ab_logo).centerCrop().into(circularImage);
            mLayoutCamera.addView(circularImage);
        }
    }


    private void updateUIComponents() {
        // Disables the expiry date and time rows. onDateSet in either date picker enables them
        // again.
        maLayoutEndCal.setEnabled(false);
        maLayoutEndTime.setEnabled(false);
    }


    private void addListenersToViews() {
        // The fragment itself is the click listener for all these views, and onClick dispatches on
        // the view id.
        maLayoutEndCal.setOnClickListener(this);
        maLayoutEndTime.setOnClickListener(this);
        maLayoutStartCal.setOnClickListener(this);
        maLayoutStartTime.setOnClickListener(this);
        mLayoutCamera.setOnClickListener(this);
        mImageCamera.setOnClickListener(this);
        mImageGallery.setOnClickListener(this);
        mButtonCategories.setOnClickListener(this);
        mButtonPromotion.setOnClickListener(this);
        mButtonDone.setOnClickListener(this);

        // Recomputes the discount percentage whenever the offer price changes. Editing the
        // original price alone does not trigger it. A decimal comma reads as a point, and a price
        // that still does not parse, such as a lone point, leaves the discount as it is.
        mFieldToPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String offerStr = editable.toString();
                if (offerStr == null || offerStr.length() <= 0)
                    return;

                float offerPrice;
                try {
                    offerPrice = Float.parseFloat(offerStr.replace(",", "."));
                } catch (NumberFormatException e) {
                    return;
                }

                String origStr = mFieldFromPrice.getText().toString().trim();
                if (origStr == null || origStr.length() <= 0) {
                    return;
                }
                float origPrice;
                try {
                    origPrice = Float.parseFloat(origStr.replace(",", "."));
                } catch (NumberFormatException e) {
                    return;
                }
                // With original 80 and offer 60, the result is 100 − 75 = 25, shown as "25".
                // Original 30 and offer 20 give 33.33…, shown as "33.3". A zero original price
                // would divide by zero, so the discount becomes 0 instead.
                if (origPrice != 0) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                    mFieldDiscount.setText("" + decimalFormat.format(100 - (offerPrice * 100 / origPrice)));
                } else {
                    mFieldDiscount.setText("0");
                }
            }
        });

        // The overlay consumes a touch only while the image sheet is expanded, collapsing it.
        // Otherwise it returns false so the touch reaches the views below.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                }
                return false;
            }
        });

        mSeekbarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The progress value is whole kilometres, and the same integer is sent as the
                // deal's distance.
                mTextDistance.setText(progress+" KM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // This needs the "contract" argument, since contractBean is dereferenced here. The
        // slider's range and starting value are the contract's maximum, so a deal defaults to the
        // largest allowed distance.
        int maxDistance=contractBean.getContractType().getMaxDistance();
        mSeekbarDistance.setMax(maxDistance);
        mSeekbarDistance.setProgress(maxDistance);
        // The brand row follows the contract alone, which replaces the visibility set by
        // updateDealData.
        if(contractBean.getContractType().getBrandLevel())
            mLayoutBrand.setVisibility(View.VISIBLE);
        else
            mLayoutBrand.setVisibility(View.GONE);
        // The deal and chat rows are always shown here, even when updateDealData hid them.
        mLayoutDeal.setVisibility(View.VISIBLE);
        mLayoutChat.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.f2d_layout_start_cal:
                // The start date may be today or later. One second is subtracted from the current
                // time so today itself stays selectable.
                showDatePickerDialog(mTextStartDate, System.currentTimeMillis() - 1000);
                break;
            case R.id.f2d_layout_start_time:
                showTimePickerDialog(mTextStartTime);
                break;
            case R.id.f2d_layout_end_cal:
                // The expiry date cannot be earlier than startDate, the most recently picked date.
                showDatePickerDialog(mTextEndDate, startDate);
                break;
            case R.id.f2d_layout_end_time:
                showTimePickerDialog(mTextEndTime);
                break;
            // The camera layout only toggles the picture sheet. The camera and gallery icons
            // inside it do the capture and pick.
            case R.id.f2d_view_camera:
                doCameraButtonAction();
                break;
            case R.id.f2d_image_camera:
                doLaunchCameraAction();
                break;
            case R.id.f2d_image_gallery:
                doGalleryButtonAction();
                break;
            case R.id.f2d_button_categories:
                doCategoryButtonAction();
                break;
            case R.id.f2d_button_promotion:
                doPromotionButtonAction();
                break;
            case R.id.f2d_button_done:
                // Both modes run the same checks in the same order: category, promotion, dates,
                // then form fields. The first failure alerts and stops before any request is
                // built.
                if (deal != null) {
                    if (categories == null || categories.isEmpty()) {
                        showAlert("Please select category", "Ok", null);
                        return;
                    }

                    if (promotionId == -1) {
                        showAlert("Please select promotion type", "Ok", null);
                        return;
                    }

                    if (!isDateValid() || !isFormValid())
                        return;

                    doUpdateButtonAction();
                } else {

                    if (categories == null || categories.isEmpty()) {
                        showAlert("Please select category", "Ok", null);
                        return;
                    }

                    if (promotionId == -1) {
                        showAlert("Please select promotion type", "Ok", null);
                        return;
                    }

                    if (!isDateValid() || !isFormValid())
                        return;

                    doDoneButtonAction();
                }
                break;
        }
    }

    private boolean isDateValid() {
        // A tag is null until a picker or updateDealDate sets it, so a null tag means that value
        // was never chosen. Start is checked before expiry and the date before the time, and only
        // the first gap is reported.
        if (mTextStartDate.getTag() == null) {
            showAlert("Please set deal start date", "Ok", null);
            return false;
        }

        if (mTextStartTime.getTag() == null) {
            showAlert("Please set deal start time", "Ok", null);
            return false;
        }

        if (mTextEndDate.getTag() == null) {
            showAlert("Please set deal expiry date", "Ok", null);
            return false;
        }

        if (mTextEndTime.getTag() == null) {
            showAlert("Please set deal expiry time", "Ok", null);
            return false;
        }

        return true;
    }

    private boolean isFormValid() {
        // Fields are trimmed, so whitespace alone counts as blank. The first blank field gets an
        // inline error and the method returns false without checking the rest.
        String title = mFieldTitle.getText().toString().trim();
        if (title.length() == 0) {
            mFieldTitle.setError("This filed cannot be left blank");
            return false;
        }

        String desc = mFieldDesc.getText().toString().trim();
        if (desc.length() == 0) {
            mFieldDesc.setError("This filed cannot be left blank");
            return false;
        }

        String origin = mFieldFromPrice.getText().toString().trim();
        if (origin.length() == 0) {
            mFieldFromPrice.setError("This filed cannot be left blank");
            return false;
        }

        String destt = mFieldToPrice.getText().toString().trim();
        if (destt.length() == 0) {
            mFieldToPrice.setError("This filed cannot be left blank");
            return false;
        }

        String count = mFieldCount.getText().toString().trim();
        if (count.length() == 0) {
            mFieldCount.setError("This filed cannot be left blank");
            return false;
        }
        String discount = mFieldDiscount.getText().toString().trim();
        if (discount.length() == 0) {
            mFieldDiscount.setError("This filed cannot be left blank");
        }
        return true;
    }


    private void doCategoryButtonAction() {

        // The picker returns its result through updatedataListener, which rewrites categories and
        // the button label.
        F2DCombineCategoriesFragment fragment = new F2DCombineCategoriesFragment();
        fragment.setOnUpdateDataListenr(updatedataListener);
        Bundle bundle = new Bundle();
        // The cast requires categories to be null or an ArrayList, which both the picker result
        // and the deal's list must satisfy.
        bundle.putParcelableArrayList("selected", (ArrayList<? extends Parcelable>) categories);
        fragment.setArguments(bundle);
        // The picker is added as a child of the parent dashboard fragment rather than of this
        // fragment.
        F2DController.addChildFragment(getParentFragment(), fragment, true);

    }

    private void doPromotionButtonAction() {
        F2DPromotionsFragment fragment = new F2DPromotionsFragment();
        Bundle bundle = new Bundle();
        // Passes the current id, -1 when none is chosen, so the promotion list can mark it.
        bundle.putInt("promotionId", promotionId);
        fragment.setArguments(bundle);
        F2DController.addChildFragment(getParentFragment(), fragment, true);

    }

    private void doDoneButtonAction() {

        // Without a network, only an alert is shown and no call is made.
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            MultipartBody.Part imageRequest = null;

            // When a picture is set, every field travels as a text/plain part next to the image
            // part, and the field names here are the server's form keys.
            if (file != null) {
                Map<String, RequestBody> uploadMap = new HashMap<>();
                uploadMap.put("user", toRequestBody(f2dUser.getId() + ""));
                uploadMap.put("title", toRequestBody(mFieldTitle.getText().toString()));
                uploadMap.put("description", toRequestBody(mFieldDesc.getText().toString()));

                // A decimal comma becomes a point, so "12,5" is sent as "12.5".
                String priceTo=mFieldToPrice.getText().toString().contains(",") ? mFieldToPrice.getText().toString().replace(",", ".") : mFieldToPrice.getText().toString();
                String priceFrom=mFieldFromPrice.getText().toString().contains(",") ? mFieldFromPrice.getText().toString().replace(",", ".") : mFieldFromPrice.getText().toString();
                String discount=mFieldDiscount.getText().toString().contains(",") ? mFieldDiscount.getText().toString().replace(",", ".") : mFieldDiscount.getText().toString();

                uploadMap.put("price_to", toRequestBody(priceTo));
                uploadMap.put("price_from", toRequestBody(priceFrom));
                uploadMap.put("discount", toRequestBody(discount));
                uploadMap.put("count", toRequestBody(mFieldCount.getText().toString()));
                // The server date is the date tag, "T" and the time tag, picked in the device's
                // zone, turned into UTC: day 7 of month index 2 at 9:05 in UTC+1 gives
                // "yyyy-03-07T08:05:00Z".
                uploadMap.put("expiry_date", toRequestBody(F2DUtils.getUtcDate(mTextEndDate.getTag().toString() + "T" + mTextEndTime.getTag().toString())));
                uploadMap.put("start_date", toRequestBody(F2DUtils.getUtcDate(mTextStartDate.getTag().toString() + "T" + mTextStartTime.getTag().toString())));
                uploadMap.put("category", toRequestBody(getSelectedcategories()));
                uploadMap.put("promotion_type", toRequestBody(promotionId + ""));
                uploadMap.put("store", toRequestBody(f2dUser.getStore().getId() + ""));
                uploadMap.put("distance", toRequestBody(mSeekbarDistance.getProgress()+""));

                // is_brand_level is sent only when the contract offers brand level. Otherwise the
                // key is left out entirely.
                if(contractBean.getContractType().getBrandLevel())
                    uploadMap.put("is_brand_level", toRequestBody(mBrandSwitch.isChecked()+""));

                uploadMap.put("is_chat", toRequestBody(mChattingSwitch.isChecked()+""));
                uploadMap.put("is_deal_allowed", toRequestBody(mDealingSwitch.isChecked()+""));

                // The image part is named "product_image" and carries the file's own name.
                RequestBody imageRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                imageRequest = MultipartBody.Part.createFormData("product_image", file.getName(), imageRequestBody);
                newDealResponseCall = new UserAdapter().getDataService(launchBean.getToken()).createNewDealWithImage(imageRequest, uploadMap);
            } else {

                // Without a picture, the same values go in a request object. Price and discount
                // values go in as the fields hold them.
                CreateNewDealRequest createNewDealRequest = new CreateNewDealRequest();
                createNewDealRequest.setUser(f2dUser.getId() + "");
                createNewDealRequest.setTitle(mFieldTitle.getText().toString());
                createNewDealRequest.setDescription(mFieldDesc.getText().toString());
                createNewDealRequest.setPriceFrom(mFieldFromPrice.getText().toString());
                createNewDealRequest.setPriceTo(mFieldToPrice.getText().toString());
                createNewDealRequest.setCount(mFieldCount.getText().toString());
                createNewDealRequest.setDiscount(mFieldDiscount.getText().toString());
                createNewDealRequest.setExpiryDate(F2DUtils.getUtcDate(mTextEndDate.getTag().toString() + "T" + mTextEndTime.getTag().toString()));
                createNewDealRequest.setStartDate(F2DUtils.getUtcDate(mTextStartDate.getTag().toString() + "T" + mTextStartTime.getTag().toString()));
                createNewDealRequest.setCategory(getSelectedcategories());
                createNewDealRequest.setPromotionType(promotionId + "");
                createNewDealRequest.setStore(f2dUser.getStore().getId() + "");
                createNewDealRequest.setDistance(mSeekbarDistance.getProgress());
                if(contractBean.getContractType().getBrandLevel())
                    createNewDealRequest.setBrandLevel(mBrandSwitch.isChecked());
                createNewDealRequest.setChat(mChattingSwitch.isChecked());
                createNewDealRequest.setDealing(mDealingSwitch.isChecked());

                newDealResponseCall = new UserAdapter().getDataService(launchBean.getToken()).createNewDeal(createNewDealRequest);

            }

            // Retrofit on Android runs these callbacks on the main thread, so they can touch views
            // and show alerts directly.
            newDealResponseCall.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    hideProgressBar();
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "req body = " + F2DUtils.bodyToString(call.request().body()));
                    Log.e("F2D", "code = " + response.code());
                    if (response.isSuccessful()) {
                        // On success, the deals list is looked up by its class-name tag and asked
                        // to fetch again when present. This form is then popped off the
                        // dashboard's child stack.
                        F2DRetailerDealsFragment fragment = (F2DRetailerDealsFragment) parentFragment
                                .getChildFragmentManager().findFragmentByTag(F2DRetailerDealsFragment.class.getName());
                        if (fragment != null) {
                            fragment.doFetchDealsData();
                        }
                        F2DController.popChildFragment(parentFragment);

                    } else {
                        // A cancelled call stays silent. Any other non-2xx response shows the
                        // generic error string.
                        if (!call.isCanceled()) {
                            response.errorBody();
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }

                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e("F2D", "error = " + t);
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "req body = " + F2DUtils.bodyToString(call.request().body()));
                    hideProgressBar();
                    // Network failures alert only when the call was not cancelled. The progress
                    // bar is hidden in every case.
                    if (!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }

    }

    /**
     * Mirrors doDoneButtonAction with three differences: the user id comes from the deal, no store
     * is sent, and the deal id goes with the call.
     */
    private void doUpdateButtonAction() {

        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            MultipartBody.Part imageRequest = null;

            if (file != null) {
                Map<String, RequestBody> uploadMap = new HashMap<>();
                uploadMap.put("user", toRequestBody(deal.getUser() + ""));
                uploadMap.put("title", toRequestBody(mFieldTitle.getText().toString()));
                uploadMap.put("description", toRequestBody(mFieldDesc.getText().toString()));

                String priceTo=mFieldToPrice.getText().toString().contains(",") ? mFieldToPrice.getText().toString().replace(",", ".") : mFieldToPrice.getText().toString();
                String priceFrom=mFieldFromPrice.getText().toString().contains(",") ? mFieldFromPrice.getText().toString().replace(",", ".") : mFieldFromPrice.getText().toString();
                String discount=mFieldDiscount.getText().toString().contains(",") ? mFieldDiscount.getText().toString().replace(",", ".") : mFieldDiscount.getText().toString();

                uploadMap.put("price_to", toRequestBody(priceTo));
                uploadMap.put("price_from", toRequestBody(priceFrom));
                uploadMap.put("discount", toRequestBody(discount));
                uploadMap.put("count", toRequestBody(mFieldCount.getText().toString()));
                uploadMap.put("expiry_date", toRequestBody(F2DUtils.getUtcDate(mTextEndDate.getTag().toString() + "T" + mTextEndTime.getTag().toString())));
                uploadMap.put("start_date", toRequestBody(F2DUtils.getUtcDate(mTextStartDate.getTag().toString() + "T" + mTextStartTime.getTag().toString())));
                uploadMap.put("category", toRequestBody(getSelectedcategories()));
                uploadMap.put("promotion_type", toRequestBody(promotionId + ""));
                uploadMap.put("distance", toRequestBody(mSeekbarDistance.getProgress()+""));

                if(contractBean.getContractType().getBrandLevel())
                    uploadMap.put("is_brand_level", toRequestBody(mBrandSwitch.isChecked()+""));

                uploadMap.put("is_chat", toRequestBody(mChattingSwitch.isChecked()+""));
                uploadMap.put("is_deal_allowed", toRequestBody(mDealingSwitch.isChecked()+""));

                RequestBody imageRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                imageRequest = MultipartBody.Part.createFormData("product_image", file.getName(), imageRequestBody);
                updateDealCall = new UserAdapter().getDataService(launchBean.getToken()).updateDealWithImage(deal.getId(),imageRequest, uploadMap);
            } else {
                UpdateDealRequest updateDealRequest = new UpdateDealRequest();
                updateDealRequest.setUser(deal.getUser() + "");
                updateDealRequest.setTitle(mFieldTitle.getText().toString());
                updateDealRequest.setDescription(mFieldDesc.getText().toString());
                updateDealRequest.setPriceFrom(mFieldFromPrice.getText().toString());
                updateDealRequest.setPriceTo(mFieldToPrice.getText().toString());
                updateDealRequest.setCount(mFieldCount.getText().toString());
                updateDealRequest.setDiscount(mFieldDiscount.getText().toString());
                updateDealRequest.setExpiryDate(F2DUtils.getUtcDate(mTextEndDate.getTag().toString() + "T" + mTextEndTime.getTag().toString()));
                updateDealRequest.setStartDate(F2DUtils.getUtcDate(mTextStartDate.getTag().toString() + "T" + mTextStartTime.getTag().toString()));
                updateDealRequest.setCategory(getSelectedcategories());
                updateDealRequest.setPromotionType(promotionId + "");
                updateDealRequest.setDistance(mSeekbarDistance.getProgress());
                if(contractBean.getContractType().getBrandLevel())
                    updateDealRequest.setBrandLevel(mBrandSwitch.isChecked());
                updateDealRequest.setChat(mChattingSwitch.isChecked());
                updateDealRequest.setDealing(mDealingSwitch.isChecked());

                updateDealCall = new UserAdapter().getDataService(launchBean.getToken()).updateDeal(deal.getId(), updateDealRequest);
            }
            updateDealCall.enqueue(new Callback<UpdateDealBean>() {
                @Override
                public void onResponse(Call<UpdateDealBean> call, Response<UpdateDealBean> response) {
                    hideProgressBar();
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "req body = " + F2DUtils.bodyToString(call.request().body()));

                    if (response.isSuccessful()) {
                        Log.e("F2D", "dataListenr = " + dataListenr);
                        F2DRetailerDealsFragment fragment = (F2DRetailerDealsFragment) parentFragment
                                .getChildFragmentManager().findFragmentByTag(F2DRetailerDealsFragment.class.getName());
                        if (fragment != null) {
                            // The deals list receives the id from the response body so it can
                            // update that one deal rather than refetching.
                            fragment.updateDeal(response.body().getId());
                        }
                        F2DController.popChildFragment(parentFragment);

                    } else {
                        // Unlike create, this failure message includes the HTTP status code.
                        if (!call.isCanceled())
                            activity.showAlert("Oops!! Something went wrong code = " + response.code(), "Ok", null);
                    }
                }

                @Override
                public void onFailure(Call<UpdateDealBean> call, Throwable t) {
                    Log.e("F2D", "error = " + t.getMessage());
                    Log.e("F2D", "url = " + call.request().url());
                    // When a picture was attached, its existence and size are logged to help trace
                    // upload failures.
                    if (file != null)
                        Log.e("F2D", "file exists = " + file.exists() + " , len = " + file.length());
                    hideProgressBar();
                    if (!call.isCanceled())
                        activity.showAlert("Oops!! Something went wrong", "Ok", null);

                }
            });
        } else {
            activity.showAlert("Please check your network connection", "Ok", null);
        }

    }

    private RequestBody toRequestBody(String value) {
        // Each form value becomes a plain-text part of the multipart request.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }


    /**
     * myCal is the date view to fill. startTime is the lowest selectable date in milliseconds.
     */
    private void showDatePickerDialog(final F2DTextView myCal, long startTime) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                // set day of month , month and year value in the text view
                finalDate = pickedYear + "-" + (pickedMonth + 1) + "-"
                        + pickedDay;

                // The view shows the date reformatted by getDate, while the tag keeps the unpadded
                // form for the submit methods.
                myCal.setText(getDate(finalDate));
                myCal.setTag(finalDate);
                // Either picker updates startDate, so the expiry picker's minimum follows
                // whichever date was set last.
                startDate = getTimemilliseconds(finalDate);
                // Picking a date unlocks the expiry rows that updateUIComponents disabled.
                maLayoutEndCal.setEnabled(true);
                maLayoutEndTime.setEnabled(true);

            }

        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(startTime);
        datePickerDialog.show();
    }

    private void showTimePickerDialog(final F2DTextView myCal) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int pickedHour, int pickedMinute) {
                // The tag is "H:m:00" without padding, so 9:05 is stored as "9:5:00". Seconds are
                // always zero.
                finalTime = pickedHour + ":" + pickedMinute + ":00";
                myCal.setText(getTime(pickedHour + ":" + pickedMinute));
                myCal.setTag(finalTime);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Parses "H:m" and formats it with the same pattern, which pads both parts, so "9:5" becomes
     * "09:05". A string that does not parse is returned unchanged.
     */
    private String getTime(String time) {

        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("HH:mm");

            Date _24HourDt = _24HourSDF.parse(time);


            return _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Parses "yyyy-MM-dd", which also accepts unpadded parts such as "Y-3-7", into midnight of
     * that day in the device zone. A parse failure falls back to now minus one second, the same
     * minimum the start picker uses.
     */
    public long getTimemilliseconds(String date) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date mDate = formatter.parse(date);
            return mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis() - 1000;
    }

    /**
     * Turns "yyyy-MM-dd" into "dd MMM yyyy", so "Y-3-7" shows "07 Mar Y" with the month name in
     * the default locale. Non-lenient parsing rejects impossible dates, and on any parse error the
     * input string is returned unchanged.
     */
    private String getDate(String string) {

        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

            inputFormat.setLenient(false);
            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            outputFormat.setLenient(false);

            Date date = inputFormat.parse(string);
            string = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return string;
    }


    /**
     * Only the collapsed and expanded states toggle. While the sheet is dragging or settling, a
     * click does nothing.
     */
    private void doCameraButtonAction() {
        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    /**
     * Camera permission is checked first and then storage. Each missing one is requested, with
     * codes 1 and 3 matching the cases in onRequestPermissionsResult, and the camera starts only
     * when both are held. Both rationale branches request the same permission.
     */
    private void doLaunchCameraAction() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        } else if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            } else {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            }
            // The sheet collapses after the storage request. The camera-permission branch above
            // leaves it as it is.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            File path;
            // Pictures go to an "F2d" folder on external storage when it is mounted, and to the
            // app cache directory otherwise. The folder is created when missing.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                path = new File(
                        Environment.getExternalStorageDirectory(), "F2d");
            } else {
                path = getActivity()
                        .getCacheDir();
            }
            if (!path.exists()) {
                path.mkdirs();
            }

            // Create the 'file' where the image will be stored
            String outputFileName = "picture_"
                    + new SimpleDateFormat("yyyyMMdd'T'HHmmss")
                    .format(new Date()) + ".jpg";
            // cameraFile is assigned before launch because doProcessCameraImage takes the captured
            // image from it into file, which is sent as the upload later.
            cameraFile = new File(path, outputFileName);

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared in the manifest. The resulting content Uri lets the camera app write into
            // cameraFile.
            Uri imageUri = FileProvider.getUriForFile(
                    getActivity(),
                    getActivity().getPackageName()+".provider",
                    cameraFile);

            // start the image capture Intent
            cameraIntent
                    .putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            Uri data = Uri.fromFile(cameraFile);
            // Request code 11 routes the result to doProcessCameraImage.
            startActivityForResult(cameraIntent, 11);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void doGalleryButtonAction() {

        // Reading storage is required before the gallery opens. A missing permission is requested
        // with code 2, and the picker starts from onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 10 routes the picked image to doProcessGalleryImage.
            startActivityForResult(photoPickerIntent, 10);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 10 (gallery) and 11 (camera) are handled. Other codes are left to the base
        // class call above.
        switch (requestCode) {
            case 10:
                doProcessGalleryImage(resultCode, data);
                break;
            case 11:
                doProcessCameraImage(resultCode, data);
                break;
        }
    }


    private void doProcessGalleryImage(int resultCode, Intent data) {
        try {
            Activity activity = getActivity();
            // A cancelled pick, or one without data, leaves file unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {

                Uri selectedImage = data.getData();
                // The content Uri is turned into a filesystem path through the MediaStore DATA
                // column, because the upload needs a File. If the path is null, new File throws
                // and the empty catch leaves file as it was.
                String picturePath = getPath(selectedImage);

                file = new File(picturePath);
                updateImage();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The camera wrote to cameraFile, set before launch through EXTRA_OUTPUT, so data is not read.
     * The image is taken from it; a cancelled camera leaves file as it was.
     */
    private void doProcessCameraImage(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            file = cameraFile;
            try {
                updateImage();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Replaces whatever the camera layout held, whether a placeholder or a server logo, with a
     * circular view of file decoded through F2DUtils.getRotatedBitmap. file must be set before
     * calling.
     */
    private void updateImage() {
        mLayoutCamera.removeAllViews();
        mLayoutCamera.setBackground(null);
        CircularImage circularImage = new CircularImage(activity);
        circularImage.setImageBitmap(F2DUtils.getRotatedBitmap(file));
        mLayoutCamera.addView(circularImage);
    }

    /**
     * Returns the DATA path of the last row the MediaStore query yields for external images.
     */
    private String getOriginalImagePath() {
        String[] projection = {Images.Media.DATA};

        Cursor cursor = getActivity().getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(Images.Media.DATA);
        cursor.moveToLast();
        return cursor.getString(column_index);
    }

    /**
     * Returns the DATA column of the first row for the Uri, or null when the query has no rows,
     * and closes the cursor either way.
     */
    private String getPath(Uri uri) {
        String[] projection = {Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(
                uri, projection, null, null, null);

        String path = cursor.moveToFirst() ? cursor.getString(cursor
                .getColumnIndexOrThrow(Images.Media.DATA)) : null;
        cursor.close();
        return path;
    }

    @Override
    public boolean onBackPressed() {
        // Back is swallowed while a request's progress widget is showing. It also only collapses
        // an expanded sheet before any other back handling happens.
        if (isLoadingWidgetShowing())
            return true;
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else
            return super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each case re-checks the current permission state instead of reading grantResults, and a
        // denial does nothing.
        switch (requestCode) {
            case 1: {

                // After camera permission, the storage permission is requested with code 3 if it
                // is still missing, otherwise the camera is launched directly.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    3);
                        } else {

                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    3);
                        }
                    } else {
                        // This path writes to a fixed "mypic.png" in the public DCIM folder,
                        // passed as a file Uri. A new capture overwrites the previous one, which
                        // doProcessCameraImage then takes from cameraFile.
                        cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "mypic.png");

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                        startActivityForResult(cameraIntent, 11);
                    }
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            break;
            // Storage granted after the camera: the camera is launched the same way as in case 1.
            case 3: {
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                } else {
                    cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "mypic.png");

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    startActivityForResult(cameraIntent, 11);
                }
            }

            break;
            // Read permission granted: the gallery picker opens with code 10 and the sheet
            // collapses.
            case 2: {
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 10);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            }
            break;

        }
    }

    private String getSelectedcategories() {
        // Returns null without categories. Otherwise it returns the ids of the selected entries
        // joined by commas, so ids 3 and 7, both selected, give "3,7". An empty list gives "".
        if (categories == null) return null;
        String cat = "";

        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.isSelected()) {
                cat += category.getId();
                if (i < categories.size() - 1)
                    cat += ",";
            }
        }
        return cat;
    }

    public void setOnUpdateDataListenr(OnUpdatedataListener listenr) {
        this.dataListenr = listenr;
    }

    /**
     * Stores the chosen promotion, which clears the -1 that blocks both submits, and labels the
     * button in Dutch or English using the same language test as the category listener.
     */
    public void updatePromotionType(int id, String englishName, String dutchName) {
        Log.e("F2D", "promotionId = " + id);
        promotionId = id;
        if (Locale.getDefault().getDisplayLanguage().toString().contains("Nederlands"))
            mButtonPromotion.setText(dutchName);
        else
            mButtonPromotion.setText(englishName);

    }
}
