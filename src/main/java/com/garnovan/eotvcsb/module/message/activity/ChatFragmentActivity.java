/*
 * Runs a one-to-one chat screen. It hosts a ConversationFragment for the message list and, below
 * it, a bottom area whose panels (buy-VIP prompt, gift prompt, quick reply, question options, date
 * replies, free chat, accept-gift, plain input) are picked by switchState. That choice comes from
 * the cached contact info and the newest cached MessageExtra for the target. Most decisions run on
 * messageHandler: onNoticeReceived posts code 11 with an ObjectCache key, and the handler reads
 * ChatCacheUtils contact info plus that extra to choose a state. ApiClient requests carry numeric
 * request codes and come back in onDataResult, which updates caches and switches state again.
 * Messages go out through the Rong IM SDK, and the fragment's input hooks charge stamps before
 * text and images are sent.
 */
package com.garnovan.eotvcsb.module.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.mode.CommonParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.Agora;
import com.garnovan.eotvcsb.bean.Goods;
import com.garnovan.eotvcsb.bean.Greet;
import com.garnovan.eotvcsb.bean.MessageExtra;
import com.garnovan.eotvcsb.bean.Present;
import com.garnovan.eotvcsb.bean.QuestionOption;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.cache.ImUserInfoCache;
import com.garnovan.eotvcsb.event.ChatEventManager;
import com.garnovan.eotvcsb.listener.ChatEventListener;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.base.activity.EmbedHtmlActivity;
import com.garnovan.eotvcsb.module.date.view.HorizontalListView;
import com.garnovan.eotvcsb.module.find.activity.GainFcionActivity;
import com.garnovan.eotvcsb.module.message.adapter.GiftAdapter;
import com.garnovan.eotvcsb.module.message.adapter.OptionAdapter;
import com.garnovan.eotvcsb.module.message.adapter.PresentAdapter;
import com.garnovan.eotvcsb.module.message.fragment.ConversationFragment;
import com.garnovan.eotvcsb.module.message.message.OptionsMessage;
import com.garnovan.eotvcsb.module.message.util.ConversationStampUtils;
import com.garnovan.eotvcsb.module.message.util.ConversationTracker;
import com.garnovan.eotvcsb.module.message.util.ConversationUtils;
import com.garnovan.eotvcsb.module.message.util.GetUserInfoModel;
import com.garnovan.eotvcsb.module.pay.activity.QuickPayFcoinPpActivity;
import com.garnovan.eotvcsb.module.pay.activity.RechargeStampActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.pay.view.CallPayDialog;
import com.garnovan.eotvcsb.module.pay.view.ConfirmDialog;
import com.garnovan.eotvcsb.module.pay.view.SimpleDialog;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ChatCacheUtils;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.garnovan.eotvcsb.utils.ReplyUtils;
import com.garnovan.eotvcsb.view.LinearLayoutForListView;
import com.garnovan.eotvcsb.view.ReportDialog;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.Analytics;
import frame.listener.ThrottledClickListener;
import frame.net.http.HttpResponse;
import frame.storage.ObjectCache;
import frame.prefs.PrefUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click, stub-inflate, grid-item, chat-event and fragment callback
 * listener. As a result the view handling sits in one onClick switch keyed by view id, and the
 * response handling in one onDataResult switch keyed by request code.
 */
