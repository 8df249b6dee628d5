/*
 * Runs the email sign-up screen: it reads the four text fields, lets the user take or pick a
 * profile picture, validates the form, posts it to the user service and then opens the dashboard.
 * The picture is shared state: the camera action sets file before launching, onActivityResult sets
 * it for a gallery pick or clears it, and doSignUpAction sends a multipart request with the
 * picture when file is set and a plain request otherwise. Both pickers first ask for their runtime
 * permission and re-run once it is granted. registerUser keeps the running call so back can cancel
 * it, and on success the returned profile is stored before the device token is registered.
 */
package com.galderix.f2d.fragment.authentication;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.Utils.RealPathUtil;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterDevice;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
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
 * F2D sign-up with email
 */
public class F2DRegistrationFragment extends F2DBaseFragment {

    /**
     * Set in initViews and used for resources, alerts, permissions and starting other activities;
     * a host other than F2DMainActivity would throw on the cast.
     */
    private F2DMainActivity activity;
    private F2DEditText mFieldFName, mFieldLName, mFieldEmail, mFieldPassword;
    private F2DButton mButtonSignUp, mButtonGallery, mButtonCamera;
    private CircularImage mImageProfile;
    /**
     * The profile picture to upload, or null for none; set before the camera starts and when a
     * gallery pick arrives, cleared on a cancelled capture or a failed load.
     */
    private File file;
    /**
     * The sign-up call in flight, kept so onBackPressed can cancel it.
     */
    private Call<F2DLaunchBean> registerUser;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_registration;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mFieldFName = (F2DEditText) view.findViewById(R.id.f2d_field_name);
        mFieldLName = (F2DEditText) view.findViewById(R.id.f2d_field_lname);
        mFieldEmail = (F2DEditText) view.findViewById(R.id.f2d_field_email);
        mFieldPassword = (F2DEditText) view.findViewById(R.id.f2d_field_password);
        mImageProfile = (CircularImage) view.findViewById(R.id.f2d_image_profile);
        mButtonGallery = (F2DButton) view.findViewById(R.id.f2d_button_gallery);
        mButtonCamera = (F2DButton) view.findViewById(R.id.f2d_button_camera);
        mButtonSignUp = (F2DButton) view.findViewById(R.id.f2d_button_signup);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        mButtonGallery.setOnClickListener(this);
        mButtonCamera.setOnClickListener(this);
        mButtonSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f2d_button_gallery:
                doGalleryButtonAction();
                break;
            case R.id.f2d_button_camera:
                doLaunchCameraAction();
                break;
            case R.id.f2d_button_signup:
                doSignUpAction();
                break;
        }
    }

    private void doGalleryButtonAction() {
        // Without read access the gallery cannot be opened; request code 2 marks this request so
        // onRequestPermissionsResult can re-run the gallery action.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Started on the activity, which hands request codes 10 and 11 back to this fragment by its tag.
            activity.startActivityForResult(galleryIntent, 10);
        }
    }

    private void doLaunchCameraAction() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 marks the camera request for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // A fresh name per capture from the current time, in the app's own pictures folder, so
            // an earlier picture is never overwritten; file is set now because the camera returns
            // no path.
            file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_" + System.currentTimeMillis() + ".jpg");
            // The camera app writes through a content URI; the authority must match a FileProvider
            // declared for this package with the .provider suffix, or getUriForFile throws.
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Lets the camera app write to that URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(cameraIntent, 11);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted; both that and a denial leave
        // the screen unchanged.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        // Re-runs the action that asked, so a grant goes straight on to the camera or the gallery.
        if (requestCode == 1)
            doLaunchCameraAction();
        else if (requestCode == 2)
            doGalleryButtonAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled capture leaves no picture.
            if (requestCode == 11)
                file = null;
            return;
        }
        try {
            // A gallery pick returns a content URI, turned into a file path here; a camera result
            // has no data to read, since file was set before launch.
            if (requestCode == 10 && data != null && data.getData() != null)
                file = new File(RealPathUtil.getPath(activity, data.getData()));
            // Both pickers end here: whatever file now holds is decoded and shown, guarded against
            // a view that is not bound.
            if (file != null && mImageProfile != null)
                mImageProfile.setImageBitmap(F2DUtils.getRotatedBitmap(file));
        } catch (Exception e) {
            Log.e("F2D", "image = " + e);
            // A path that cannot be resolved or decoded drops the picture, so sign-up falls back
            // to the request without an image.
            file = null;
        }
    }

    private void doSignUpAction() {
        // Offline, the form is not even validated; the user only sees the connection alert.
        if (!F2DUtils.isNetworkAvailable(activity)) {
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
            return;
        }
        if (!isValidFieldsForm())
            return;

        // The progress bar goes up before the call is built, and onBackPressed checks it to decide
        // whether back cancels.
        showProgressBar();
        final String email = mFieldEmail.getText().toString().trim();
        // With a picture the fields go as text/plain multipart parts beside the image; without one
        // they go in a RegisterUserRequest body. Both branches send the same trimmed values.
        if (file != null) {
            Map<String, RequestBody> params = new HashMap<>();
            params.put("first_name", toRequestBody(mFieldFName.getText().toString().trim()));
            params.put("last_name", toRequestBody(mFieldLName.getText().toString().trim()));
            params.put("email", toRequestBody(email));
            params.put("password", toRequestBody(mFieldPassword.getText().toString().trim()));
            RequestBody rb = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The part name profile_image and the file's own name are what the server receives for
            // the upload.
            MultipartBody.Part body = MultipartBody.Part.createFormData("profile_image", file.getName(), rb);
            registerUser = new UserAdapter().getUserService().registerUserWithImage(body, params);
        } else {
            RegisterUserRequest registerUserRequest = new RegisterUserRequest();
            registerUserRequest.setFirstName(mFieldFName.getText().toString().trim());
            registerUserRequest.setLastName(mFieldLName.getText().toString().trim());
            registerUserRequest.setEmail(email);
            registerUserRequest.setPassword(mFieldPassword.getText().toString().trim());
            registerUser = new UserAdapter().getUserService().registerUser(registerUserRequest);
        }
        registerUser.enqueue(new Callback<F2DLaunchBean>() {
            @Override
            public void onResponse(Call<F2DLaunchBean> call, Response<F2DLaunchBean> response) {
                hideProgressBar();
                // The returned profile is stored in the application before navigating away.
                if (response.isSuccessful()) {
                    F2DLaunchBean registerResponse = response.body();
                    F2DApplication.setUserProfile(registerResponse);
                    doNavigateToDealsScreenAction(registerResponse);
                } else if (!call.isCanceled()) {
                    // 409 is HTTP Conflict: the email is already registered, so the message names
                    // it; any other error code gets the generic alert.
                    if (response.code() == 409)
                        activity.showAlert("User with this mail " + email + " already exists", "Ok", null);
                    else
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            }

            @Override
            public void onFailure(Call<F2DLaunchBean> call, Throwable t) {
                // Retrofit also calls onFailure after a cancel, so this check keeps a back press
                // from showing an error.
                if (!call.isCanceled())
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                hideProgressBar();
            }
        });
    }

    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Same checks and messages as the settings screen for the names and email, and the login
     * screen's message for an empty password.
     */
    private boolean isValidFieldsForm() {
        if (mFieldFName.getText().toString().trim().length() == 0) {
            mFieldFName.setError(activity.getResources().getString(R.string.text_fname_error));
            return false;
        }
        if (mFieldLName.getText().toString().trim().length() == 0) {
            mFieldLName.setError(activity.getResources().getString(R.string.text_lname_error));
            return false;
        }
        if (mFieldEmail.getText().toString().trim().length() == 0) {
            mFieldEmail.setError(activity.getResources().getString(R.string.text_email_error));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mFieldEmail.getText().toString().trim()).matches()) {
            mFieldEmail.setError(activity.getResources().getString(R.string.text_incorrect_email));
            return false;
        }
        if (mFieldPassword.getText().toString().trim().length() == 0) {
            showAlert(activity.getResources().getString(R.string.Password_incorrect), "Ok", null);
            return false;
        }
        return true;
    }

    /**
     * token is the session token from the sign-up answer, used to build the data service; the FCM
     * token read inside is what gets registered.
     */
    private void doRegisterDeviceAction(String token) {
        if (F2DUtils.isNetworkAvailable(activity)) {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // Until Firebase has issued a token, getToken returns null and the device is simply
            // not registered this time.
            if (fcmToken == null)
                return;

            RegisterDevice registerDeviceBody = new RegisterDevice();
            registerDeviceBody.setToken(fcmToken);
            registerDeviceBody.setPlatform("android");
            // Fire-and-forget: the outcome is only logged, and navigation does not wait for it.
            new UserAdapter().getDataService(token).registerDevice(registerDeviceBody).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.e("F2D", "token registered ");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e("F2D", "token registered failed");
                }
            });
        }
    }

    /**
     * Same as the login screen after a sign-in: register the device, clear the stack and open the
     * dashboard with dealId.
     */
    private void doNavigateToDealsScreenAction(F2DLaunchBean registerResponse) {
        doRegisterDeviceAction(registerResponse.getToken());
        // The stack is cleared first so back from the dashboard does not return to sign-up.
        F2DController.clearFragments(activity);

        F2DDashBoardFragment fragment = new F2DDashBoardFragment();
        // A dealId this screen was opened with is passed on unchanged to the dashboard; without
        // arguments the dashboard gets none.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("dealId", getArguments().getString("dealId"));
            fragment.setArguments(bundle);
        }
        F2DController.replaceFragment(activity, fragment, true, F2DDashBoardFragment.class.getName().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow set in initViews pops this screen off the stack.
                F2DController.popFragment((AppCompatActivity) getActivity());
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the request runs, back cancels it instead of leaving the screen.
        if (isLoadingWidgetShowing()) {
            // Hiding the bar first means a second back press leaves the screen normally.
            hideProgressBar();
            if (registerUser != null)
                registerUser.cancel();
            return true;
        }
        return super.onBackPressed();
    }
}
