/*
 * The hosting screen creates the fragment, sets its listeners and calls setUri with the
 * conversation uri. onCreateView builds the list and registers the store listener,
 * onActivityCreated sets up the bottom bar and title and loads the last messages, and
 * onDestroyView unregisters. Messages reach the list in three ways: the history load replaces it,
 * while the store listener and a send's attached callback append through addMessage, which skips a
 * message already present. Send and history callbacks are posted to mainHandler before they touch
 * the adapter.
 */
package com.garnovan.eotvcsb.module.message.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.cache.ImUserInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The message list and input box of one IM conversation (given by its rong:// uri). Text typed in the input box is
 * sent as a TextMessage after the InputListener has let it through; the messages of the conversation that this client
 * stores (received, sent or inserted) are added to the list, each drawn by its registered template where it has one.
 * The input box sits inside the rc_extension view, which the hosting screen hides when sending is not allowed.
 */
public class ConversationFragment extends Fragment {

    /** Asked before anything is sent; true blocks the send. */
    public interface InputListener {
        /**
         * Gets the send button and the raw, untrimmed input text; returning true sends nothing and
         * leaves the text in the box.
         */
        boolean onBeforeSend(View view, String text);

        boolean onImagesSelected(LinkedHashMap<String, Integer> imgList, boolean isFull);

        /**
         * Sees every touch on the send button first; returning true consumes the touch, so the
         * click, and with it the send, does not happen.
         */
        boolean onTouchSend(View view, MotionEvent event);

        /**
         * Gets the built message just before it is sent; returning true drops it and also keeps
         * the typed text.
         */
        boolean onBeforeSendMessage(Message message);
    }

    /** Told what the fragment learns: its views are in place, the target's name is known. */
    public interface ActionListener {
        void setUpBottomBar();

        void updateTitle(String title);
    }

    /**
     * Number of messages fetched by each history load; older ones are never fetched by this
     * fragment.
     */
    private static final int HISTORY_COUNT = 50;

    /**
     * Bound to the main looper so that IM callbacks can post their list work to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputListener inputListener;
    private ActionListener actionListener;
    private String targetId;
    /**
     * Used when the uri has no last path segment.
     */
    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    private MessageAdapter messageAdapter;
    private ListView messageList;
    private EditText inputText;

    /** Each message this client stores in the conversation (received, sent or inserted) shows at once. */
    private final ImServer.StoreListener storeListener = new ImServer.StoreListener() {
        @Override
        public void onStored(Message message) {
            // Both the target id and the type must match, since the listener is told of stored
            // messages from any conversation.
            if (message != null && TextUtils.equals(message.getTargetId(), targetId)
                    && message.getConversationType() == conversationType) {
                addMessage(message);
            }
        }
    };

    public ConversationFragment() {
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Returns the live adapter, which is null until onCreateView has run.
     */
    public ArrayAdapter<Message> getMessageAdapter() {
        return messageAdapter;
    }

    public void setUri(Uri uri) {
        // For example, a uri ending in /private?targetId=42 gives target 42 and type PRIVATE.
        targetId = uri.getQueryParameter("targetId");
        String type = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(type)) {
            // Locale.US keeps the upper-casing stable under locales such as Turkish; a segment
            // that names no ConversationType makes valueOf throw IllegalArgumentException.
            conversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
        }
        // Reloads only once the view exists; before that, onActivityCreated does the first load.
        if (messageAdapter != null) {
            loadHistory();
        }
    }

    /** Nothing of the fragment's own to close: the back key goes to the screen. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        messageList = (ListView) view.findViewById(R.id.conversation_message_lv);
        inputText = (EditText) view.findViewById(R.id.conversation_input_et);
        Button sendButton = (Button) view.findViewById(R.id.conversation_send_btn);
        // The adapter is created with the view, so the null checks on messageAdapter elsewhere
        // test whether the view has been built.
        messageAdapter = new MessageAdapter(inflater.getContext());
        messageList.setAdapter(messageAdapter);
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener this returns false, so the touch goes on and the click sends.
                return inputListener != null && inputListener.onTouchSend(v, event);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(v);
            }
        });
        // The listener is registered with the view and removed in onDestroyView, so messages
        // stored while the view is gone are not appended.
        ImServer.addStoreListener(storeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (actionListener != null) {
            actionListener.setUpBottomBar();
            // The name comes only from the local cache; when the cache has no name, the title is
            // left to the screen.
            UserInfo info = TextUtils.isEmpty(targetId) ? null : ImUserInfoCache.getUserInfo(targetId);
            if (info != null && !TextUtils.isEmpty(info.getName())) {
                actionListener.updateTitle(info.getName());
            }
        }
        // Runs whether or not an ActionListener is set.
        loadHistory();
    }

    @Override
    public void onDestroyView() {
        ImServer.removeStoreListener(storeListener);
        super.onDestroyView();
    }

    private void sendText(View view) {
        String text = inputText.getText().toString();
        // Only the emptiness test uses the trimmed text; the text sent keeps its spaces, so "  hi
        // " goes out as typed.
        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(targetId)) {
            return;
        }
        if (inputListener != null && inputListener.onBeforeSend(view, text)) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        if (inputListener != null && inputListener.onBeforeSendMessage(message)) {
            return;
        }
        // The box is cleared only after both listener checks pass, so a blocked send keeps the
        // text for editing.
        inputText.setText("");
        // onAttached appends the message as soon as the IM library has attached it; success and
        // error only redraw the rows, so they show the message's current state.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(final Message message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(message);
                    }
                });
            }

            @Override
            public void onSuccess(Message message) {
                refresh();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                refresh();
            }
        });
    }

    private void loadHistory() {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // Remembers which target was asked for, so a reply that arrives after setUri has switched
        // targets is dropped by the check below.
        final String forTarget = targetId;
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, HISTORY_COUNT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(final List<Message> messages) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (messageAdapter == null || !TextUtils.equals(forTarget, targetId)) {
                                    return;
                                }
                                List<Message> ordered = messages == null ? new ArrayList<Message>()
                                        : new ArrayList<Message>(messages);
                                // The history comes newest first; the list shows the newest at the bottom.
                                Collections.reverse(ordered);
                                // Clear followed by addAll replaces anything that the store
                                // listener or a send added in the meantime, and nothing here
                                // checks for duplicates.
                                messageAdapter.clear();
                                messageAdapter.addAll(ordered);
                                scrollToBottom();
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void addMessage(Message message) {
        if (messageAdapter == null || message == null) {
            return;
        }
        // getPosition compares with equals, so a message that arrives from both the send callback
        // and the store listener is added once only when the two compare equal.
        if (messageAdapter.getPosition(message) < 0) {
            messageAdapter.add(message);
        }
        // Scrolls even when the message was already in the list.
        scrollToBottom();
    }

    private void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void scrollToBottom() {
        // messageList and messageAdapter are both set in onCreateView, so a non-null list also
        // means the adapter exists.
        if (messageList != null && messageAdapter.getCount() > 0) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /** One row per message: its text, on the right for messages sent, on the left for messages received. */
    private static class MessageAdapter extends ArrayAdapter<Message> {

        MessageAdapter(Context context) {
            super(context, R.layout.item_conversation_message, R.id.conversation_message_tx);
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds: 0 is the plain text row and 1 is a template row.
            return 2;
        }

        /** 1: drawn by the template registered for the content's type (RongIM.registerMessageTemplate). */
        @Override
        public int getItemViewType(int position) {
            return template(getItem(position).getContent()) == null ? 0 : 1;
        }

        @SuppressWarnings("unchecked")
        private static IContainerItemProvider.MessageProvider<MessageContent> template(MessageContent content) {
            // The template is looked up by the content's runtime class; the cast is unchecked, so
            // a template registered for a class must accept content of that class.
            return content == null ? null
                    : (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getMessageTemplate(content.getClass());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            MessageContent content = message.getContent();
            IContainerItemProvider.MessageProvider<MessageContent> template = template(content);
            if (template != null) {
                // Template rows are built anew on each call and ignore convertView, so they are
                // never recycled.
                View row = template.newView(getContext(), parent);
                template.bindView(row, position, content, UIMessage.obtain(message));
                return row;
            }
            // super inflates or reuses the text row and fills its text view with the message's
            // toString(), which the lines below overwrite.
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(R.id.conversation_message_tx);
            if (content instanceof TextMessage) {
                text.setText(((TextMessage) content).getContent());
            } else {
                // Content that is not text shows its class name in brackets, for example an
                // ImageMessage as [ImageMessage]; null content shows as empty.
                text.setText(content == null ? "" : "[" + content.getClass().getSimpleName() + "]");
            }
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            text.setGravity(sent ? Gravity.END : Gravity.START);
            text.setBackgroundResource(sent ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
            ((android.widget.LinearLayout) view).setGravity(sent ? Gravity.END : Gravity.START);
            return view;
        }
    }
}
