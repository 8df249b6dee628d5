/*
 * Shows and edits a retailer's store settings: the company name, description, phone, address, logo
 * and the opening hours for each day of the week. initViews binds the views, and refreshLayout
 * then runs initScreen, which reads the profile from F2DApplication.getUserProfile() into
 * launchBean and f2dUser, fills the screen, and only then attaches listeners. Picking a time
 * writes a 24-hour "H:m:00" string into the label's tag, and doUpdateAction sends those tags with
 * the description through UserAdapter.updateRetailer, storing the returned store back into the
 * shared profile. A new profile image arrives through the camera or the gallery, after permission
 * requests, into the file field, and doOkButtonAction uploads that file as multipart data. On a
 * successful upload it chains doUpdateAction when the hours were also changed.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.UpdateRetailerRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to setOnClickListener, so onClick receives the taps of every view that
 * addListenersToViews registers; the base class supplies the progress bar, alert and
 * loading-widget helpers used below.
 */
public class F2DRetailerSettingsFragment extends F2DBaseFragment {

    /**
     * Last time chosen in the picker, kept as "H:m:00" (for example "9:5:00"); the same string is
     * also stored as the tag of the label that was picked.
     */
    private String finalTime;
    /**
     * Starting hour and minute for the next time picker, parsed from the tapped label's text;
     * these reset to 0 when parsing fails.
     */
    private int hour;
    private int minute;

    private BottomSheetBehavior behavior;

    private ImageView mImageCamera;

    private ImageView mImageGallery;

    private ImageView mImageCancel;

    private ImageView mImageSave;

    private Dialog mAlertDialog;

    private CircularImage mImageProfile;

    private RelativeLayout mLayoutCamera;

    /**
     * Image chosen for upload: either the fixed DCIM/mypic.png path handed to the camera, or the
     * path resolved from a gallery pick. Once it is non-null, onActivityResult shows the save and
     * cancel buttons.
     */
    private File file;

    private F2DEditText mFieldDesc;

    private F2DEditText mFieldCompanyName;

    /**
     * Decides what doCameraButtonAction does: while true it toggles the bottom sheet, and while
     * false it previews the current profile image. Both success callbacks set it back to false.
     */
    private boolean editEnabled;

    /**
     * Set by the time picker and cleared after a successful save; after an image upload succeeds
     * it decides whether the store hours must be sent as well.
     */
    private boolean timeChanged;

    /**
     * Profile shared through F2DApplication; both network callbacks change it in place and then
     * write it back with setUserProfile.
     */
    private F2DLaunchBean launchBean;

    private F2DEditText mMobileNumber;

    private F2DEditText mFieldAddress;

    private F2DLaunchBean.User f2dUser;

    /**
     * The two in-flight Retrofit calls, kept in fields so that each call's isCanceled check can
     * suppress the error alert when a call has been cancelled.
     */
    private Call<F2DLaunchBean.Store> updateTimingsCall;

    private Call<F2DLaunchBean.User> updateUser;

    private F2DMainActivity activity;

    private F2DDashBoardFragment parentFragment;

    /**
     * Full-screen view behind the bottom sheet; a touch on it collapses an expanded sheet.
     */
    private View overlay;

    /**
     * Image-source sheet holding the camera and gallery buttons; its BottomSheetBehavior is kept
     * in the behavior field.
     */
    private View mLayoutBottomSheet;

