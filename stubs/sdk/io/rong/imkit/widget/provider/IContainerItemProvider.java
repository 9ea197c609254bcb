// Stand-in for RongCloud IMKit's IContainerItemProvider (io.rong.imkit.widget.provider): a row drawer of
// the conversation list; MessageProvider is the template for one message content type (see ProviderTag,
// RongIM.registerMessageTemplate).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<MessageContent> {

        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The one-line text of the message in a conversation summary. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
