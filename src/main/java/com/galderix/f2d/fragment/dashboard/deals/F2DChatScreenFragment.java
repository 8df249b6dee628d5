/*
 * Runs the chat screen for one deal room: a WebSocket carries the room's messages, and REST calls
 * read and change who has agreed to the deal price. refreshLayout leads to initScreen, which reads
 * the fragment arguments, prepares the list and listeners, then connects; the socket's onOpen asks
 * for the room history. Each new frame for the room is appended to chatList, the list the adapter
 * reads. Messages that mention accepting, refusing or proposing trigger getDealRequest, whose
 * result in dealChatDeatilsBean decides which deal buttons show. The price dialog feeds
 * doConfirmDealRequest, which posts the agreement, announces it in the chat, and reloads the deal
 * state.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.io.BaseEncoding;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.DealRequest;
import com.galderix.f2d.api.request.SendNotification;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.chat.ListMessageResponse;
import com.galderix.f2d.api.response.chat.Message;
import com.galderix.f2d.api.response.chat.MessageResponse;
import com.galderix.f2d.api.response.deals.DealChatBean;
import com.galderix.f2d.api.response.deals.DealChatDeatilsBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs inside F2DDashBoardFragment, which initViews casts from getParentFragment and which shows
 * the title. The fragment is the click listener for its own views and owns the socket, which it
 * closes in onDetach.
 */
public class F2DChatScreenFragment extends F2DBaseFragment {
    private F2DMainActivity activity;
    private RecyclerView mListChat;
    private LinearLayout mLayoutOk, mLayoutCancel, mLayoutCamera;
    private ImageView mImageSend;
    private F2DEditText mFieldChat;
    private F2DTextView mTextDealPrice;
    protected Dialog mAlertDialog;
    /**
     * doSendAction checks this flag before sending anything; it starts true.
     */
    private boolean msgSent = true;
    private String retailer_image;
    private ChatListAdapter chatListAdapter;
    private F2DDashBoardFragment parentFragment;
    /**
     * Replaced by the "originalPrice" argument in initScreenObjects. It is shown in the price text
     * and parsed with Double.parseDouble when a refusal resets the price or when the one-time
     * auto-accept runs.
     */
    private String originalDealPrice = "0";

    /**
     * Latest deal state from getDealRequest. It is null until the first successful response and
     * goes back to null after a failed or unsuccessful one; while it is null, refusing and the
     * price dialog both do nothing.
     */
    private DealChatDeatilsBean dealChatDeatilsBean;

    /**
     * Built anew by each connectWebSocket call. Both the send path and disconnectWebSocket test it
     * for null, because initScreen can return before any connection is made.
     */
    private WebSocketClient mWebSocketClient;
    private FirebaseDatabase database;
    /**
     * Shared with ChatListAdapter, which reads it for counts and rows. updatChatResponse replaces
     * it with the server history, and live messages are appended to it on the UI thread.
     */
    private List<Message> chatList;
    /**
     * room is sent as the socket channel and parsed to an int to filter incoming frames; roomId is
     * the path key for the deal REST calls; dealID, otherUserID, roomId and room also go into the
     * offline notification.
     */
    private String roomId, room, otherUserID, dealID,otherUserinfo;
    /**
     * is_agreed is a one-shot flag: the first successful getDealRequest auto-accepts at the
     * original price and then clears it. is_dealing decides whether the price dialog starts
     * editable.
     */
    private boolean deal_active, is_agreed, is_dealing;
    private F2DLaunchBean.User f2dUser;
    /**
     * Set to true by showAlert when neither side's agreement fixes the price. Nothing in this
     * class sets it back to false.
     */
    private boolean canEdit = false;

