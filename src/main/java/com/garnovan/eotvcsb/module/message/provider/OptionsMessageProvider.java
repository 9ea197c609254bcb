/*
 * Renders an OptionsMessage as a chat bubble with three tappable option rows and turns a tap into
 * a canned reply inserted into the private conversation. newView inflates the layout and stores a
 * ViewHolder as the view tag, which bindView later reads through fillOptions, so binding must
 * follow newView on the same view. fillOptions also records the conversation's target id in a
 * field that onClick reads, so a tap uses the target of the most recently bound message. Shared
 * preferences track which replies may still be inserted.
 */
package com.garnovan.eotvcsb.module.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.message.message.OptionsMessage;

import frame.listener.ThrottledClickListener;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

@ProviderTag(messageContent = OptionsMessage.class)
public class OptionsMessageProvider
        extends IContainerItemProvider.MessageProvider<OptionsMessage>
        implements View.OnClickListener {
    /**
     * Shared between binding and clicking, and overwritten on every bind with no per-view copy.
     */
    private String targetId;

    @Override
    public void bindView(View view, int position,
                         OptionsMessage content,
                         UIMessage message) {
        fillOptions(view, position, content, message);
    }

    @Override
    public Spannable getContentSummary(OptionsMessage optionsMessage) {
        return buildSummary(optionsMessage);
    }

    @Override
    public void onItemClick(View view, int position,
                            OptionsMessage content,
                            UIMessage message) {
        onOptionItemClick(view, position, content, message);
    }

    /**
     * 填充 3 个选项并绑定点击事件。
     */
    public void fillOptions(View view, int position, OptionsMessage optionsMessage, UIMessage message) {
        targetId = message.getTargetId();
        // This is the holder set as the tag in newView; a view not created there would fail this
        // cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Sent messages use the right-hand bubble and received ones the left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            viewHolder.back.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            viewHolder.back.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        List<String> options = optionsMessage.getOptions();
        // Missing entries render as empty text, so a two-option message leaves the third row
        // blank.
        viewHolder.option1.setText(optionAt(options, 0));
        viewHolder.option2.setText(optionAt(options, 1));
        viewHolder.option3.setText(optionAt(options, 2));

        // Each bind wraps this provider in fresh throttling listeners, and every row routes to
        // onClick, which tells the rows apart by view id.
        viewHolder.option1.setOnClickListener(new ThrottledClickListener(this));
        viewHolder.option2.setOnClickListener(new ThrottledClickListener(this));
        viewHolder.option3.setOnClickListener(new ThrottledClickListener(this));
    }

    private static String optionAt(List<String> options, int index) {
        if (options == null || index < 0 || index >= options.size()) {
            return "";
        }
        return options.get(index);
    }

    public Spannable buildSummary(OptionsMessage optionsMessage) {
        // The conversation summary is the same fixed label whatever options the message holds.
        return new SpannableString("[选择类型]");
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the layout is not attached to the group here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_options_message, null);
        ViewHolder holder = new ViewHolder();
        holder.back = (LinearLayout) view.findViewById(R.id.back);
        holder.option1 = (TextView) view.findViewById(R.id.text1);
        holder.option2 = (TextView) view.findViewById(R.id.text2);
        holder.option3 = (TextView) view.findViewById(R.id.text3);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each option inserts its reply only once (tracked by a stored flag)
        switch (v.getId()) {
            case R.id.text1:
                // The flag defaults to true and is keyed by a fixed name rather than by targetId.
                // After the first insert in any conversation, this reply is not inserted again for
                // any target.
                if (PrefUtils.getBoolean("jobInquiry", true)) {
                    TextMessage textMessage = new TextMessage("您好，请问您能对年龄和职业的要求是什么呢？");
                    // Passes targetId as both the conversation target and the sender, so the reply
                    // appears as sent by the other party.
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, textMessage);
                    PrefUtils.putBoolean("jobInquiry", false);
                }
                break;
            case R.id.text2:
                if (PrefUtils.getBoolean("areaInquiry", true)) {
                    TextMessage textMessage2 = new TextMessage("您好请问您对地域的要求是什么呢？");
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, textMessage2);
                    PrefUtils.putBoolean("areaInquiry", false);
                }
                break;
            case R.id.text3:
                if (PrefUtils.getBoolean("helpInquiry", true)) {
                    TextMessage textMessage3 = new TextMessage("您好，我是红娘小红，您想获得什么样的帮助？");
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, textMessage3);
                    PrefUtils.putBoolean("helpInquiry", false);
                }
                break;
        }
    }

    /**
     * Taps on the bubble itself, forwarded from onItemClick, do nothing here; the option rows are
     * handled by onClick.
     */
    public void onOptionItemClick(View view, int position, OptionsMessage content, UIMessage message) {
    }

    class ViewHolder {
        private LinearLayout back;
        private TextView option1;
        private TextView option2;
        private TextView option3;
    }
}
