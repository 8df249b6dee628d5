/*
 * Shows and edits the signed-in user's profile settings inside a dashboard parent fragment: first
 * and last name, email, search radius and profile picture. refreshLayout reads the cached launch
 * bean from the application, starts a background profile fetch, then fills the form and attaches
 * listeners. Edits, releasing the seekbar and a newly chosen picture reveal Save and Cancel. A
 * picture comes from the camera or the gallery after runtime permission requests and is held in
 * the file field, which decides whether Save sends a multipart upload or a plain update request. A
 * successful reply replaces the user in the launch bean and stores the bean back in the
 * application. The preference buttons swap other child fragments into the parent.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener: addListenersToViews registers it on the three preference
 * buttons, the camera layout and the camera, gallery, Cancel and Save images, and onClick routes
 * each click by view id.
 */
public class F2DConsumerSettingsFragment extends F2DBaseFragment {
    private F2DButton mButtonFilterDeals,mButtonRetailors, mButtonPromotions;
    private View mLayoutBottomSheet;
    private RelativeLayout mLayoutCamera;
    private ImageView mImageCamera, mImageGallery, mImageCancel, mImageSave;
    private BottomSheetBehavior behavior;
    /**
     * Starts true and is set to true again in onResume and enableOptions; the text watcher and
     * doCameraButtonAction branch on it.
     */
    private boolean editEnabled = true;
    private F2DEditText mFieldName, mFieldLName, mFieldEmail;
    private CircularImage mImageProfile;
    /**
     * Local picture waiting to be uploaded. While it is non-null, Save sends a multipart request
     * that carries the image; while it is null, Save sends only the text fields.
     */
    private File file;
    private View overlay;
    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    private F2DLaunchBean launchBean;
    /**
     * Holds whichever of the two update calls doOkButtonAction builds, so a single enqueue and
     * callback serve both cases.
     */
    private Call<F2DLaunchBean.User> updateUser;
    /**
     * Image preview dialog built in initScreenObjects; showImageAlert finds its image view and
     * shows it.
     */
    private Dialog mAlertDialog;
    private SeekBar mSeekbarDistance;
    private F2DTextView mTextDistance, mAppVersion;
    /**
     * Copy of the user reference taken in updateScreenComponents; addListenersToViews reads its
     * search radius to place the seekbar.
     */
    private F2DLaunchBean.User f2dUser;

    @Override
    protected void initViews (View view) {
        super.initViews(view);
        // Both casts need the host to be F2DMainActivity and the parent to be
        // F2DDashBoardFragment; any other host or parent throws ClassCastException here.
        this.activity = (F2DMainActivity) getActivity();
        this.parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        mFieldName = (F2DEditText) view.findViewById(R.id.f2d_field_name);
        mFieldLName = (F2DEditText) view.findViewById(R.id.f2d_field_lname);
        mFieldEmail = (F2DEditText) view.findViewById(R.id.f2d_field_email);
        mButtonFilterDeals = (F2DButton) view.findViewById(R.id.f2d_pref_categories);
        mButtonRetailors = (F2DButton) view.findViewById(R.id.f2d_button_pref_retailers);
        mButtonPromotions = (F2DButton) view.findViewById(R.id.f2d_button_pref_deal_types);
        mSeekbarDistance = (SeekBar)view.findViewById(R.id.f2d_distance_seekBar);
        mTextDistance = (F2DTextView) view.findViewById(R.id.f2d_text_distance);
        mTextDistance = (F2DTextView) view.findViewById(R.id.f2d_text_distance);
        mAppVersion = (F2DTextView)view.findViewById(R.id.app_version);
        // A failure while setting the version label is printed and ignored, so the rest of the
        // views are still looked up.
        try {
            mAppVersion.setText("App Version:" + "2.3" + " (" + 96
                    + ")");
        } catch (Exception e){
            e.printStackTrace();
        }
        mLayoutBottomSheet = view.findViewById(R.id.f2d_bottom_sheet);
        mLayoutCamera = (RelativeLayout) view.findViewById(R.id.f2d_view_camera);
        mImageCamera = (ImageView) view.findViewById(R.id.f2d_image_camera);
        mImageGallery = (ImageView) view.findViewById(R.id.f2d_image_gallery);
        overlay = (View) view.findViewById(R.id.view_overlay);
        mImageCancel = (ImageView) view.findViewById(R.id.f2d_image_cancel);
        mImageSave = (ImageView) view.findViewById(R.id.f2d_image_save);
        mImageProfile = (CircularImage) view.findViewById(R.id.f2d_image_profile);
        // Sets the parent's title to the settings title string, with null as the second argument.
        parentFragment.setTitle(activity.getResources().getString(R.string.SideMenu_Settings_Title), null);
    }

