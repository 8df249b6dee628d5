/*
 * Shows one deal: its product image, prices, discount, title, description and store logo, plus a
 * horizontal strip of other deals, and toolbar actions to chat, accept the deal or share it. The
 * deal comes either from the "result" argument or, when a "dealId" argument is present, from
 * getDealBy; a successful fetch then runs the handshake check, which otherwise runs straight from
 * makeScreenNetworkCall. The handshake answer sets isShow, and invalidateOptionsMenu rebuilds the
 * toolbar so the accept action follows it. The chat and accept actions open F2DChatScreenFragment
 * with an existing roomId or with one returned by initiateChat. The deal field is shared by every
 * step and is swapped when a matched deal is tapped; pending calls are canceled in onDestroy.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.view.BigImageView;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.InitiateChatRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.HandShakeDto;
import com.galderix.f2d.api.response.deals.InitiateChatBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Product details
 */
public class F2DProductDetailsFragment extends F2DBaseFragment{

    /**
     * Host activity, used for the action bar, menu rebuilds, resources and the dialog context; set
     * by the cast in initViews.
     */
    private F2DMainActivity activity = null;
    /**
     * Dashboard that holds this screen; it sets the title and is the container for every push and
     * pop done here.
     */
    private F2DDashBoardFragment parentFragment = null;
    private F2DLaunchBean launchBean = null;
    private F2DLaunchBean.User f2dUser;
    private F2DEditText mFieldOriginalPrice = null;
    private F2DEditText mFieldOfferPrice = null;
    private F2DEditText mFieldDiscountPrice = null;
    private F2DEditText mFieldDiscountPercentage = null;
    private F2DTextView mTextProdTitle = null;
    private F2DTextView mTextProdDesc = null;
    private F2DTextView mTextMoreDeals = null;
    private ImageView mImageProductLogo = null;
    private Dialog mAlertDialog = null;
    private LinearLayout mLayoutCamera = null;
    private RecyclerView mListMatched = null;
    private CircularImage mImgeProfile = null;
    private ScrollView scroll = null;

    /**
     * Currency prefix from the string resources, put in front of both formatted prices.
     */
    private String currency=null;

    /**
     * Deal on screen, read by the click handlers, the menu, sharing and the chat requests; it is
     * set from the "result" argument, from the fetch response, or from a tapped matched deal.
     */
    private ConsumerDealsBean.Deal deal = null;
    /**
     * Pending fetch by id, kept so onDestroy can cancel it.
     */
    private Call<ConsumerDealsBean.Deal> getDealCall = null;
    /**
     * When not null, the deal is fetched by this id and the handshake check sends it instead of
     * the deal's own id.
     */
    private String dealId =null;
    /**
     * Store from the "store" argument; its brand logo is tried first for the profile image and it
     * is passed on to the store details screen.
     */
    private ConsumerDealsBean.Store store=null;
    /**
     * When set, the accept action and a successful fetch open this chat room directly instead of
     * asking the server for one.
     */
    private String roomId = null;
    /**
     * The "store_deal" argument: the id of the deal the screen was opened with, 0 when absent.
     */
    private int store_deal;

    /**
     * Replaced in initScreen by the "matchedDeals" argument, so it can become null; the strip
     * adapter reads it by position.
     */
    private ArrayList<ConsumerDealsBean.Deal> matchedDealsList = new ArrayList<>();

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both casts throw ClassCastException if the screen is hosted by any other activity or
        // parent fragment.
        activity = (F2DMainActivity)getActivity();
        parentFragment = (F2DDashBoardFragment)getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mImageProductLogo = (ImageView)view.findViewById(R.id.f2d_image_product);
        mFieldOriginalPrice = (F2DEditText)view.findViewById(R.id.f2d_field_price_original);
        mFieldOfferPrice = (F2DEditText)view.findViewById(R.id.f2d_field_price_offer);
        mFieldDiscountPrice = (F2DEditText)view.findViewById(R.id.f2d_field_price_discount);
        mFieldDiscountPercentage = (F2DEditText)view.findViewById(R.id.f2d_field_price_dis_per);
        mTextProdTitle = (F2DTextView)view.findViewById(R.id.f2d_text_product_title);
        mTextProdDesc = (F2DTextView)view.findViewById(R.id.f2d_text_product_desc);
        mLayoutCamera = (LinearLayout)view.findViewById(R.id.f2d_view_camera);
        mListMatched = (RecyclerView)view.findViewById(R.id.f2d_list_matched);
        mImgeProfile = (CircularImage)view.findViewById(R.id.f2d_image_profile);
        // Read once here; updateScreenUIComponents prefixes it to both prices.
        currency = getString(R.string.currency);
        scroll = (ScrollView)view.findViewById(R.id.f2d_layout_scroll);
        mTextMoreDeals = (F2DTextView)view.findViewById(R.id.f2d_text_moredeal);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();