    private F2DTextView mTextFridayEnd;
    private F2DTextView mTextFridayStart;
    private F2DTextView mTextMondayEnd;
    private F2DTextView mTextMondayStart;
    private F2DTextView mTextSaturdayEnd;
    private F2DTextView mTextSaturdayStart;
    private F2DTextView mTextSundayEnd;
    private F2DTextView mTextSundayStart;
    private F2DTextView mTextThursdayEnd;
    private F2DTextView mTextThursdayStart;
    private F2DTextView mTextTuesdayEnd;
    private F2DTextView mTextTuesdayStart;
    private F2DTextView mTextWednesdayEnd;
    private F2DTextView mTextWednesdayStart;
    private F2DTextView mRetailAppVersion;
    private F2DTextView mTextDesc;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_retailer_settings;
    }

    @Override
    protected void initViews(View bindView) {
        super.initViews(bindView);
        // Both casts assume this fragment lives in F2DMainActivity as a child of
        // F2DDashBoardFragment, and a different host throws ClassCastException.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        ((F2DMainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        mFieldCompanyName = (F2DEditText) bindView.findViewById(R.id.f2d_field_company_name);
        mFieldAddress = (F2DEditText) bindView.findViewById(R.id.f2d_field_contact_address);
        mMobileNumber = (F2DEditText) bindView.findViewById(R.id.f2d_mobile_number);
        mLayoutBottomSheet = bindView.findViewById(R.id.f2d_bottom_sheet);
        mLayoutCamera = (RelativeLayout) bindView.findViewById(R.id.f2d_view_camera);
        mImageCamera = (ImageView) bindView.findViewById(R.id.f2d_image_camera);
        mImageGallery = (ImageView) bindView.findViewById(R.id.f2d_image_gallery);
        mTextMondayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_monday_start);
        mTextTuesdayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_tuesday_start);
        mTextWednesdayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_wednesday_start);
        mTextThursdayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_thursday_start);
        mTextFridayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_friday_start);
        mTextSaturdayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_saturday_start);
        mTextSundayStart = (F2DTextView) bindView.findViewById(R.id.f2d_text_sunday_start);
        mTextDesc = (F2DTextView) bindView.findViewById(R.id.f2d_text_contact_description);
        mFieldDesc = (F2DEditText) bindView.findViewById(R.id.f2d_field_contact_description);
        mTextMondayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_monday_end);
        mTextTuesdayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_tuesday_end);
        mTextWednesdayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_wednesday_end);
        mTextThursdayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_thursday_end);
        mTextFridayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_friday_end);
        mTextSaturdayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_saturday_end);
        mTextSundayEnd = (F2DTextView) bindView.findViewById(R.id.f2d_text_sunday_end);
        mRetailAppVersion = (F2DTextView) bindView.findViewById(R.id.retail_app_version);
        mImageCancel = (ImageView) bindView.findViewById(R.id.f2d_image_cancel);
        mImageSave = (ImageView) bindView.findViewById(R.id.f2d_image_save);
        // The behavior must be taken from the sheet view before its state is set to collapsed just
        // below.
        behavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        overlay = bindView.findViewById(R.id.view_overlay);
        mImageProfile = (CircularImage) bindView.findViewById(R.id.f2d_image_profile);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Passes null as the second argument, with the title text taken from the string resource.
        parentFragment.setTitle(getActivity().getResources().getString(R.string.SideMenu_Settings_Title), null);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        initScreen();
    }

    /**
     * Order matters: the fields are filled before the description TextWatcher is attached, so the
     * first fill does not make the save and cancel buttons appear.
     */
    private void initScreen() {
        initScreenObjects();
        updateUIComponents();
        addListenersToViews();
    }

    /**
     * Reads the current profile; getUserProfile must not return null here, or the call to getUser
     * throws.
     */
    private void initScreenObjects() {
        launchBean = F2DApplication.getUserProfile();
        f2dUser = launchBean.getUser();

        // A single preview dialog is built here and reused by showImageAlert, which only swaps the
        // image inside it.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);
        try {
            // The version label uses fixed text and shows "App Version:2.3 (96)".
            mRetailAppVersion.setText("App Version:" + "2.3" + " (" + 96 + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the user has no store, every field keeps its layout default, and doUpdateAction later
     * refuses to save.
     */
    private void updateUIComponents() {
        if (f2dUser.getStore() != null) {
            F2DLaunchBean.Store store = f2dUser.getStore();
            F2DLaunchBean.Brand brand = store.getBrand();
            if (brand != null) {
                mFieldCompanyName.setText(brand.getName());
                // Makes links in the description label clickable; the description text itself is
                // set only when the store has a brand.
                mTextDesc.setMovementMethod(LinkMovementMethod.getInstance());
                mFieldDesc.setText(store.getDescription());
            }
            if (store.getPhone() != null) {
                mMobileNumber.setText(store.getPhone());
            }
            // Joins the three parts with single spaces, for example address "A", postcode "B" and
            // city "C" give "A B C"; a null part appears as the word "null" through string
            // concatenation.
            mFieldAddress.setText(store.getAddress() + " " + store.getPostcode() + " " + store.getCity());

            // Each day's stored from and till times are trimmed of seconds before display, and a
            // null time shows as " - ".
            setNullCheckToView(mTextMondayStart, mTextMondayEnd, F2DUtils.getTimeWithoutSecs(store.getMondayFrom()), F2DUtils.getTimeWithoutSecs(store.getMondayTill()));
            setNullCheckToView(mTextTuesdayStart, mTextTuesdayEnd, F2DUtils.getTimeWithoutSecs(store.getTuesdayFrom()), F2DUtils.getTimeWithoutSecs(store.getTuesdayTill()));
            setNullCheckToView(mTextWednesdayStart, mTextWednesdayEnd, F2DUtils.getTimeWithoutSecs(store.getWednesdayFrom()), F2DUtils.getTimeWithoutSecs(store.getWednesdayTill()));
            setNullCheckToView(mTextThursdayStart, mTextThursdayEnd, F2DUtils.getTimeWithoutSecs(store.getThursdayFrom()), F2DUtils.getTimeWithoutSecs(store.getThursdayTill()));
            setNullCheckToView(mTextFridayStart, mTextFridayEnd, F2DUtils.getTimeWithoutSecs(store.getFridayFrom()), F2DUtils.getTimeWithoutSecs(store.getFridayTill()));
            setNullCheckToView(mTextSaturdayStart, mTextSaturdayEnd, F2DUtils.getTimeWithoutSecs(store.getSaturdayFrom()), F2DUtils.getTimeWithoutSecs(store.getSaturdayTill()));
            setNullCheckToView(mTextSundayStart, mTextSundayEnd, F2DUtils.getTimeWithoutSecs(store.getSundayFrom()), F2DUtils.getTimeWithoutSecs(store.getSundayTill()));
        }
        // updateOriginalImage dereferences the store and its brand without checks, so a missing
        // store or brand throws and this catch leaves the default image.
        try {
            updateOriginalImage();
        } catch (Exception ignored) {
        }

    }

    /**
     * Sets each label independently: a null string gives " - ", and any other string is passed
     * through getTimeWithoutSecs again before being shown.
     */
    private void setNullCheckToView(F2DTextView from, F2DTextView To, String fromStr, String toStr) {
        if (fromStr == null)
            from.setText(" - ");
        else
            from.setText(F2DUtils.getTimeWithoutSecs(fromStr));

        if (toStr == null)
            To.setText(" - ");
        else
            To.setText(F2DUtils.getTimeWithoutSecs(toStr));
    }


    /**
     * The camera, gallery, camera layout and description field are registered here as well, and
     * onClick acts only on the ids it has cases for.
     */
    private void addListenersToViews() {
        mImageCamera.setOnClickListener(this);
        mImageGallery.setOnClickListener(this);
        mImageCancel.setOnClickListener(this);
        mImageSave.setOnClickListener(this);
        mLayoutCamera.setOnClickListener(this);
        mTextMondayStart.setOnClickListener(this);
        mTextTuesdayStart.setOnClickListener(this);
        mTextWednesdayStart.setOnClickListener(this);
        mTextThursdayStart.setOnClickListener(this);
        mTextFridayStart.setOnClickListener(this);
        mTextSaturdayStart.setOnClickListener(this);
        mTextSundayStart.setOnClickListener(this);
        mFieldDesc.setOnClickListener(this);
        mTextMondayEnd.setOnClickListener(this);
        mTextTuesdayEnd.setOnClickListener(this);
        mTextWednesdayEnd.setOnClickListener(this);
        mTextThursdayEnd.setOnClickListener(this);
        mTextFridayEnd.setOnClickListener(this);
        mTextSaturdayEnd.setOnClickListener(this);
        mTextSundayEnd.setOnClickListener(this);
        // From this point on, any edit to the description reveals the save and cancel buttons.
        mFieldDesc.addTextChangedListener(mTextWatcher);
        // Consumes the touch only when it collapses an expanded sheet; otherwise it returns false
        // so the touch reaches the views underneath.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Only onTextChanged acts; every keystroke in the description shows both action buttons, and
     * the other two callbacks do nothing.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mImageCancel.setVisibility(View.VISIBLE);
            mImageSave.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f2d_image_cancel:
                doCancelButtonAction();
                break;
            case R.id.f2d_image_save:
                doUpdateAction();
                break;
            case R.id.f2d_text_monday_start:
                showTimePickerDialog(mTextMondayStart);
                break;
            case R.id.f2d_text_tuesday_start:
                showTimePickerDialog(mTextTuesdayStart);
                break;
            case R.id.f2d_text_wednesday_start:
                showTimePickerDialog(mTextWednesdayStart);
                break;
            case R.id.f2d_text_thursday_start:
                showTimePickerDialog(mTextThursdayStart);
                break;
            case R.id.f2d_text_friday_start:
                showTimePickerDialog(mTextFridayStart);
                break;
            case R.id.f2d_text_saturday_start:
                showTimePickerDialog(mTextSaturdayStart);
                break;
            case R.id.f2d_text_sunday_start:
                showTimePickerDialog(mTextSundayStart);
                break;
            case R.id.f2d_text_monday_end:
                showTimePickerDialog(mTextMondayEnd);
                break;
            case R.id.f2d_text_tuesday_end:
                showTimePickerDialog(mTextTuesdayEnd);
                break;
            case R.id.f2d_text_wednesday_end:
                showTimePickerDialog(mTextWednesdayEnd);
                break;
            case R.id.f2d_text_thursday_end:
                showTimePickerDialog(mTextThursdayEnd);
                break;
            case R.id.f2d_text_friday_end:
                showTimePickerDialog(mTextFridayEnd);
                break;
            case R.id.f2d_text_saturday_end:
                showTimePickerDialog(mTextSaturdayEnd);
                break;
            case R.id.f2d_text_sunday_end:
                showTimePickerDialog(mTextSundayEnd);
                break;
        }
    }


    /**
     * Opens the categories screen as a child of the parent fragment, passing true to
     * replaceChildFragment.
     */
    private void doCategoryAction() {
        F2DCategoriesFragment f2DCategoriesFragment = new F2DCategoriesFragment();
        F2DController.replaceChildFragment(getParentFragment(), f2DCategoriesFragment, true);
    }

    /**
     * Uploads file as the "profile_image" form part. file must be non-null here, because it is
     * read before any network call is made.
     */
    private void doOkButtonAction() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            final RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            final MultipartBody.Part body = MultipartBody.Part.createFormData("profile_image", file.getName(), requestFile);
            // The request is authorised with the profile's token, and the call is kept in
            // updateUser.
            updateUser = new UserAdapter().getDataService(launchBean.getToken()).updateUserWithImage(body);
            updateUser.enqueue(new Callback<F2DLaunchBean.User>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        F2DLaunchBean.User user = response.body();
                        // When the server returns no profile image, the previous one is copied
                        // over, so the stored profile keeps its picture.
                        if (user.getProfileImage() == null)
                            user.setProfileImage(launchBean.getUser().getProfileImage());
                        launchBean.setUser(user);
                        F2DApplication.setUserProfile(launchBean);
                        mImageCancel.setVisibility(View.GONE);
                        mImageSave.setVisibility(View.GONE);
                        // The hours are sent only after the image succeeds, and timeChanged is
                        // read before it is cleared two lines below; doUpdateAction is
                        // asynchronous, so clearing the flag does not affect the request it has
                        // already built.
                        if (timeChanged) {
                            doUpdateAction();
                        }
                        editEnabled = false;
                        timeChanged = false;
                        mImageProfile.setVisibility(View.VISIBLE);
                        activity.invalidateOptionsMenu();
                    } else {
                        // A cancelled call stays silent, while other non-2xx responses show the
                        // generic error alert.
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                    // Logs the failure, the URL and the request body before hiding the progress
                    // bar.
                    Log.e("F2D", "error = " + t);
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "req body = " + F2DUtils.bodyToString(call.request().body()));
                    hideProgressBar();
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }


    /**
     * Builds the store update from what the screen currently shows, then replaces the profile's
     * store with the server's answer.
     */
    private void doUpdateAction() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            // This check runs before showProgressBar, so the refusal alert never leaves a progress
            // bar spinning.
            if (launchBean.getUser().getStore() == null) {
                showAlert("Please Contact customer support to setup the store to you", "Ok", null);
                return;
            }
            showProgressBar();
            UpdateRetailerRequest updateStoreRequest = new UpdateRetailerRequest();
            // Every day's value is read from the label's tag, not its text; the tags are filled by
            // onTimeSet, so they hold "H:m:00" strings such as "9:5:00".
            updateStoreRequest.setSunday_from(mTextSundayStart.getTag());
            updateStoreRequest.setDescription(mFieldDesc.getText().toString());
            updateStoreRequest.setMonday_from(mTextMondayStart.getTag());
            updateStoreRequest.setTuesday_from(mTextTuesdayStart.getTag());
            updateStoreRequest.setWednesday_from(mTextWednesdayStart.getTag());
            updateStoreRequest.setThursday_from(mTextThursdayStart.getTag());
            updateStoreRequest.setFriday_from(mTextFridayStart.getTag());
            updateStoreRequest.setSaturday_from(mTextSaturdayStart.getTag());
            updateStoreRequest.setSunday_till(mTextSundayEnd.getTag());
            updateStoreRequest.setMonday_till(mTextMondayEnd.getTag());
            updateStoreRequest.setTuesday_till(mTextTuesdayEnd.getTag());
            updateStoreRequest.setWednesday_till(mTextWednesdayEnd.getTag());
            updateStoreRequest.setThursday_till(mTextThursdayEnd.getTag());
            updateStoreRequest.setFriday_till(mTextFridayEnd.getTag());
            updateStoreRequest.setSaturday_till(mTextSaturdayEnd.getTag());
            // The store id in the path comes from the stored profile, and the same token
            // authorises the call.
            updateTimingsCall = new UserAdapter().getDataService(launchBean.getToken()).updateRetailer(launchBean.getUser().getStore().getId(), updateStoreRequest);
            updateTimingsCall.enqueue(new Callback<F2DLaunchBean.Store>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.Store> call, Response<F2DLaunchBean.Store> response) {
                    hideProgressBar();
                    Log.e("F2D", "code = " + response.code());
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "req body = " + F2DUtils.bodyToString(call.request().body()));
                    if (response.isSuccessful()) {
                        F2DLaunchBean.Store store = response.body();
                        // The server's store replaces the local one wholesale and is saved to
                        // F2DApplication, so the next refreshLayout shows what the server
                        // returned.
                        launchBean.getUser().setStore(store);
                        F2DApplication.setUserProfile(launchBean);
                        mImageCancel.setVisibility(View.GONE);
                        mImageSave.setVisibility(View.GONE);
                        editEnabled = false;
                        timeChanged = false;
                        mImageProfile.setVisibility(View.VISIBLE);
                        activity.invalidateOptionsMenu();
                    } else {
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.Store> call, Throwable t) {
                    Log.e("F2D", "error = " + t);
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "req body = " + F2DUtils.bodyToString(call.request().body()));
                    hideProgressBar();
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    /**
     * Leaves this child screen through the parent's child stack, and edits that were never saved
     * are not sent.
     */
    private void doCancelButtonAction() {
        F2DController.popChildFragment(parentFragment);
    }


    @Override
    public byte getScreenIndex() {
        return 4;
    }

    /**
     * Expanded and collapsed are toggled into each other; any other sheet state, such as dragging
     * or settling, is left alone.
     */
    private void doCameraButtonAction() {
        if (editEnabled) {
            if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // Outside edit mode a null profile image does nothing, and any other value opens the
            // preview.
            String img = launchBean.getUser().getProfileImage();
            if (img != null)
                showImageAlert(img);
        }
    }

    /**
     * The ab_logo drawable is set first, so the reused dialog does not show the previous image
     * while Glide loads; avatar is the placeholder during loading.
     */
    private void showImageAlert(String url) {
        ImageView imgAlert = (ImageView) mAlertDialog.findViewById(R.id.image_preview1);
        imgAlert.setImageResource(R.drawable.ab_logo);
        Glide.with(this).load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .into(imgAlert);
        mAlertDialog.show();
    }

    /**
     * Camera capture needs two permissions, asked one at a time: CAMERA with request code 1, then
     * WRITE_EXTERNAL_STORAGE with code 3. onRequestPermissionsResult continues the chain from
     * either code.
     */
    private void doLaunchCameraAction() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request, so whether a rationale is due does not change
            // what happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // The photo always goes to the same DCIM/mypic.png path, so each capture overwrites
            // the previous one, and file points there before the camera returns.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + File.separator + "mypic.png");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // Supplying EXTRA_OUTPUT makes the camera write the full image to the file instead of
            // returning it in the intent, which is why doProcessCameraImage reads file rather than
            // data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // Request code 11 sends the result to doProcessCameraImage; the sheet is collapsed
            // once the camera has been launched.
            startActivityForResult(cameraIntent, 11);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Needs READ_EXTERNAL_STORAGE, requested with code 2; once it is granted, the picker starts
     * with request code 10 for doProcessGalleryImage.
     */
    private void doGalleryButtonAction() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 10);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            doProcessGalleryImage(resultCode, data);
        } else if (requestCode == 11) {
            doProcessCameraImage(resultCode, data);
        }
        // A non-null file, either from this result or from an earlier pick, reveals save and
        // cancel.
        if (file != null) {
            mImageCancel.setVisibility(View.VISIBLE);
            mImageSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only an OK result with data changes file; any exception in resolving or decoding is
     * swallowed, and the image shown before stays.
     */
    private void doProcessGalleryImage(int resultCode, Intent data) {
        try {
            String path = null;
            F2DMainActivity activity = (F2DMainActivity) getActivity();
            if (resultCode == activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    path = getPath(uri);
                    // When getPath finds no row it returns null, and new File(null) throws; the
                    // surrounding catch absorbs that.
                    file = new File(path);
                    updateImage();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The camera has already written to file through EXTRA_OUTPUT, so an OK result only needs the
     * preview refreshed.
     */
    private void doProcessCameraImage(int resultCode, Intent data) {
        F2DMainActivity activity = (F2DMainActivity) getActivity();
        if (resultCode == activity.RESULT_OK) {
            try {
                updateImage();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The bitmap comes from F2DUtils.getRotatedBitmap, and only the on-screen preview changes
     * here; nothing is uploaded.
     */
    private void updateImage() {
        mImageProfile.setVisibility(View.VISIBLE);
        Bitmap bm = F2DUtils.getRotatedBitmap(file);
        mImageProfile.setImageBitmap(bm);
    }

    /**
     * Shows the store brand's logo, which is not the user's profile image; with no logo the
     * layout's default image stays.
     */
    private void updateOriginalImage() {
        String logo = launchBean.getUser().getStore().getBrand().getLogo();
        if (logo != null) {
            mImageProfile.setVisibility(View.VISIBLE);
            Glide.with(this).load(logo)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(mImageProfile);
        }
    }

    /**
     * Returns the DATA path of the last row of the external images provider, in the provider's
     * default order because no sort order is passed.
     */
    private String getOriginalImagePath() {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // moveToLast is not checked, so an empty provider makes getString fail.
        cursor.moveToLast();
        path = cursor.getString(column_index_data);
        return path;
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column of its first row; it
     * returns null when the query yields no rows, and the cursor is closed before returning.
     */
    private String getPath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    @Override
    public boolean onBackPressed() {
        if (isLoadingWidgetShowing()) {
            return true;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // After CAMERA is granted, storage is asked for with code 3 if still missing;
                // otherwise the camera starts exactly as in doLaunchCameraAction.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    } else {
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                + File.separator + "mypic.png");
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(cameraIntent, 11);
                    }
                    // The sheet collapses whichever of the two paths above was taken.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }
            case 2: {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 10);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }
            // Code 3 finishes the camera chain once storage is granted; unlike case 1, it does not
            // collapse the sheet.
            case 3: {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                            + File.separator + "mypic.png");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, 11);
                }
                break;
            }
        }
    }

    /**
     * The label is captured as final, so the listener writes its text and tag back into the label
     * that was tapped.
     */
    private void showTimePickerDialog(final F2DTextView mTimeText) {
        try {
            // The text looks like "09:00", or like "7:30 PM", where hour becomes 19 and minute
            // becomes 30. Any failure in the parses, such as the " - " of an unset day, opens the
            // picker at 00:00.
            hour = Integer.parseInt(mTimeText.getText().toString().split(":")[0]);
            minute = Integer.parseInt(mTimeText.getText().toString().split(":")[1].split(" ")[0]);
            if (mTimeText.getText().toString().contains("PM")) {
                hour = hour + 12;
            }
        } catch (Exception ignored) {
            hour = 0;
            minute = 0;
        }
        // The listener's minute parameter hides the minute field, so the field only seeds the
        // picker's start time.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Picking 9:05 gives the tag "9:5:00", since neither number is zero-padded, while
                // the label text shows "09:05".
                finalTime = hourOfDay + ":" + minute + ":" + "00";
                mTimeText.setText(getTime(hourOfDay + ":" + minute));
                mTimeText.setTag(finalTime);
                // Marks the hours as edited, so a later successful image upload also sends the
                // store update.
                timeChanged = true;
                mImageCancel.setVisibility(View.VISIBLE);
                mImageSave.setVisibility(View.VISIBLE);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Parses and reformats with the same "HH:mm" pattern, so "9:5" becomes "09:05"; input that
     * cannot be parsed is returned unchanged.
     */
    private String getTime(String time) {
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("HH:mm");
            Date _24HourDt = _24HourSDF.parse(time);
            return _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }
}