    /**
     * Refreshes the user from the server in the background. The callback changes no views, so the
     * form keeps what initScreen read from the cached bean; a failed call is silently dropped and
     * the cached user stays as it was.
     */
    private void doFetchProfileData(){
        if(F2DUtils.isNetworkAvailable(getActivity())){
            UserAdapter adapter = new UserAdapter();
            // The token comes from launchBean, so refreshLayout must load the bean before this
            // runs.
            adapter.getDataService(launchBean.getToken()).getProfile().enqueue(new Callback<F2DLaunchBean.User>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {
                    if(response.isSuccessful()){
                        if(response.body() != null){
                            F2DLaunchBean.User u = response.body();
                            // A reply without an image URL keeps the previous URL rather than
                            // clearing the picture.
                            if(u.getProfileImage() == null){
                                u.setProfileImage(launchBean.getUser().getProfileImage());
                            }
                            launchBean.setUser(u);
                            // Writing the bean back to the application lets later reads of the
                            // profile see the fetched user.
                            F2DApplication.setUserProfile(launchBean);
                        }
                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {

                }
            });
        }else{
            // Offline, no fetch is started and the user gets the Internet-down alert instead.
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // The bean must be loaded first, since both the fetch and initScreen read it. The fetch is
        // asynchronous, so initScreen fills the form from the cached copy.
        this.launchBean = F2DApplication.getUserProfile();
        doFetchProfileData();
        initScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume hides Save and Cancel; with editEnabled set, the text watcher shows them again
        // on the next edit.
        editEnabled = true;
        mImageCancel.setVisibility(View.GONE);
        mImageSave.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public byte getScreenIndex() {
        return 5;
    }

    /**
     * Order matters: the dialog is built first, the fields are filled next, and the listeners are
     * attached last, so filling the fields does not fire the text watcher and reveal Save and
     * Cancel.
     */
    private void initScreen () {
        initScreenObjects();
        updateScreenComponents();
        addListenersToViews();
    }

    private void initScreenObjects () {
        mAlertDialog = new Dialog(activity,R.style.CustomDialogTheme);
        // The dialog can be dismissed with back or an outside touch, and its preview layout is set
        // once here so showImageAlert can reuse it.
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);
    }

    private void updateScreenComponents () {
        f2dUser = launchBean.getUser();
        // Email becomes editable only when no email is stored; otherwise the field keeps whatever
        // enabled state the layout gives it.
        if (f2dUser.getEmail() == null || f2dUser.getEmail().length() == 0)
            mFieldEmail.setEnabled(true);
        mFieldName.setText(f2dUser.getFirstName());
        // Places the cursor after the loaded first name, for example at 4 for "Anne".
        mFieldName.setSelection(mFieldName.getText().toString().length());

        String lname = null;
        // A null, empty or whitespace-only last name is never written, so the field keeps its
        // current text.
        if(f2dUser.getLastName() != null && f2dUser.getLastName().trim().length() != 0){
            lname = f2dUser.getLastName();
        }
        if(lname != null)
            mFieldLName.setText(lname);

        mFieldLName.setSelection(mFieldLName.getText().toString().length());

        mFieldEmail.setText(f2dUser.getEmail());

        // Loads the stored remote picture; a local pick or capture replaces it later through
        // updateImage.
        updateOriginalImage();
    }

    private void addListenersToViews () {
        mButtonFilterDeals.setOnClickListener(this);
        mButtonRetailors.setOnClickListener(this);
        mLayoutCamera.setOnClickListener(this);
        mImageCamera.setOnClickListener(this);
        mImageGallery.setOnClickListener(this);
        mImageCancel.setOnClickListener(this);
        mImageSave.setOnClickListener(this);
        mButtonPromotions.setOnClickListener(this);
        mFieldName.addTextChangedListener(mTextWatcher);
        mFieldLName.addTextChangedListener(mTextWatcher);
        mFieldEmail.addTextChangedListener(mTextWatcher);

        // The sheet holding the camera and gallery choices starts collapsed; doCameraButtonAction,
        // the overlay and back press toggle it.
        behavior = BottomSheetBehavior.from(mLayoutBottomSheet);

        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        mSeekbarDistance.setEnabled(true);
        mSeekbarDistance.setMax(245);

        mSeekbarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mImageCancel.setVisibility(View.VISIBLE);
                mImageSave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("seekbar by default", "seekbar by default stop");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("seekbar by default", "seekbar by default");
                // The label shows progress plus 5, so progress 0 reads "5 KM" and the maximum of
                // 245 reads "250 KM". The stored radius is loaded as progress minus 5 and
                // search_radius is sent as progress plus 5, so label and stored value agree.
                mTextDistance.setText(((progress*1)+5)+ " KM");
            }
        });
        // A radius of zero or below falls back to 5. setProgress takes the radius less 5 and
        // clamps anything above the max of 245 (250 KM).
        int searchRadius = f2dUser.getSearchRadius();
        if (searchRadius <= 0)
            searchRadius = 5;
        // With the listener already attached, any change of progress here also updates the label.
        // For example, a stored radius of 30 gives progress 25 and the label "30 KM".
        mSeekbarDistance.setProgress(searchRadius - 5);