        // Profile is read again on every refresh; initScreenObjects takes the user from it and
        // every network call takes its token.
        launchBean = F2DApplication.getUserProfile();

        initScreen();
    }

    private void initScreen(){

        initScreenObjects();

        // A deal already on screen, fetched or tapped, is kept instead of being reset to the
        // argument one.
        if(deal == null){
            try {
                // A missing bundle or a value of another type throws, and the empty catch leaves
                // deal null, so nothing is drawn.
                deal = (ConsumerDealsBean.Deal) getArguments().get("result");
            }catch (Exception e){
            }
        }

        store=(ConsumerDealsBean.Store) getArguments().get("store");
        store_deal=getArguments().getInt("store_deal");
        // Raw cast; the list element type is not checked here, and a row bind would fail on a
        // non-deal element.
        matchedDealsList = (ArrayList) getArguments().get("matchedDeals");



        if(deal != null){
            updateScreenUIComponents();
            updateOriginalImage();
            // The strip and its label appear only with more than one deal; with one deal or none
            // the label is hidden and no adapter is set.
            if(matchedDealsList!=null&&matchedDealsList.size()>1){
                mListMatched.setAdapter(new MatchedDealsListAdapter());
                mTextMoreDeals.setVisibility(View.VISIBLE);
                // The label names the brand from the deal's own user store, not from the "store"
                // argument.
                mTextMoreDeals.setText("More deals from "+deal.getUser().getStore().getBrand().getName());
            }else{
                mTextMoreDeals.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void makeScreenNetworkCall() {
        // All four ids come from the arguments; room is only stored, while otherUserID takes part
        // in the handshake check.
        dealId=getArguments().getString("dealId");
        roomId=getArguments().getString("roomId");
        otherUserID=getArguments().getString("otherUserID");
        room=getArguments().getString("room");

        // With an id the deal is fetched first and the handshake check runs from the fetch
        // response; otherwise the check uses the deal passed in.
        if(dealId!=null)
        doFetchDealData();
        else
            is_handshake();
    }

    /**
     * Builds the preview dialog and sets up the matched deals strip; it runs on every initScreen
     * call and adds its decoration and touch listener to the same RecyclerView each time.
     */
    private void initScreenObjects(){

        f2dUser = launchBean.getUser();

        // One dialog is built per call and reused by showImageAlert, which looks up image_preview1
        // inside this layout.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.layout_image_preview);

        // Horizontal, not reversed, so the matched deals scroll sideways inside the vertical
        // ScrollView.
        mListMatched.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mListMatched.addItemDecoration(new SimpleDividerItemDecoration(activity));

        mListMatched.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Keep the parent from taking over the gesture when a secondary pointer lifts.
                if (e.getAction() == MotionEvent.ACTION_POINTER_UP) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Always return false to inform RecyclerView not to intercept touch events.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // This method will not be called as we are returning false
                // in onInterceptTouchEvent.
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }
    /**
     * Other user's id from the arguments; when present it replaces the deal owner's id in the
     * handshake check.
     */
    private String otherUserID = null;
    private String room = null;

    /**
     * Fills the image, prices, discount and texts from the deal field; it runs on first load, on a
     * fetch response and on a matched deal tap, and it needs deal to be non-null.
     */
    private void updateScreenUIComponents(){

        parentFragment.setTitle("Deal details", null);
        String imageStr = deal.getProductImage();
        // Without a product image URL the image view is hidden rather than showing the
        // placeholder.
        if (imageStr != null) {
            mImageProductLogo.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(imageStr)
                    .placeholder(R.drawable.f2dplaceholder)
                    .centerCrop()
                    .into(mImageProductLogo);
        }else{
            mImageProductLogo.setVisibility(View.GONE);
        }

        // Two decimal places with at least one integer digit, so 7.5 becomes "7.50".
        DecimalFormat f = new DecimalFormat("#0.00");
        DecimalFormat f1 = new DecimalFormat("#0");
        // Clicks on the product image and the camera layout both reach onClick, which tells them
        // apart by view id.
        mImageProductLogo.setOnClickListener(this);
        mLayoutCamera.setOnClickListener(this);
        mImageProductLogo.setOnClickListener(this);
        try {
            // Values longer than five characters shrink to 12sp: 1234.5 formats as "1234.50",
            // seven characters, so it shrinks; 99.0 gives "99.00", five characters, so it keeps
            // the default size.
            if (getValue(f, deal.getPriceFrom()).length() > 5) {
                mFieldOriginalPrice.setText(currency+getValue(f, deal.getPriceFrom()));
                mFieldOriginalPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            } else {
                mFieldOriginalPrice.setText(currency+getValue(f,deal.getPriceFrom()));

            }
            if (getValue(f, deal.getPriceTo()).length() > 5) {
                mFieldOfferPrice.setText(currency+getValue(f,deal.getPriceTo()));
                mFieldOfferPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            } else {
                mFieldOfferPrice.setText(currency+getValue(f,deal.getPriceTo()));
            }
            // The discount price field shows the deal's count, not a price.
            mFieldDiscountPrice.setText(deal.getCount() + "");
            // The discount is rounded half up: 24.6 gives "25 %". Either branch below then
            // overwrites this text.
            mFieldDiscountPercentage.setText((int)Math.round(deal.getDiscount())+" %");
            // Equal prices mean there is no discount, so 50.0 to 50.0 shows "-" for both the
            // original price and the percentage.
            if(Double.compare(deal.getPriceFrom(),deal.getPriceTo())==0){
                mFieldOriginalPrice.setText("-");
                mFieldDiscountPercentage.setText("-");
            }else {
                mFieldDiscountPercentage.setText((int)Math.round(deal.getDiscount())+"%");
            }
            mTextProdTitle.setText(deal.getTitle());
            mTextProdDesc.setText(deal.getDescription());

        }catch (Exception e){}
    }

    /**
     * Formats an amount with the given pattern; null and zero both give "0.0", which is three
     * characters and never triggers the smaller font.
     */
    private String getValue(DecimalFormat f, Double amount){
        // Comparing the Double with 0.0 unboxes it, so the null test must come first.
        if(amount != null && amount !=0.0){
            return f.format(amount);
        }else{
            return "0.0";
        }
    }

    /**
     * Loads the brand logo into the round profile image, taking it from the "store" argument first
     * and from the deal's user store when that first chain throws.
     */
    private void updateOriginalImage(){
        try{
            // A null store or brand throws here and sends control to the fallback; a store whose
            // logo is null loads nothing and skips the fallback.
            if(store.getBrand().getLogo()!=null
                    ) {
                String imageStr = store.getBrand().getLogo();
                if (imageStr != null) {
                    Glide.with(this)
                            .load(imageStr)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.avatar)
                            .error(R.drawable.avatar)
                            .into(mImgeProfile);
                }
            }

        }catch (Exception e){
            try {
                // Any break in this chain is swallowed, leaving the view as it was.
                String imageStr = deal.getUser().getStore().getBrand().getLogo();
                if (imageStr != null) {
                    Glide.with(this)
                            .load(imageStr)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.avatar)
                            .error(R.drawable.avatar)
                            .into(mImgeProfile);
                }
            }catch (Exception e1){}
        }
    }
    @Override
    public void onClick(View view) {

        // The view id picks the action: the product image opens the full-size preview and the
        // camera layout opens the store details screen.
        int id = view.getId();
        switch (id){
            case R.id.f2d_image_product:{
                String imageStr = deal.getProductImage();
                if(imageStr != null) {
                    showImageAlert(imageStr);
                }
                return;
            }
            case R.id.f2d_view_camera:{
                F2DStoreDetailsFragment f2DStoreDetailsFragment = new F2DStoreDetailsFragment();
                Bundle bundle = new Bundle();
                // The store details screen gets both the shown deal and the store from the
                // arguments.
                bundle.putParcelable("result", deal);
                bundle.putParcelable("store",store);
                f2DStoreDetailsFragment.setArguments(bundle);
                F2DController.replaceChildFragment(getParentFragment(), f2DStoreDetailsFragment, true);
                return;
            }
        }
    }

    /**
     * Shows the URL in the zoomable image view of the dialog built in initScreenObjects, so
     * initScreenObjects must have run first.
     */
    private void showImageAlert(String url) {
        BigImageView f2d_product_image = (BigImageView) mAlertDialog.findViewById(R.id.image_preview1);
        f2d_product_image.showImage(Uri.parse(url));
        mAlertDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_details;
    }

    @Override
    public boolean isBackEnabled()
    {
        return true;
    }

    /**
     * The chat action shows when isChatAvailable is true, but the is_chat check below overrides
     * it: with isChatAvailable true and is_chat false, chat ends up hidden. Accept also needs
     * isShow, and share always shows.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        MenuItem menuActionChat = menu.findItem(R.id.action_chat);
        MenuItem menuActionDeal = menu.findItem(R.id.action_accept_deal);
        MenuItem menuActionShare = menu.findItem(R.id.action_share);

        if(deal!=null&&deal.getIsChatAvailable()!=null&&deal.getIsChatAvailable()) {
            menuActionChat.setVisible(true);
            menuActionChat.setEnabled(true);
            if(isShow){
                menuActionDeal.setVisible(true);
                menuActionDeal.setEnabled(true);
            }
        }
        // This check runs last and decides the final visibility of both chat and accept.
        if(deal!=null&&deal.getIs_chat()!=null&&deal.getIs_chat()) {
            menuActionChat.setVisible(true);
            menuActionChat.setEnabled(true);
            if(isShow){
                menuActionDeal.setVisible(true);
                menuActionDeal.setEnabled(true);
            }
        }else{
            menuActionChat.setVisible(false);
            menuActionChat.setEnabled(false);
            menuActionDeal.setVisible(false);
            menuActionDeal.setEnabled(false);
        }


        menuActionShare.setVisible(true);
        menuActionShare.setEnabled(true);

    }
    /**
     * Runs on each menu preparation, so accept follows isShow once the handshake answer calls
     * invalidateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu (Menu menu ){
        // When isShow is false the check stops before touching deal; when it is true, deal must be
        // non-null.
        if(!isShow|| deal.getIs_chat()==null|| !deal.getIs_chat()) {
            menu.findItem(R.id.action_accept_deal).setVisible(false);
            menu.findItem(R.id.action_accept_deal).setEnabled(false);
        }
        else{
            menu.findItem(R.id.action_accept_deal).setVisible(true);
            menu.findItem(R.id.action_accept_deal).setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            case R.id.action_chat:{
                // A plain chat request passes is_agreed false; the accept action below passes
                // true.
                doInitiateChat(false);
                return true;
            }

            case R.id.action_accept_deal:{
                // With a known room the chat screen opens at once with is_agreed true; without
                // one, a room is requested first.
                if(roomId!=null){
                    F2DChatScreenFragment chatFragment = new F2DChatScreenFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("roomId", roomId);
                    bundle.putString("room",roomId+"");
                    bundle.putSerializable("deal", deal);
                    bundle.putString("uid","uid");
                    bundle.putString("dealId",deal.getId()+"");
                    bundle.putString("imageUrl", deal.getProductImage());
                    bundle.putString("title", deal.getTitle());
                    bundle.putBoolean("deal_active", deal.getIsActive());
                    bundle.putString("otherUserID",deal.getUser().getId()+"");
                    bundle.putString("originalPrice",deal.getPriceTo()+"");
                    bundle.putBoolean("is_agreed",true);

                    bundle.putBoolean("is_dealing",deal.getIs_deal_allowed());
                    chatFragment.setArguments(bundle);
                      F2DController.replaceChildFragment(parentFragment, chatFragment, true);
                }else{
                    doInitiateChat(true);
                }
                return true;
            }
           case R.id.action_share:{
                shareTextUrl();
                return true;
            }
        }
        return false;
    }
    /**
     * Shares a text link built from the deal's image, title, offer price and id through the system
     * chooser.
     */
    private void shareTextUrl() {
        String url = deal.getProductImage();
        // A missing image URL, or one shorter than three characters, is replaced by a fixed logo
        // URL.
        if(url==null||url.length()<3){
            url="https://cdn.deals.example/logo.png";
        }

        // The description reads title, "::", the now_only text and the offer price; for example a
        // price of 20.0 appears as "20.0".
        String pre=deal.getTitle()+"::"+getString(R.string.now_only)+" "+deal.getPriceTo()+"";
        try {
            // Only the description is URL-encoded; if encoding fails, the raw text is kept and the
            // stack trace is printed.
            pre= URLEncoder.encode(pre,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded description goes in sd and the deal id in ct, and the image URL is put in si
        // as it is.
        String shareLink="https://links.deals.example/?link=http://www.deals.example/app/&apn="+activity.getPackageName()+"&amv=3&ibi=com.f2d&ius=com.f2d&si="+url+"&st=Free2Deal&&sd="+pre+"&ct="+deal.getId();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, deal.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, shareLink);
        startActivity(Intent.createChooser(share, "Share "+deal.getTitle()));
    }
    /**
     * Feeds the horizontal strip from matchedDealsList; tapping a row makes that deal the one on
     * screen.
     */
    public class MatchedDealsListAdapter extends RecyclerView.Adapter<MatchedDealsListAdapter.CustomViewHolder>{

        public class CustomViewHolder extends RecyclerView.ViewHolder{

            ImageView mImageIcon = null;
            F2DTextView mTextTitle = null;
            public CustomViewHolder(View itemView) {
                super(itemView);
                mImageIcon = (ImageView)itemView.findViewById(R.id.f2d_image_product);
                mTextTitle = (F2DTextView)itemView.findViewById(R.id.f2d_text_product_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Scrolls to the top so the refreshed details are in view, then swaps the
                        // deal and rebuilds the menu. The logo is not reloaded and the handshake
                        // is not asked again, so isShow keeps its last value.
                        scroll.scrollTo(0, 0);
                     deal = matchedDealsList.get(CustomViewHolder.this.getAdapterPosition());
                        updateScreenUIComponents();
                        activity.invalidateOptionsMenu();
                    }
                });
            }
        }

        @Override
        public MatchedDealsListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with no parent, so the row root's layout parameters are not applied against
            // the RecyclerView.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_matched_row, null);
            MatchedDealsListAdapter.CustomViewHolder customViewHolder = new MatchedDealsListAdapter.CustomViewHolder(rowView);
            return customViewHolder;
        }

        @Override
        public void onBindViewHolder(MatchedDealsListAdapter.CustomViewHolder holder, int position) {

            // This local deal hides the field of the same name; only the row's own deal is read
            // here.
            ConsumerDealsBean.Deal deal = matchedDealsList.get(position);

            String imageStr = deal.getProductImage();
            if(imageStr!=null){
                Glide.with(F2DProductDetailsFragment.this)
                        .load(imageStr)
                        .dontAnimate()
                        .centerCrop()
                        .into(holder.mImageIcon);
            }else{
                // Rows without an image show the app logo instead of the previous row's image.
                holder.mImageIcon.setImageResource(R.drawable.ab_logo);
            }
            holder.mTextTitle.setText(deal.getTitle());
        }
        @Override
        public int getItemCount() {
            return matchedDealsList.size();
        }
    }
    /**
     * Pending chat request, kept so onDestroy can cancel it.
     */
    private Call<InitiateChatBean> chatBeanCall = null;
    /**
     * Opens the chat screen for the roomId field, popping this screen first so that going back
     * from the chat skips it.
     */
    private void authenticateUserWithEmailforChat(){
        F2DChatScreenFragment chatFragment = new F2DChatScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid","uid");
        bundle.putString("roomId", roomId);
        bundle.putString("room",roomId);
        bundle.putString("imageUrl", deal.getProductImage());
        bundle.putString("originalPrice",deal.getPriceTo()+"");
        bundle.putParcelable("deal", deal);
        bundle.putParcelable("dealId", deal);
        bundle.putBoolean("deal_active",deal.getIsActive());
        bundle.putString("title",deal.getTitle());
        bundle.putBoolean("is_dealing",deal.getIs_deal_allowed());
        chatFragment.setArguments(bundle);
        F2DController.popChildFragment(parentFragment);
        F2DController.replaceChildFragment(parentFragment, chatFragment, true);
    }
    /**
     * The deal sent is the one on screen (fetched by id, or tapped among the matched deals);
     * user_deal is 0 for a consumer and 1 otherwise.
     */
    private void doInitiateChat(final boolean is_agreed) {
        InitiateChatRequest initiateChatRequest = new InitiateChatRequest();
        Log.d("chat",deal.getId()+"");
        initiateChatRequest.setDeal(deal.getId());
        if(launchBean.getUser().isConsumer()) {
            initiateChatRequest.setUser_deal(0);
            Log.d("chat","0");
        }
        else{
            initiateChatRequest.setUser_deal(1);
            Log.d("chat","1");
        }


        // Stored in a field so onDestroy can cancel it; a canceled call shows no error alert.
        chatBeanCall = new UserAdapter().getDataService(launchBean.getToken()).initiateChat(initiateChatRequest);
        chatBeanCall.enqueue(new Callback<InitiateChatBean>() {
            @Override
            public void onResponse(Call<InitiateChatBean> call, Response<InitiateChatBean> response) {
                hideProgressBar();
                if(response.isSuccessful()){
                    F2DChatScreenFragment chatFragment = new F2DChatScreenFragment();
                    Bundle bundle = new Bundle();
                    Log.d("chat",response.raw().toString());
                    bundle.putString("roomId", response.body().getRoomId());
                    bundle.putString("room",response.body().getRoomId()+"");
                    bundle.putSerializable("deal", deal);
                    bundle.putString("uid","uid");
                    bundle.putString("dealId",deal.getId()+"");
                    bundle.putString("imageUrl", deal.getProductImage());
                    bundle.putString("title", deal.getTitle());
                    bundle.putBoolean("deal_active", deal.getIsActive());
                    bundle.putString("otherUserID",deal.getUser().getId()+"");
                    bundle.putString("originalPrice",deal.getPriceTo()+"");
                    bundle.putBoolean("is_agreed",is_agreed);
                    bundle.putBoolean("is_dealing",deal.getIs_deal_allowed());
                    chatFragment.setArguments(bundle);
                    F2DController.replaceChildFragment(parentFragment, chatFragment, true);
                }else {
                    // An unsuccessful response shows the generic error unless the call was
                    // canceled, and the screen stays open.
                    if(!call.isCanceled()){
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }
            }

            @Override
            public void onFailure(Call<InitiateChatBean> call, Throwable t) {
                hideProgressBar();
                if(!call.isCanceled()){
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            }
        });
    }
    /**
     * Controls the accept action: false until the handshake check answers, then true unless the
     * server reports that the user already agreed.
     */
    private boolean isShow=false;
    private Call<HandShakeDto> handShakeCall=null;
    /**
     * Asks the server whether the handshake for this deal and user is done, and sets isShow from
     * the answer.
     */
    public void is_handshake(){

        // Without a network, an alert is shown and the screen is popped at once.
        if(F2DUtils.isNetworkAvailable(getActivity())) {

            Call<HandShakeDto> call=null;
            // Opened by id, the check uses the ids from the arguments, or the fetched deal's owner
            // when they lack the other user; otherwise it uses the passed deal's own id and its
            // owner's id.
            if(dealId!=null){
                call= new UserAdapter().getDataService(launchBean.getToken()).checkHandShakIsDone(dealId+"",(otherUserID!=null?otherUserID:deal.getUser().getId())+"");
            }else {
                call= new UserAdapter().getDataService(launchBean.getToken()).checkHandShakIsDone(deal.getId() + "", deal.getUser().getId() + "");
            }
            // Kept so onDestroy can cancel it.
            handShakeCall=call;
            call.enqueue(new Callback<HandShakeDto>() {
                @Override
                public void onResponse(Call<HandShakeDto> call, Response<HandShakeDto> response) {
                    Log.e("F2D","url = "+call.request().url());
                    Log.e("F2D","code = "+response.code());
                    // Only an explicit true from getUserAgreed hides accept; false, a null value
                    // or an unsuccessful response all give isShow true.
                    if (response.isSuccessful()) {
                        if(response.body().getUserAgreed()!=null){
                            if(response.body().getUserAgreed()){
                                isShow = false;
                            }
                            else
                                isShow = true;
                        }else{
                            isShow=true;
                        }
                    }else{
                        isShow = true;
                    }
                    // Rebuilds the menu so onPrepareOptionsMenu applies the new isShow.
                    activity.invalidateOptionsMenu();
                }
                @Override
                public void onFailure(Call<HandShakeDto> call, Throwable t) {
                    Log.e("F2D","error prediction = "+t);
                    Log.e("F2D","url = "+call.request().url());
                    if(!call.isCanceled()){
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                    // A network failure, like having no connection at all, closes this screen; a
                    // call canceled because the screen is gone closes nothing.
                    if(!call.isCanceled())
                        F2DController.popChildFragment(parentFragment);
                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
            F2DController.popChildFragment(parentFragment);
        }
        // Runs at once, before any answer, so the menu is first drawn with the current isShow.
        activity.invalidateOptionsMenu();
    }
    /**
     * The deal fetch, the handshake check and the chat request still on their way are canceled
     * when the screen goes for good, so their answers touch no other screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getDealCall!=null)
            getDealCall.cancel();
        if(handShakeCall!=null)
            handShakeCall.cancel();
        if(chatBeanCall!=null)
            chatBeanCall.cancel();
    }
    /**
     * Fetches the deal by dealId with a progress bar; a successful answer draws it, rebuilds the
     * menu and starts the handshake check, and any error closes the screen.
     */
    private void doFetchDealData() {

        if(F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            getDealCall = new UserAdapter().getDataService(launchBean.getToken()).getDealBy(dealId);
            getDealCall.enqueue(new Callback<ConsumerDealsBean.Deal>() {
                @Override
                public void onResponse(Call<ConsumerDealsBean.Deal> call, Response<ConsumerDealsBean.Deal> response) {
                    Log.e("F2D","url = "+call.request().url());
                    Log.e("F2D","code = "+response.code());
                    if (response.isSuccessful()) {
                        // The fetched deal replaces any argument deal, and initScreen keeps it
                        // later because deal is no longer null.
                        deal = response.body();
                        updateScreenUIComponents();
                        updateOriginalImage();
                        activity.invalidateOptionsMenu();
                        is_handshake();
                        // With a roomId argument the chat screen is pushed right after the details
                        // are drawn, with is_agreed false.
                        if(roomId!=null) {
                            F2DChatScreenFragment chatFragment = new F2DChatScreenFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("roomId", roomId);
                            bundle.putString("room", roomId + "");
                            bundle.putSerializable("deal", deal);
                            bundle.putString("uid", "uid");
                            bundle.putString("dealId", deal.getId() + "");
                            bundle.putString("imageUrl", deal.getProductImage());
                            bundle.putString("title", deal.getTitle());
                            bundle.putBoolean("deal_active", deal.getIsActive());
                            bundle.putString("otherUserID", deal.getUser().getId() + "");
                            bundle.putString("originalPrice", deal.getPriceTo() + "");
                            bundle.putBoolean("is_agreed", false);
                            bundle.putBoolean("is_dealing",deal.getIs_deal_allowed());
                            chatFragment.setArguments(bundle);
                            F2DController.replaceChildFragment(parentFragment, chatFragment, true);
                        }
                    } else {
                        // A canceled call skips the alert, but the pop below runs either way.
                        if(!call.isCanceled()) {
                            showAlert("Deal not found", "Ok", null);
                        }
                        F2DController.popChildFragment(parentFragment);
                    }
                    // Hidden on both outcomes, after the screen has been updated or popped.
                    hideProgressBar();
                }
                @Override
                public void onFailure(Call<ConsumerDealsBean.Deal> call, Throwable t) {
                    Log.e("F2D","error prediction = "+t);
                    Log.e("F2D","url = "+call.request().url());
                    if(!call.isCanceled()){
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                    hideProgressBar();
                    // A call canceled because the screen is gone closes nothing.
                    if(!call.isCanceled())
                        F2DController.popChildFragment(parentFragment);
                }
            });
        } else {
            // Without a network the fetch is never made; the alert is shown and the screen is
            // closed.
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
            F2DController.popChildFragment(parentFragment);
        }
    }
}
