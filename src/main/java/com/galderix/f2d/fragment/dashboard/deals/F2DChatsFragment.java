/*
 * Shows the deal chats of one user type and keeps them current over a WebSocket. connectWebSocket
 * sends a single command when the socket opens. When an answer with the same command arrives, it
 * parses the response into a list of Response and stores it in one of two static lists on
 * F2DApplication. The main looper then refreshes each page held in the static shownPages registry.
 * Pages join that registry when their views are built and leave it when the views are destroyed.
 * Tapping a row builds an argument bundle and swaps in a chat screen.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.chat.Response;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * One page of My Deal Chats. The "consumer" page lists F2DApplication.myChatResponse (the
 * getmydealchats answer), the "retailer" page F2DApplication.otherChatResponse (the
 * getotherdealchats answer). The parent may connect a page that is not shown (after its view is
 * rebuilt, a page it never added), so an answer refreshes every page that is shown.
 */
public class F2DChatsFragment extends F2DBaseFragment {
    /**
     * Static, so one registry serves every instance and an answer on any page's socket reaches the
     * others. It holds a page from initViews until onDestroyView, and it is only touched on the
     * main thread.
     */
    private static final List<F2DChatsFragment> shownPages = new ArrayList<>();
    private RecyclerView mListChats;
    private F2DTextView mTextNoChats;
    /**
     * Null while no socket is held. ChatJobsTest reads this field by name through reflection to
     * see which page listens, so renaming it breaks those tests.
     */
    private WebSocketClient mWebSocketClient;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_deal_chats;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mListChats = (RecyclerView) view.findViewById(R.id.f2d_list_chats);
        mTextNoChats = (F2DTextView) view.findViewById(R.id.f2d_text_nochats);
        mListChats.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads getChats() on every bind instead of copying the list, so
        // notifyDataSetChanged is all a refresh needs.
        mListChats.setAdapter(new ChatsAdapter());
        // Registering before updateUI lets a page built after an answer arrived still show the
        // stored list, and lets later answers from any page's socket reach this one.
        shownPages.add(this);
        updateUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal, onChatsChanged would keep refreshing a page whose views are gone.
        shownPages.remove(this);
    }

    private List<Response> getChats() {
        // Any other userType, including a missing one, selects otherChatResponse. The returned
        // list is null until the first answer arrives, and callers check for that.
        if ("consumer".equals(getArguments().getString("userType")))
            return F2DApplication.myChatResponse;
        return F2DApplication.otherChatResponse;
    }

    public void connectWebSocket(final String command) {
        // Closing first keeps at most one socket per page, so a second call replaces the listener
        // instead of adding one.
        disconnectWebSocket();
        URI uri;
        try {
            // The session token travels as a query parameter. On a URISyntaxException the method
            // returns with no socket and nothing refreshed.
            uri = new URI(UserAdapter.CHAT_URL + "?token=" + F2DApplication.getUserProfile().getToken());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // The request is the one-key JSON object {"command": command}, sent once per
                // connection as soon as the handshake finishes.
                Map<String, String> request = new HashMap<>();
                request.put("command", command);
                String message = new Gson().toJson(request);
                Log.i("Websocket", message);
                send(message);
            }

            @Override
            public void onMessage(String message) {
                Log.i("Websocket", message);
                // Every frame on this socket arrives here. Frames carrying another command, such
                // as chat "message" frames, are ignored so that only the list answer is stored.
                JsonObject answer = new JsonParser().parse(message).getAsJsonObject();
                if (!command.equals(answer.get("command").getAsString()))
                    return;
                // A TypeToken carries the element type, so the "response" array becomes a List of
                // Response rather than a list of generic maps.
                List<Response> chats = new Gson().fromJson(answer.get("response"),
                        new TypeToken<List<Response>>() {
                        }.getType());
                // Only "getmydealchats" writes myChatResponse, and any other command writes
                // otherChatResponse. These are the same two lists getChats picks between.
                if (command.equals("getmydealchats"))
                    F2DApplication.myChatResponse = chats;
                else
                    F2DApplication.otherChatResponse = chats;
                // The static list is replaced before the refresh is posted, so the posted runnable
                // reads the new list.
                onChatsChanged();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i("Websocket", "Closed " + reason);
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
                // The lists stay as they were, but the pages still refresh so the activity's
                // progress bar does not stay up after a failure.
                onChatsChanged();
            }
        };
        mWebSocketClient.connect();
    }

    public void disconnectWebSocket() {
        // Does nothing but clear the field when no socket is held, so it can be called repeatedly.
        if (mWebSocketClient != null)
            mWebSocketClient.close();
        mWebSocketClient = null;
    }

    /**
     * Runs on the socket thread: on the UI thread, hides the activity's progress and refreshes
     * every page that is shown.
     */
    private void onChatsChanged() {
        // The callbacks run on the socket client's own thread, and views may only be touched on
        // the main thread, hence the Handler on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy of the registry, so any change to shownPages during the loop
                // does not disturb it.
                for (F2DChatsFragment page : new ArrayList<>(shownPages)) {
                    ((F2DMainActivity) page.getActivity()).hideProgressBar();
                    page.updateUI();
                }
            }
        });
    }

    public void updateUI() {
        // mListChats is set in initViews, so a call before the view is built does nothing.
        if (mListChats == null)
            return;
        mListChats.getAdapter().notifyDataSetChanged();
        // A null list, as before any answer, and an empty list both show the no-chats text.
        mTextNoChats.setVisibility(getChats() == null || getChats().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closing here, after onDestroyView, ties the socket to the fragment's attachment rather
        // than to its view.
        disconnectWebSocket();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Opens the chat in the dashboard (the parent of My Deal Chats) with the arguments that
     * F2DChatScreenFragment reads.
     */
    private void doOpenChatAction(Response chat) {
        ConsumerDealsBean.Deal deal = chat.getChannel().getDeal();
        F2DChatScreenFragment fragment = new F2DChatScreenFragment();
        Bundle bundle = new Bundle();
        // Both keys get the same channel id as text.
        bundle.putString("roomId", String.valueOf(chat.getChannel().getId()));
        bundle.putString("room", String.valueOf(chat.getChannel().getId()));
        bundle.putString("dealId", String.valueOf(deal.getId()));
        bundle.putString("title", deal.getTitle());
        bundle.putBoolean("deal_active", deal.getIsActive());
        bundle.putString("originalPrice", "" + deal.getPriceTo());
        bundle.putBoolean("is_dealing", deal.getIs_deal_allowed());
        bundle.putString("otherUserID", String.valueOf(chat.getSenderDetails().getId()));
        bundle.putString("otherUser", getName(chat));
        fragment.setArguments(bundle);
        F2DController.replaceChildFragment(getParentFragment().getParentFragment(), fragment, true);
    }

    private String getName(Response chat) {
        String lastName = chat.getSenderDetails().getLastName();
        // A null last name gives just the first name with no trailing space, for example "Ann"
        // rather than "Ann null". An empty last name still adds a space.
        return chat.getSenderDetails().getFirstName() + (lastName == null ? "" : " " + lastName);
    }

    private class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatViewHolder> {

        class ChatViewHolder extends RecyclerView.ViewHolder {
            private final F2DTextView mTextTitle;
            private final F2DTextView mTextName;
            private final View mViewUnread;

            ChatViewHolder(View view) {
                super(view);
                mTextTitle = (F2DTextView) view.findViewById(R.id.f2d_text_chat_title);
                mTextName = (F2DTextView) view.findViewById(R.id.f2d_text_chat_name);
                mViewUnread = view.findViewById(R.id.f2d_view_unread);
            }
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ChatViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_deal_chat_row, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {
            // The static list is read at bind time, so rows follow whichever list the last answer
            // stored.
            final Response chat = getChats().get(position);
            holder.mTextTitle.setText(chat.getChannel().getDeal().getTitle());
            holder.mTextName.setText(getName(chat));
            // Boolean.FALSE.equals shows the unread marker only for an explicit false, so a null
            // is_read counts as read.
            holder.mViewUnread.setVisibility(Boolean.FALSE.equals(chat.getIs_read()) ? View.VISIBLE : View.GONE);
            // A fresh listener per bind captures this position's chat, so a recycled row view
            // opens the chat it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOpenChatAction(chat);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while no answer has arrived, matching the null check in updateUI.
            return getChats() == null ? 0 : getChats().size();
        }
    }
}
