/*
 * Shows the details of one store passed in as fragment arguments: a swipeable pager of its images
 * with a circle indicator, the brand name and logo, the address, phone and description, and
 * opening hours for each weekday. refreshLayout runs initObjects, updateUiComponents and
 * updateOriginalImage in that order, since the last two read the store that initObjects takes from
 * the "store" argument. Tapping the phone number places a call once CALL_PHONE is granted. The
 * navigate item in the toolbar opens directions to the store's coordinates, and tapping the camera
 * area previews the brand logo full screen.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.view.BigImageView;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class F2DStoreDetailsFragment extends F2DBaseFragment {


    private F2DDashBoardFragment parentFragment;
    private F2DMainActivity activity;
    private F2DTextView mTextViewAddress = null;
    private F2DTextView mTextViewSunday = null;
    private F2DTextView mTextViewMonday = null;
    private F2DTextView mTextViewTuesday = null;
    private F2DTextView mTextViewWednesday = null;
    private F2DTextView mTextViewThursday = null;
    private F2DTextView mTextViewFriday = null;
    private F2DTextView mTextViewSaturday = null;
    private F2DTextView mStoreName;
    private F2DTextView mTextViewMobile;
    private LinearLayout mLayoutCamera;
    private Dialog mAlertDialog;
    private CircularImage mImgeProfile;
    /**
     * deal and store are filled from the "result" and "store" arguments. The store drives every
     * view here, and most handlers return early while it is null.
     */
    private ConsumerDealsBean.Deal deal;
    private ConsumerDealsBean.Store store;

    private F2DTextView mTextDesc;
    private ViewPager mPagerImages;
    private CircleIndicator indicator;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        setHasOptionsMenu(true);
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        mTextViewAddress = (F2DTextView) view.findViewById(R.id.f2d_address);
        mStoreName = (F2DTextView) view.findViewById(R.id.f2d_store_name);
        mTextViewSunday = (F2DTextView) view.findViewById(R.id.f2d_text_sunday);
        mTextViewMonday = (F2DTextView) view.findViewById(R.id.f2d_text_monday);
        mTextViewTuesday = (F2DTextView) view.findViewById(R.id.f2d_text_tuesday);
        mTextViewWednesday = (F2DTextView) view.findViewById(R.id.f2d_text_wednesday);
        mTextViewThursday = (F2DTextView) view.findViewById(R.id.f2d_text_thursday);
        mTextViewFriday = (F2DTextView) view.findViewById(R.id.f2d_text_friday);
        mTextViewSaturday = (F2DTextView) view.findViewById(R.id.f2d_text_saturday);
        mLayoutCamera = (LinearLayout) view.findViewById(R.id.f2d_view_camera);
        mTextViewMobile = (F2DTextView) view.findViewById(R.id.f2d_text_mobile);
        mTextDesc = (F2DTextView) view.findViewById(R.id.f2d_text_desc);
        mPagerImages = (ViewPager) view.findViewById(R.id.f2d_viewpager_images);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        mImgeProfile = (CircularImage)view.findViewById(R.id.f2d_image_profile);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        // A call needs a phone number and the CALL_PHONE permission. Without the permission, the
        // user is asked for it when F2DUtils.checkIfAndroidMarshMellow() returns true, and the
        // call waits for a later tap.
        mTextViewMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(store != null && store.getPhone() != null){
                    if(ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED){
                       makeCall();
                    }else if (F2DUtils.checkIfAndroidMarshMellow()){
                        final String[] appPerms =
                                new String[]{Manifest.permission.CALL_PHONE};
                        F2DUtils.checkRuntimePermissions(getActivity(),appPerms,
                                "Need Permissions to take pics");
                    }

                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The navigate item is added in code rather than inflated, and it always shows as an
        // action.
        MenuItem item = menu.add("navigate");
        item.setIcon(R.drawable.icon_navigate);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (store == null)
                    return true;
                // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals.
                // For example, lat 52.37 and lon 4.89 give daddr=52.370000,4.890000, followed by
                // the address in parentheses.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", store.getLat(), store.getLon(), store.getAddress());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Setting the class name sends the intent straight to the Google Maps activity,
                // instead of letting the system choose a handler for the URI.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * ACTION_CALL dials without asking the user again, so its only caller here runs it after the
     * CALL_PHONE check; store must be non-null.
     */
    public void makeCall(){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + store.getPhone()));
        startActivity(callIntent);
    }

    private void updateOriginalImage() {
        // Without a store the profile view keeps its inflated default, as in updateUiComponents.
        // The store's brand is dereferenced directly. A null logo leaves the profile view
        // untouched.
        if (store == null)
            return;
        String profileImageUrl = store.getBrand().getLogo();
        if (profileImageUrl != null)
            Glide.with(this).load(profileImageUrl).dontAnimate().centerCrop().
                    placeholder(R.drawable.avatar).
                    error(R.drawable.avatar).
                    into(mImgeProfile);
    }
    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        initScreen();
    }

    private void initScreen() {
        initObjects();
        updateUiComponents();
        updateOriginalImage();
    }

    private void initObjects() {
        // A wrong argument type is caught and ignored, and an absent key simply yields null. A
        // null store makes updateUiComponents and updateOriginalImage return early.
        if(getArguments() != null){
            try{
                deal = (ConsumerDealsBean.Deal) getArguments().get("result");
                store = (ConsumerDealsBean.Store) getArguments().get("store");
            }catch (Exception e){

            }
        }
        // The preview dialog is rebuilt on each refresh, and showImageAlert reuses it for the
        // logo.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);
        mLayoutCamera.setOnClickListener(this);
    }

    private void updateUiComponents() {
        if(store == null)
            return;
        // The pager appears only when the store has images. The adapter reads the store's image
        // list on every call, so its page count follows the current store.
        if(!store.getImages().isEmpty()){
            mPagerImages.setVisibility(View.VISIBLE);
            mPagerImages.setAdapter(new CustomPagerAdapter(activity));
            indicator.setViewPager(mPagerImages);
        }else {
            mPagerImages.setVisibility(View.GONE);
        }

        // The street address goes on the first line, then postcode and city on a second line.
        mTextViewAddress.setText(store.getAddress() + "\n" + store.getPostcode() + " " + store.getCity());
        mTextViewMobile.setText(store.getPhone());
        mTextDesc.setText(store.getDescription());
        mStoreName.setText(store.getBrand().getName());

        // Each weekday row gets its opening and closing times stripped of seconds before
        // setNullCheckToView combines them.
        setNullCheckToView(mTextViewSunday,
                F2DUtils.getTimeWithoutSecs(store.getSundayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getSundayTill()));
        setNullCheckToView(mTextViewMonday,
                F2DUtils.getTimeWithoutSecs(store.getMondayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getMondayTill()));
        setNullCheckToView(mTextViewTuesday,
                F2DUtils.getTimeWithoutSecs(store.getTuesdayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getTuesdayTill()));
        setNullCheckToView(mTextViewWednesday,
                F2DUtils.getTimeWithoutSecs(store.getWednesdayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getWednesdayTill()));
        setNullCheckToView(mTextViewThursday,
                F2DUtils.getTimeWithoutSecs(store.getThursdayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getThursdayTill()));
        setNullCheckToView(mTextViewFriday,
                F2DUtils.getTimeWithoutSecs(store.getFridayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getFridayTill()));
        setNullCheckToView(mTextViewSaturday,
                F2DUtils.getTimeWithoutSecs(store.getSaturdayFrom()),
                F2DUtils.getTimeWithoutSecs(store.getSaturdayTill()));
    }
    /**
     * Every row is made visible. When both times are null the row shows a dash; otherwise the two
     * times, joined by three spaces, pass through getTimeWithoutSecs a second time.
     */
    private void setNullCheckToView(F2DTextView v,String from,String till){
        if(from == null && till == null){
            v.setVisibility(View.VISIBLE);
            v.setText("  -  ");
        }else {
            v.setVisibility(View.VISIBLE);
            v.setText(F2DUtils.getTimeWithoutSecs(from + "   " + till));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.f2d_view_camera:{
                // The camera area previews the store's brand logo; no store or no logo means no
                // dialog.
                String imageUrl = store == null ? null : store.getBrand().getLogo();
                if(imageUrl != null){
                    showImageAlert(imageUrl);
                }
            }break;
        }
    }
    private void showImageAlert(String res){
        BigImageView bigImageView = (BigImageView) mAlertDialog.findViewById(R.id.image_preview1);
        bigImageView.showImage(Uri.parse(res));
        mAlertDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_details;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Builds one page per store image by inflating layout_image and loading the URL at that
     * position, with the app logo as placeholder.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return store.getImages().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.layout_image, container,
                    false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.f2d_image);
            Glide.with(activity)
                    .load(store.getImages().get(position))
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.ab_logo)
                    .into(imageView);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the inflated page view, cast to LinearLayout before removal, so the root
            // of layout_image is expected to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }
    }
}