    /**
     * Opens the chat socket for the current session. connect() returns at once, and the callbacks
     * below run on the socket's own thread, so every view change inside them goes through
     * runOnUiThread.
     */
    public void connectWebSocket() {
        URI uri;
        try {
            // The session token goes in the query string. A URI that fails to parse is logged, and
            // the method returns before any client is created or replaced.
            uri = new URI(UserAdapter.CHAT_URL + "?token=" + F2DApplication.getUserProfile().getToken());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i("Websocket", "Opened");
                // Once the handshake completes, the first frame asks for this room's history, as
                // {"command":"getchatsbyid","channel":room}.
                Map<String, String> request = new HashMap<>();
                request.put("command", "getchatsbyid");
                request.put("channel", room);
                String message = new Gson().toJson(request);
                Log.i("Websocket", message);
                mWebSocketClient.send(message);

            }

            @Override
            public void onMessage(String message) {
                Log.i("Websocket", message);
                // Frames are routed by a substring match on the raw JSON, so routing depends on
                // the server writing exactly one space after the colon, as in "command":
                // "getchatsbyid". A frame with other spacing matches neither branch and is
                // dropped.
                if (message.contains("command\": \"getchatsbyid")) {

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // A history frame replaces the whole list; updatChatResponse switches to the
                    // UI thread itself.
                    ListMessageResponse list = gson.fromJson(message, ListMessageResponse.class);
                    updatChatResponse(list.getResponse());

                } else if (message.contains("command\": \"message")) {

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    final MessageResponse messageResponse = gson.fromJson(message, MessageResponse.class);
                    // Only messages for this fragment's room are appended. The keyword check below
                    // sits outside this test, so frames from any channel can still trigger a
                    // reload of the deal state.
                    if (messageResponse.getResponse().getChannel().equals(Integer.parseInt(room))) {
                        // The list the adapter reads changes on the UI thread only.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends to the shared list and passes that same list back, so
                                // chatList = items inside updatChatResponse assigns it to itself,
                                // and only the adapter is rebuilt.
                                chatList.add(messageResponse.getResponse());
                                updatChatResponse(chatList);
                            }
                        });
                    }
                    // Matches on the lower-cased text, so "Accepted" matches "accept". " refuse "
                    // needs a space on both sides, so "refused" at the very end of a message does
                    // not match, while "declined", "rejects" and "proposed" do.
                    if (messageResponse.getResponse().getContent().toLowerCase().contains("accept") || messageResponse.getResponse().getContent().toLowerCase().contains(" refuse ") ||
                            messageResponse.getResponse().getContent().toLowerCase().contains("propose") ||
                            messageResponse.getResponse().getContent().toLowerCase().contains("reject") ||
                            messageResponse.getResponse().getContent().toLowerCase().contains("decline")) {
                        // Re-reads the deal so that this screen's buttons and price follow the
                        // other party's action.
                        getDealRequest();
                    }
                }


            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i("Websocket", "Closed " + reason);
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
            }
        };
        mWebSocketClient.connect();
    }

    /**
     * Returns without doing anything once the fragment has no parent, because the UI-thread hop
     * needs the parent's activity. Otherwise it installs items as the new chatList and then builds
     * a fresh adapter, so the whole list rebinds rather than changing item by item.
     */
    private void updatChatResponse(final List<Message> items) {
        if (getParentFragment() == null)
            return;

        getParentFragment().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                chatList = items;
                // The user's own message coming back clears the field it was sent from; another
                // party's message leaves the draft. A disabled field holds the deleted-deal notice,
                // which the history must not clear.
                if (mFieldChat.isEnabled() && !items.isEmpty() && items.get(items.size() - 1).getSender().getId()
                        .equals(F2DApplication.launchBean.getUser().getId()))
                    mFieldChat.setText("");
                // The new adapter reads chatList, which the line above has just replaced with
                // items.
                chatListAdapter = new ChatListAdapter();
                mListChat.setAdapter(chatListAdapter);
                chatListAdapter.notifyDataSetChanged();

                // Scrolls to the newest message after the 200 ms delay used by
                // setAutoFocusToFiled.
                setAutoFocusToFiled();
            }
        });
    }


    /**
     * A fragment that never connected only logs here.
     */
    public void disconnectWebSocket() {
        if (mWebSocketClient != null)
            mWebSocketClient.close();
        Log.i("Websocket", "closing individual chat");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closing on detach stops later socket callbacks from reaching the activity and views of a
        // fragment that has gone.
        disconnectWebSocket();
    }


    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Both casts assume this host: a different activity or parent fragment fails here with a
        // ClassCastException.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mFieldChat = (F2DEditText) rootView.findViewById(R.id.f2d_field_chat);
        mImageSend = (ImageView) rootView.findViewById(R.id.f2d_image_send);
        mListChat = (RecyclerView) rootView.findViewById(R.id.f2d_list_deals);
        mLayoutCancel = (LinearLayout) rootView.findViewById(R.id.f2d_layout_deal_cancel);
        mLayoutOk = (LinearLayout) rootView.findViewById(R.id.f2d_layout_deal_ok);
        mLayoutCamera = (LinearLayout) rootView.findViewById(R.id.f2d_view_camera);
        mTextDealPrice = (F2DTextView) rootView.findViewById(R.id.f2d_text_dealprice);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // Each call reruns all of initScreen, including connectWebSocket, which builds a new
        // client.
        initScreen();
    }

    /**
     * The order matters. initScreenObjects must come first, because updateScreenUI and the adapter
     * need chatList to be non-null, and onOpen reads room. The guards return before anything is
     * set up when the app is not visible or there is no token.
     */
    private void initScreen() {
        if (!F2DApplication.isActivityVisible())
            return;
        if (F2DApplication.getUserProfile() == null || F2DApplication.getUserProfile().getToken() == null)
            return;
        initScreenObjects();
        updateScreenUI();
        addListenersToViews();
        connectWebSocket();
        setAutoFocusToFiled();
    }

    private void initScreenObjects() {
        // Expects arguments with the keys read below. A missing boolean reads as false, and a
        // missing string reads as null.
        Bundle bundle = getArguments();
        roomId = bundle.getString("roomId");
        dealID = bundle.getString("dealId");
        room = bundle.getString("room");
        deal_active = bundle.getBoolean("deal_active");
        // Replaces the "0" default with whatever the caller passed.
        originalDealPrice = bundle.getString("originalPrice");

        f2dUser = F2DApplication.getUserProfile().getUser();
        chatList = new ArrayList<>();
        database = FirebaseDatabase.getInstance();

        // Built once on each init and reused by every showAlert call, which rewires its buttons
        // each time.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setContentView(R.layout.layout_alert_field);

        String title = bundle.getString("title");
        retailer_image = bundle.getString("store");
        otherUserID = bundle.getString("otherUserID");
        otherUserinfo = bundle.getString("otherUser");
        is_agreed = bundle.getBoolean("is_agreed");
        is_dealing= bundle.getBoolean("is_dealing");

        // The parent shows the deal title and the other user's details.
        parentFragment.setTitle(title, otherUserinfo);
        // An inactive deal locks input and shows the deleted notice inside the field.
        // updatChatResponse checks isEnabled so that the history does not wipe this notice.
        if (!deal_active) {
            mFieldChat.setEnabled(false);
            mImageSend.setEnabled(false);
            // 127 is about half of the 0–255 alpha range, which dims the send icon.
            mImageSend.setImageAlpha(127);
            mLayoutCancel.setVisibility(View.INVISIBLE);
            mLayoutOk.setVisibility(View.INVISIBLE);
            mFieldChat.setText(getString(R.string.deal_deleated));
        }


    }

    @Override
    protected void makeScreenNetworkCall() {
        // The deal state loads through getDealRequest, whose response sets the buttons and the
        // price text.
        getDealRequest();
    }


    private void updateScreenUI() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row stays visible
        // above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Without deal state, only the original price is shown. With deal state, the agreed price
        // is added once either side has agreed; otherwise the existing text is left as it is.
        if (dealChatDeatilsBean != null) {
            if (dealChatDeatilsBean.getUserAgreed() || dealChatDeatilsBean.getRetailerAgreed()) {
                mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice + "\nAgreed Price " + getString(R.string.currency) + dealChatDeatilsBean.getDealPrice());
            }
        } else {
            mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice);
        }
        mListChat.setLayoutManager(mLayoutManager);

        try {
            if (F2DApplication.isActivityVisible()) {
                // The adapter is attached only while the app is visible, and any exception is
                // swallowed. updatChatResponse installs a new adapter later anyway.
                chatListAdapter = new ChatListAdapter();
                mListChat.setAdapter(chatListAdapter);
            }
        } catch (Exception e) {

        }
    }


    private void addListenersToViews() {
        // All four views send their clicks to onClick, which switches on the view id.
        mImageSend.setOnClickListener(this);
        mLayoutCancel.setOnClickListener(this);
        mLayoutOk.setOnClickListener(this);
        mTextDealPrice.setOnClickListener(this);
    }


    /**
     * Focuses the input, then after 200 ms sends it a synthetic touch down and up at (0,0), so
     * that it behaves as if tapped. It then scrolls to the last message, but only when there are
     * messages, because an empty chatList would give a target position of -1.
     */
    private void setAutoFocusToFiled() {
        mFieldChat.requestFocus();
        // A Handler made with no Looper binds to the calling thread; every caller here is on the
        // UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFieldChat.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                mFieldChat.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));

                if (chatList != null && !chatList.isEmpty()) {
                    if (chatListAdapter.getItemCount() > 0)
                        mListChat.smoothScrollToPosition(chatListAdapter.getItemCount() - 1);
                }
            }
        }, 200);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.f2d_image_send:
                // Sending is blocked while offline. The alert comes from the base class's
                // three-argument showAlert, not the price dialog below.
                if (F2DUtils.isNetworkAvailable(activity)) {
                    doSendAction();

                } else {
                    showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
                }
                break;

            case R.id.f2d_layout_deal_cancel:
                // Refusing does nothing until the deal state has loaded. On refusal
                // doConfirmDealRequest sends the original price, and its chat message quotes the
                // current deal price, so the price passed here is not used.
                if (dealChatDeatilsBean != null)
                    doConfirmDealRequest(false, dealChatDeatilsBean.getDealPrice(), false);
                break;

            case R.id.f2d_layout_deal_ok:

                // Opens the price dialog; accepting happens from the dialog's right button.
                showAlert();

                break;
        }

    }

    /**
     * Text that is only whitespace sends nothing. The field is not cleared here: updatChatResponse
     * clears it when the user's own message comes back in the history.
     */
    private void doSendAction() {
        if (msgSent) {
            if (mFieldChat.getText().toString().trim().length() > 0)
                sendChatMessage(mFieldChat.getText().toString().trim());


        }
    }

    /**
     * Sends {"command":"message","content":…,"channel":room}, where content is the Base64 of the
     * text's UTF-8 bytes. For example, "hi" is the bytes 0x68 0x69 and is sent as "aGk=". If there
     * is no client yet, it starts one, but that socket is not open in time for this message.
     */
    private void sendChatMessage(String message) {
        if (mWebSocketClient == null)
            connectWebSocket();
        Map<String, String> request = new HashMap<>();
        request.put("command", "message");
        try {
            // UTF-8 is a charset every JVM must support. If the exception were ever thrown, the
            // frame would go out with no "content" key.
            String base64Message = BaseEncoding.base64().encode(message.getBytes("UTF-8"));
            request.put("content", base64Message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.put("channel", room);
        String msg = new Gson().toJson(request);
        Log.i("Websocket: message", msg);
        // Connecting is asynchronous: a socket that is not open yet (or no longer) sends nothing.
        if (mWebSocketClient != null && mWebSocketClient.isOpen())
            mWebSocketClient.send(msg);


    }

    /**
     * Posts the text to the room, then asks the server to notify the other user through the
     * offline-notification endpoint. The notification's result is not acted on, and its failures
     * are silent.
     */
    private void sendAction(String messageTxt) {


        sendChatMessage(messageTxt);
        SendNotification sendNotification = new SendNotification();
        sendNotification.setMessage(messageTxt);
        sendNotification.setDeal(dealID);
        sendNotification.setUser(otherUserID);
        sendNotification.setRoomid(roomId);
        sendNotification.setRoom(room);

        UserAdapter adapter = new UserAdapter();
        adapter.getDataService(F2DApplication.getUserProfile().getToken())
                .sendOfflineNotification(sendNotification).enqueue(new Callback<SendNotification>() {
            @Override
            public void onResponse(Call<SendNotification> call, Response<SendNotification> response) {
                if (response.isSuccessful()) {
                    int code = response.code();
                }
            }

            @Override
            public void onFailure(Call<SendNotification> call, Throwable t) {

            }
        });
    }


    /**
     * Accepts or refuses the deal for the current user (consumer or retailer).
     * <p>
     * On refuse both agreements are reset and the original price is sent;
     * on accept only the current user's agreement is set and the given price is sent.
     *
     * @param isConfirm   true to accept, false to refuse
     * @param price       price to accept
     * @param isFromAlert true when the request comes from the price dialog
     */
    private void doConfirmDealRequest(final boolean isConfirm, final double price, final boolean isFromAlert) {
        // Offline, it hides the activity's progress bar and shows the network alert without
        // calling the server.
        if (F2DUtils.isNetworkAvailable(activity)) {
            // With no deal state yet, it returns before the progress bar is shown, so nothing is
            // left spinning.
            if (dealChatDeatilsBean == null)
                return;

            showProgressBar();
            DealRequest request = new DealRequest();
            // is_user tells the server which side is answering. A refusal clears both sides'
            // agreement, while an accept sets only the caller's own flag.
            if (f2dUser.isConsumer()) {
                if (isConfirm)
                    request.setUser_agreed(isConfirm);
                else {
                    request.setUser_agreed(isConfirm);
                    request.setRetailer_agreed(isConfirm);
                }
                request.setIs_user(true);

            } else {
                if (isConfirm)
                    request.setRetailer_agreed(isConfirm);
                else {
                    request.setRetailer_agreed(isConfirm);
                    request.setUser_agreed(isConfirm);
                }

                request.setIs_user(false);


            }
            // A refusal always sends the original price: for example, an original price of "120"
            // is sent as 120.0, whatever price was passed in.
            if (isConfirm)
                request.setDeal_price(price);
            else
                request.setDeal_price(Double.parseDouble(originalDealPrice));

            UserAdapter adapter = new UserAdapter();
            //accept refuse deal request
            adapter.getDataService(F2DApplication.getUserProfile().getToken())
                    .postDeal(roomId, request).enqueue(new Callback<DealChatDeatilsBean>() {
                @Override
                public void onResponse(Call<DealChatDeatilsBean> call, Response<DealChatDeatilsBean> response) {
                    Log.e("f2d", "url = " + call.request().url());
                    Log.e("f2d", "reuest body = " + F2DUtils.bodyToString(call.request().body()));
                    Log.e("f2d", "code = " + response.code());
                    DealChatDeatilsBean dealChatBean = response.body();
                    if (response.isSuccessful() && dealChatBean != null) {


                        // The chat line depends on where the call came from. The dialog path
                        // quotes the accepted price; the refuse path quotes the deal price from
                        // the state loaded before this request.
                        if (isFromAlert) {
                            if (f2dUser.isConsumer())
                                sendAction(f2dUser.getFirstName() + " " + f2dUser.getLastName() + " "
                                        + getString(R.string.consumer_deal_request_message) + " " + price + " " + getString(R.string.currency));
                            else
                                sendAction(f2dUser.getFirstName()
                                        + " " + getString(R.string.retailer_deal_request_message)
                                        + " " + price + " " + getString(R.string.currency));
                        } else {
                            if (f2dUser.isConsumer())
                                sendAction(f2dUser.getFirstName() + " " + f2dUser.getLastName() + " "
                                        + getString(R.string.consumer_refuse_message) + " " + dealChatDeatilsBean.getDealPrice()
                                        + " " + getString(R.string.currency));
                            else
                                sendAction(f2dUser.getFirstName() + " "
                                        + getString(R.string.retailer_deal_refuse_message) + " "
                                        + dealChatDeatilsBean.getDealPrice() + " " + getString(R.string.currency));
                        }

                        // These branches read dealChatDeatilsBean as it was before this request,
                        // not the response body. The getDealRequest call below replaces it and
                        // sets the buttons again from the server's answer. The flags are nullable,
                        // so null counts as not agreed.
                        if (dealChatDeatilsBean.getRetailerAgreed() == null && dealChatDeatilsBean.getUserAgreed() == null) {
                            mLayoutCancel.setVisibility(View.VISIBLE);
                            mLayoutOk.setVisibility(View.VISIBLE);
                            mTextDealPrice.setEnabled(true);
                        } else if (dealChatDeatilsBean.getRetailerAgreed() != null && dealChatDeatilsBean.getRetailerAgreed()
                                && dealChatDeatilsBean.getUserAgreed() != null && dealChatDeatilsBean.getUserAgreed()) {
                            mLayoutCancel.setVisibility(View.INVISIBLE);
                            mLayoutOk.setVisibility(View.INVISIBLE);
                            mTextDealPrice.setEnabled(false);

                        } else if (f2dUser.isConsumer() && dealChatDeatilsBean.getUserAgreed() != null && dealChatDeatilsBean.getUserAgreed()) {
                            mLayoutCancel.setVisibility(View.INVISIBLE);
                            mLayoutOk.setVisibility(View.INVISIBLE);
                            mTextDealPrice.setEnabled(false);
                        } else if (!f2dUser.isConsumer() && dealChatDeatilsBean.getRetailerAgreed() != null && dealChatDeatilsBean.getRetailerAgreed()) {
                            mLayoutCancel.setVisibility(View.INVISIBLE);
                            mLayoutOk.setVisibility(View.INVISIBLE);
                            mTextDealPrice.setEnabled(false);
                        } else {

                            mLayoutCancel.setVisibility(View.VISIBLE);
                            mLayoutOk.setVisibility(View.VISIBLE);
                            mTextDealPrice.setEnabled(true);
                            mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice);
                        }
                        // On the retailer side the price text is never left clickable.
                        if (!f2dUser.isConsumer()) {
                            mTextDealPrice.setEnabled(false);
                        }
                        hideProgressBar();
                        // Reloads the deal state. If the incoming chat message also triggers a
                        // reload, the same request may arrive twice.
                        getDealRequest();
                    } else {
                        // A cancelled call ends quietly; any other failure shows the generic
                        // error.
                        if (!call.isCanceled())
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<DealChatDeatilsBean> call, Throwable t) {
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "error = " + t);
                    hideProgressBar();
                    if (!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            });
        } else {
            activity.hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }


    /**
     * Fetches the room's deal state and turns it into button visibility, price text and the input
     * lock. A non-success response hides the price and clears the state, which turns off refusing
     * and the price dialog until a later fetch succeeds.
     */
    private void getDealRequest() {
        if (F2DUtils.isNetworkAvailable(activity)) {

            UserAdapter adapter = new UserAdapter();
            adapter.getDataService(F2DApplication.getUserProfile().getToken())
                    .getDealDeatils(roomId).enqueue(new Callback<DealChatDeatilsBean>() {
                @Override
                public void onResponse(Call<DealChatDeatilsBean> call, Response<DealChatDeatilsBean> response) {
                    Log.e("f2d", "url = " + call.request().url());
                    Log.e("f2d", "code = " + response.code());
                    // Every response, successful or not, scrolls the list to the newest message.
                    if (chatListAdapter.getItemCount() > 0)
                        mListChat.smoothScrollToPosition(chatListAdapter.getItemCount() - 1);
                    if (response.isSuccessful()) {
                        mTextDealPrice.setVisibility(View.VISIBLE);
                        dealChatDeatilsBean = response.body();

                        if (is_agreed) {
                            // A one-time auto-accept at the original price. The flag is cleared
                            // before that request's response arrives, so the getDealRequest call
                            // in its success path does not run it a second time.
                            doConfirmDealRequest(true, Double.parseDouble(originalDealPrice), true);
                            is_agreed = false;
                        }

                        // Both sides agreed: the deal is closed, so the buttons hide and the
                        // agreed price is shown. If only the current user's side agreed, the
                        // buttons hide while the other side decides.
                        if (dealChatDeatilsBean.getRetailerAgreed() && dealChatDeatilsBean.getUserAgreed()) {
                            mLayoutCancel.setVisibility(View.INVISIBLE);
                            mLayoutOk.setVisibility(View.INVISIBLE);

                            try {
                                mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice + "\nAgreed Price " + getString(R.string.currency) + response.body().getDealPrice());
                            } catch (Exception e) {
                                // getString needs an attached fragment, so the fallback text is
                                // set only when isAdded is true.
                                if (isAdded())
                                    mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice);
                            }
                            mTextDealPrice.setEnabled(false);
                        } else if (f2dUser.isConsumer() && dealChatDeatilsBean.getUserAgreed()) {
                            mLayoutCancel.setVisibility(View.INVISIBLE);
                            mLayoutOk.setVisibility(View.INVISIBLE);
                            mTextDealPrice.setEnabled(false);
                        } else if (!f2dUser.isConsumer() && dealChatDeatilsBean.getRetailerAgreed()) {
                            mLayoutCancel.setVisibility(View.INVISIBLE);
                            mLayoutOk.setVisibility(View.INVISIBLE);
                            mTextDealPrice.setEnabled(false);
                        } else {
                            mLayoutCancel.setVisibility(View.VISIBLE);
                            mLayoutOk.setVisibility(View.VISIBLE);
                            mTextDealPrice.setEnabled(true);
                        }

                        try {
                            // If the server says the deal is inactive, this applies the same lock
                            // as initScreenObjects. A null flag throws while unboxing, the empty
                            // catch absorbs it, and the chat stays enabled.
                            if (!response.body().getIs_deal_active()) {
                                mFieldChat.setEnabled(false);
                                mImageSend.setEnabled(false);
                                mLayoutCancel.setVisibility(View.INVISIBLE);
                                mLayoutOk.setVisibility(View.INVISIBLE);
                                mImageSend.setImageAlpha(127);
                                mFieldChat.setText(getString(R.string.deal_deleated));

                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // With no usable state, the price line disappears, and refusing or opening
                        // the dialog does nothing.
                        dealChatDeatilsBean = null;
                        mTextDealPrice.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<DealChatDeatilsBean> call, Throwable t) {
                    dealChatDeatilsBean = null;
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "error = " + t);

                    if (!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }


    /**
     * Reads the fragment's chatList directly rather than a copy of its own, so that list may only
     * change on the UI thread. The user's own messages use the "consumer" row and everyone else's
     * use the "retailer" row, whatever the user's role.
     */
    public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.CustomViewHolder> {


        public class CustomViewHolder extends RecyclerView.ViewHolder {

            private PercentRelativeLayout mLayoutRetailer;
            private final F2DTextView mRetailerTime;
            private final F2DTextView mConsumerTime;
            private PercentRelativeLayout mLayoutConsumer;
            private F2DTextView mTextRetailerChat;
            private F2DTextView mTextConsumerChat;
            private CircularImage mImageRetailerPic;
            private CircularImage mImageConsumer;

            public CustomViewHolder(View view) {
                super(view);
                mLayoutRetailer = (PercentRelativeLayout) view.findViewById(R.id.f2d_layout_retailer);
                mRetailerTime = (F2DTextView) view.findViewById(R.id.f2d_text_retailer_time);
                mConsumerTime = (F2DTextView) view.findViewById(R.id.f2d_text_consumer_time);
                mLayoutConsumer = (PercentRelativeLayout) view.findViewById(R.id.f2d_layout_consumer);
                mTextRetailerChat = (F2DTextView) view.findViewById(R.id.f2d_text_retailer_chat);
                mTextConsumerChat = (F2DTextView) view.findViewById(R.id.f2d_text_consumer_chat);
                mImageRetailerPic = (CircularImage) view.findViewById(R.id.f2d_image_retailer_pic);
                mImageConsumer = (CircularImage) view.findViewById(R.id.f2d_image_consumer_pic);

            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_chat_row, null);
            CustomViewHolder viewHolder = new CustomViewHolder(v);
            return viewHolder;

        }


        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
            Message model = chatList.get(position);
           // The same own-message test used in updatChatResponse: the sender's id against the
           // signed-in user's id.
           if (model.getSender().getId().equals(F2DApplication.launchBean.getUser().getId())) {
                customViewHolder.mLayoutConsumer.setVisibility(View.VISIBLE);
                customViewHolder.mLayoutRetailer.setVisibility(View.GONE);
                customViewHolder.mTextConsumerChat.setText(model.getContent());
                // F2DUtils.getDate parses the server timestamp. It is then formatted as, for
                // example, "Mar 05 14:30" in the device's default locale and time zone.
                Date d = F2DUtils.getDate(chatList.get(position).getCreatedAt());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                int year = calendar.get(Calendar.YEAR);
                int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                SimpleDateFormat checkedDate = new SimpleDateFormat("MMM dd HH:mm");
                String dateString = checkedDate.format(calendar.getTime());
                customViewHolder.mConsumerTime.setText(dateString);
                if (f2dUser.getProfileImage() != null)
                    f2dUser.getProfileImage();
                // Glide is tied to the activity's lifecycle. It shows the avatar placeholder while
                // loading and caches the source image on disk.
                Glide.with(activity)
                        .load(model.getSender().getProfileImage())
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.avatar)
                        .into(customViewHolder.mImageConsumer);

            } else {

                customViewHolder.mLayoutConsumer.setVisibility(View.GONE);
                customViewHolder.mLayoutRetailer.setVisibility(View.VISIBLE);
                Date d = F2DUtils.getDate(chatList.get(position).getCreatedAt());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                int year = calendar.get(Calendar.YEAR);
                int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                SimpleDateFormat checkedDate = new SimpleDateFormat("MMM dd HH:mm");
                String dateString = checkedDate.format(calendar.getTime());
                customViewHolder.mRetailerTime.setText(dateString);
                customViewHolder.mTextRetailerChat.setText(model.getContent());

                Glide.with(activity)
                        .load(model.getSender().getProfileImage())
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.avatar)
                        .into(customViewHolder.mImageRetailerPic);


            }
        }


        /**
         * Expects the item to be in chatList at index already, because dataObj is not read. It
         * only notifies the list and scrolls to the end.
         */
        public void addItem(DealChatBean dataObj, int index) {
            notifyItemInserted(index);
            notifyItemRangeChanged(index, chatList.size());
            if (chatListAdapter.getItemCount() > 0)
                mListChat.smoothScrollToPosition(chatListAdapter.getItemCount() - 1);
        }

        /**
         * Removes the row from the shared list. If that empties the list, the accept and refuse
         * buttons hide.
         */
        public void removeItem(int index) {
            chatList.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, chatList.size());
            if (chatList.isEmpty()) {
                mLayoutCancel.setVisibility(View.INVISIBLE);
                mLayoutOk.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            // chatList must be non-null, which initScreenObjects ensures before any adapter is
            // attached.
            return chatList.size();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dealrequest;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }


    /**
     * Fills and shows the reusable price dialog. The is_dealing block sets whether the price can
     * be edited. The role block that follows locks the price to the deal price once the other side
     * has agreed, so the user can only accept that price, and otherwise fills in the original
     * price. For example, a consumer whose retailer agreed at 95.0 sees "95.0" in a disabled
     * field.
     */
    public void showAlert() {
        // Without the room's deal state (not loaded yet, or its request failed) there is no price
        // to offer.
        if (dealChatDeatilsBean == null)
            return;

        F2DButton mAlertPositiveButton = (F2DButton) mAlertDialog.findViewById(R.id.f2d_left_button);
        F2DButton mAlertNegativeButton = (F2DButton) mAlertDialog.findViewById(R.id.f2d_right_button);
        F2DTextView mTextMessage = (F2DTextView) mAlertDialog.findViewById(R.id.alert_message1);
        F2DEditText mEditPrice = (F2DEditText) mAlertDialog.findViewById(R.id.f2d_field_price);
        if (is_dealing) {
            mEditPrice.setEnabled(true);
        } else {
            mEditPrice.setEnabled(false);
            mEditPrice.setText(originalDealPrice);
            mTextMessage.setText("This Deal doesn't allow dealing");
        }
        if (f2dUser.isConsumer()) {
            if (dealChatDeatilsBean.getRetailerAgreed()) {
                mEditPrice.setEnabled(false);
                mEditPrice.setText("" + dealChatDeatilsBean.getDealPrice());
            } else {
                mEditPrice.setText(originalDealPrice);
            }
        } else {
            if (dealChatDeatilsBean.getUserAgreed()) {
                mEditPrice.setEnabled(false);
                mEditPrice.setText("" + dealChatDeatilsBean.getDealPrice());
            } else {
                mEditPrice.setText(originalDealPrice);
            }

        }
        // The left button only closes the dialog.
        mAlertPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        // The price text stays clickable only when the other side has not agreed yet. In that case
        // canEdit becomes true; otherwise the prompt replaces any earlier message, including the
        // "doesn't allow dealing" one.
        mTextDealPrice.setEnabled(false);
        if (!f2dUser.isConsumer() && dealChatDeatilsBean.getUserAgreed()) {
            mTextDealPrice.setEnabled(false);
            mTextMessage.setText("Please accept or reject final deal price");
        } else if (f2dUser.isConsumer() && dealChatDeatilsBean.getRetailerAgreed()) {
            mTextDealPrice.setEnabled(false);
            mTextMessage.setText("Please accept or reject final deal price");
        } else {
            canEdit = true;
            mTextDealPrice.setEnabled(true);
        }
        mAlertNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                // A decimal comma, as a numberDecimal field takes in many locales, reads as a point.
                String price = mEditPrice.getText().toString().trim().replace(',', '.');
                // An empty price only closes the dialog. For example, "12,50" becomes "12.50" and
                // is sent as 12.5, while text that cannot be parsed shows the generic error
                // without calling the server.
                if (price != null && price.length() > 0) {
                    // The price text is updated before the server answers.
                    mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice + "\nAgreed Price " + getString(R.string.currency) + price);
                    if (canEdit) {
                        mTextDealPrice.setText("Original Price  " + getString(R.string.currency) + originalDealPrice + "\nAgreed Price " + getString(R.string.currency) + price);
                    }
                    try {
                        doConfirmDealRequest(true, Double.parseDouble(price), true);
                    } catch (NumberFormatException e) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }
            }
        });


        // Showing a dialog on an activity that is finishing can throw a BadTokenException, so the
        // dialog is shown only when the activity is not finishing.
        if (!activity.isFinishing())
            mAlertDialog.show();

    }
}
