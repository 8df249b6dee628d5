/*
 * Shows a profile image full screen and lets the user replace and upload it. The image URL arrives
 * in the fragment arguments. The toolbar edit action checks the storage and camera permissions,
 * then a dialog sends the user to the gallery or the camera. onActivityResult turns either choice
 * into outputFileUri, a file URI, shows the image and reveals the save and cancel buttons. Save
 * uploads that file as multipart data, stores the returned user in the application-wide launch
 * bean and leaves the screen; outputFileUri is the state these steps share, so save is shown only
 * once a pick has set it.
 */
package com.galderix.f2d.fragment.dashboard.settings;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.piasy.biv.view.BigImageView;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.Utils.RealPathUtil;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class ImageFullFragment extends F2DBaseFragment{
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
     * (1) from a camera shot (2); they must stay distinct.
     */
    private static final int ACTION_REQUEST_GALLERY = 1;
    private static final int ACTION_REQUEST_CAMERA = 2;
    private ImageView mImageGallery,mImageCamera,saveButton,cancelButton;
    private BigImageView full_profile;
    private Uri selectedImageUri;
    /**
     * File URI of the image to upload. The camera branch sets it before launching the camera, and
     * the gallery result sets it from the resolved path; save and the camera result read its path.
     */
    private Uri outputFileUri;
    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    /**
     * The upload request in flight, built anew on each save tap.
     */
    private Call<F2DLaunchBean.User> updateUser;
    /**
     * Value of the "ImageUrl" argument; when it is absent the viewer stays empty.
     */
    private String imageUrl;


    private BottomSheetBehavior behavior;

    private View mLayoutBottomSheet;

    public String photoFileName = "photo.jpg";

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        parentFragment.setTitle("Profile Image", null);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        mLayoutBottomSheet = view.findViewById(R.id.f2d_bottom_sheet);
        mImageCamera = (ImageView) view.findViewById(R.id.f2d_image_camera);
        // The camera and gallery icons get empty listeners; a source is chosen through the toolbar
        // edit action and the dialog in openImageIntent instead.
        mImageCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mImageGallery = (ImageView) view.findViewById(R.id.f2d_image_gallery);
        saveButton = (ImageView) view.findViewById(R.id.f2d_image_save);
        cancelButton = (ImageView) view.findViewById(R.id.f2d_image_cancel);
        mImageGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        behavior = BottomSheetBehavior.from(mLayoutBottomSheet);


        full_profile = (BigImageView) view.findViewById(R.id.profile_image_full);

        // The fragment must be created with an arguments bundle, since it is read without a null
        // check; only the image URL inside it is optional.
        imageUrl = getArguments().getString("ImageUrl");
        if (imageUrl!=null){
            full_profile.showImage(Uri.parse(imageUrl));
        }

        // Save and cancel start hidden, because there is nothing to upload until a new image has
        // been picked.
        toggleSaveCancel(true);
        uploadButtonListener();



    }
    private void uploadButtonListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is visible only after a pick has set outputFileUri, so this path names the
                // chosen or captured file; a file that no longer exists gives the toast below
                // instead of a request.
                File file =  new File(outputFileUri.getPath());
                if(file.exists()){
                    RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                    // MultipartBody.Part is used to send also the actual filename
                    MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("profile_image", file.getName(), mFile);

                    // The progress bar stays up until one of the callbacks runs, and while it
                    // shows, onBackPressed swallows back presses.
                    showProgressBar();
                    // The image is the only part sent; the map of other form fields is empty, and
                    // the request is authorised with the token cached in the launch bean.
                    updateUser = new UserAdapter().getDataService(F2DApplication.launchBean.getToken()).updateUserWithImage(fileToUpload, new HashMap<String, RequestBody>());
                    updateUser.enqueue(new Callback<F2DLaunchBean.User>() {
                        @Override
                        public void onResponse(Call<F2DLaunchBean.User> call, final Response<F2DLaunchBean.User> response) {
                            hideProgressBar();
                            Log.e("F2D", "url = " + call.request().url());
                            if (response.isSuccessful()) {
                                F2DLaunchBean.User userData = response.body();
                                if (userData.getProfileImage()==null){//the response may lack the profile image
                                    userData.setProfileImage(F2DApplication.launchBean.getUser().getProfileImage());//so keep the cached one
                                }
                                // The merged user replaces the cached one and is handed to
                                // setUserProfile before going back, so screens shown after this
                                // one read the new image.
                                F2DApplication.launchBean.setUser(userData);
                                F2DApplication.setUserProfile(F2DApplication.launchBean);
                                activity.onBackPressed();
                            }  else {
                                // A cancelled call gets no alert; any other error reply or failure
                                // shows the same generic error.
                                if (!call.isCanceled()) {
                                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                            hideProgressBar();
                            if (!call.isCanceled()) {
                                showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                            }
                        }
                    });
                }
                else {
                    Toast.makeText(getContext(),"No File attached", Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * true hides both buttons and false shows both, so they always change together.
     */
    private void toggleSaveCancel(boolean hide){
        if (hide) {
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        else{
            saveButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    private void doCameraButtonAction() {
        // Opens the source dialog only when both the storage write and camera permissions are
        // granted. Otherwise, where F2DUtils reports the runtime-permission platform, both
        // permissions are requested; this method does not reopen the dialog afterwards, so the
        // user taps edit again. If neither condition holds, nothing happens.
        if (ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)==PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)==
                        PERMISSION_GRANTED &&ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)==PERMISSION_GRANTED &&ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)==PERMISSION_GRANTED)
        {openImageIntent(true);}

        else if (F2DUtils.checkIfAndroidMarshMellow()) {
            String[] permissionsString = { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
            F2DUtils.checkRuntimePermissions(getActivity(), permissionsString, "Need Permissions to take pics");    }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // The shared toolbar menu is inflated and its edit item is made visible; that item starts
        // the image change.
        menu.findItem(R.id.action_edit).setVisible(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            doCameraButtonAction();
        }
        // Returning false, even for the edit item, lets other handlers of the menu event still see
        // it.
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * A back press is swallowed while the upload runs, so its reply never reaches a screen that
     * was left.
     */
    @Override
    public boolean onBackPressed() {
        return isLoadingWidgetShowing() || super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_full_image;
    }


    /**
     * With permit false only a toast is shown; the one call in this class passes true.
     */
    private void openImageIntent(boolean permit) {
       if (permit){
           final CharSequence[] items = { "Gallery",
                   "Camera" };
           AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
           builder.setTitle("Choose Image Source");
           builder.setItems(items, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int item) {

                   // item is the index into items: 0 for Gallery, 1 for Camera.
                   if (item == 0) {
                       Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                       intent.setType("image/*");
                       // EXTRA_LOCAL_ONLY asks for images already on the device, since the pick
                       // must later resolve to a local file path.
                       intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                       Intent chooser = Intent.createChooser(intent, "Choose a Picture");
                       startActivityForResult(chooser, ACTION_REQUEST_GALLERY);

                   } else if (item == 1) {


                       final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                       intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                       intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                           final File root;
                           // The picture goes into an F2d folder on external storage when that
                           // storage is mounted, else into the app cache directory; mkdirs creates
                           // the folder on first use.
                           if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                               root = new File(Environment.getExternalStorageDirectory(), "F2d");
                           } else{
                               root = getActivity().getCacheDir();
                           }
                           if (!root.exists()) {
                               root.mkdirs();
                           }


                           // The name carries the time to the second: picture_, then the date, T,
                           // the time and .jpg. Two shots taken within the same second therefore
                           // reuse one file.
                           final String fname = "picture_"+ new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + ".jpg";
                           final File pictureFile = new File(root, fname);

                           // The camera app gets a content URI from the FileProvider whose
                           // authority is the package name plus ".provider", while outputFileUri
                           // keeps a file URI for the same file so its path can be read back
                           // later.
                           Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", pictureFile);
                           intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                           outputFileUri = Uri.fromFile(pictureFile);

                       startActivityForResult(intent, ACTION_REQUEST_CAMERA);

                   }
               }

           });
           builder.show();
       }
       else{
           Toast.makeText(getActivity(),"No permission is granted",Toast.LENGTH_SHORT).show();
       }
   }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case ACTION_REQUEST_GALLERY:
                // A null intent, as when the picker returns no data, leaves the screen unchanged.
                if (intent!=null) {
                    // The gallery returns a content URI. It is resolved to a real path because the
                    // upload reads a File; an image that cannot be read gives no path.
                    String realPath = getRealPathFromURI(intent.getData(), getActivity());
                    if (realPath == null) {
                        Toast.makeText(getContext(),"No File attached", Toast.LENGTH_LONG).show();
                        break;
                    }
                    toggleSaveCancel(false);
                    outputFileUri = Uri.fromFile(new File(realPath));
                    full_profile.showImage(intent.getData());
                }
                break;
            case ACTION_REQUEST_CAMERA:
                // Success is judged by whether the capture file exists at outputFileUri, not by
                // resultCode; if it exists it is shown and save becomes available, otherwise the
                // buttons stay as they were.
                File imgFile = new  File(outputFileUri.getPath());
                 F2DUtils.getRotatedBitmap(imgFile);
                 if (imgFile.exists()) {
                     full_profile.showImage(outputFileUri);
                     toggleSaveCancel(false);
                 }
                 break;
            // Any other request code hides save and cancel.
            default:
                toggleSaveCancel(true);
                break;
        }
    }

    /**
     * Picks the RealPathUtil resolver by API level: below 11, 11 to 18, or 19 and above. Only the
     * last branch can throw URISyntaxException, which is printed and leaves realPath null; the
     * gallery result treats a null path as no file attached.
     */
    public String getRealPathFromURI(Uri contentUri, Activity context)
    {
        String realPath=null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(context, contentUri);

// SDK >= 11 && SDK < 19
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            realPath = RealPathUtil.getRealPathFromURI_API11to18(context, contentUri);

// SDK >= 19
        else
        {
            try {
                realPath = RealPathUtil.getPath(context, contentUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return realPath;
    }

    /**
     * Left empty; the handlers that act are the save and cancel listeners and the menu's edit
     * action.
     */
    @Override
    public void onClick(View v) {

    }
}