public class ChatFragmentActivity extends BaseActivity implements View.OnClickListener, ViewStub.OnInflateListener,
		AdapterView.OnItemClickListener, ChatEventListener, ConversationFragment.InputListener,
		ConversationFragment.ActionListener{
	
	private RelativeLayout quickReplyLayout;
	/**
	 * Snapshot of ChatCacheUtils.getContactInfo(targetId), reloaded before most reads. Keys read
	 * here include contact_state, is_active, next_step, other_user_online, waitReply, agree_statu,
	 * reply_statu, date_id, theme_id and response_theme. The cache can return null; the code-11
	 * handler swaps null for an empty map.
	 */
	private ConcurrentHashMap<String, Object> contactInfoMap;
	
	/**
	 * Id of the other party, taken from the launch URI's targetId query parameter in initChatArgs.
	 * It is appended to prefs keys and cache keys and passed to the sends and requests.
	 */
	public String targetId;
	/**
	 * True only when the contact state string is "2" (see isContactAccepted). Recomputed after
	 * each contact response and at each code-11 run.
	 */
	private boolean contactAccepted;
	private Button cancelGiftButton;
	private Button giveGiftButton;
	private GiftAdapter giftAdapter;
	/**
	 * Extra loaded from ObjectCache under currentKey by the code-11 handler. Click handlers and
	 * responses 204, 401 and 402 read it, so they depend on an earlier code-11 run having found an
	 * entry.
	 */
	private MessageExtra messageExtra;
	/**
	 * Quick-reply config parsed in response 101. The quick-reply bar is only shown after that
	 * response, and its click sends this greet's content and extra.
	 */
	private Greet greet;
	private ViewStub acceptGiftStub;
	private Button cancelAcceptGiftButton;
	private Button acceptGiftButton;
	private SimpleDraweeView acceptGiftImage;
	private TextView acceptGiftCoinText;
	private TextView acceptGiftNameText;
	private TextView acceptGiftDescText;
	private TextView giftRechargeText;
	private TextView balanceText;
	private TextView stampText;
	private LinearLayout tipsLayout;
	private ImageView tipsCloseImage;
	private String chatTitle;
	private LinearLayout buyVipPromptLayout;
	private LinearLayout bottomMenuLayout;
	private RelativeLayout voiceButton;
	private RelativeLayout giftButton;
	private RelativeLayout replyButton;
	/**
	 * Built after a successful 501 response. showGiftPopup requests the config on its first call
	 * and only shows the popup once this field is set.
	 */
	private PopupWindow presentPopup;
	/**
	 * Present currently chosen in the popup grid. It resets to the first entry whenever the popup
	 * is built or refreshed, and it is read again when response 502 or the send_gift_success
	 * broadcast arrives.
	 */
	private Present selectedPresent;
	/**
	 * Measured on the first show as content height plus gift button height plus 12dp. Zero means
	 * it has not been measured yet.
	 */
	private int popupHeight;
	private ImageView voiceIcon;
	private SendGiftReceiver sendGiftReceiver;
	/**
	 * Input bar. It stays null until setUpBottomBar runs, and initBottomBar uses it as its
	 * run-once flag.
	 */
	private RongExtension rongExtension;
	private TextView quickReplyContentText;
	private LinearLayout giftPromptLayout;
	/**
	 * ObjectCache key of the extra handled by the last code-11 run. Later writes go back under
	 * this key: options cleared after an answer, or the entry removed after a gift or quick reply.
	 */
	private String currentKey;
	private ObjectCache<MessageExtra> extraCache;
	private Goods goods;
	/**
	 * Set by code 12 by comparing the gift price with the balance. When false, the give button
	 * opens the earn-coins screen instead of buying.
	 */
	private boolean canGiveGift;
	/**
	 * Set in code 3 when a contact request is sent for a contact not yet in state "1" or "2". If
	 * the 200/300 response does not open the chat, it shows the buy-VIP prompt and clears this
	 * flag.
	 */
	private boolean waitingVip;
	/**
	 * Profile used to start a voice call. It is filled from cache in loadUserInfo, by response
	 * 601, or by onCallUserReady. Response 331 will not open the call screen while it is null.
	 */
	private User callTargetUser;
	private ImageView moreImage;
	private SimpleDialog vipPromptDialog;
	private PresentAdapter presentAdapter;
	private RelativeLayout acceptGiftMainLayout;
	private TextView optionHelloText;
	private LinearLayout freeChatLayout;
	/**
	 * Set when the free-chat bar is tapped. The next successful 200/300 contact response adds one
	 * to the used free-chat count and clears it.
	 */
	private boolean pendingFreeChat;
	private TextView freeChatPromptText;
	private RelativeLayout sayHelloBottomLayout;
	private RelativeLayout dateOperationBottomLayout;
	private LinearLayout replyDatePromptLayout;
	private LinearLayout agreeDatePromptLayout;
	private RelativeLayout commonBottomLayout;
	private LinearLayout tempPromptLayout;
	private TextView giftPromptText;
	private TextView buyVipPromptText;
	private TextView titleView;
	private LinearLayout backLayout;
	private ViewStub giftStub;
	private HorizontalListView giftListView;
	private ViewStub optionGroupStub;
	private RelativeLayout optionGroupLayout;
	private LinearLayoutForListView optionListView;
	private RelativeLayout buttomCoverLayout;
	

	/**
	 * Bottom-bar states passed to switchState. applyStateLayout, applyChatState and
	 * applyReplyState switch on the literal numbers, so these values must match those case labels
	 * (for example buyVipState 3 is "case 3").
	 */
	private int waitReplyState=0;
	private int chatState=1;
	private int giftPromptState=2;
	private int buyVipState=3;
	private int quickReplyState=4;
	private int noticeState=5;
	private int expiredState=6;
	private int freeChatPromptState=7;
	private int replyDateState=8;
	private int agreeDateState=9;
	private int tempPromptState=10;
	
	
	/**
	 * When true, onResume replays the notice flow from the stored extra key. It is cleared when a
	 * first-start contact lookup (code 100) is sent, because that response runs the same flow.
	 * onPause sets it back to true.
	 */
	private boolean loadCacheOnResume=true;
	private TextView tempPromptText;
	private TextView replyDatePromptText;
	private TextView agreeDatePromptText;
	
	/**
	 * Created once and kept across onNewIntent, so its InputListener and ActionListener stay bound
	 * to this activity.
	 */
	private ConversationFragment conversationFragment=null;
	
	/**
	 * Set by onInflate. A ViewStub can be inflated only once, so after that the panels toggle the
	 * stub's visibility instead of calling inflate again.
	 */
	private boolean optionGroupInflated=false;
	private boolean giftViewInflated=false;
	private boolean acceptGiftInflated=false;

	String giftMode="";


	/**
	 * Handler built on the activity's main-thread looper; it serialises state decisions for codes
	 * 3, 10, 11 and 12. It is also passed to OptionAdapter, GiftAdapter, PresentAdapter,
	 * ChatCacheUtils.sendReplyMessage and GetUserInfoModel. The delayed report reset and the guide
	 * greetings are posted on it too.
	 */
	private Handler messageHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Follow-up after a theme reply, which the temp-prompt click sends with this
				// handler and code 3. It marks the theme in the cache. If the contact is in
				// neither state "1" nor "2", it caches state "1", sends a contact request, and
				// leaves the final state to the 200 response through waitingVip. Otherwise it
				// chooses chat or buy-VIP right away.
				case 3:
				{
					waitingVip=false;
					contactInfoMap=ChatCacheUtils.getContactInfo(targetId);
					String contactState=(String)contactInfoMap.get("contact_state");
					ChatCacheUtils.saveThemeState(targetId,null,messageExtra.getThemeId()+"",true);
					if(!TextUtils.equals(contactState,"1") && !TextUtils.equals(contactState,"2"))
					{
						ChatCacheUtils.saveThemeState(targetId,"1",null,null);
						waitingVip=true;
						sendContactRequest(1,200,null,true);
					}
					if(!waitingVip)
					{
						// Open rule used throughout: chat is allowed for state "2" regardless of
						// VIP, or for state "1" when the user is a privilege VIP. Any other
						// combination gets the default buy-VIP text.
						if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
								TextUtils.equals(contactState,"2"))
						{
							switchState(chatState,null);
						}
						else
						{
							switchState(buyVipState, MyApplication.dataConfig.getDefaultBuyVipText());
						}
					}
					break;
				}
					
				// A tapped question option. The reply text goes out with the extra's content as
				// message extra and type 1, so the send callback runs the answered-say-hello
				// transition. The conversation is marked answered, and source type 1 also reports
				// the answer (request 102) and logs analytics.
				case 10:
				{
					QuestionOption option=(QuestionOption)msg.obj;
					sendTextMessage(option.getReplyContent(),messageExtra.getExtraContent(),1);
					ChatCacheUtils.markAnswered(targetId);
					if(messageExtra.getSourceType()==1)
					{
						ApiClient.reportSayHelloAnswer(targetId,option.getOptionId(),messageExtra.getQuestionId())
								.executeWithTag(getActivityContext(),102,"reportSayHelloAnswer");
								Analytics.sayHelloAnswered();
					}
					break;
				}


				// Main state resolver, run for each notice. msg.obj is the ObjectCache key of the
				// newest extra for this target, or null or empty. It reloads contact info, looks
				// up the extra and picks a bottom state from the extra type. With no extra it
				// falls back to contact state, activity, next step and online status.
				case 11:
				{
					LogUtils.d("xxx","handler  start");
					LogUtils.d("xxx",targetId+"");
					currentKey=(String)msg.obj;

					LogUtils.d("targetID   "+targetId+"   11   key",currentKey+"");

					contactInfoMap=ChatCacheUtils.getContactInfo(targetId);

					// A new contact may have no cached info. The empty map lets the lookups below
					// return null instead of throwing.
					if(contactInfoMap==null)
					{
						contactInfoMap=new ConcurrentHashMap<>();
					}

					String contactState=(String)contactInfoMap.get("contact_state");
					Boolean isActive=(Boolean)contactInfoMap.get("is_active");
					String nextStep=(String)contactInfoMap.get("next_step");
					String  online=(String) contactInfoMap.get("other_user_online");

					LogUtils.d("xxx","状态们    contactState   "+contactState+"   isActive   "+isActive+"    nextStep   "+nextStep+
					"   online   "+online);

					contactAccepted=isContactAccepted(contactState);

					// Created on first use for reads only. The writes in this class go through the
					// static ObjectCache.put and ObjectCache.remove.
					if(extraCache==null)
					{
						extraCache=new ObjectCache<>();
					}
					LogUtils.d("xxx","handler    key=  "+currentKey);
					// A null or unknown key gives a null extra, which takes the no-extra branch
					// below.
					messageExtra= extraCache.get(currentKey);

					String extraType=null;
							if(messageExtra!=null)
							{
								extraType=messageExtra.getExtraType();
							}

					// Accepted contacts and system accounts skip prompts unless the extra needs
					// one. isPromptHidden is false only for hello_gift, invitedate, addreply,
					// invitetheme and response_invitetheme. So an accepted contact whose extra is
					// sayhello goes straight to chat and the handler returns.
					if(contactAccepted || ConversationUtils.isSystemAccount(targetId))
					{
						if(isPromptHidden(messageExtra,extraType))
						{
							switchState(chatState,null);
							return;
						}						
					}

					if(messageExtra==null)
					{
						LogUtils.d("xxx","messageExtra==null");
						// Active contact in state "1": next_step "2" asks for a gift, and "0"
						// opens chat for privilege VIPs or shows buy-VIP for others. Any other
						// next_step leaves the bottom bar as it was.
						if(isActive!=null && isActive)
						{
							if(TextUtils.equals(contactState,"1"))
							{
								if(TextUtils.equals(nextStep,"2"))
								{
									switchState(giftPromptState,MyApplication.dataConfig.getGiftPromptText());
								}
								else if(TextUtils.equals(nextStep,"0"))
								{
									if(MyApplication.isPrivilegeVip())
									{
										switchState(chatState,null);
									}
									else
									{
										switchState(buyVipState,MyApplication.dataConfig.getBuyVipText());
									}
								}
							}
							else
							{
								// Active contact not in state "1": an online other user ("1") gets
								// the gift prompt. Otherwise chat opens for privilege VIPs or for
								// state "2", and everyone else sees buy-VIP.
								if(!(TextUtils.isEmpty(online))&&TextUtils.equals(online,"1"))
								{
									LogUtils.d("xxx","no    default");
									switchState(giftPromptState, MyApplication.dataConfig.getGiftPromptText());
								}
								else
								{
									LogUtils.d("xxx","default");

									if(!MyApplication.isPrivilegeVip()&&!TextUtils.equals(contactState,"2"))
									{
										switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
									}
									else
									{
										switchState(chatState,null);
									}

								}
							}

						}
						else
						{
							// Inactive contact: the plain open rule applies, that is state "2", or
							// state "1" with privilege VIP.
							if(TextUtils.equals(contactState,"2") || (MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")))
							{
								switchState(chatState,null);
							}
							else
							{
								switchState(buyVipState,MyApplication.dataConfig.getBuyVipText());
							}
						}
						break;
					}
					else
					{
						// Say-hello extra. Its JSON content may carry next_step, which is cached.
						// If the extra has question options, the option panel shows. Otherwise
						// privilege VIPs chat, a cached waitReply shows the wait state, and
						// everyone else sees buy-VIP.
						if(messageExtra!=null && TextUtils.equals(extraType,"sayhello"))
						{
							
						JSONObject	extraContent = null;
							// Malformed content leaves extraContent null, and a missing or empty
							// next_step also falls back to "0".
							try
							{
							extraContent = new JSONObject(messageExtra.getExtraContent());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							String  sayHelloNextStep;
							if((extraContent!=null) && !TextUtils.isEmpty(extraContent.optString("next_step")))
							{
								sayHelloNextStep=	extraContent.optString("next_step");
							}
							else
							{
								sayHelloNextStep="0";
							}

							ChatCacheUtils.saveContactInfo(targetId,null,sayHelloNextStep,false,null,null,null,null,null);

							if(messageExtra.getOptions()!=null)
							{
								LogUtils.d("xxx","notice   sayhello");
								switchState(noticeState, null);
							}
							else
							{
								
								if(MyApplication.isPrivilegeVip())
								{
									switchState(chatState, null);
								}
								else
								{
									
									Boolean waitReply = ((Boolean)contactInfoMap.get("waitReply"));
									if(waitReply!=null && waitReply)
									{
										switchState(waitReplyState, null);
									}
									else
									{
										switchState(buyVipState,MyApplication.dataConfig.getBuyVipText());
									}
								}
							}
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"replayhello"))
						{
							LogUtils.d("xxx","notice   replayhello");
							LogUtils.d("xxx",messageExtra.getExtraContent()+"");
							String replyNextStep=(messageExtra.getExtraContent() == null || messageExtra.getNextStep() == null)?
									"0":messageExtra.getNextStep()+"";
							if(MyApplication.isPrivilegeVip())
							{
								ChatCacheUtils.saveContactInfo(targetId,"1",replyNextStep,true,null,null,null,null,null);
								switchState(chatState, null);
							}
							else
							{
								if(TextUtils.equals(replyNextStep,"2"))
								{	LogUtils.d("xxx","replayhello   nextStep==2");
									// replyNextStep is known to be "2" here, so this always passes
									// 2.
									requestSayHelloInfo(Integer.parseInt(replyNextStep));
								}
								else
								{
									ChatCacheUtils.saveContactInfo(targetId,"1",replyNextStep,true,null,null,null,null,null);
									sendContactRequest(1,200,null,true);
									switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
								}
							}
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"hello_gift"))
						{
							LogUtils.d("xxx","hello_gift");
							requestServerTime();
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"agreereply"))
						{
							if(!TextUtils.equals(contactState,"2"))
							{
								ChatCacheUtils.saveDateState(targetId,"1",null,true,null);
								sendContactRequest(1,200,null,true);
							}																		
							if(TextUtils.equals(contactState,"2") || MyApplication.isPrivilegeVip())
							{
								switchState(chatState,null);
							}
							else
							{
								switchState(buyVipState, MyApplication.dataConfig.getReplyBuyVipText());
							}
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"addreply"))
						{
									Boolean agreeStatu=(Boolean) contactInfoMap.get("agree_statu");
									Boolean replyStatu=(Boolean) contactInfoMap.get("reply_statu");
								if(agreeStatu!=null && agreeStatu )
								{
									if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
											TextUtils.equals(contactState,"2"))
									{
										switchState(chatState,null);
									}
									else
									{
										switchState(buyVipState, MyApplication.dataConfig.getReplyBuyVipText());
									}
								}
								else if(replyStatu!=null && !replyStatu)
								{
									if(TextUtils.equals(contactState,"2") ||
											(MyApplication.isPrivilegeVip() &&
											TextUtils.equals(contactState,"1")) ||
											MyApplication.isActualVip())
									{
										switchState(chatState,null);
									}
									else
									{
										switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
									}									
									
								}
								else if(replyStatu!=null && replyStatu)
								{
									switchState(agreeDateState, MyApplication.dataConfig.getAgreeDateText());
								}
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"add_gift_reply_date"))
						{
							
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"invitedate"))
						{
							Boolean replyStatu=(Boolean) contactInfoMap.get("reply_statu");
							String dateId=(String) contactInfoMap.get("date_id");
							String paramDateId=null;
							if(messageExtra.getDateId()!=0)
							{
								paramDateId=messageExtra.getDateId()+"";
							}
							if(TextUtils.equals(dateId,paramDateId))
							{
								if(replyStatu!=null && replyStatu)
								{
									if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
											TextUtils.equals(contactState,"2") ||
											MyApplication.isActualVip())
									{
										switchState(chatState,null);										
									}
									else
									{
										switchState(buyVipState, MyApplication.dataConfig.getReplyBuyVipText());
									}									
									}
								else
								{
									switchState(replyDateState, MyApplication.dataConfig.getReplyDateText());
								}
							}
							else
							{
								ChatCacheUtils.saveDateState(targetId,null,false,false,paramDateId);
								switchState(replyDateState, MyApplication.dataConfig.getReplyDateText());
							}
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"invitetheme"))
						{
							
							Boolean responsdTheme=(Boolean) contactInfoMap.get("response_theme");
							String themeId=(String) contactInfoMap.get("theme_id");
							if(TextUtils.equals(themeId,messageExtra.getThemeId()+""))
							{
								if(responsdTheme)
								{
									if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
											TextUtils.equals(contactState,"2"))
									{
										switchState(chatState,null);										
									}
									else
									{
										switchState(buyVipState, MyApplication.dataConfig.getDefaultBuyVipText());
									}									
								}
								else
								{
									switchState(tempPromptState, MyApplication.dataConfig.getTempPromptText());
								}
							}
							else
							{
								ChatCacheUtils.saveThemeState(targetId,"1",messageExtra.getThemeId()+"",false);
								switchState(tempPromptState, MyApplication.dataConfig.getTempPromptText());
							}
						}
						else if(messageExtra!=null && TextUtils.equals(extraType,"response_invitetheme"))
						{
							
							if(!TextUtils.equals(contactState,"1") && !TextUtils.equals(contactState,"2"))
							{
								ChatCacheUtils.saveDateState(targetId,"1",null,null,null);
								sendContactRequest(1,200,null,true);
							}
							if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
									TextUtils.equals(contactState,"2"))
							{
								switchState(chatState, null);
							}
							else
							{
								switchState(buyVipState, MyApplication.dataConfig.getDefaultBuyVipText());									
							}
						}
					}
					LogUtils.d("xxx","handler  end");
					break;
				}	
					
				// Balance check for the selected Goods in msg.obj. A non-zero coin price means it
				// is paid in coin, otherwise in fcoin. If the price is above the balance (a null
				// balance counts as 0), the recharge hint shows, the button is tagged "charge" and
				// canGiveGift is false. Example: price 5 coin, balance 3 gives Double.compare(5,
				// 3) = 1 > 0, so "charge".
				case 12:
				{
					goods=(Goods)msg.obj;
					boolean isCharm = hasValue(goods.getPriceCoin(),goods.getPriceFcoin());
					final String balanceString;
					if(isCharm)
					{
						giftMode="";
						balanceString = ImageUrls.formatNumber(MyApplication.user.getCoin())+"";
						if(Double.compare(
								goods.getPriceCoin(),
								MyApplication.user.getCoin()!=null?MyApplication.user.getCoin():0)>0)
						{
							giftRechargeText.setVisibility(View.VISIBLE);
						    giveGiftButton.setTag("charge");
							giveGiftButton.setText("");
							canGiveGift=false;
						}
						else
						{
							giftRechargeText.setVisibility(View.GONE);
						    giveGiftButton.setTag("give");
							giveGiftButton.setText("");
							canGiveGift=true;
						}
					}
					else
					{
						giftMode="";
						balanceString=ImageUrls.formatNumber(MyApplication.user.getFcoin())+ "";
						if(Double.compare(
								goods.getPriceFcoin(),
								MyApplication.user.getFcoin()!=null?MyApplication.user.getFcoin():0)>0)
						{
							giftRechargeText.setVisibility(View.VISIBLE);
							canGiveGift=false;
							giveGiftButton.setText("");
                            giveGiftButton.setTag("charge");
						}
						else
						{
							giftRechargeText.setVisibility(View.GONE);
                            giveGiftButton.setTag("give");
							giveGiftButton.setText("");
							canGiveGift=true;
						}
					}
                    balanceText.setText(""+balanceString);
					break;
				}
				
				// Video-call request with a List payload. Index 2 is the user id, 1 the nickname,
				// 4 the head URL, and index 0 is passed to startVideoChat. Below 500 fcoin the
				// recharge dialog shows. Otherwise the last-called id is recorded and
				// HostCommUtils is disabled before the plugin host starts the call.
				case 1000001:
				{
					List params = (List) msg.obj;
					JSONObject contents = new JSONObject();
					try
					{
						contents.put("user_id",params.get(2));
						contents.put("nickname",params.get(1));
						contents.put("",params.get(3));
						contents.put("head_url",params.get(4));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (MyApplication.user.getFcoin() < 500)
					{
						showRechargeDialog();
					}
					else
					{
						HostCommUtils.getInstance().setLastCallingUserId((String)params.get(2));
						HostCommUtils.getInstance().setDisable();
						PluginHostManager.getInstance().startVideoChat(ChatFragmentActivity.this, (String) params.get(0), contents);
					}
					break;
				}
				// Failure counterpart of 1000001; shows the load-failed view.
				case 1000002:
				{
					showLoadFailed("");
					break;
				}
				default:
					break;
			}

		}
	};

	/**
	 * Set to 1 or 0 by response 501 from the is_enable field.
	 */
	private int presentEnabledFlag = 0;
	DecimalFormat decimalFormat = new DecimalFormat("###");

	/**
	 * Order matters here. Views must be bound before initChatArgs sets targetId and the title, and
	 * showInitialState needs targetId. The fragment URI built in initConversationFragment reads
	 * both targetId and the title view. On a first start the contact lookup (request 100) replaces
	 * the notice replay in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatLimiter.onChatOpened();
		setContentView(R.layout.activity_test2_fragment);
		bindViews();
		initChatArgs();
		showInitialState();
		replaceExtensionModules();
		if(isFirstStartUp())
		{
			loadCacheOnResume=false;
			sendContactRequest(-1, 100, null, false);
		}
		initConversationFragment();
		loadMessageExtraCache();
		
	}
	
	/**
	 * Records the first view of the stored extra. An unhandled sayhello, invitedate, invitetheme
	 * or hello_gift extra is marked viewed and logged by source type (1 or 2). It is then written
	 * back with handled set, so it is counted only once.
	 */
	private void loadMessageExtraCache()
	{
		if(!ConversationUtils.isSystemAccount(targetId))
		{
			Analytics.chatOpened();
		}
		// The prefs entry holds an ObjectCache key, not the extra itself. The key is plain
		// concatenation, so user 42 and target 7 give "jm_message_extra_cache_427".
		String key="jm_message_extra_cache_"+MyApplication.getUserIdLong().longValue()+targetId;
		String idKey = PrefUtils.getString(key);
		ObjectCache<MessageExtra> objectCache = new ObjectCache<MessageExtra>();
		MessageExtra extra = objectCache.get(idKey);
		if(extra!=null && !extra.isHandled())
		{
			if(TextUtils.equals(extra.getExtraType(),"sayhello") || (TextUtils.equals(extra.getExtraType(),"invitedate") ||
					(TextUtils.equals(extra.getExtraType(),"invitetheme")) || TextUtils.equals(extra.getExtraType(),"hello_gift")))
			{
				ChatCacheUtils.markMessageViewed(targetId);					
				if(TextUtils.equals(extra.getExtraType(),"sayhello"))
				{
					if(extra.getSourceType()==1)
					{
						Analytics.sayHelloViewed();
					}
					else if(extra.getSourceType()==2)
					{
						Analytics.recommendViewed();
					}					
				}
				else if(TextUtils.equals(extra.getExtraType(),"invitedate"))
				{
					if(extra.getSourceType()==1)
					{
						Analytics.inviteDateViewed();
					}
					else if(extra.getSourceType()==2)
					{
						Analytics.recommendViewed();
					}					
				}
				extra.setHandled(true);
				ObjectCache.put(idKey,extra);
			}
		}			
	}
	
	/**
	 * True means an accepted contact needs no prompt for this extra. It starts true for a null
	 * extra or any type other than hello_gift, then is forced false for invitedate, addreply,
	 * invitetheme and response_invitetheme. So "replayhello" gives true and "hello_gift" gives
	 * false.
	 */
	protected boolean isPromptHidden(MessageExtra messageExtra, String extraType) 
	{
		boolean hidden = messageExtra==null || !TextUtils.equals(extraType,"hello_gift");
		if(messageExtra!=null && TextUtils.equals(extraType,"invitedate"))
		{
			hidden = false;
		}
		if(messageExtra!=null && TextUtils.equals(extraType,"addreply"))
		{
			hidden = false;
		}
		if(messageExtra!=null && TextUtils.equals(extraType,"invitetheme"))
		{
			hidden = false;
		}
		if(messageExtra!=null && TextUtils.equals(extraType,"response_invitetheme"))
		{
			hidden = false;
		}
		return hidden;
	}

	/**
	 * Creates the fragment once and reuses it when onNewIntent loads another target. Clearing the
	 * adapter stops the previous target's messages showing while the new URI loads. The
	 * conversation type comes from the intent URI's last path segment in upper case ("private"
	 * becomes PRIVATE), or PRIVATE when there is no URI.
	 */
	private void initConversationFragment()
	{
		if(conversationFragment==null)
		{
			conversationFragment=new ConversationFragment();
			conversationFragment.setInputListener(this);
			conversationFragment.setActionListener(this);
		}
		Conversation.ConversationType mConversationType=null;
		if(getIntent().getData()!=null)
		{
			mConversationType = Conversation.ConversationType
					.valueOf(getIntent().getData().getLastPathSegment().
							toUpperCase(Locale.US));
		}
		else
		{
			mConversationType=Conversation.ConversationType.PRIVATE;
		}
		if(conversationFragment.getMessageAdapter()!=null)
		{
			conversationFragment.getMessageAdapter().clear();
			conversationFragment.getMessageAdapter().notifyDataSetChanged();			
		}
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title",
						titleView.getText().toString()).build();
		conversationFragment.setUri(uri);

		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.conversation_layout, conversationFragment);
		// commitAllowingStateLoss lets the replace run even after state was saved, as can happen
		// in onNewIntent. The cost is that the transaction can be lost if the activity is later
		// restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The result arrives as request 204, which compares the server time with the gift's end time.
	 */
	protected void requestServerTime() 
	{
		showProgress(null);
		ApiClient.requestServerTime().execute(getActivityContext(),204);
	}

	/**
	 * Registers the gift receiver and chat-event listener; onPause undoes both. It then refreshes
	 * the gift panel balance, replays the stored notice unless a first-start lookup is pending,
	 * moves a stale buy-VIP bar to chat, retries stored requests and updates the stamp counter.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		registerGiftReceiver();
		ChatEventManager.getInstance().setListener(this);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,"");
		LogUtils.d("xxx","chat  onresume   "+targetId);
		if(giftViewInflated)
		{
			LogUtils.d("xxx","notifyBalance");
			refreshGoodsBalance();
		}

		if(loadCacheOnResume)
		{
			onNoticeReceived(PrefUtils.getString("jm_message_extra_cache_"+MyApplication.getUserIdLong().longValue()+targetId));
		}

		// Covers returning from the VIP purchase: the buy-VIP bar is still visible but the user
		// now qualifies. The contact is therefore opened, cached as state "1" and switched to
		// chat.
		if(buyVipPromptLayout.getVisibility()==View.VISIBLE && MyApplication.isPrivilegeVip())
		{
			sendContactRequest(1,200,null,true);
			ChatCacheUtils.saveContactInfo(targetId,"1",null,null,null,null,null,null,null);
		    switchState(chatState,null);
		}	

		resendPendingRequests();
		ConversationTracker.onConversationShown(targetId);
		// Stamps show when enabled and the mode is 0 or 2, or mode 1 for actual VIPs. && binds
		// tighter than ||, so the middle term reads (mode == 1 && actual VIP).
		if(MyApplication.dataConfig.isStampEnabled() && (MyApplication.dataConfig.getStampMode()==0 || 
				MyApplication.dataConfig.getStampMode()==1 && MyApplication.isActualVip() ||
				MyApplication.dataConfig.getStampMode()==2) )
		{
			stampText.setVisibility(View.VISIBLE);
			// "#,##0" groups thousands, so 12345 shows as "12,345".
			stampText.setText(""+new DecimalFormat("#,##0")
					.format(MyApplication.user.getStamp()));
		}
	}

	/**
	 * Retries sends that failed earlier, stored in prefs per user and target. A failed question
	 * answer is stored as "content|extra|type|messageId" and a contact request as "mode|extra". It
	 * runs only for targets that isAddressValid rejects, the same split sendContactRequest uses.
	 */
	@Override
	public void resendPendingRequests()
	{
		if(!PluginHostManager.getInstance().isAddressValid(targetId))
		{
			String storedQa = PrefUtils.getString("jm_QA_error_content"+MyApplication.user.getUserId().longValue()+targetId);
			if(!TextUtils.isEmpty(storedQa))
			{
				// split takes a regex, so the pipe is escaped. A null extra was stored as the text
				// "null", so "hi|null|1|55" yields four parts.
				String[] args = storedQa.split("\\|");
				sendQaMessage(args[0],args[1],args[2],args[3]);
			}
			String contactRequest = PrefUtils.getString("jm_request_contact_param"+MyApplication.user.getUserId().longValue()+targetId);
			if(!TextUtils.isEmpty(contactRequest))
			{
				String[] fields = contactRequest.split("\\|");
				// A stored "1|" splits to ["1"] because trailing empty strings are dropped, hence
				// the length check. The retry uses code 300, whose failures stay silent.
				retryContactRequest(fields[0],fields.length>1?fields[1]:null,300);
			}
		}
	}

	/**
	 * Resends a failed answer. It deletes the failed local message by id (a non-numeric id skips
	 * the delete), then sends a new text. Success clears the stored entry; a new failure stores
	 * the entry again with the new message id.
	 */
	private void sendQaMessage(String content, String extra, String type, String id)
	{
		try
		{
			int messageId=Integer.parseInt(id);
			RongIM.getInstance().deleteMessages(new int[]{messageId},null);
		}
		catch (NumberFormatException e){}
		final TextMessage message=TextMessage.obtain(content);
		if(!TextUtils.isEmpty(extra))
		{
			message.setExtra(extra);
		}
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, ""+targetId, message, null,
				null, new RongIMClient.SendMessageCallback()
						{
							@Override
							public void onSuccess(Integer result) {
								onSendSuccess(result);
							}

							public void onSendSuccess(Integer integer) 
							{
								LogUtils.d("xxx","");
								PrefUtils.putString("jm_QA_error_content"+MyApplication.user.getUserId().longValue()+targetId,null);
							}
							
							@Override
							public void onError(Integer integer, RongIMClient.ErrorCode
									errorCode) {
								LogUtils.d("xxx","");
								PrefUtils.putString("jm_QA_error_content"+MyApplication.user.getUserId().longValue()+targetId,content+"|"+
										extra+"|"+type+"|"+integer);
							}
						}, null);

	}

	/**
	 * A non-numeric stored mode skips the retry without any message.
	 */
	private void retryContactRequest(String type,String content,int requestCode)
	{
		try
		{
			int contactType=Integer.parseInt(type);
			ApiClient.requestContact(targetId,contactType,content).execute(this,requestCode);
		}
		catch (NumberFormatException e){}
	}
	
	
	/**
	 * Code 300 retries fail quietly. Every other code closes the progress dialog and then gets the
	 * base failure handling.
	 */
	@Override
	public void onRequestFailed(int requestCode)
	{
		dismissProgress();
		if(requestCode==300)
		{
			return;
		}
		super.onRequestFailed(requestCode);
	}

	/**
	 * Reruns the code-12 price check for the current goods, for example after coming back from a
	 * recharge screen.
	 */
	private void refreshGoodsBalance()
	{
		messageHandler.obtainMessage(12,goods).sendToTarget();
	}

	/**
	 * With an intent URI, reads the title and targetId, publishes targetId as the current private
	 * chat user and saves the title in prefs. Without one, only the title is restored from prefs
	 * and targetId keeps its earlier value. It also starts a balance refresh (request 120).
	 */
	private void initChatArgs()
	{
		chatTitle="";
		if(getIntent().getData()!=null){
			chatTitle = getIntent().getData().getQueryParameter("title");
		    targetId=getIntent().getData().getQueryParameter("targetId");
		    MyApplication.curPrivateUserId=targetId;

		    titleView.setText(chatTitle);
		    PrefUtils.putString("ChatFragmentTitle",chatTitle);
		}
		else
		{
			chatTitle=PrefUtils.getString("ChatFragmentTitle");
			if(chatTitle==null)
			{
				chatTitle="";
			}
		}
		
		if(ConversationUtils.showsTips(targetId))
		{
			moreImage.setVisibility(View.VISIBLE);
			// The tips bar shows only the first time; the flag is cleared before the bar is shown.
			if(PrefUtils.getBoolean("showConversationTips", true))
			{
				PrefUtils.putBoolean("showConversationTips",false);
				tipsLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// The more button's final visibility depends only on whether the target is a system
		// account.
		moreImage.setVisibility(ConversationUtils.isSystemAccount(targetId) ? View.GONE : View.VISIBLE);
		ApiClient.refreshBalance().executeWithTag(getActivityContext(),120, "refresh_balance");
		
		if(MyApplication.dataConfig.isStampEnabled() && (
				MyApplication.dataConfig.getStampMode()==0 || 
				MyApplication.dataConfig.getStampMode()==1 && MyApplication.isActualVip() ||
				MyApplication.dataConfig.getStampMode()==2) )
		{
			stampText.setVisibility(View.VISIBLE);
			stampText.setText(new DecimalFormat("#,##0")
					.format(MyApplication.user.getStamp())+"");
		}
	}

	/**
	 * Default before contact info arrives: non-VIP users in non-system chats see buy-VIP, and
	 * everyone else can chat.
	 */
	private void showInitialState()
	{
		if(!ConversationUtils.isSystemAccount(targetId) && !MyApplication.isPrivilegeVip())
		{
			switchState(buyVipState, MyApplication.dataConfig.getDefaultBuyVipText());
		}
		else
		{
			switchState(chatState,null);
		}
	}

	/**
	 * Reuses this activity for a new conversation. setIntent must run first because initChatArgs
	 * and initConversationFragment read getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		initChatArgs();
		if(isFirstStartUp())
		{
			loadCacheOnResume=false;
			sendContactRequest(-1, 100, null, false);
		}
		initConversationFragment();
	}

	/**
	 * 从数据读取首次进入标志
	 */
	private boolean isFirstStartUp()
	{

		// Compares a per-target saved start time with the global this_time_start_up value. A
		// missing per-target value, or a negative day gap from daysBetween, saves the current time
		// and counts as a first start. Both values are parsed as epoch milliseconds, so a missing
		// or non-numeric value there throws NumberFormatException.
		String lastTime=PrefUtils.getString("last_time_start_up"+MyApplication.getUserIdLong().longValue()+targetId);
		String thisTime=PrefUtils.getString("this_time_start_up");
		boolean isFirstStartUp=false;
		if(TextUtils.isEmpty(lastTime))
		{
			PrefUtils.putString("last_time_start_up"+MyApplication.getUserIdLong().longValue()+targetId,thisTime);
			isFirstStartUp=true;
		}
		else
		{
			Date lastTimeDate=new Date(Long.parseLong(lastTime));
			Date thisTimeDate=new Date(Long.parseLong(thisTime));
			int interval=ImageUrls.daysBetween(lastTimeDate,thisTimeDate);
			if(interval<0)
			{
				PrefUtils.putString("last_time_start_up"+MyApplication.getUserIdLong().longValue()+targetId,thisTime);
				isFirstStartUp=true;
			}
		}
		// The computed flag is returned only for contacts cached in state "2". For any other or
		// uncached contact the result is true, so onCreate and onNewIntent send the contact
		// lookup.
		ConcurrentHashMap<String,Object> infoMap = ChatCacheUtils.getContactInfo(targetId);
		if(infoMap!=null)
		{
			String contactState=(String)infoMap.get("contact_state");
			if(TextUtils.equals("2",contactState))
			{
				return isFirstStartUp;
			}
		}		
		return true;
	}

	/**
	 * Single entry point for bottom-bar changes. It hides the input bar first, which only state 1
	 * shows again. Wait-reply and buy-VIP become chat for free-chat targets, with a tip. States 2,
	 * 4, 5 and 6 use the say-hello container, 8 and 9 the date container, and the rest the common
	 * one, and each container's helper then sets its panels.
	 */
	private void switchState(int state, String text)
	{
		if(rongExtension!=null)
		{
			rongExtension.setVisibility(View.INVISIBLE);
		}
		if((state==waitReplyState || state==buyVipState) &&
				ConversationUtils.isFreeChatTarget(targetId))
		{
			ConversationUtils.showFreeChatTip(this);
			state=chatState;
		}
		showStateText(state,text);
		if(state==giftPromptState || state==quickReplyState || state==noticeState || state==expiredState)
		{
			commonBottomLayout.setVisibility(View.GONE);
			dateOperationBottomLayout.setVisibility(View.GONE);
			sayHelloBottomLayout.setVisibility(View.VISIBLE);
			applyChatState(state);
			
		}
		else if(state==replyDateState || state==agreeDateState)
		{
			commonBottomLayout.setVisibility(View.GONE);
			sayHelloBottomLayout.setVisibility(View.GONE);
			dateOperationBottomLayout.setVisibility(View.VISIBLE);
			applyReplyState(state);
		}
		else
		{

			dateOperationBottomLayout.setVisibility(View.GONE);
			sayHelloBottomLayout.setVisibility(View.GONE);
			commonBottomLayout.setVisibility(View.VISIBLE);
			applyStateLayout(state);
		}
	}

	/**
	 * Only states with a prompt text view take text. Null or empty text keeps the earlier text, so
	 * switchState(chatState, null) changes nothing here.
	 */
	private void showStateText(int mode, String text)
	{
		if (!TextUtils.isEmpty(text))
		{
			if (mode == giftPromptState)
			{
				giftPromptText.setText(text);
			}
			else if(mode==buyVipState)
			{
				buyVipPromptText.setText(text);
			}
			else if(mode==replyDateState)
			{
				replyDatePromptText.setText(text);
			}
			else if(mode==agreeDateState)
			{
				agreeDatePromptText.setText(text);
			}
			else if(mode==tempPromptState)
			{
				tempPromptText.setText(text);
			}
		}				

	}
	
	/**
	 * Cases are the values of waitReplyState (0), chatState (1), buyVipState (3),
	 * freeChatPromptState (7) and tempPromptState (10). Other common-container states leave the
	 * panels unchanged.
	 */
	private void applyStateLayout(int state)
	{
		switch (state)
		{
		// Wait-reply hides every prompt and shows a cover over the bottom area.
		case 0:
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			buttomCoverLayout.setVisibility(View.VISIBLE);			
			break;

		// Chat hides the prompt panels and any inflated stubs, then shows the input bar again
		// after switchState hid it.
		case 1:
			buttomCoverLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			if(acceptGiftInflated)
			{
				acceptGiftStub.setVisibility(View.GONE);
			}
			if(giftViewInflated)
			{
				giftStub.setVisibility(View.GONE);
			}
			if(rongExtension!=null)
			{
				rongExtension.setVisibility(View.VISIBLE);
			}
			break;

		// For buy-VIP, showFreeChatState decides whether the buy-VIP bar stays or the free-chat
		// offer replaces it, based on the free-chat quota.
		case 3:
			buttomCoverLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			showFreeChatState();
			if(giftViewInflated)
			{
				LogUtils.d("xxx","");
				giftStub.setVisibility(View.GONE);
			}
			
			break;
			
		case 7:
			
			buttomCoverLayout.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.VISIBLE);
			// Remaining free chats are limit minus used, so limit 3 and used 1 show "2" followed
			// by the prompt text.
			freeChatPromptText.setText(""+(MyApplication.dataConfig.getFreeChatLimit()-
					MyApplication.dataConfig.getFreeChatUsed())+ 
					"次免费聊天机会，立刻开启聊天");
			break;
			
		case 10:
			
			buttomCoverLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.VISIBLE);			
			break;
			
		default:
			break;
		}
	}

	/**
	 * Case 8 is replyDateState and 9 is agreeDateState; only one of the two date bars is shown at
	 * a time.
	 */
	private void applyReplyState(int state)
	{
		switch (state)
		{
			case 8:
				agreeDatePromptLayout.setVisibility(View.GONE);
				replyDatePromptLayout.setVisibility(View.VISIBLE);
				break;

			case 9:
				replyDatePromptLayout.setVisibility(View.GONE);
				agreeDatePromptLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}	
	}

	/**
	 * Cases are giftPromptState (2), quickReplyState (4), noticeState (5) and expiredState (6),
	 * all in the say-hello container.
	 */
	private void applyChatState(final int state)
	{
		switch (state)
        {
			case 2:
				
				buttomCoverLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				if(giftViewInflated)
				{
					giftStub.setVisibility(View.GONE);
				}
				// Gift prompt mode 1 shows the gift bar. Any other mode skips it and decides
				// between chat and buy-VIP, which calls switchState again.
				if(MyApplication.dataConfig.getGiftPromptMode()==1)
				{
					giftPromptLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					showVipReplyDialog();
				}

				break;

			case 4:
				
				buttomCoverLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				giftPromptLayout.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.VISIBLE);
				if(giftViewInflated)
				{
					LogUtils.d("xxx","");
					giftStub.setVisibility(View.GONE);
				}
				
				break;

			case 5:
				
				buttomCoverLayout.setVisibility(View.GONE);
				giftPromptLayout.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				
				// The option panel is inflated with the current extra's options on first use.
				// Later it is only shown again.
				if(optionGroupInflated)
				{
					optionGroupStub.setVisibility(View.VISIBLE);
				}
				else
				{
					showOptionGroup(messageExtra);
				}
				
				break;

			// State 6 is chosen in response 204 while the server time is still before the gift's
			// end time, and it shows the accept-gift panel. An inflated panel is re-bound only
			// when both goods and the extra's goods are set.
			case 6:
				
				buttomCoverLayout.setVisibility(View.GONE);
				giftPromptLayout.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				if(optionGroupInflated)
				{
					optionGroupStub.setVisibility(View.GONE);
				}
				
				if(acceptGiftInflated)
				{
					if(goods!=null)
					{
						if(messageExtra.getGoods()!=null)
						{
							bindAcceptGiftInfo(messageExtra.getSenderName());
						}
					}
					acceptGiftStub.setVisibility(View.VISIBLE);
				}
				else
				{
					showAcceptGift(messageExtra);
				}
				
				break;
		}
	}
	
	/**
	 * Re-reads contact info and switches to chat (open rule, or actual VIP) or buy-VIP. With no
	 * cached info, nothing changes.
	 */
	private void showVipReplyDialog() 
	{
		contactInfoMap=ChatCacheUtils.getContactInfo(targetId);
		if(contactInfoMap!=null)
		{
			String contactState=(String)contactInfoMap.get("contact_state");
			if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
					TextUtils.equals(contactState,"2") || MyApplication.isActualVip())
			{
				switchState(chatState,null);
			}
			else
			{
				switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
			}
		}
	}

	/**
	 * A limit of -1 means unlimited and opens chat. With the quota used up (used >= limit, for
	 * example 3 of 3), the buy-VIP bar stays and the free-chat bar hides. Otherwise the free-chat
	 * offer is shown. This nests a switchState inside the caller's switchState.
	 */
	private void showFreeChatState()
	{
		if(MyApplication.dataConfig.getFreeChatLimit()==-1)
		{
			switchState(chatState,null);
		}
		else
		{
			if(MyApplication.dataConfig.getFreeChatUsed()>= MyApplication.dataConfig.getFreeChatLimit())
            {
				ChatLimiter.onFreeChatUsedUp();
                buyVipPromptLayout.setVisibility(View.VISIBLE);
                freeChatLayout.setVisibility(View.GONE);
            }
			else
			{
				switchState(freeChatPromptState,null);
			}	
		}			
	}

	/** 获取回复配置信息*/
	private void requestSayHelloInfo(int nextStep)
	{
		// Requests the quick-reply config (request 101) for the given step, passing the other
		// user's cached sex. sex stays null with no cached info and becomes empty when it is
		// cached but blank.
		showProgress(null);
		String sex=null;
		contactInfoMap=ChatCacheUtils.getContactInfo(targetId);
		if(contactInfoMap!=null)
		{			
			sex=(String)contactInfoMap.get("other_user_sex");
			if(TextUtils.isEmpty(sex))
			{
				sex="";
			}
		}
		int requestCode=101;
		ApiClient.obtainSayHelloInfo(targetId,sex,nextStep).executeWithTag(getActivityContext(),requestCode,
				"obtain_sayHello_info");
	}
	
	private void acceptGift(Goods goods, boolean isAccept)
    {
        // Accepts or declines the offered goods. Response 202 updates level and worth or charm,
        // then reruns the notice flow.
        showProgress("message_accept_gift");
        ApiClient.acceptGift(goods.getId(),isAccept).executeWithTag(getActivityContext(),202,"message_accept_gift");
    }

	/**获取礼物信息*/
	private void requestRecommendGift() 
	{
		// targetId must be numeric here, since it is parsed as a long. The list arrives as request
		// 201.
		showProgress("obtain_recommend_gift");
		ApiClient.obtainRecommendGift(Long.parseLong(targetId)).executeWithTag(getActivityContext(),201,"obtain_recommend_gift");
	}

	/** 购买礼物*/
	private void buyGift(int type, long id, int status,
                             String userId, int num)
	{
		// The result arrives as request 203, which sends the gift message once the server returns
		// an end time.
		showProgress("jm_buy_good");
		ApiClient.buyGood(id,status,num, Long.parseLong(userId),type,0L).
                executeWithTag(getActivityContext(),203,"jm_buy_good");
	}

	/** 回复消息并聊天*/
	private void sendContactRequest(int mode, int requestCode, String extra, boolean needCache)
	{
		// Sends only for targets that isAddressValid rejects. With needCache and code 200,
		// "mode|extra" is stored so resendPendingRequests can retry if no reply arrives; the
		// 200/300 response clears it. Mode 1 with no extra is stored as "1|".
		LogUtils.d("xxx",""+targetId);

		if(!PluginHostManager.getInstance().isAddressValid(targetId))
		{
			showProgress(null);
		ApiClient.requestContact(targetId,mode,extra).
				execute(this,requestCode);
		if(needCache && requestCode==200)
		{
			PrefUtils.putString("jm_request_contact_param"+MyApplication.user.getUserId().longValue()+targetId,
					mode+"|"+(extra==null?"":extra));
		}
		}
	}

	/**
	 * Dispatches each ApiClient response by the request code given at execute time. Most cases
	 * close the progress dialog first and treat a resState of 0 as success.
	 */
	@Override
	public void onDataResult(HttpResponse response,int requestCode)
	{
		JSONObject rawData=response.getJson();
		int resState = rawData.optInt("");
        switch (requestCode)
		{
            // Balance refresh started in initChatArgs: stores fcoin and stamp and updates the
            // stamp counter.
            case 120:
				dismissProgress();
				if(resState == 0)
				{
					MyApplication.refreshCurrentBalance(null,rawData.optDouble("fcoin"),rawData.optDouble("stamp"));
					stampText.setText(""+new DecimalFormat("#,##0")
							.format(MyApplication.user.getStamp()));
				}				
				break;		

			// First-start contact lookup: caches status and online flag, then runs the notice flow
			// that onResume skipped.
			case 100:
				dismissProgress();
				if(resState == 0)
				{
					
					int isonline=rawData.optInt("isonline");
					String contactState=rawData.optString("status");
					ChatCacheUtils.saveContactInfo(targetId,contactState,null,null,isonline+"",null,null,
						null,null);
					
					contactAccepted=isContactAccepted(contactState);
					onNoticeReceived(PrefUtils.getString("jm_message_extra_cache_"+
							MyApplication.getUserIdLong().longValue()+targetId));
				}
				break;

			/** 获取回复配置信息 */
			case 101:
				// Quick-reply config. Non-empty content shows the quick-reply bar; otherwise chat
				// or buy-VIP. In both cases the contact is opened and cached as state "1" with the
				// greet's next step, or "0" when it has none.
				dismissProgress();
				if(resState == 0)
				{
					greet=ResponseParser.parseGreet(response.getJson());
					if(!TextUtils.isEmpty(greet.getContent()))
					{
						quickReplyContentText.setText(greet.getContent());
						switchState(quickReplyState,null);
					}
					else
					{
						if(MyApplication.isPrivilegeVip())
						{
							switchState(chatState,null);
						}
						else
						{
							switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
							ChatLimiter.onBuyVipPromptShown();
						}
					}
					
					sendContactRequest(1,200,null,true);
					String userId=targetId;
					String contactState="1";
					
					String nextStep=(greet!=null && greet.getNextStep()!=null)?
	    					greet.getNextStep()+"":"0";
					ChatCacheUtils.saveContactInfo(userId,contactState,nextStep,true,null,null,null,null,null);
				}
				else
				{
					showMessage(response.getJson().optString("msg"));
				}
				break;

			// Answer report from code 10; only a failure is shown to the user.
			case 102:
				if (resState == 0)
				{
					LogUtils.d("reportSayHelloAnswer","success");
				}
				else
				{
					showMessage(response.getJson().optString("msg"));
				}
				break;

			/** 推荐礼物*/
			case 201:
				// Recommended gifts. The first becomes the selected goods and the panel is shown,
				// inflated on first use. An empty list changes nothing.
				dismissProgress();
				if(resState == 0)
				{
					ArrayList<Goods> list = ResponseParser.parseGoodsList(rawData);
					if(list!=null && list.size()>0)
					{
						goods=list.get(0);
						giftPromptLayout.setVisibility(View.GONE);
						if(giftViewInflated)
						{
							giftAdapter.setGoods(list);
							giftStub.setVisibility(View.VISIBLE);
						}
						else
						{
							showGiftPanel(list);
						}
					}	
					
				}
				else
				{
					showMessage(response.getJson().optString("msg"));
				}
				break;

			/**接收礼物*/
			case 202:
                // Gift accepted or declined. user_level and worthcharm update the profile (worth
                // for sex 0, charm for sex 1) and the profile is saved. The handled extra is
                // dropped from ObjectCache and the notice flow reruns to pick the next state.
                dismissProgress();
                if(resState == 0)
                {
                    if(!rawData.isNull("user_level"))
                    {
                        int level=rawData.optInt("user_level");
                        MyApplication.user.setLevel(level);
                    }                        
                    if(!rawData.isNull("worthcharm"))
					{
						if(MyApplication.user.getSex()==0)
						{
							MyApplication.user.setWorth(rawData.optLong("worthcharm"));
						}
						else if(MyApplication.user.getSex()==1)
						{
							MyApplication.user.setCharm(rawData.optLong("worthcharm"));
						}
					}					
					MyApplication.save();
					ObjectCache.remove(currentKey);	
					ChatCacheUtils.saveContactInfo(targetId,null,null,false,null,null,null,
							null,null);
					onNoticeReceived(PrefUtils.getString("jm_message_extra_cache_"+
							MyApplication.getUserIdLong().longValue()+targetId));
                }
                else
                {
                    showMessage(response.getJson().optString("msg"));
                }
				break;

			/** 购买礼物*/
			case 203:
                // Gift bought. The end time gates the gift message: a missing or zero end time
                // sends nothing but still refreshes both balances.
                dismissProgress();
                if(resState == 0)
                {
					ChatLimiter.onGiftBought();
                    if(!rawData.isNull("worth_level"))
                    {
                        int level=rawData.optInt("worth_level");
                        MyApplication.user.setLevel(level);
                    }
                    final long time;
                    if(!rawData.isNull("end_timgstamp"))
                    {
                        time=rawData.optLong("end_timgstamp");
                    }
                    else
                    {
                        time=0;
                    }
                    if(!rawData.isNull("gift_id"))
                    {
                    	// The response's gift_id replaces the goods id before the message extra is
                    	// built.
                    	goods.setId(rawData.optLong("gift_id"));
                    }
                    if(time!=0)
					{
						sendGiftMessage(goods,time);
					}										
					MyApplication.refreshCurrentBalance(rawData.optDouble("coin"),rawData.optDouble("fcoin"));
                }
                else
                {
                    showMessage(response.getJson().optString("msg"));
                }
				break;

			case 204:
				// Gift timing: server time (yyyy-MM-dd HH:mm:ss) is compared with the extra's end
				// time in milliseconds, and the extra's goods become the current goods.
				dismissProgress();
				if(resState == 0)
				{				
					String dateStr=rawData.optString("time1");
					long overTime=messageExtra.getEndTime();
					Date serverDate= ImageUrls.parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");	
					Date overDate=new Date(overTime);	
					if(messageExtra.getGoods()!=null)
					{
						goods=messageExtra.getGoods();
					}
					// For example, server time 10:00 and end 12:00 is "before", so the accept-gift
					// state shows. At or after the end, the cached info is updated and chat or
					// buy-VIP is chosen by contact state "1" and VIP status.
					if(serverDate.before(overDate))						
					{
						LogUtils.d("xxx","");
						switchState(expiredState,null);
					}
					else
					{
						
						String contactState=(String) ChatCacheUtils.getContactInfo(targetId).get("contact_state");
						ChatCacheUtils.saveContactInfo(targetId,null,null,false,null,null,null,
								null,null);
						if(TextUtils.equals(contactState,"1"))
						{

							if(MyApplication.isPrivilegeVip())
							{
								switchState(chatState,null);
							}
							else
							{
								switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
							}
						}
						else
						{
							switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
						}															
					}					
				}
				else
				{
					showMessage(response.getJson().optString("msg"));
				}
				break;
				
			// 200与300共用联系请求的处理
			case 200:
			case 300:
				// Shared handling for contact requests (200) and their retries (300). The stored
				// retry entry is cleared whether or not the call succeeded. On success the open
				// rule chooses chat, or buy-VIP when code 3 was waiting, and status and online
				// flag are cached.
				dismissProgress();
				PrefUtils.putString("jm_request_contact_param"+
						MyApplication.user.getUserId().longValue()+targetId,null);
				if(resState == 0)
				{
					int isOnline=rawData.optInt("isonline");
					String contactState=rawData.optString("status");
					contactAccepted=isContactAccepted(contactState);						
					if((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
							TextUtils.equals(contactState,"2"))
					{
						switchState(chatState,null);
					}
					else
					{
						if(waitingVip)
						{
							waitingVip=false;
							switchState(buyVipState,MyApplication.dataConfig.getDefaultBuyVipText());
						}					
					}
					ChatCacheUtils.saveContactInfo(targetId, contactState, null, null, isOnline+"",null,null,
							null,null);
					
                    if(pendingFreeChat)
                    {
                    	pendingFreeChat=false;
                    	// One tap on the free-chat bar counts once, so used 1 becomes 2.
                    	MyApplication.dataConfig.setFreeChatUsed(MyApplication.dataConfig.getFreeChatUsed()+1);
                    }					
				}

				break;

			case 331:
				// Call request. agora_operation 1 means the call may start: equal caller and
				// callee ids are refused, and the call screen opens only when callTargetUser is
				// set. Any other operation logs busy and shows the server message or a default. A
				// failed response reports an abnormal call state as request 110.
				dismissProgress();
				if (rawData.optInt("") == 0)
				{
					/* 操作成功 */
					if (rawData.optInt("agora_operation") == 1)
					{
						Analytics.callStarted();
						Agora agora = ResponseParser.parseAgora(response.getJson());
						if (TextUtils.equals(agora.getCalleeId(), agora.getCallerId()))
						{
							showMessage("不能呼叫自己");
							break;
						}
						else
						{
							if(callTargetUser!=null)
							{
								openActivity(ChatSingleCallActivity.class,
										"showCallUserInfo", callTargetUser,
										"showCallAgoraInfo", agora,
										"bool_audio_talk_delay", false,
										"key_signaling", 1002);
							}
							else
							{
								showMessage("对方正忙，请稍后再拨!");
							}
						}

					}
					else
					{
						Analytics.callBusy();
						String msg = rawData.optString("msg");
						showMessage(TextUtils.isEmpty(msg)?"对方正忙，请稍后再拨!":msg);

					}

					if (!rawData.isNull("fcoin"))
					{
						MyApplication.refreshCurrentBalance(null,rawData.optDouble("fcoin"));
					}
				}
				else
				{
					showMessage("当前通话出现异常,请稍后重试");
					ApiClient.requestAgoraState(2, 4, System.currentTimeMillis(),0, 0).executeWithTag(getActivityContext(),
							110, "requestAgoraState");

				}

				break;


			case 110:
				if (resState == 0)
				{
					LogUtils.d("add",
							"state="+ResponseParser.parseAgoraState(response.getJson()).getState().intValue());
				}

				break;

			case 601:
				// Profile fetched by loadUserInfo. It is cached for IM and turned into
				// callTargetUser with user type 1, sex 0, age 22 and the current city, as in the
				// cached path.
				dismissProgress();
				if(resState == 0)
				{
					UserInfo userInfo = ResponseParser.parseUserInfo(rawData);
					ImUserInfoCache.saveUserInfo(userInfo);
					callTargetUser=new User();
					callTargetUser.setUserType(1);
					callTargetUser.setId(Long.valueOf(targetId));
					callTargetUser.setNickname(userInfo.getName());
					callTargetUser.setSex(0);
					callTargetUser.setAge(22);
					callTargetUser.setAvatarUrl(userInfo.getPortraitUri().toString());
					callTargetUser.setCity(MyApplication.getCity());
				}
				break;
				
			case 401:
				// Date reply sent. It caches the reply for this date id, counts it toward the
				// daily limit for non-privilege-VIP users, and chooses chat or buy-VIP. It then
				// sends an "addreply" message with date id, reply id and our id, and clears any
				// charged-reply flag for the date.
				dismissProgress();	
				if(resState==0)
                {
					showMessage("应约成功，请耐心等待回复！");
                    ChatCacheUtils.saveDateState(targetId,null,true,false,
							messageExtra.getDateId()+"");
					if(!MyApplication.isPrivilegeVip())
					{
						MyApplication.dataConfig.setReplyDateCount(MyApplication.dataConfig.getReplyDateCount()+1);
						LogUtils.d("xxx","今天已应约次数             "+MyApplication.dataConfig.getReplyDateCount());
					}
					contactInfoMap=ChatCacheUtils.getContactInfo(targetId);
					if(contactInfoMap!=null)
					{
						String contactState=(String) contactInfoMap.get("contact_state");
						contactAccepted=isContactAccepted(contactState);							
						if(TextUtils.equals(contactState,"2") || 
								(MyApplication.isPrivilegeVip() && TextUtils.equals(contactState,"1")) ||
								MyApplication.isActualVip())
						{
							switchState(chatState,null);
						}
						else
						{
							switchState(buyVipState, MyApplication.dataConfig.getReplyBuyVipText());

						}
					}
					
					String content=ReplyUtils.buildReplyExtra("addreply",messageExtra.getDateId(),
							rawData.optLong("reply_id"), MyApplication.user.getUserId(),"");
					ChatCacheUtils.sendReplyMessage("我很有兴趣赴约，怎么联系你。",
							targetId,content,messageHandler,1);
					ChatCacheUtils.markAnswered(targetId);
					if(messageExtra.getSourceType()==1)
					{
						Analytics.dateReplied();
					}
					String chargeFlag=PrefUtils.getString("charge_reply_date_success"+messageExtra.getDateId());
					if(TextUtils.equals(chargeFlag,"yes"))
					{
						PrefUtils.putString("charge_reply_date_success"+messageExtra.getDateId(),null);
					}
                }
                else
                {
                    showMessage(response.getJson().optString("msg"));
                }
				break;
				
			case 402:
				// Date agreed. It counts toward the agree limit unless the limit is -1, and caches
				// state "1" unless the contact is already "2". It then opens chat for state "2" or
				// privilege VIPs and sends an "agreereply" message with the reply id.
				dismissProgress();	
				if(resState==0)
                {
					showMessage("同意约会成功");
					if(MyApplication.dataConfig.getAgreeDateLimit()!=-1)
					{
						MyApplication.dataConfig.setAgreeDateCount(MyApplication.dataConfig.getAgreeDateCount()+1);
					}					
					contactInfoMap = ChatCacheUtils.getContactInfo(targetId);
					String contactState=(String) contactInfoMap.get("contact_state");
					if(!TextUtils.equals(contactState,"2"))
					{
						ChatCacheUtils.saveDateState(targetId,"1",null,true,null);
				    }
					else
					{
						ChatCacheUtils.saveDateState(targetId,null,null,true,null);
					}
					
					if(TextUtils.equals(contactState,"2") || MyApplication.isPrivilegeVip())
					{
						switchState(chatState,null);
					}
					else
					{
						switchState(buyVipState, MyApplication.dataConfig.getReplyBuyVipText());
					}
					String content=ReplyUtils.buildAgreeExtra("agreereply",messageExtra.getDateId(),
							rawData.optLong("reply_id"));
					ChatCacheUtils.sendReplyMessage("",targetId,
							content,messageHandler,2);
                }
                else
                {
                    showMessage(response.getJson().optString("msg"));
                }
				break;

			case 501:
                // Present config. If enabled with a non-empty list, the popup is built and
                // showGiftPopup shows it at once. If disabled, the gift button is hidden.
                dismissProgress();
                if(resState == 0)
				{
					if (rawData.optBoolean("is_enable")) {
						presentEnabledFlag = 1;
						List<Present> presents = ResponseParser.parsePresents(rawData);
						if (presents != null && presents.size()>0)
						{
							showPresentPopup(presents);
							showGiftPopup();
						}
					}
					else
					{
						presentEnabledFlag = 0;
						giftButton.setVisibility(View.GONE);
					}
                }
                else
                {
                    showMessage(response.getJson().optString("msg"));
                }
				break;

			case 502:
				// Present sent through our server. A text message describing the selected present
				// follows and the balance updates from user_fcoin. On failure the selection is
				// cleared.
				dismissProgress();
                if(resState == 0)
				{
					if (selectedPresent!=null)
					{
						sendPresentMessage(selectedPresent.getId(), selectedPresent.getName(), selectedPresent.getSrc(),
							selectedPresent.getType(), selectedPresent.getPrice());
					}
                    MyApplication.refreshCurrentBalance(null,rawData.optDouble("user_fcoin"));
                }
                else
                {
                    showMessage(response.getJson().optString("msg"));
					selectedPresent =null;
                }
				break;

		}

    }

    private void showMessage(String data)
	{
		if(!targetId.startsWith(""))
		{
			showToast(data);
		}
	}

	/**
	 * Looks up the profile in the in-memory map and then the IM cache. A miss fetches it as
	 * request 601, so callTargetUser can still be null right after this returns.
	 */
	private void loadUserInfo()
	{
		UserInfo cachedInfo = MyApplication.userMap.get(targetId);
		if(cachedInfo == null)
		{
			cachedInfo = ImUserInfoCache.getUserInfo(targetId);
		}
		if(cachedInfo == null)
		{
			ApiClient.getUserInfo(targetId).execute(getActivityContext(),601);
		}
		else
		{
			if(cachedInfo!=null)
			{
				callTargetUser=new User();
				callTargetUser.setUserType(1);
				callTargetUser.setId(Long.valueOf(targetId));
				callTargetUser.setNickname(cachedInfo.getName());
				callTargetUser.setSex(0);
				callTargetUser.setAge(22);
				callTargetUser.setAvatarUrl(cachedInfo.getPortraitUri().toString());
				callTargetUser.setCity(MyApplication.getCity());
			}
		}
	}


	/**
	 * Only "2" counts as accepted; "1" and null do not.
	 */
	private boolean isContactAccepted(String contactState)
	{
		boolean accepted=false;
		if(TextUtils.equals(contactState,"2"))
		{
			accepted=true;
		}
		return accepted;
	}

	/**
	 * Binds the views of the base layout. Stub contents and the input bar are bound later, in
	 * showGiftPanel, showAcceptGift, showOptionGroup and initBottomBar.
	 */
	private void bindViews()
	{
		tempPromptLayout=(LinearLayout)findViewById(R.id.yh_chat_temp_prompt_ll);
		tempPromptText=(TextView)findViewById(R.id.yh_chat_temp_prompt_tx);
		commonBottomLayout=(RelativeLayout)findViewById(R.id.conversation_common_buttom_rl);
		replyDatePromptLayout=(LinearLayout)findViewById(R.id.yh_chat_replydate_prompt_ll);
		replyDatePromptText =(TextView)findViewById(R.id.yh_chat_replydate_prompt_tx);
		sayHelloBottomLayout=(RelativeLayout)findViewById(R.id.conversation_sayhello_buttom_rl);
		dateOperationBottomLayout=(RelativeLayout)findViewById(
				R.id.conversation_dateOperation_buttom_rl);
		freeChatPromptText=(TextView)findViewById(R.id.yh_chat_free_chat_promt_tx);
		agreeDatePromptLayout=(LinearLayout)findViewById(R.id.yh_chat_agreedate_prompt_ll);
		agreeDatePromptText=(TextView)findViewById(R.id.yh_chat_agreedate_prompt_tx);
		freeChatLayout=(LinearLayout)findViewById(R.id.yh_chat_free_chat_ll);
		acceptGiftStub=(ViewStub)findViewById(R.id.yh_chat_accept_gift_viewstub);
		giftPromptLayout=(LinearLayout)findViewById(R.id.yh_chat_gift_prompt_ll);
		giftPromptText=(TextView)findViewById(R.id.yh_chat_gift_prompt_tx);
		buyVipPromptLayout=(LinearLayout)findViewById(R.id.yh_chat_buyvip_prompt_ll);
		buyVipPromptText=(TextView)findViewById(R.id.yh_chat_buyvip_prompt_tx);
		optionGroupStub=(ViewStub)findViewById(R.id.yh_chat_option_group_viewstub);
		giftStub=(ViewStub)findViewById(R.id.yh_chat_gift_viewstub);
		quickReplyLayout=(RelativeLayout)findViewById(R.id.yh_chat_quick_reply_rl);
		quickReplyContentText=(TextView)findViewById(R.id.yh_chat_quick_reply_content_tx);
		titleView=(TextView)findViewById(R.id.chat_name);
		backLayout=(LinearLayout)findViewById(R.id.yh_chat_back_ly);
		buttomCoverLayout=(RelativeLayout)findViewById(R.id.yh_chat_buttom_cover_rl);
		stampText=(TextView)findViewById(R.id.conversation_surplus_stamp);
		
		backLayout.setOnClickListener(this);
		buttomCoverLayout.setOnClickListener(this);
		quickReplyLayout.setOnClickListener(this);
		optionGroupStub.setOnInflateListener(this);
		buyVipPromptLayout.setOnClickListener(this);		
        giftPromptLayout.setOnClickListener(this);
        giftStub.setOnInflateListener(this);
        acceptGiftStub.setOnInflateListener(this);
        freeChatLayout.setOnClickListener(this);
        replyDatePromptLayout.setOnClickListener(this);
        agreeDatePromptLayout.setOnClickListener(this);
        tempPromptLayout.setOnClickListener(this);
        moreImage=(ImageView) findViewById(R.id.user_others_home_top_main_more_img_rl1);
        tipsLayout=(LinearLayout)findViewById(R.id.conversation_tips_ll);
        tipsCloseImage=(ImageView)findViewById(R.id.conversation_tips_close_iv);
        moreImage.setOnClickListener(this);
        tipsCloseImage.setOnClickListener(this);
	}

    /**
     * First display of the accept-gift panel. goods must be set from the extra before binding,
     * because bindAcceptGiftInfo reads the goods field.
     */
    private void showAcceptGift(MessageExtra messageExtra)
    {
		goods=messageExtra.getGoods();
        acceptGiftStub.inflate();
        acceptGiftMainLayout=(RelativeLayout) findViewById(R.id.conversation_accept_gift_main_rl);
		cancelAcceptGiftButton=(Button)findViewById(R.id.jm_conversation_accept_gift_cacle_btn);
		acceptGiftButton=(Button)findViewById(R.id.jm_conversation_accept_gift_accept_btn);
		acceptGiftImage=(SimpleDraweeView)findViewById(R.id.jm_conversation_accept_gift_img);
		acceptGiftCoinText=(TextView)findViewById(R.id.jm_conversation_accept_gift_coin_num_tx);
		acceptGiftNameText=(TextView)findViewById(R.id.jm_conversation_accept_gift_name_tx);
		acceptGiftDescText=(TextView)findViewById(R.id.conversation_accept_gift_desc_tx);
		
		cancelAcceptGiftButton.setOnClickListener(this);
		acceptGiftButton.setOnClickListener(this);
		acceptGiftMainLayout.setOnClickListener(this);
		bindAcceptGiftInfo(messageExtra!=null?messageExtra.getSenderName():"");
    }
    
    
    /**
     * The shown price is fcoin when that is non-zero, otherwise coin times 100, so 1.5 coin shows
     * as 150.
     */
    private void bindAcceptGiftInfo(String senderName)
    {
    	acceptGiftImage.setImageURI(Uri.parse(ImageUrls.getImageUrl(goods.getImage())));
		double price;
		if(goods.getPriceFcoin()!=0.0)
		{
			price=goods.getPriceFcoin();
		}
		else
		{
			price=goods.getPriceCoin()*100;
		}
		acceptGiftNameText.setText(goods.getName());
		acceptGiftCoinText.setText(ImageUrls.formatNumber(price)+ "");
		acceptGiftDescText.setText(""+senderName+"赠送的礼物，礼物可回收银币！"+
				"礼物将放入“我的-礼物”中，请注意查收哦~");
    }
    
	/**
	 * With one option, the hello text becomes a full-size tap target that posts that option as
	 * code 10, wrapped in ThrottledClickListener. With several, OptionAdapter gets the handler and
	 * the options, and the hello content is shown above them or hidden when empty.
	 */
	private void showOptionGroup(MessageExtra messageExtra)
	{
		final List<QuestionOption> options=messageExtra.getOptions();
		optionGroupStub.inflate();
		optionGroupLayout=(RelativeLayout)findViewById(R.id.jm_conversation_option_group_rl);			
		optionGroupLayout.setOnClickListener(this);
		optionListView=(LinearLayoutForListView) findViewById(R.id.jm_conversation_option_llforlv);
		optionHelloText=(TextView) findViewById(R.id.jm_conversation_option_hello_content_tx);

		if(options.size()==1)
		{
			optionHelloText.setText(options.get(0).getOptionText());
			optionHelloText.setTextColor(Color.parseColor("#fafafa"));
			optionHelloText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			optionHelloText.setGravity(Gravity.CENTER);
			optionHelloText.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			optionHelloText.setBackgroundColor(Color.parseColor(""));

			optionHelloText.setOnClickListener(new ThrottledClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					messageHandler.obtainMessage(10,options.get(0)).sendToTarget();
				}
			}));
			optionListView.setVisibility(View.GONE);
		}
		else
		{
			if(TextUtils.isEmpty(this.messageExtra.getHelloContent()))
			{
				optionHelloText.setVisibility(View.GONE);
			}
			else
			{
				optionHelloText.setText(this.messageExtra.getHelloContent());
			}

			OptionAdapter optionAdapter=new OptionAdapter(this,messageHandler,options);

			optionListView.setAdapter(optionAdapter);
		}

	}

	/**
	 * Inflates the gift panel once and binds its buttons. It then posts code 12 for the first
	 * goods, so the balance and give button are set before any tap.
	 */
	private void showGiftPanel(ArrayList<Goods> goodsList)
	{
		giftStub.inflate();
		cancelGiftButton=(Button)findViewById(R.id.jm_conversation_gifts_cancle_btn);
		giveGiftButton=(Button)findViewById(R.id.jm_conversation_gifts_give_btn);
		giftRechargeText=(TextView) findViewById(R.id.jm_conversation_gifts_recharge_tx);
		balanceText=(TextView) findViewById(R.id.jm_conversation_gifts_balance_tx);
		giveGiftButton.setOnClickListener(this);
		cancelGiftButton.setOnClickListener(this);
		giftListView=(HorizontalListView) findViewById(R.id.jm_conversation_gifts_hlv);
		// The list height is a third of the screen width, so 1080 px wide gives 360 px.
		giftListView.getLayoutParams().height = MyApplication.phoneInfo.screenWidth/3;

		LinearLayout contrainerLayout = (LinearLayout)findViewById(R.id.jm_conversation_gift_ll);
		giftAdapter =new GiftAdapter(this,messageHandler, goodsList);
		giftListView.setAdapter(giftAdapter);
		messageHandler.obtainMessage(12,goodsList.get(0)).sendToTarget();

		contrainerLayout.setOnClickListener(this);

	}
	
	 @Override
    public void onClick(View v) {
        switch (v.getId()) {
			
			case R.id.yh_chat_bottom_gift_btn :
			{
				showGiftPopup();
				break;
			}
			case R.id.conversation_tips_close_iv :
			{
				tipsLayout.setVisibility(View.GONE);
				break;
			}				

			case R.id.yh_chat_back_ly:
			{
				finish();
			    break;
			}
            // Cancelling the gift panel goes back to the gift prompt with the configured text.
            case R.id.jm_conversation_gifts_cancle_btn:
            {
                giftStub.setVisibility(View.GONE);
                switchState(giftPromptState,MyApplication.dataConfig.getGiftPromptText());
                break;
            }

            // Without enough balance, the give button leads to the earn-coins screen. Otherwise it
            // buys the current goods (type 2) for the target, and response 203 follows.
            case R.id.jm_conversation_gifts_give_btn:

                ChatLimiter.onGiveGiftClicked();
                if (!canGiveGift)
                {
                    if (TextUtils.equals(giftMode, ""))
                    {
                      ChatLimiter.onRechargeForGiftClicked();
                      openActivity(GainFcionActivity.class);
                    }
                    else
                    {
                        openActivity(GainFcionActivity.class);
                    }
                    break;
                }

                int num;
                if (TextUtils.equals(giftMode, "")) {
                    num =1;
                } else {
                    num = 0;
                }
                buyGift(2,goods.getId(),0,targetId,num);
                break;

			// Needs a selection. The popup closes first; then too little fcoin for the price opens
			// quick pay, and otherwise the present is sent.
			case R.id.jm_conversation_presents_give_btn:
			{
				if(selectedPresent==null)
				{
					showToast("请选择要赠送的礼物");
					break;
				}
				presentPopup.dismiss();
				if(!TextUtils.isEmpty(targetId))
				{
					if(MyApplication.user.getFcoin()<selectedPresent.getPrice())
					{
						openActivity(QuickPayFcoinPpActivity.class, "jump_class_after_openvip_success", 1,
								"type", "gift_recharge");
						break;
					}
					sendPresent(targetId.startsWith("")?0L:Long.parseLong(targetId), null, selectedPresent.getId());
				}
				break;
			}
			case R.id.jm_conversation_presents_recharge_ll:
			{
				openActivity(QuickPayFcoinPpActivity.class, "jump_class_after_openvip_success", 1,
						"type", "gift_recharge");
				break;
			}
			// Both buttons send request 202 for the current goods, with the accept flag true or
			// false.
			case R.id.jm_conversation_accept_gift_accept_btn:
			{
				acceptGift(goods, true);
				break;
			}	
			case R.id.jm_conversation_accept_gift_cacle_btn:
			{
				acceptGift(goods, false);
				break;
			}
			// greet is set by response 101 before this bar is shown. Type 2 makes the send
			// callback choose chat or buy-VIP and drop the cached extra.
			case R.id.yh_chat_quick_reply_rl:
			{
				ChatLimiter.onQuickReplyClicked();
				sendTextMessage(greet.getContent(),greet.getExtra(),2);
				break;
			}
			
			// The dialog is built once and reused. Confirming logs analytics by extra type and
			// source, marks say-hello origins, and opens the VIP screen with this activity as the
			// return target and the target id.
			case R.id.yh_chat_buyvip_prompt_ll:
			{
				if(vipPromptDialog==null)
				{
					vipPromptDialog=SimpleDialog.create(this,
							"开通VIP就能与她无限畅聊哦",
							"",
							"",
							new SimpleDialog.DialogCallback()
							{

								@Override
								public boolean onLeftClick()
								{
									return false;
								}

								@Override
								public boolean onRightClick()
								{
									Analytics.vipDialogConfirmed();
									Intent gotoVip = new Intent(ChatFragmentActivity.this, VipActivity.class);
									if (messageExtra != null)
									{
										String extraType = messageExtra.getExtraType();
										if (TextUtils.equals(extraType, "sayhello"))
										{
											if (messageExtra.getSourceType() == 1)
											{
												Analytics.sayHelloVipClicked();
											}
											else if (messageExtra.getSourceType() == 2)
											{
												Analytics.recommendVipClicked();
											}
										}
										else if (TextUtils.equals(extraType, "invitedate"))
										{
											if (messageExtra.getSourceType() == 1)
											{
												Analytics.inviteDateVipClicked();
											}
											else if (messageExtra.getSourceType() == 2)
											{
												Analytics.recommendVipClicked();
											}
										}
										if (TextUtils.equals(extraType, "sayhello") ||
												TextUtils.equals(extraType, "replayhello"))
										{
											ChatLimiter.onVipFromSayHello();
                                    		gotoVip.putExtra("isFromSayHello",true);
										}
									}
									gotoVip.putExtra("jump_class_after_openvip_success", ChatFragmentActivity.class);
									gotoVip.putExtra("because_who_user_id",targetId);
									startActivity(gotoVip);
									return false;
								}
							});
				}
				vipPromptDialog.show();
				
				break;
			}

			case R.id.yh_chat_bottom_reply_btn:
			{
				openActivity(EmbedHtmlActivity.class,
						"html", "http://dl.chatapp.example/app/product/question_notice/index.html",
						"title", "");
				break;
			}

			// Targets that isAddressValid accepts are resolved through GetUserInfoModel with this
			// handler. For other targets, callTargetUser is loaded, calls must be enabled, and the
			// pay dialog opens in mode 1 when fcoin covers the minimum, or in mode 2 (earn coins)
			// when it does not.
			case R.id.yh_chat_bottom_voice_btn:
			{
				if(PluginHostManager.getInstance().isAddressValid(targetId))
				{
					new GetUserInfoModel(messageHandler).requestUserInfo(targetId);
					return;
				}
				if(callTargetUser==null)
				{
					loadUserInfo();
				}
				if(!AgoraCallConfig.isCallEnabled())
				{
					showToast("");
					return;
				}
				if(MyApplication.user.getFcoin()>= MyApplication.dataConfig.getCallMinFcoin())
				{
					showCallPayDialog(1,1);
				}
				else
				{
					Analytics.callBalanceLow();
					if(MyApplication.dataConfig!=null)
					{
						showCallPayDialog(2,1);
					}
					else
					{
						showCallPayDialog(2,1);
					}
				}

				break;
			}
			
			// Allowed when the limit is -1 or today's count is below it; the result is request
			// 402. Otherwise the user is sent to the VIP screen.
			case R.id.yh_chat_agreedate_prompt_ll:
			{
				ChatLimiter.onAgreeDateClicked(2);
				if(MyApplication.dataConfig.getAgreeDateLimit()==-1 ||
						MyApplication.dataConfig.getAgreeDateCount()<MyApplication.dataConfig.getAgreeDateLimit())
				{
					showProgress("agree_am");
					ApiClient.agreeDate(messageExtra.getReplyId()+"",
							messageExtra.getDateId(),null,null)
							.executeWithTag(getActivityContext(),402,"agree_am");
								}
				else
				{
					showToast("成为会员即可同意约会");
					openActivity(VipActivity.class,
							"jump_class_after_openvip_success", ChatFragmentActivity.class,
							"because_who_user_id", targetId);
				}
				break;
			}
			// Contact mode 2 with extra "free", not stored for retry. The 200 response counts the
			// free use through pendingFreeChat.
			case R.id.yh_chat_free_chat_ll:
			{
				pendingFreeChat=true;
				sendContactRequest(2,200,"free",false);
				break;
			}
			
			case R.id.yh_chat_replydate_prompt_ll:
			{
				ChatLimiter.onReplyDateClicked(2);
				if(MyApplication.dataConfig.getReplyDateLimit()==-1 ||
						MyApplication.dataConfig.getReplyDateCount()<MyApplication.dataConfig.getReplyDateLimit())
				{

					showProgress("addReply");
					ApiClient.addReply(messageExtra.getDateId(),null,
							null,null,0L,0)
						.executeWithTag(getActivityContext(),401,"addReply");
				}
				else
				{
					showToast("成为会员即可应约约会");
					openActivity(VipActivity.class,
							"jump_class_after_openvip_success", ChatFragmentActivity.class,
							"because_who_user_id", targetId);
				}
				break;
			}
			
			// Sends a response_invitetheme reply and hands this handler code 3 for the follow-up.
			case R.id.yh_chat_temp_prompt_ll:
			{
				ChatCacheUtils.sendReplyMessage("",targetId,
						ReplyUtils.buildTypeExtra("response_invitetheme"),messageHandler,3);
				break;
			}			
			
			case R.id.yh_chat_gift_prompt_ll:
			{
				ChatLimiter.onGiftPromptClicked();
				requestRecommendGift();
				break;
			}
            // The popup drops down 65dp to the left of the more button and 20dp below it.
            case R.id.user_others_home_top_main_more_img_rl1:
			{
                PopupWindow window=createMorePopup();
                window.showAsDropDown(v,-ImageUrls.dp2px(ChatFragmentActivity.this, 65)
                        ,ImageUrls.dp2px(ChatFragmentActivity.this, 20));
                break;
			}
			// Toggles the target in the local blacklist, checking membership first.
			case R.id.user_othershome_pop_block_ll:{

				if(isBlacklisted())
				{
					removeFromBlacklist();
				}
				else
				{
					addToBlacklist();
				}
				break;
			}
			case R.id.user_othershome_pop_report_ll:{
				showReportDialog();
				break;
			}
        }
    }

	/**
	 * Appends the target to a ";"-separated list in prefs keyed by our user id, so "5;9" plus
	 * target 12 becomes "5;9;12". The block toggle checks isBlacklisted before calling this.
	 */
	private void addToBlacklist()
	{
		String blsidCacheKey="blacklist"+MyApplication.getUserIdLong();
		String blackSingleIds = PrefUtils.getString(blsidCacheKey);
		String result="";
		if(TextUtils.isEmpty(blackSingleIds))
		{
			result=targetId;
		}
		else
		{
			if(blackSingleIds.length()>0)
			{
				result=blackSingleIds+";"+targetId;
			}
			else
			{
				result=blackSingleIds+targetId;
			}
		}
		PrefUtils.putString(blsidCacheKey,result);
	}

	/**
	 * Wraps both the list and the id in ";" so only whole ids match. "5;12" with target 1 checks
	 * ";5;12;" for ";1;" and gives false.
	 */
	private boolean isBlacklisted()
	{
		String blsidCacheKey="blacklist"+MyApplication.getUserIdLong();
		String blackSingleIds = PrefUtils.getString(blsidCacheKey);
		if(TextUtils.isEmpty(blackSingleIds))
		{
			return false;
		}
		else {
			return (";"+blackSingleIds+";").contains(";"+targetId+";");
		}
	}

	/**
	 * The index refers to the ";"-wrapped string, so index-1 in the raw list is the separator
	 * before the id. For "5;12;9" and target 12 the index is 2, keeping "5" plus ";9" to give
	 * "5;9". At index 0 the id and the ";" after it are dropped, so "12;9" becomes "9".
	 */
	private void removeFromBlacklist()
	{
		String userId=targetId;
		String blsidCacheKey="blacklist"+MyApplication.getUserIdLong();
		String blackSingleIds = PrefUtils.getString(blsidCacheKey);
		if(TextUtils.isEmpty(blackSingleIds))
		{
			blackSingleIds=userId;
		}
		else
		{
			int index = (";"+blackSingleIds+";").indexOf(";"+userId+";");
			if(index>=0)
			{
				if(index==0)
				{
					blackSingleIds=blackSingleIds.substring(Math.min(userId.length()+1,blackSingleIds.length()));
				}
				else
				{
					blackSingleIds=blackSingleIds.substring(0,index-1)+blackSingleIds.substring(index+userId.length());
				}
			}
		}
		PrefUtils.putString(blsidCacheKey,blackSingleIds);
	}

	/**
	 * The dialog gets the chat title. After a report, refreshLater shows progress and
	 * resetAfterDelay clears it 500 ms later through the handler.
	 */
	private void showReportDialog()
	{
		ReportDialog reportDialog=new ReportDialog(this,chatTitle);
		reportDialog.setOnReportListener((type,uid)->
		{
			refreshLater(type, uid);
		});
		reportDialog.show();
	}
	
	private void refreshLater(String type, String uid) 
	{		
		showProgress(null);
		messageHandler.postDelayed(()->resetAfterDelay(), 500);
	}
	
	private void resetAfterDelay()
	{
		dismissProgress();
		showToast("");
	}

    /**发送实体礼物消息*/
	private void sendGiftMessage(Goods gift, long endTime)
	{
		// Sends a rich message whose extra marks it as a hello_gift. On success the contact info
		// is updated, the gift panel hides and the notice flow reruns for the next state.
		String extra=buildGiftExtra(gift,endTime);

		RichContentMessage message = RichContentMessage.
				obtain(gift.getName(), "我赠送了你一个礼物,希望你能喜欢", gift.getImage());
		message.setExtra((extra));
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
				targetId, message, "","",
				new RongIMClient.SendMessageCallback()
		{
			@Override
			public void onSuccess(Integer result) {
				onSendSuccess(result);
			}

			public void onSendSuccess(Integer integer)
			{
				showToast("赠送礼物成功");
				ChatCacheUtils.saveContactInfo(targetId,null,null,
						true,null,null,null,null,null);
				giftStub.setVisibility(View.GONE);
				onNoticeReceived(PrefUtils.getString("jm_message_extra_cache_" +
						MyApplication.getUserIdLong().longValue()+targetId));
			}
			
			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
			}
		}, null);
	}
	
	/**
	 * JSON extra describing the gift: sender nickname, end time, name, image and both prices. A
	 * JSONException stops filling but still returns the keys written so far.
	 */
	private String buildGiftExtra(Goods gift, long endTime) 
	{
		JSONObject root = new JSONObject();
		try
		{
			root.put("extratype","hello_gift");
			root.put("send_user_name",MyApplication.user.getNickname());
			root.put("end_timgstamp",endTime);
			root.put("",gift.getId());
			root.put("gift_name",gift.getName());
			root.put("gift_level",gift.getId());
			root.put("gift_img",gift.getImage());
			root.put("price_coin",gift.getPriceCoin());
			root.put("price_fcoin",gift.getPriceFcoin());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root.toString();
	}

	@Override
    protected void onPause() {
        // Undoes the onResume registrations. The receiver is created again on every resume, so
        // each pause unregisters the instance from the matching resume. It also turns the notice
        // replay back on for the next resume.
        super.onPause();
		if(!loadCacheOnResume)
		{
			loadCacheOnResume=true;
		}
        unregisterReceiver(sendGiftReceiver);

		ChatEventManager.getInstance().setListener(null);
		MobclickAgent.onPause(this);
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Sends a text with an optional extra. handleSendResult runs on both success and failure: type
	 * 1 (answered say-hello) opens the contact and waits or prompts for VIP, and type 2 (quick
	 * reply) checks VIP and drops the cached extra. A failure also stores
	 * "content|extra|type|messageId" for resendPendingRequests.
	 */
	protected void sendTextMessage(String content, String extra, final int type)
	{
		TextMessage message=TextMessage.obtain(content);
        if(!TextUtils.isEmpty(extra))
        {
            message.setExtra(extra);
        }
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
				""+targetId, message,
				null, null, new RongIMClient.SendMessageCallback() {
							@Override
							public void onSuccess(Integer result) {
								onSendSuccess(result);
							}

							public void onSendSuccess(Integer integer) {
								handleSendResult();
								LogUtils.d("xxx","");
								if(type==1)
								{
									ChatLimiter.onSayHelloAnswered();
								}
							}
							
							@Override
							public void onError(Integer integer, RongIMClient.ErrorCode
									errorCode) {
								handleSendResult();
								LogUtils.d("xxx","");
								PrefUtils.putString("jm_QA_error_content"+MyApplication.user.getUserId().longValue()+targetId,content+"|"+
										extra+"|"+type+"|"+integer);
							}

							private void handleSendResult()
							{
								switch (type)
								{
									case 1:
										ChatCacheUtils.saveContactInfo(targetId, "1", null, false, null,null,null,
												null,null);
										sendContactRequest(1, 200, null, true);
										if(MyApplication.isPrivilegeVip())
										{
											switchState(chatState,null);
										}
										else
										{
                                        	if(MyApplication.dataConfig.isWaitReplyEnabled())
                                            {
                                            	ChatCacheUtils.saveWaitReply(targetId,true);
                                                switchState(waitReplyState,null);
                                            }
                                            else
                                            {
                                                switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
                                            }
											ChatLimiter.onBuyVipPromptShown();
										}
										// Clearing the options and writing back under currentKey
										// makes the next code-11 run skip the option panel for
										// this say-hello.
										messageExtra.setOptions(null);
										ObjectCache.put(currentKey,messageExtra);
										break;

									case 2:
										if(MyApplication.isPrivilegeVip())
										{
											switchState(chatState,null);
										}
										else
										{
											switchState(buyVipState, MyApplication.dataConfig.getBuyVipText());
											ChatLimiter.onBuyVipPromptShown();
										}
										ObjectCache.remove(currentKey);
										break;
									default:break;
								}
							}
				}, null);
	}

	@Override
	public void onNoticeReceived(String cacheKey)
	{
		LogUtils.d("xxx","notice    ifififif");
		if(!TextUtils.isEmpty(cacheKey) && !cacheKey.endsWith(targetId))
		{
			return;
		}
		messageHandler.obtainMessage(11,cacheKey).sendToTarget();
		LogUtils.d("xxx","notice   end");
	}

	@Override
	public void updateTitle(final String title)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				titleView.setText(TextUtils.isEmpty(title)?chatTitle:title);
			}
		});
	}

	@Override
	public void onInflate(ViewStub parent, View inflated) 
	{
		switch (parent.getId())
		{
		case R.id.yh_chat_gift_viewstub:
		{
			LogUtils.d("xxx","");
			giftViewInflated=true;
			break;
		}			
			
		case R.id.yh_chat_accept_gift_viewstub:
		{
			acceptGiftInflated=true;
			break;
		}
			
		case R.id.yh_chat_option_group_viewstub:
		{			
			LogUtils.d("xxx","");
			optionGroupInflated=true;
			break;
		}
			
		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		if(conversationFragment==null)
		{
			super.onBackPressed();
		}
		else
		{
			boolean handledByFragment = conversationFragment.onBackPressed();
			if(!handledByFragment)
			{
				finish();
			}
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public void onCallUserReady(User user)
	{
		callTargetUser=user;
		if(!AgoraCallConfig.isCallEnabled())
		{
			showToast("");
		}
		else
		{
			if(MyApplication.user.getFcoin()>= MyApplication.dataConfig.getCallMinFcoin())
			{
				showCallPayDialog(1,1);
			}
			else
			{
				Analytics.callBalanceLow();
				if(MyApplication.dataConfig!=null)
				{
					showCallPayDialog(2,1);
				}
				else
				{
					showCallPayDialog(2,1);
				}
			}
		}
	}


	/**
	 * 连接对话框
	 */
	private void showCallPayDialog(final int payType,final int callType)
	{
		// payType 1 confirms a call request with talk type callType and request type 0. payType 2
		// opens the earn-coins page tagged "chat". The dialog closes on both buttons.
		final CallPayDialog dialog = new CallPayDialog(getActivityContext(),payType);
		dialog.setListener(new CallPayDialog.CallPayListener()
		{
			@Override
			public void onCancel()
			{
				dialog.dismiss();
			}

			@Override
			public void onConfirm()
			{
				switch (payType) {
					case 1:
						requestCall(callType,0);
						dialog.dismiss();
						break;

					case 2:
						MobclickAgent.onEvent(ChatFragmentActivity.this, "wo_lingyinbi_01");
						ChatFragmentActivity.this.launchActivity(GainFcionActivity.class, "page_tag", "chat");
						dialog.dismiss();
						break;
				}
				dialog.dismiss();
		


			}
		});
		dialog.show();
	}
	
	/**
	 * 发送连接请求
	 */
	private void requestCall(final int talkType,final int requestType)
	{
		// Sends the request only when AgoraCallConfig allows it; the result arrives as request
		// 331.
		if(AgoraCallConfig.canRequestCall())
		{
			showProgress("requestCallTalk");
			ApiClient.requestCallTalk(Long.valueOf(targetId), talkType, requestType).executeWithTag(getActivityContext(),331,
					"requestCallTalk");
		}
	}
	
	/**
	 * 显示礼物
	 */
	private void showGiftPopup()
	{
		// The first call only fetches the config (501), and that response builds the popup and
		// calls back here to show it. Later calls refresh the balance and selection, measure the
		// height once, collapse the input extension and show the popup at the bottom unless the
		// activity is finishing.
		if(presentPopup==null)
		{
			requestPresentConfig(2,501);
		}				
		else
		{
			updatePresentPopup();
			if(popupHeight==0)
			{
				// measure(0, 0) uses UNSPECIFIED on both axes, so the content reports its natural
				// height.
				presentPopup.getContentView().measure(0, 0);
				popupHeight=presentPopup.getContentView().
						getMeasuredHeight()+
						giftButton.getMeasuredHeight()+
						ImageUrls.dp2px(this,12);
			}
			if(!isFinishing())
			{
				if(rongExtension!=null)
				{
                    rongExtension.collapseExtension();
				}
				presentPopup.showAtLocation(giftButton, Gravity.BOTTOM, 0,0);
			}
				
		}
	}

	/** 获取礼物信息*/
	private void requestPresentConfig(int type, int requestCode)
	{
		showProgress("present_config");
		// The response code is supplied by the caller; showGiftPopup uses 501.
		ApiClient.getPresentConfig(type).executeWithTag(getActivityContext(),requestCode,"present_config");
	}


	private void sendPresent(long userId, String userName, int id)
	{
		// The progress dialog stays until the 502 response or a send_gift_* broadcast dismisses
		// it.
		showProgress("present_send");
		if(!targetId.startsWith(""))
		{
			ApiClient.sendPresent(userId,userName,id)
					.executeWithTag(getActivityContext(),
							502,"present_send");
		}
		else
		{
			// Host path: the present fields, the target id without its first character, the user
			// token and the VIP flag go to HostCommUtils.sendGift.
			CommonParams commonParams = new CommonParams();
			commonParams.put("consumptionScene","2");
			commonParams.put("presentId",selectedPresent.getId()+"");
			commonParams.put("presentName",selectedPresent.getName());
			commonParams.put("presentSrc",selectedPresent.getSrc());
			commonParams.put("presentType",selectedPresent.getType()+"");
			commonParams.put("presentPrice",selectedPresent.getPrice()+"");

			commonParams.put("extratype","chat_gift");
			commonParams.put("anchorId",targetId.substring(1));
			commonParams.put("userType","1");
			commonParams.put("token",MyApplication.user.getToken());
			commonParams.put("useSilvers","1");
			commonParams.put("bobliveVer","2");
			commonParams.put("isVip",MyApplication.isActualVip()?"1":"0");
			HostCommUtils.getInstance().sendGift(commonParams);
		}

	}

	/**
	 * Builds the popup around a grid of presents with the first one preselected. The coin TextView
	 * is stored as the content view's tag so updatePresentPopup can find it. Being focusable and
	 * outside-touchable with a background drawable lets taps outside close it.
	 */
	private void showPresentPopup(List<Present> data) {

		presentPopup=new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		View view= LayoutInflater.from(this).inflate(R.layout.jm_conversation_presents2,null);
		GridView gridView=(GridView) view.findViewById(R.id.jm_conversation_presents_gv);
		TextView fcoinText=(TextView) view.findViewById(R.id.jm_conversation_presents_coin_tv);
		LinearLayout rechargeLayout=(LinearLayout) view.findViewById(R.id.jm_conversation_presents_recharge_ll);
		Button giveGiftButton=(Button)view.findViewById(R.id.jm_conversation_presents_give_btn);
        selectedPresent =data.get(0);
        selectedPresent.setSelected(true);
		presentAdapter=new PresentAdapter(this,messageHandler,data);
		gridView.setAdapter(presentAdapter);
        gridView.setOnItemClickListener(this);

        rechargeLayout.setOnClickListener(this);
        giveGiftButton.setOnClickListener(this);

		view.setTag(fcoinText);
		presentPopup.setContentView(view);
		presentPopup.setFocusable(true);
		presentPopup.setOutsideTouchable(true);
		presentPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Shows the current fcoin and resets the selection to the first present each time the popup
	 * opens.
	 */
	private void updatePresentPopup() {
		String result=ImageUrls.formatNumber(MyApplication.user.getFcoin());
		TextView	nowCoinText=(TextView)presentPopup.getContentView().getTag();
		nowCoinText.setText(result);
		selectedPresent =presentAdapter.getPresent(0);
		presentAdapter.setSelectedPosition(0);
		presentAdapter.notifyDataSetChanged();
	}

	/**
	 * Announces a present as a text message whose extra JSON (extratype chat_gift plus id, name,
	 * source, type and price) describes it. The send callbacks do nothing.
	 */
	private void sendPresentMessage(int pid, String pname, String psrc, int ptype, int pprice)
	{
		TextMessage message=TextMessage.obtain("");
		io.rong.imlib.model.Message imMessage = io.rong.imlib.model.Message.obtain(targetId,
				Conversation.ConversationType.PRIVATE, message);
		JSONObject extraJson;
		try {
			extraJson = new JSONObject().put("extratype",
					"chat_gift").put("presentId", pid)
					.put("presentName", pname)
					.put("presentSrc", psrc)
					.put("presentType", ptype)
					.put("presentPrice", pprice);
			message.setExtra(extraJson.toString());
			imMessage.setContent(message);
			RongIM.getInstance().sendMessage(imMessage, null,
					null, new IRongCallback.ISendMessageCallback() {
						@Override
						public void onAttached(io.rong.imlib.model.Message message) {

						}

						@Override
						public void onSuccess(io.rong.imlib.model.Message message) {

						}

						@Override
						public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Creates a new receiver on each resume; onPause unregisters the same instance.
     */
    private void registerGiftReceiver()
	{
		sendGiftReceiver=new SendGiftReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("send_gift_fail");
		filter.addAction("send_gift_no_money");
		filter.addAction("send_gift_success");
        registerReceiver(sendGiftReceiver,filter);
	}

	/**
	 * Acts only while this activity is on top, so broadcasts meant for another screen are skipped.
	 * On success it sends the present message for the current selection and refreshes fcoin from
	 * the "coins" extra (0 when absent). No money opens quick pay.
	 */
	private class SendGiftReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String actName = ImageUrls.getTopActivityName(MyApplication.getInstance());
			if (!actName.equals(ChatFragmentActivity.class.getName()))
			{
				return;
			}
			dismissProgress();
			String act = intent.getAction();
			switch (act)
			{
				case "send_gift_fail":
					OtherUtilities.showToastText(ChatFragmentActivity.this, "");
					break;
				case "send_gift_no_money":
					openActivity(QuickPayFcoinPpActivity.class, "jump_class_after_openvip_success", 1, "type", "gift_recharge");
					break;
				case "send_gift_success":

					sendPresentMessage(selectedPresent.getId(), selectedPresent.getName(), selectedPresent.getSrc(),
							selectedPresent.getType(), selectedPresent.getPrice());
					MyApplication.refreshCurrentBalance(null,intent.getDoubleExtra("coins",0));

					break;
				default:
					break;
			}
		}


	}

    @Override
    public void setUpBottomBar()
	{
		initBottomBar();
	}
    
    /**
     * Binds the extension and bottom buttons once, using rongExtension as the flag. It sets gift
     * and voice visibility and picks the video or voice icon by isAddressValid. Then it reruns
     * initChatArgs and showInitialState so the newly bound input bar follows the initial state.
     */
    private void initBottomBar() 
    {
		if(rongExtension!=null)
		{
			return;
		}
    	rongExtension=(RongExtension)findViewById(R.id.rc_extension);
		bottomMenuLayout=(LinearLayout)findViewById(R.id.yh_conversation_bottom_menu_layout);
    	voiceButton=(RelativeLayout)findViewById(R.id.yh_chat_bottom_voice_btn);
		voiceIcon=(ImageView)findViewById(R.id.yh_chat_bottom_voice_iv);
    	giftButton=(RelativeLayout)findViewById(R.id.yh_chat_bottom_gift_btn);    
		replyButton=(RelativeLayout)findViewById(R.id.yh_chat_bottom_reply_btn);
		replyButton.setOnClickListener(this);
    	voiceButton.setOnClickListener(this);
    	giftButton.setOnClickListener(this);
		giftButton.setVisibility((MyApplication.isOpenPresentConfig()&&
				!ConversationUtils.isSystemAccount(targetId))?
				View.VISIBLE:View.GONE);
		voiceButton.setVisibility((
						AgoraCallConfig.isCallEnabled() &&
						!ConversationUtils.isSystemAccount(targetId))?
				View.VISIBLE:View.GONE);
		voiceIcon.setImageResource(PluginHostManager.getInstance().isAddressValid(targetId)?
				R.drawable.sendmassage_btn_video:R.drawable.sendmassage_btn_voice);
		replyButton.setVisibility(View.GONE);
		initChatArgs();
		showInitialState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		selectedPresent =presentAdapter.getPresent(position);
		presentAdapter.setSelectedPosition(position);
		presentAdapter.notifyDataSetChanged();
	}

	private PopupWindow createMorePopup()
    {
		final View view = LayoutInflater.from(getActivityContext()).inflate(
				R.layout.yh_user_chat_pop, null, false);
		final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,true);
		LinearLayout blockLayout=(LinearLayout)view.findViewById(R.id.user_othershome_pop_block_ll);
		LinearLayout reportLayout=(LinearLayout)view.findViewById(R.id.user_othershome_pop_report_ll);
		TextView block = (TextView) view.findViewById(R.id.user_othershome_pop_block_tx);
		window.setBackgroundDrawable(new BitmapDrawable());
        if(!isBlacklisted())
		{
			block.setText("");
		}
		else
		{
			block.setText("");
		}
		blockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				ChatFragmentActivity.this.onClick(blockLayout);
			}
		});
		reportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				ChatFragmentActivity.this.onClick(reportLayout);
			}
		});
        window.setBackgroundDrawable(new BitmapDrawable());
        return window;
    }

	/**
	 * Voice entry in the extension panel. For targets that isAddressValid rejects, it clicks the
	 * bottom voice button; for others it shows a toast.
	 */
	class VoiceCallPlugin implements IPluginModule
	{
		@Override
		public Drawable obtainDrawable(Context context)
		{
			return ContextCompat.getDrawable(context, R.drawable.massage_btn_more_voice);
		}

		@Override
		public String obtainTitle(Context context)
		{
			return getString(R.string.rc_plugin_voice_call);
		}

		@Override
		public void onClick(Fragment currentFragment, RongExtension extension)
		{
			if(!PluginHostManager.getInstance().isAddressValid(targetId))
				voiceButton.performClick();
			else
				showToast("该用户暂未开通语音认证");
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{

		}
	}

	/**
	 * Video entry, the inverse of the voice plugin: it clicks the bottom voice button only for
	 * targets that isAddressValid accepts, which routes them through GetUserInfoModel.
	 */
	class VideoCallPlugin implements IPluginModule
	{
		@Override
		public Drawable obtainDrawable(Context context)
		{
			return ContextCompat.getDrawable(context, R.drawable.massage_btn_more_video);
		}

		@Override
		public String obtainTitle(Context context)
		{
			return getString(R.string.rc_plugin_video_call);
		}

		@Override
		public void onClick(Fragment currentFragment, RongExtension extension)
		{
			if(PluginHostManager.getInstance().isAddressValid(targetId))
				voiceButton.performClick();
			else
				showToast("该用户暂未开通视频认证");
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{

		}
	}

	/**
	 * Swaps the SDK's default extension module for ChatExtensionModule so the plugin list is
	 * filtered. Nothing changes when no default module is registered.
	 */
	private void replaceExtensionModules()
	{
		List<IExtensionModule> modules = RongExtensionManager.getInstance()
				.getExtensionModules();
		DefaultExtensionModule module=null;
		if(modules!=null)
		{
			for (IExtensionModule iModule : modules)
			{
				if(iModule instanceof DefaultExtensionModule)
				{
					module = (DefaultExtensionModule) iModule;
					break;
				}
			}
			if(module!=null)
			{
				RongExtensionManager.getInstance().unregisterExtensionModule(module);
				RongExtensionManager.getInstance().
						registerExtensionModule(new ChatExtensionModule());
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(MyApplication.dataConfig.getGuideMode()==1 && TextUtils.equals(targetId,
				MyApplication.dataConfig.getGuideUserId()+""))
		{
			RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId,
					-1, 100, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
				@Override
				public void onSuccess(List<io.rong.imlib.model.Message> messages) {
					onHistoryLoaded(messages);
				}

				public void onHistoryLoaded(List<io.rong.imlib.model.Message> localCache) 
				{
					if(localCache==null || localCache.size()==0)
					{

						messageHandler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								TextMessage message=new TextMessage(
										"嗨你好，我想找合适的另一半，您能帮我介绍吗？");
								io.rong.imlib.model.Message greetingMessage=io.rong.imlib.model.Message.obtain(
										targetId,
										Conversation.ConversationType.PRIVATE,
										message);
								RongIM.getInstance().sendMessage(greetingMessage,
										null, null,
										null, null);

							}
						}, 1000);

						messageHandler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								TextMessage textContent=new TextMessage("");
								RongIM.getInstance().insertMessage(
										Conversation.ConversationType.PRIVATE,
										targetId,
										targetId,
										textContent);

							}
						}, 2000);

						messageHandler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								OptionsMessage optionsContent=new OptionsMessage();
								RongIM.getInstance().insertMessage(
										Conversation.ConversationType.PRIVATE,
										targetId,
										targetId,
										optionsContent);

							}
						}, 3000);

					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) 
				{
					
				}
			});
		}		
	}

	@Override
	public boolean onBeforeSend(View view, String text)
	{
		if(ConversationStampUtils.needsStamp(targetId))
		{
			return deductStampOrWarn();
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onImagesSelected(LinkedHashMap<String, Integer> imgList, boolean isFull)
	{
		if(ConversationStampUtils.needsStamp(targetId))
		{
			Iterator<Map.Entry<String,Integer>> iterator = imgList.entrySet().iterator();
			int selectedCount=0;
			ArrayList<String> allowedImgList=new ArrayList<>();
			ArrayList<String> failedImgList=new ArrayList<>();
			while (iterator.hasNext() && selectedCount< MyApplication.user.getStamp())
			{
				Map.Entry<String,Integer> val = iterator.next();
				allowedImgList.add(val.getKey());
				selectedCount++;
			}
			stampText.setText(""+new DecimalFormat("#,##0")
					.format(MyApplication.user.getStamp()-selectedCount));
				if(imgList.size()!=allowedImgList.size())
				{
					iterator = imgList.entrySet().iterator();
					while (iterator.hasNext())
					{
						Map.Entry<String,Integer> val = iterator.next();
						if(!allowedImgList.contains(val.getKey()))
						{
							failedImgList.add(val.getKey());
							iterator.remove();
						}
					}
				}
			for (String string : failedImgList)
			{
				RongIMClient.getInstance().insertOutgoingMessage
						(Conversation.ConversationType.PRIVATE, targetId,
								io.rong.imlib.model.Message.SentStatus.FAILED,
								ImageMessage.obtain(Uri.parse(string),Uri.parse(string)),
								null);
			}
			if(failedImgList.size()>0)
			{
				showStampRechargeDialog();
			}
		}
		return false;
	}

	@Override
	public boolean onTouchSend(View view, MotionEvent event)
	{
		if(ConversationStampUtils.needsStamp(targetId) && event.getAction()==MotionEvent.ACTION_DOWN)
		{
			return deductStampOrWarn();
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onBeforeSendMessage(io.rong.imlib.model.Message message)
	{
		if(ConversationStampUtils.needsStamp(targetId))
		{
			return deductStampAndRefresh();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Display only: shows stamps minus one without changing the stored count.
	 */
	private boolean deductStampOrWarn()
	{
		if(MyApplication.user.getStamp()<=0)
		{
			showStampRechargeDialog();
			return true;
		}
		else
		{
			stampText.setText(""+new DecimalFormat("#,##0")
					.format(MyApplication.user.getStamp()-1));
		}
		return false;
	}
	
	/**
	 * Stores the reduced count as well, so 4 stamps become 3 in both the display and
	 * MyApplication.
	 */
	private boolean deductStampAndRefresh()
	{
		if(MyApplication.user.getStamp()<=0)
		{
			showStampRechargeDialog();
			return true;
		}
		else
		{
			stampText.setText(""+new DecimalFormat("#,##0")
					.format(MyApplication.user.getStamp()-1));
			MyApplication.refreshCurrentStamp(MyApplication.user.getStamp()-1);
		}
		return false;
	}
	
	/**
	 * ConfirmDialog type 4. Confirming logs analytics and opens stamp recharge for this target.
	 */
	private void showStampRechargeDialog()
    {
        final ConfirmDialog dialog = new ConfirmDialog(this, 4);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Analytics.stampRechargeClicked();
                openActivity(RechargeStampActivity.class, "targetId", targetId);
            }


            @Override
            public void onCancel() {
            }
        });
        Analytics.stampDialogShown();
        dialog.show();
    }

	/**
	 * Plugin list with file sending removed. When calls are enabled and the target is not a system
	 * account, video and voice call plugins are added.
	 */
	class ChatExtensionModule extends DefaultExtensionModule
	{

		@Override
		public List<IPluginModule> getPluginModules(Conversation.ConversationType type)
		{
			List<IPluginModule> modules = super.getPluginModules(type);
			Iterator<IPluginModule> iterator = modules.iterator();
			while (iterator.hasNext())
			{
				IPluginModule iPluginModule = iterator.next();
				if(iPluginModule instanceof FilePlugin)
				{
					iterator.remove();
				}
			}
			if(AgoraCallConfig.isCallEnabled() && !ConversationUtils.isSystemAccount(targetId))
			{
				modules.add(new VideoCallPlugin());
				modules.add(new VoiceCallPlugin());
			}
			return modules;
		}
	}
	
	  /**
	   * Only the first argument decides the result: 5.0 gives true and 0.0 gives false. Code 12
	   * passes the coin price first.
	   */
	  private boolean hasValue(double first, double second)
	{
		return first!=0;
	}

}