        // While the sheet is expanded, a touch on the overlay collapses it and is consumed;
        // otherwise the touch passes through to the views below.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the toolbar menu with the activity's inflater; enableOptions calls
        // invalidateOptionsMenu, which makes this run again.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
    }

    /**
     * Run by the text watcher on each change to the name or email fields. It re-enables the name
     * fields and the seekbar and reveals Save and Cancel. The email field is not touched here.
     */
    private void enableOptions () {
        editEnabled = true;
        activity.invalidateOptionsMenu();
        mFieldName.setEnabled(true);
        mFieldLName.setEnabled(true);
        mSeekbarDistance.setEnabled(true);
        mImageCancel.setVisibility(View.VISIBLE);
        mImageSave.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only Cancel and keeps the picture visible; callers that also need Save hidden, such as
     * a successful save, hide it themselves.
     */
    private void disableOptions () {
        mImageCancel.setVisibility(View.GONE);
        mImageProfile.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the full-size image screen, passing the current remote URL under the
            // "ImageUrl" argument; a local pick not yet saved is not passed.
            case R.id.f2d_view_camera:
                ImageFullFragment fragment = new ImageFullFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ImageUrl", launchBean.getUser().getProfileImage());
                fragment.setArguments(bundle);
                F2DController.replaceChildFragment(parentFragment, fragment, true);
                break;
            case R.id.f2d_image_camera:
                doLaunchCameraAction();
                break;
            case R.id.f2d_image_gallery:
                doGalleryButtonAction();
                break;
            case R.id.f2d_image_cancel:
                doCancelButtonAction();
                break;
            case R.id.f2d_image_save:
                // Save sends nothing unless every field passes validation.
                if (isValidFieldsForm())
                    doOkButtonAction();
                break;
            case R.id.f2d_pref_categories:
                doFilterDealsAction();
                break;
            case R.id.f2d_button_pref_retailers:
                doPrefRetailsAction();
                break;
            case R.id.f2d_button_pref_deal_types:
                doPrefPromotionsAction();
                break;
            default:
                break;
        }
    }

    // form fields validation
    private boolean isValidFieldsForm(){
        // Checks run in field order and stop at the first failure, so only one error shows at a
        // time. A field that holds only spaces counts as empty.
        if(mFieldName.getText().toString().trim().length() == 0){
            mFieldName.setError(getActivity().getResources().getString(R.string.text_fname_error));
            return false;
        }
        if(mFieldLName.getText().toString().trim().length() == 0){
            mFieldLName.setError(getActivity().getResources().getString(R.string.text_lname_error));
            return false;
        }
        if(mFieldEmail.getText().toString().trim().length() == 0){
            mFieldEmail.setError(getActivity().getResources().getString(R.string.text_email_error));
            mFieldEmail.setEnabled(true);
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(mFieldEmail.getText()).matches()) {
            mFieldEmail.setError(getActivity().getResources().getString(R.string.text_incorrect_email));
            // An invalid email is cleared and the field is re-enabled. Clearing it fires the text
            // watcher, so Save and Cancel stay visible for the retry.
            mFieldEmail.setText("");
            mFieldEmail.setEnabled(true);
            return false;
        }

        return true;
    }

    /**
     * Shared by the first name, last name and email fields. onTextChanged fires for typed edits
     * and for text set in code, such as the clearing done during validation.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (editEnabled)
                enableOptions();
            else
                disableOptions();
        }

    };

    /**
     * Leaves the screen by popping the parent's child fragment; nothing typed or picked is sent.
     */
    private void doCancelButtonAction(){
        disableOptions();
        F2DController.popChildFragment(parentFragment);
    }

    private void doOkButtonAction(){
        if(F2DUtils.isNetworkAvailable(getActivity())){
            // The progress bar is shown before the request is built and is hidden in both
            // callbacks, so every finished call hides it.
            showProgressBar();
            // found any local image file
            if(file != null){
                // Each text field goes as its own plain-text part under the server's field name,
                // alongside the image part.
                Map<String, RequestBody> params = new HashMap<>();

                params.put("first_name", toRequestBody(mFieldName.getText().toString()));
                params.put("last_name", toRequestBody(mFieldLName.getText().toString()));
                params.put("email", toRequestBody(mFieldEmail.getText().toString()));
                // The server gets the displayed distance, not the raw progress. For example,
                // progress 25 sends "30".
                params.put("search_radius", toRequestBody((mSeekbarDistance.getProgress() + 5)+""));

                RequestBody rb = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The image travels in a part named "profile_image" and keeps the local file's own
                // name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("profile_image", file.getName(), rb);

                UserAdapter adapter = new UserAdapter();
                updateUser = adapter.getDataService(launchBean.getToken()).updateUserWithImage(body, params);

            // no image file found
            }else{
                // Without a picture, the same four values go in a request object instead of
                // multipart parts; the radius is sent as a number here, not as text.
                RegisterUserRequest rrb = new RegisterUserRequest();
                rrb.setFirstName(mFieldName.getText().toString());
                rrb.setLastName(mFieldLName.getText().toString());
                rrb.setEmail(mFieldEmail.getText().toString());
                rrb.setRadius(mSeekbarDistance.getProgress() + 5);

                UserAdapter adapter = new UserAdapter();
                updateUser = adapter.getDataService(launchBean.getToken()).updateUser(rrb);
            }

            // same for both case (send request)
            updateUser.enqueue(new Callback<F2DLaunchBean.User>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {
                    hideProgressBar();
                    Log.e("F2D", "url = " + call.request().url());
                    if(response.isSuccessful()){
                        // On success the reply becomes the new user. A reply without an image URL
                        // keeps the old one, and the bean is written back to the application.
                        F2DLaunchBean.User u = response.body();
                        if(u.getProfileImage() == null){
                            u.setProfileImage(launchBean.getUser().getProfileImage());
                        }
                        launchBean.setUser(u);
                        F2DApplication.setUserProfile(launchBean);
                        mImageCancel.setVisibility(View.GONE);
                        mImageSave.setVisibility(View.GONE);
                        disableOptions();
                    }else{
                        // An unsuccessful reply shows the generic error unless the call was
                        // canceled.
                        if(!call.isCanceled())
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                    hideProgressBar();
                    // Network failures follow the same rule: the error alert appears only for
                    // calls that were not canceled.
                    if(!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            });
        }else{
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    private RequestBody toRequestBody (String value) {
        // Wraps a string as a text/plain body, so each form value is sent as a plain text part of
        // the multipart request.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void doFilterDealsAction(){
        F2DCategoriesFragment fragment = new F2DCategoriesFragment();
        // Uses getParentFragment() directly; this is the same parent that initViews stores in
        // parentFragment.
        F2DController.replaceChildFragment(getParentFragment(), fragment, true);
    }

    private void doPrefRetailsAction(){
        F2DPreferredRetailerFragment fragment = new F2DPreferredRetailerFragment();
        F2DController.replaceChildFragment(parentFragment, fragment, true );
    }

    private void doPrefPromotionsAction() {
        F2DConsumerPromotionsFragment fragment = new F2DConsumerPromotionsFragment();
        F2DController.replaceChildFragment(parentFragment, fragment, true );
    }

    /**
     * In edit state, flips the sheet between collapsed and expanded; while the sheet is dragging
     * or settling, nothing happens. Outside edit state, it previews the stored remote picture when
     * one exists.
     */
    private void doCameraButtonAction(){
        // only if this is edit state
        if(editEnabled){
            if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }else{

            String location = launchBean.getUser().getProfileImage();
            if(location != null){
                showImageAlert(location);
            }
        }
    }

    private void doLaunchCameraAction(){
        // Permissions are checked in turn: camera first under request code 1, then storage writes
        // under code 3. The capture starts only when both are granted, and
        // onRequestPermissionsResult carries the chain on after each grant.
        if (ContextCompat.checkSelfPermission( activity,
                android.Manifest.permission.CAMERA )
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale( activity,
                    android.Manifest.permission.CAMERA )) {
                ActivityCompat.requestPermissions( activity, new String[] {
                        android.Manifest.permission.CAMERA }, 1 );
            } else {
                ActivityCompat.requestPermissions( activity, new String[] {
                        android.Manifest.permission.CAMERA }, 1 );
            }
        } else if (ContextCompat.checkSelfPermission( activity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale( activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                ActivityCompat.requestPermissions( activity, new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3 );
            } else {
                ActivityCompat.requestPermissions( activity, new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3 );
            }
            // The sheet closes while the storage request is pending; in the camera branch above,
            // onRequestPermissionsResult closes it after the grant.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // The target file is set before the capture starts, so the camera result handling can
            // decode it without any data from the returned intent.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"mypic.png");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri = Uri.fromFile(file);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Request code 11 marks a camera result for onActivityResult.
            startActivityForResult(cameraIntent, 11);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void doGalleryButtonAction(){
        // Reading storage needs its own grant under request code 2; once granted, the picker opens
        // with request code 10.
        if (ContextCompat.checkSelfPermission( activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale( activity,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE )) {
                ActivityCompat.requestPermissions( activity, new String[] {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE }, 2 );
            } else {
                ActivityCompat.requestPermissions( activity, new String[] {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE }, 2 );
            }
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, 10);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("REC", "result code = " + resultCode);
        // Code 10 is the gallery picker and code 11 is the camera. Any other code skips both
        // handlers but still reaches the file check below.
        if(requestCode == 10){
            doProcessGalleryImage(resultCode, data);
        }else if(requestCode == 11){
            doProcessCameraImage(resultCode, data);
        }
        // file stays set after any earlier pick or capture until a gallery pick fails, and it is
        // assigned before the camera launches. So once it is set, every later result shows Save
        // and Cancel, including a result that was not RESULT_OK.
        if(file != null){
            mImageCancel.setVisibility(View.VISIBLE);
            mImageSave.setVisibility(View.VISIBLE);
        }
    }

    private void doProcessGalleryImage(int resultCode, Intent data){
        try{

            // A canceled pick or a missing intent leaves file unchanged, so an earlier pick is
            // still the one Save would upload.
            if(resultCode == Activity.RESULT_OK){

                if(data != null){
                    Uri imageUri = data.getData();
                    // getPath returns null when the cursor has no row, and new File(null) then
                    // throws NullPointerException. The catch below shows the error and drops any
                    // earlier picture, so Save does not upload it.
                    file = new File(getPath(imageUri));
                    updateImage();
                }
            }
        }catch (Exception e){
            file = null;
            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
        }
    }

    private void doProcessCameraImage(int resultCode, Intent data){
        // file already points at the capture target set before launch. Decoding errors are
        // swallowed, leaving file set and the old picture on screen.
        if(resultCode == Activity.RESULT_OK){
            try {
                updateImage();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs file to be non-null. It decodes the file through F2DUtils.getRotatedBitmap and shows
     * the result in the round profile view.
     */
    private void updateImage(){
        Log.e("F2D", "file path = " + file.getAbsolutePath());
        mImageProfile.setVisibility(View.VISIBLE);
        Bitmap b = F2DUtils.getRotatedBitmap(file);
        mImageProfile.setImageBitmap(b);
    }

    private void updateOriginalImage(){
        // A null URL leaves the profile view as it is. Otherwise Glide loads the URL with the
        // avatar as placeholder and error image, and caches the source data on disk.
        String imageUrl = launchBean.getUser().getProfileImage();
        Log.e("F2D", "profile setting image url = " + imageUrl);
        if(imageUrl != null ){
            mImageProfile.setVisibility(View.VISIBLE);

            Glide.with(this).load(imageUrl)
                    .dontAnimate()
                    .centerCrop()
                    .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(mImageProfile);
        }
    }

    /**
     * Queries every external image and returns the file path of the last row in the provider's
     * default order.
     */
    private String getOriginalImagePath(){
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor c =  getActivity().getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        c.moveToLast();
        return c.getString(column_index);
    }

    /**
     * Turns a content URI into a file path through the DATA column. It returns null when the query
     * yields no row and closes the cursor before returning.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        String picturePath = null;
        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            picturePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return picturePath;
    }


    @Override
    public boolean onBackPressed() {
        // Back is consumed while the loading widget shows; next it collapses an expanded sheet;
        // only otherwise is it handed to the base fragment.
        if(isLoadingWidgetShowing()) return true;
        if(behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The codes match the requests made above: 1 for the camera, 2 for reading storage and 3
        // for writing storage. Each case checks the current permission state rather than
        // grantResults, and a denial does nothing.
        switch (requestCode) {
            case 1: {
                if ( ContextCompat.checkSelfPermission( activity,
                        android.Manifest.permission.CAMERA )
                        == PackageManager.PERMISSION_GRANTED) {
                    // With the camera granted, the storage write permission is still needed before
                    // capturing, so it is requested under code 3 or, if already held, the capture
                    // starts at once.
                    if ( ContextCompat.checkSelfPermission( activity,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE )
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale( activity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                            ActivityCompat.requestPermissions( activity, new String[] {
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3 );
                        } else {
                            ActivityCompat.requestPermissions( activity, new String[] {
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3 );
                        }
                    } else {
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"mypic.png");
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(cameraIntent, 11);
                    }
                    // The sheet collapses after a camera grant, whether storage is being requested
                    // or the capture has started.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return;
            }

            case 2: {
                if ( ContextCompat.checkSelfPermission( activity,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE )
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, 10);
                    // Once reading is granted, the picker opens under request code 10 and the
                    // sheet closes, as in doGalleryButtonAction.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }
            case 3: {
                if ( ContextCompat.checkSelfPermission( activity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE )
                        == PackageManager.PERMISSION_GRANTED) {
                    // After the storage grant, the capture starts with the same target file and
                    // request code 11 as doLaunchCameraAction.
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"mypic.png");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, 11);
                }
                break;
            }
        }
    }

    private void showImageAlert(String path) {
        // The dialog's content comes from initScreenObjects, so this must run after initScreen.
        // Glide loads the path into the preview with the avatar as placeholder before the dialog
        // is shown.
        ImageView img_preview1 = (ImageView) mAlertDialog.findViewById(R.id.image_preview1);
        Glide.with(this).load(path)
                .dontAnimate()
                .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .into(img_preview1);
        mAlertDialog.show();
    }
}
