/*
 * Embeds a chat screen into the host activity's content frame and drives it through ApiManager:
 * fetching, polling, paging back, posting text or stamps, deleting, and greeting exchanges. open
 * and openGreeting run on the UI thread, re-run init when the activity changes, call close, then
 * parse the frame, attach the views and request the first page. Each getMessages response goes to
 * one listener, which uses isRefreshing and isAutoUpdating to decide whether to append older rows,
 * prepend newer rows, or build a new adapter. Requests that change the list stop the timer with
 * clearTimer first, and their success or dismiss handlers restart it from mUpdateTime. At most one
 * dialog is kept in mShowingDialog at a time.
 */
package jp.co.pelberix.szchat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.pelberix.szchat.model.ApiInfo;
import jp.co.pelberix.szchat.model.Frame;
import jp.co.pelberix.szchat.model.FrameGen;
import jp.co.pelberix.szchat.model.GetMessagesResponse;
import jp.co.pelberix.szchat.model.GetMessagesResponseGen;
import jp.co.pelberix.szchat.model.Message;
import jp.co.pelberix.szchat.model.PostMessageResponse;
import jp.co.pelberix.szchat.model.PostMessageResponseGen;
import jp.co.pelberix.szchat.model.Stamp;
import jp.co.pelberix.szchat.util.Config;
import jp.co.pelberix.szchat.util.Debug;
import jp.co.pelberix.szchat.util.LayoutType;
import jp.co.pelberix.szchat.util.LoadingAnimation;
import jp.co.pelberix.szchat.util.OnGreetingDialogListener;
import jp.co.pelberix.szchat.util.Util;
import jp.co.pelberix.szchat.view.ChatView;
import jp.co.pelberix.szchat.view.CustomEditText;
import jp.co.pelberix.szchat.view.CustomTextWatcher;
import jp.co.pelberix.szchat.view.MessageListViewAdapter;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SZChatManager {

    /**
     * Created lazily by getInstance and reused by every caller.
     */
    private static SZChatManager sInstance;
    /**
     * Set by open and openGreeting and read by setContentView to choose the row layouts, so it
     * must be set before the first message response arrives.
     */
    private static LayoutType sLayoutType;

    /**
     * Upper bound on rows added by paging or polling; once a fetch would pass it, the batch is
     * trimmed, the timer is cleared and pulling is disabled.
     */
    private static final int NUM_MAX_DISPLAY_MESSAGES = Util.getInteger("numMaxDisplayMessages");
    /**
     * This path and the next one are passed to the LoadingAnimation that init creates.
     */
    private static final String LOADING_SPRITE_PATH = Util.getString("loading_sprite_path");
    private static final String LOADING_JSON_PATH = Util.getString("loading_json_path");

    private Activity mBaseActivity;
    private FrameLayout mContentRoot;
    private ChatView mChatView;
    private ViewGroup mInputLayout;
    private PullToRefreshListView mListView;
    private ImageButton mPostButton;
    private CustomEditText mInput;
    private InputMethodManager mInputMethodManager;
    private CustomTextWatcher mCustomTextWatcher;
    private TextView mHeaderMessageView;
    private LoadingAnimation mLoadingAnimation;
    private ApiManager mApiManager;
    private StampController mStampController;
    /**
     * Null for a text post and the stamp for a stamp post; the post success listener uses it to
     * decide whether to clear the input, and the stamp retry re-sends it.
     */
    private Stamp mPostingStamp;

    private Timer mAutoUpdateTimer;
    /**
     * Polling interval in milliseconds, the server's update time in seconds multiplied by 1000; 0
     * means there is none yet, or a pull-up has reset it. The restart paths after posts, deletes,
     * greetings and dialogs only reschedule when it is above 0.
     */
    private int mUpdateTime;

    /**
     * Position and size parsed from the frame JSON given to open; shapeView and the loading
     * animation margins are built from it.
     */
    private Frame mChatFrame;
    /**
     * Each dialog creator checks isShowingDialog before building a new dialog, and each dismiss
     * listener sets this back to null, so an error that comes while a dialog is up shows nothing.
     */
    private Dialog mShowingDialog;

    /**
     * Set by open and read through canDelete().
     */
    private boolean canDelete;
    /**
     * True while a pull-up request for older messages is in flight; it sends the next getMessages
     * response to the append branch.
     */
    private boolean isRefreshing;
    /**
     * True between scheduleUpdate and clearTimer; it sends responses to the prepend branch and
     * lets posted timer ticks run.
     */
    private boolean isAutoUpdating;
    /**
     * Set by resume so that the next open keeps the typed text once instead of clearing it.
     */
    private boolean isResume;

    /**
     * Only the pull-up side does any work; setContentView sets the mode to PULL_FROM_END, so the
     * pull-down callback is never reached in that mode.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Set before the request so that the shared success listener takes the refresh branch.
            isRefreshing = true;
            MessageListViewAdapter adapter = getMessageListViewAdapter();
            int itemCount = adapter.getCount();
            if(itemCount > 0){
                // Polling stops while older rows load. With the interval zeroed, any positive
                // server interval differs from it, so the success listener reschedules. For
                // example, an update time of 10 gives 10000, which is not 0.
                clearTimer();
                mUpdateTime = 0;
                // Rows are prepended for new messages, so the last adapter item is the oldest
                // shown. Its id goes in the second argument, while polling puts the newest id in
                // the first.
                Message pastMessage = adapter.getItem(itemCount - 1);
                mApiManager.getMessages(0, pastMessage.getMessageId(), false, mGetMessagesSuccessListener, mGetMessagesFailureListener);
            } else {
                // An empty list has nothing older to ask for, so the pull-up ends here.
                isRefreshing = false;
                mListView.onRefreshComplete();
            }
        }
    };

    private Response.Listener<JSONObject> mGetMessagesSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            // The Volley JSONObject is turned back into a string because the generated parser
            // reads from a JsonPullParser.
            JsonPullParser parser = JsonPullParser.newParser(json.toString());
            try {
                GetMessagesResponse response = GetMessagesResponseGen.get(parser);
                List<Message> messages = response.getMessages();
                MessageListViewAdapter adapter = getMessageListViewAdapter();

                // 画像も文字もない場合消す
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message message = messages.get(i);
                    if (message.getMessage() == null && message.getStampId() == 0) {
                        messages.remove(message);
                    }
                }

                // Three cases: an append for a pull-up, a prepend for a poll, or, when neither
                // flag is set, the first load that builds the adapter.
                if(isRefreshing) {
                    int messagesSize = messages.size();
                    if(messagesSize == 0){
                        isRefreshing = false;
                        mListView.onRefreshComplete();
                        // The pull-up stopped polling and zeroed the interval, so polling starts
                        // again here.
                        mUpdateTime = response.getUpdateTime() * 1000;
                        scheduleUpdate(mUpdateTime);
                        return;
                    }
                    // No adapter means the list was never built, so there is nothing to append to.
                    if(adapter == null) {
                        isRefreshing = false;
                        mListView.onRefreshComplete();
                        return;
                    }
                    int listMessagesCount = adapter.getCount();
                    int totalMessagesCount = listMessagesCount + messagesSize;

                    if(totalMessagesCount > NUM_MAX_DISPLAY_MESSAGES) {
                        for(int i = totalMessagesCount; i > Math.max(NUM_MAX_DISPLAY_MESSAGES, listMessagesCount); i--) {
                            // Each pass removes the same index, the room left in the list, which
                            // drops the tail of the fetched batch until the list would hold
                            // exactly NUM_MAX_DISPLAY_MESSAGES. For example, with a maximum of
                            // 100, 90 shown and 20 fetched, index 10 is removed ten times, so 10
                            // are kept and the list reaches 100. A list already past the cap by
                            // one's own posts has no room, so the whole batch is dropped.
                            messages.remove(Math.max(NUM_MAX_DISPLAY_MESSAGES - listMessagesCount, 0));
                        }
                        clearTimer();
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    // ArrayAdapter.addAll exists from API 11; older devices add the rows one at a
                    // time. Either way the older rows go at the end of the list.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        for(int i = 0; i < messages.size(); i++) {
                            adapter.add(messages.get(i));
                        }
                    } else {
                        adapter.addAll(messages);
                    }
                    adapter.notifyDataSetChanged();

                    // The timer restarts only when the interval has changed, because
                    // scheduleUpdate replaces the running timer and resets its phase.
                    int updateTime = response.getUpdateTime() * 1000;
                    if(mUpdateTime != updateTime){
                        mUpdateTime = updateTime;
                        scheduleUpdate(mUpdateTime);
                    }
                } else if (isAutoUpdating) {

                    // An empty poll leaves the list and the running timer as they are.
                    int messagesSize = messages.size();
                    if(messagesSize == 0){
                        return;
                    }

                    if(adapter == null) {
                        return;
                    }

                    int listMessagesCount = adapter.getCount();
                    int totalMessagesCount = listMessagesCount + messagesSize;

                    if(totalMessagesCount > NUM_MAX_DISPLAY_MESSAGES) {
                        // This removes the first (total - max) fetched entries, counting down from
                        // the highest index so the lower indexes stay valid. For example, with a
                        // maximum of 100, 95 shown and 10 fetched, indexes 4 to 0 are removed and
                        // 5 messages are prepended. A list already past the cap by one's own posts
                        // drops them all.
                        for(int i = Math.min(totalMessagesCount - NUM_MAX_DISPLAY_MESSAGES, messagesSize) - 1; i >= 0 ; i--) {
                            messages.remove(i);
                        }
                        clearTimer();
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    // New messages go on top, so index 0 stays the newest row, which
                    // updateMessages relies on.
                    adapter.addFirstAll(messages);
                    adapter.notifyDataSetChanged();

                    // Trimming can remove the whole batch, and then there is no message to show in
                    // the header.
                    if(messages.size() <= 0){
                        return;
                    }

                    // 自分のコメント表示時にはメッセージ表示をしない
                    Message message = messages.get(0);
                    if(!message.isAuthor()) {
                        String headerMessage;
                        if(message.getStampId() > 0){
                            String userName = Html.fromHtml(message.getUserName()).toString();
                            headerMessage = "\u25B2 " + userName + "  : 【" + message.getStampText() + "】";
                        } else {
                            String userName = Html.fromHtml(message.getUserName()).toString();
                            String text = Html.fromHtml(message.getMessage()).toString();
                            headerMessage = "\u25B2 " + userName + " : " + text;
                        }
                        mHeaderMessageView.setText(headerMessage);
                        setHeaderMessageVisibility(View.VISIBLE);
                    }

                    // Prepending shifts every row down by the number added, so the first visible
                    // position is moved by the same amount and the rows being read stay in place.
                    keepVisibleListPosition(messages.size());

                    int updateTime = response.getUpdateTime() * 1000;
                    if(mUpdateTime != updateTime){
                        mUpdateTime = updateTime;
                        scheduleUpdate(mUpdateTime);
                    }
                } else {
                    // The first load replaces the adapter with these messages and always starts
                    // polling, even when the interval is unchanged.
                    setContentView(messages);
                    mUpdateTime = response.getUpdateTime() * 1000;
                    scheduleUpdate(mUpdateTime);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonFormatException e) {
                e.printStackTrace();
            }
            // This ends the pull indicator on paths that did not return early, including a parse
            // failure.
            if(isRefreshing) {
                isRefreshing = false;
                mListView.onRefreshComplete();
            }
        }
    };

    /**
     * Polling passes no error listener, so this handles failures of the first load, a pull-up and
     * the dialog retry.
     */
    private Response.ErrorListener mGetMessagesFailureListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Debug.logError("get_messages", error.getMessage());
            String packageName = mBaseActivity.getApplicationContext().getPackageName();
            // String resources are looked up by name with getIdentifier at run time rather than
            // through a generated id.
            int messageResId = mBaseActivity.getApplicationContext().getResources().getIdentifier("get_messages_network_error_dialog_message", "string", packageName);
            if(!isShowingDialog()){
                mShowingDialog = DialogController.createNetworkErrorDialog(mBaseActivity, mBaseActivity.getString(messageResId), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageListViewAdapter adapter = getMessageListViewAdapter();
                        // The retry passes the loading flag as true unless a pull-up is in
                        // progress.
                        boolean isLoading = isRefreshing ? false : true;
                        if(adapter != null) {
                            int itemCount = adapter.getCount();
                            // With rows shown, the retry asks again for messages older than the
                            // oldest row; with none, or with no adapter yet, it asks for the first
                            // page.
                            if(itemCount > 0) {
                                Message pastMessage = adapter.getItem(itemCount - 1);
                                mApiManager.getMessages(0, pastMessage.getMessageId(), isLoading, mGetMessagesSuccessListener, mGetMessagesFailureListener);
                            } else {
                                mApiManager.getMessages(0, 0, isLoading, mGetMessagesSuccessListener, mGetMessagesFailureListener);
                            }
                        } else {
                            mApiManager.getMessages(0, 0, isLoading, mGetMessagesSuccessListener, mGetMessagesFailureListener);
                        }
                    }
                }, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the dialog stops the pull indicator and restarts polling if an
                        // interval is known.
                        if(isRefreshing){
                            mListView.onRefreshComplete();
                        }
                        if(mUpdateTime > 0){
                            scheduleUpdate(mUpdateTime);
                        }
                        mShowingDialog = null;
                    }
                });
                mShowingDialog.show();
            }
        }
    };

    /**
     * Text posting is skipped when the button is disabled or the input is empty.
     */
    private View.OnClickListener mOnPostButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPostButton.isEnabled()){
                String inputText = mInput.getText().toString();
                if(inputText.equals("")) return;
                // Only leading spaces are touched: a run of half-width spaces, then a run of
                // full-width spaces, each becomes one. For example, three spaces then "hi" become
                // one space then "hi". Because the first step leaves a half-width space in front,
                // the second step only matches text that begins with full-width spaces.
                inputText = inputText
                        .replaceFirst("^[ ]+", " ")
                        .replaceFirst("^[　]+", "　");
                postMessage(inputText);
            }
        }
    };

    /**
     * Text posts clear the input only on success, so a failed post keeps the text for the retry.
     */
    private Response.Listener<JSONObject> mPostMessageSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            // スタンプの場合は入力欄のテキストはクリアしない
            if (mPostingStamp == null) {
                mInput.setText("");
            }
            JsonPullParser parser = JsonPullParser.newParser(json.toString());
            try {
                PostMessageResponse response = PostMessageResponseGen.get(parser);
                Message message = response.getMessage();
                // A null message returns early, so polling is restarted here as well as at the end
                // of the method.
                if (message == null) {
                    if(mUpdateTime > 0) {
                        scheduleUpdate(mUpdateTime);
                    }
                    return;
                }
                String messageStr = message.getMessage();
                if( messageStr != null ){
                    // The returned text is unescaped from HTML before it is shown.
                    message.setMessage(Html.fromHtml(messageStr).toString());
                }
                MessageListViewAdapter adapter = getMessageListViewAdapter();
                if(adapter != null) {
                    adapter.addFirst(message);
                    adapter.notifyDataSetChanged();
                    // The list scrolls to the top so the new post, placed at index 0, is visible.
                    mListView.getRefreshableView().setSelectionFromTop(0, 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonFormatException e) {
                e.printStackTrace();
            }

            if(mUpdateTime > 0) {
                scheduleUpdate(mUpdateTime);
            }
        }
    };

    /**
     * The retry sends the input box contents as they are when retry is pressed.
     */
    private Response.ErrorListener mPostMessageFailureListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Debug.logError("post_message", error.getMessage());
            String packageName = mBaseActivity.getApplicationContext().getPackageName();
            int messageResId = mBaseActivity.getApplicationContext().getResources().getIdentifier("post_network_error_dialog_message", "string", packageName);
            if(!isShowingDialog()){
                mShowingDialog = DialogController.createNetworkErrorDialog(mBaseActivity, mBaseActivity.getString(messageResId), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postMessage(mInput.getText().toString());
                    }
                }, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mUpdateTime > 0){
                            scheduleUpdate(mUpdateTime);
                        }
                        mShowingDialog = null;
                    }
                });
                mShowingDialog.show();
            }
        }
    };

    /**
     * Used only for stamp posts; the retry re-sends the stamp held in mPostingStamp.
     */
    private Response.ErrorListener mPostStampFailureListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Debug.logError("post_message", error.getMessage());
            String packageName = mBaseActivity.getApplicationContext().getPackageName();
            int messageResId = mBaseActivity.getApplicationContext().getResources().getIdentifier("post_network_error_dialog_message", "string", packageName);
            if(!isShowingDialog()){
                mShowingDialog = DialogController.createNetworkErrorDialog(mBaseActivity, mBaseActivity.getString(messageResId), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postMessage(mPostingStamp);
                    }
                }, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mUpdateTime > 0){
                            scheduleUpdate(mUpdateTime);
                        }
                        mShowingDialog = null;
                    }
                });
                mShowingDialog.show();
            }
        }
    };

    /**
     * Returns the single shared manager, creating it on the first call.
     */
    public static SZChatManager getInstance(){
        if (sInstance == null){
            sInstance = new SZChatManager();
        }
        return sInstance;
    }
    /**
     * Private so that instances come only from getInstance.
     */
    private SZChatManager(){
    }

    /**
     * Binds the manager to an activity: it stores Config values from paramsJson, looks up the
     * views by resource name, wires the listeners, and creates the loading animation and stamp
     * controller. The chat view is inflated but not attached; addContentViews attaches it.
     * getString throws on a missing key, so the keys after a missing one are left unset. For
     * example, a missing dsc_id means hsk is set but the version values are not.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void init(JSONObject paramsJson, Activity activity){
        Context context = activity.getApplicationContext();

        Debug.log("init");

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        mBaseActivity = activity;
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        mShowingDialog = null;
        isRefreshing = false;
        isAutoUpdating = false;
        isResume = false;

        LayoutInflater inflater = activity.getLayoutInflater();

        Config.setBaseActivity(activity);

        if(paramsJson != null) {
            try {
                Config.setHsk(paramsJson.getString("hsk"));
                Config.setDscId(paramsJson.getString("dsc_id"));
                Config.setVersionNumber(paramsJson.getString("version_number"));
                Config.setVersionLabel(paramsJson.getString("version_label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Debug.log("params is null.");
        }
        // The user agent string is read from a new WebView and stored in Config.
        String userAgent = new WebView(context).getSettings().getUserAgentString();
        Config.setUserAgent(userAgent);

        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int chatViewResId = resources.getIdentifier("chat_view", "layout", packageName);
        int inputLayoutResId = resources.getIdentifier("input_layout", "id", packageName);

        // init views
        mContentRoot = (FrameLayout) activity.findViewById(android.R.id.content);

        // Inflating with the content root as parent but not attached gives the view
        // FrameLayout.LayoutParams, which shapeView casts and edits.
        mChatView = (ChatView) inflater.inflate(chatViewResId, mContentRoot, false);
        mChatView.setOnSoftKeyboardListener(new ChatView.OnSoftKeyboardListener() {
            @Override
            public void onShown() {
                // Opening the soft keyboard closes the stamp panel.
                mStampController.closeStampLayout();
            }

            @Override
            public void onHidden() {

            }
        });

        int listViewResId = resources.getIdentifier("content_list_view", "id", packageName);
        mListView = (PullToRefreshListView) mChatView.findViewById(listViewResId);
        // A confirmed single tap, one not followed by a second tap, hides the keyboard and closes
        // the stamp panel.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                hideKeyboard();
                mStampController.closeStampLayout();
                return true;
            }
        });
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Taps the detector consumes stop here. Other events return false so the list
                // keeps scrolling; on ACTION_UP performClick is called first.
                if(gestureDetector.onTouchEvent(motionEvent)){
                    return true;
                } else {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        return view.performClick();
                    }
                }
                return false;
            }
        });

        // A transparent cache hint and no scrolling cache keep the list's background drawn as is
        // while scrolling; scrolling stays allowed during a refresh.
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        mListView.getRefreshableView().setScrollingCacheEnabled(false);
        mListView.setScrollingWhileRefreshingEnabled(true);
        mListView.setOnRefreshListener(mOnRefreshListener);

        int headerMessageViewResId = resources.getIdentifier("header_message_view", "id", packageName);
        mHeaderMessageView = (TextView) mChatView.findViewById(headerMessageViewResId);
        // Touching the header scrolls the list to its newest row. The listener returns true, so
        // every event of the touch is consumed and each one repeats the jump.
        mHeaderMessageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mListView != null) {
                    mListView.getRefreshableView().setSelectionFromTop(0, 0);
                }
                return true;
            }
        });

        mInputLayout = (LinearLayout) mChatView.findViewById(inputLayoutResId);
        int inputCountResId = resources.getIdentifier("input_count", "id", packageName);
        TextView inputCountView = (TextView) mInputLayout.findViewById(inputCountResId);
        int postButtonResId = resources.getIdentifier("btn_post", "id", packageName);
        mPostButton = (ImageButton) mInputLayout.findViewById(postButtonResId);
        mPostButton.setOnClickListener(mOnPostButtonClickListener);
        int inputResId = resources.getIdentifier("input", "id", packageName);
        mInput = (CustomEditText) mInputLayout.findViewById(inputResId);
        // The watcher receives the input, the character count view and the post button together.
        mCustomTextWatcher = new CustomTextWatcher(mInput, inputCountView, mPostButton, context);
        mInput.addTextChangedListener(mCustomTextWatcher);

        // init ApiManager
        mApiManager = ApiManager.getInstance(context);

        // init LoadingAnimation
        mLoadingAnimation = new LoadingAnimation(LOADING_SPRITE_PATH, LOADING_JSON_PATH, mContentRoot, true, false, context);
        // ApiManager receives the loading animation, which it can show during requests.
        mApiManager.setLoadingAnimation(mLoadingAnimation);
        // init StampController
        mStampController = new StampController(context, mContentRoot, mChatView, mInputLayout);
    }

    /**
     * Attaches the chat view, the loading background and the stamp layout to the content root,
     * finding or inflating any that are missing. removeContentViews runs first, so the chat view
     * is never added to a parent it is still attached to.
     */
    private void addContentViews(Activity activity) {
        Context context = activity.getApplicationContext();
        if(mContentRoot == null) {
            mContentRoot = (FrameLayout) activity.findViewById(android.R.id.content);
        }
        if(mChatView == null) {
            int chatViewResId = context.getResources().getIdentifier("chat_view", "layout", context.getPackageName());
            mChatView = (ChatView) activity.getLayoutInflater().inflate(chatViewResId, mContentRoot, false);
        }
        removeContentViews();
        mContentRoot.addView(mChatView);
        if( mChatFrame != null) {
            // The frame's left and top become margins, so the chat view sits at that offset within
            // the content frame.
            shapeView(mChatFrame.getLeft(), mChatFrame.getTop(), mChatFrame.getWidth(), mChatFrame.getHeight());
        }
        if(mLoadingAnimation != null) {
            mLoadingAnimation.addLoadingBackground(mContentRoot);
            mLoadingAnimation.setWidth(mChatFrame.getWidth());
            mLoadingAnimation.setHeight(mChatFrame.getHeight());
            // The bottom margin is the space below the frame. For example, a display height of
            // 1920 with top 200 and height 1000 gives 720.
            mLoadingAnimation.setMargins(mChatFrame.getLeft(), mChatFrame.getTop(), 0, Util.getDisplayHeight() - (mChatFrame.getTop() + mChatFrame.getHeight()));
        }

        if(mStampController != null) {
            mStampController.addStampLayout(mContentRoot);
        }
    }

    /**
     * Detaches the chat view and the loading background, then closes and removes the stamp layout
     * and its categories; open parses the stamp data again after this.
     */
    private void removeContentViews() {
        if(mContentRoot != null && mChatView != null){
            mContentRoot.removeView(mChatView);
        }

        if(mLoadingAnimation != null) {
            mLoadingAnimation.removeLoadingBackground();
        }

        if(mStampController != null) {
            mStampController.closeStampLayout();
            mStampController.removeStampLayout();
            mStampController.removeCategories();
        }
    }

    /**
     * Work runs on the UI thread because it touches views. The order matters: reset with close,
     * set the layout type, parse the frame, attach the views, stop polling, then request the first
     * page.
     */
    public void open(JSONObject frame, JSONArray stampCategories, Map<String, ApiInfo> apiInfoMap, int layoutType, boolean canDelete, final Activity activity) {

        Debug.log("open");
        Debug.log("frame: " + frame);
        Debug.log("apiInfo: " + apiInfoMap);
        Debug.log("layoutType: " + layoutType);
        Debug.log("canDelete: " + canDelete);

        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A different activity needs new views, so init runs again with null params; the
                // Config values stored earlier are not changed.
                if(mBaseActivity != activity) {
                    init(null, activity);
                }

                close();

                // A resume since the last open keeps the typed text once; otherwise the input is
                // cleared.
                if(isResume) {
                    isResume = false;
                } else {
                    if(mInput != null){
                        mInput.setText("");
                    }
                }

                sLayoutType = LayoutType.getValue(layoutType);
                mInputLayout.setVisibility(View.VISIBLE);
                SZChatManager.this.canDelete = canDelete;

                JsonPullParser parser = JsonPullParser.newParser(String.valueOf(frame));
                try {
                    mChatFrame = FrameGen.get(parser);

                    // The views are attached only after the frame is parsed, so shapeView and the
                    // loading margins use this frame.
                    addContentViews(activity);

                    // メッセージリスト取得
                    clearTimer();

                    mPostButton.setEnabled(true);

                    mApiManager.setApiInfoMap(apiInfoMap);
                    // Zero for both ids asks for the first page, with the loading flag set.
                    mApiManager.getMessages(0, 0, true, mGetMessagesSuccessListener, mGetMessagesFailureListener);
                    // Stamp categories are reloaded because removeContentViews cleared them.
                    mStampController.parseStampData(stampCategories);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same steps as open but for the greeting layout: the input row is hidden, the input is always
     * cleared, and no stamp data or delete flag is set.
     */
    public void openGreeting(JSONObject frame, Map<String, ApiInfo> apiInfoMap, final Activity activity) {

        Debug.log("openGreeting");
        Debug.log("frame: " + frame);
        Debug.log("apiInfo: " + apiInfoMap);

        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mBaseActivity != activity) {
                    init(null, activity);
                }

                close();

                if (mInput != null) {
                    mInput.setText("");
                }

                sLayoutType = LayoutType.GREETING;
                mInputLayout.setVisibility(View.GONE);

                JsonPullParser parser = JsonPullParser.newParser(String.valueOf(frame));
                try {
                    mChatFrame = FrameGen.get(parser);

                    addContentViews(activity);

                    // メッセージリスト取得
                    clearTimer();

                    mApiManager.setApiInfoMap(apiInfoMap);
                    mApiManager.getMessages(0, 0, true, mGetMessagesSuccessListener, mGetMessagesFailureListener);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces any running timer with one that fires first after updateTime and then every
     * updateTime. For example, 10000 gives polls at 10 s, 20 s and so on. clearTimer always leaves
     * the field null, so a new Timer is always made here, since a cancelled Timer cannot take new
     * tasks.
     */
    private void scheduleUpdate(int updateTime){

        Debug.log("schedule start updateTime: " + updateTime);

        clearTimer();
        if(mAutoUpdateTimer == null) {
            mAutoUpdateTimer = new Timer();
        }
        mAutoUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Debug.log("schedule task running!!");

                // The adapter is read on the UI thread, where it changes. A poll posted before
                // clearTimer ran is dropped.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isAutoUpdating) {
                            updateMessages();
                        }
                    }
                });
            }
        }, updateTime, updateTime);

        // Set after scheduling; from here the success listener treats responses as polls.
        isAutoUpdating = true;
    }

    /**
     * Asks for messages newer than the newest row, which is index 0, or passes 0 when the list is
     * empty. No error listener is given, so failed polls show no dialog.
     */
    private void updateMessages() {
        MessageListViewAdapter adapter = getMessageListViewAdapter();
        if(mListView == null || adapter == null) {
            return;
        }
        int lastMessageId = 0;
        if(adapter.getCount() > 0){
            Message topMessage = adapter.getItem(0);
            if(topMessage == null) return;
            lastMessageId = topMessage.getMessageId();
        }
        mApiManager.getMessages(lastMessageId, 0, false, mGetMessagesSuccessListener, null);
    }


    /**
     * Clearing the stamp marks this as a text post, and stopping the timer keeps a poll from
     * running while the post is in flight; the success handler and the error dialog's dismiss
     * restart it.
     */
    public void postMessage(String inputText){
        mPostingStamp = null;
        clearTimer();
        // 入力欄クリア処理は成功した場合のみ行う
        mApiManager.postMessage(inputText, mPostMessageSuccessListener, mPostMessageFailureListener);
    }

    /**
     * ポストメッセージのメソッドのオーバーロード
     * スタンプの投稿に使用する
     *
     * @param stamp　投稿するスタンプ
     */
    public void postMessage(Stamp stamp) {
        // The stamp is stored before the request because the success listener and the stamp retry
        // both read it.
        mPostingStamp = stamp;
        clearTimer();
        mApiManager.postMessage(stamp.getStampId(), mPostMessageSuccessListener, mPostStampFailureListener);
    }

    /**
     * Edits the layout params that came from inflating against the content root; the margins
     * position the view and TOP gravity anchors them at the top edge.
     */
    private void shapeView(int left, int top, int width, int height){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mChatView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.TOP;
        mChatView.setLayoutParams(layoutParams);
    }

    /**
     * Builds a new adapter over the given list and replaces the current one. A null layout name
     * leaves its resource id at 0, as does a name getIdentifier cannot find.
     */
    private void setContentView(List<Message> messageList) {
        Context context = mBaseActivity.getApplicationContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        String authorLayoutName = sLayoutType.getAuthorLayoutName();
        String outerLayoutName = sLayoutType.getOuterLayoutName();

        int authorViewResId = 0;
        if(authorLayoutName != null) {
            authorViewResId = resources.getIdentifier(sLayoutType.getAuthorLayoutName(), "layout", packageName);
        }
        int outerViewResId = 0;
        if(outerLayoutName != null) {
            outerViewResId = resources.getIdentifier(sLayoutType.getOuterLayoutName(), "layout", packageName);
        }
        MessageListViewAdapter adapter = new MessageListViewAdapter(context, authorViewResId, outerViewResId, messageList);
        mListView.setAdapter(adapter);
        // PULL_FROM_END turns on pull-up for older rows and leaves pull-down off.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Does nothing when no rows are laid out, since there is then no top offset to keep. For
     * example, first visible 3 at offset -40 with 5 rows added becomes position 8 at offset -40.
     */
    private void keepVisibleListPosition(int addedSize){
        if(mListView.getRefreshableView().getChildCount() > 0) {
            int position = mListView.getRefreshableView().getFirstVisiblePosition();
            // The top offset of the first visible row keeps a partly scrolled row at the same
            // pixel position.
            int y = mListView.getRefreshableView().getChildAt(0).getTop();
            mListView.getRefreshableView().setSelectionFromTop(position + addedSize, y);
        }
    }

    /**
     * cancel stops future runs, purge drops the cancelled task, and the null field makes
     * scheduleUpdate create a new Timer. Setting isAutoUpdating to false makes ticks already
     * posted to the UI thread skip their poll.
     */
    private void clearTimer(){
        if(mAutoUpdateTimer != null) {
            mAutoUpdateTimer.cancel();
            mAutoUpdateTimer.purge();
            mAutoUpdateTimer = null;
        }
        isAutoUpdating = false;
    }

    /**
     * Confirming deletes the given message; nothing happens when another dialog is showing.
     */
    public void showDeleteConfirmDialog(final Message message) {
        if(!isShowingDialog()){
            mShowingDialog = DialogController.createDeleteConfirmDialog(mBaseActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMessage(message);
                }
            }, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowingDialog = null;
                }
            });
            mShowingDialog.show();
        }
    }

    /**
     * Stops polling while deleting. On success the message object is removed from the adapter and
     * polling restarts; on failure the retry deletes the same message again.
     */
    private void deleteMessage(final Message message) {
        clearTimer();
        mApiManager.deleteMessage(message.getMessageId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                MessageListViewAdapter adapter = getMessageListViewAdapter();
                adapter.remove(message);
                adapter.notifyDataSetChanged();
                if(mUpdateTime > 0) {
                    scheduleUpdate(mUpdateTime);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Debug.logError("delete_message", error.getMessage());
                String packageName = mBaseActivity.getApplicationContext().getPackageName();
                int messageResId = mBaseActivity.getApplicationContext().getResources().getIdentifier("delete_network_error_dialog_message", "string", packageName);
                if(!isShowingDialog()){
                    mShowingDialog = DialogController.createNetworkErrorDialog(mBaseActivity, mBaseActivity.getString(messageResId), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMessage(message);
                        }
                    }, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(mUpdateTime > 0){
                                scheduleUpdate(mUpdateTime);
                            }
                            mShowingDialog = null;
                        }
                    });
                    mShowingDialog.show();
                }
            }
        });
    }

    /**
     * Stops polling while asking the server about this user. A greeting_user_count of 0 or less
     * opens the first-greeting dialog; a higher count or a missing key opens the regular one. For
     * example, 0 gives the first-greeting dialog. A non-numeric count is caught, no dialog opens,
     * but polling still restarts.
     */
    public void greeting(final Message message) {
        clearTimer();
        mApiManager.greeting(message.getUserId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    if(json.has("greeting_user_count")) {
                        if (json.getInt("greeting_user_count") <= 0) {
                            showGreetingFirstInputDialog(json);
                        } else {
                            showGreetingInputDialog(json);
                        }
                    } else {
                        showGreetingInputDialog(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(mUpdateTime > 0) {
                    scheduleUpdate(mUpdateTime);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Debug.logError("greeting", error.getMessage());
                String packageName = mBaseActivity.getApplicationContext().getPackageName();
                int messageResId = mBaseActivity.getApplicationContext().getResources().getIdentifier("greeting_network_error_dialog_message", "string", packageName);
                if (!isShowingDialog()) {
                    mShowingDialog = DialogController.createNetworkErrorDialog(mBaseActivity, mBaseActivity.getString(messageResId), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            greeting(message);
                        }
                    }, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mUpdateTime > 0) {
                                scheduleUpdate(mUpdateTime);
                            }
                            mShowingDialog = null;
                        }
                    });
                    mShowingDialog.show();
                }
            }
        });
    }

    /**
     * The dialog's comment callback passes its values on to greetingExec.
     */
    public void showGreetingFirstInputDialog(JSONObject json) {
        if(!isShowingDialog()){
            mShowingDialog = DialogController.createFirstGreetingInputDialog(mBaseActivity, json, new OnGreetingDialogListener() {
                @Override
                public void onComment(int outerUserId, int greetingId, String inputText, JSONObject greetingJson) {
                    greetingExec(outerUserId, greetingId, inputText, greetingJson);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowingDialog = null;
                }
            });
            mShowingDialog.show();
        }
    }

    /**
     * Same as the first-greeting dialog but built with the regular greeting layout.
     */
    public void showGreetingInputDialog(JSONObject json) {
        if(!isShowingDialog()){
            mShowingDialog = DialogController.createGreetingInputDialog(mBaseActivity, json, new OnGreetingDialogListener() {
                @Override
                public void onComment(int outerUserId, int greetingId, String inputText, JSONObject greetingJson) {
                    greetingExec(outerUserId, greetingId, inputText, greetingJson);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowingDialog = null;
                }
            });
            mShowingDialog.show();
        }
    }

    /**
     * Sends the greeting comment. The result dialog shows the server reply when it has an "error"
     * key, and otherwise the greeting JSON that opened the dialog. On failure the retry resends
     * the same four values.
     */
    public void greetingExec(final int outerUserId, final int greetingId, final String inputText, final JSONObject greetingJson){
        mApiManager.greetingExec(outerUserId, greetingId, inputText, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                showGreetingCommentResultDialog(json.has("error") ? json : greetingJson);
                if(mUpdateTime > 0) {
                    scheduleUpdate(mUpdateTime);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Debug.logError("greetingExec", error.getMessage());
                String packageName = mBaseActivity.getApplicationContext().getPackageName();
                int messageResId = mBaseActivity.getApplicationContext().getResources().getIdentifier("greeting_exec_network_error_dialog_message", "string", packageName);
                if(!isShowingDialog()){
                    mShowingDialog = DialogController.createNetworkErrorDialog(mBaseActivity, mBaseActivity.getString(messageResId), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            greetingExec(outerUserId, greetingId, inputText, greetingJson);
                        }
                    }, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(mUpdateTime > 0){
                                scheduleUpdate(mUpdateTime);
                            }
                            mShowingDialog = null;
                        }
                    });
                    mShowingDialog.show();
                }
            }
        });
    }

    /**
     * Buttons are passed as null, so the dialog is only closed by dismissal, which clears
     * mShowingDialog.
     */
    public void showGreetingCommentResultDialog(JSONObject json) {
        if(!isShowingDialog()){
            mShowingDialog = DialogController.createGreetingCommentResultDialog(mBaseActivity, json, null, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowingDialog = null;
                }
            });
            mShowingDialog.show();
        }
    }

    /**
     * Used by the poll branch to reveal the header after setting its text.
     */
    public void setHeaderMessageVisibility(int visibility){
        mHeaderMessageView.setVisibility(visibility);
    }

    /**
     * Returns the message adapter, unwrapping it when the ListView wraps it in a
     * HeaderViewListAdapter for headers or footers. It is null until setContentView has run.
     */
    public MessageListViewAdapter getMessageListViewAdapter(){
        ListAdapter listAdapter = mListView.getRefreshableView().getAdapter();
        MessageListViewAdapter adapter;
        if(listAdapter instanceof HeaderViewListAdapter){
            adapter = (MessageListViewAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            adapter = (MessageListViewAdapter) listAdapter;
        }
        return adapter;
    }

    public boolean canDelete(){
        return canDelete;
    }

    /**
     * Only a dialog that is still showing counts; a dismissed one that is not yet cleared does
     * not.
     */
    public boolean isShowingDialog(){
        return mShowingDialog != null ? mShowingDialog.isShowing() : false;
    }

    public Frame getChatFrame(){
        return mChatFrame;
    }

    public Activity getBaseActivity(){
        return mBaseActivity;
    }

    /**
     * HIDE_NOT_ALWAYS keeps a keyboard the user opened explicitly; clearing focus stops the input
     * from reopening it.
     */
    public void hideKeyboard(){
        if(mInputMethodManager != null && mInput != null) {
            mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mInput.clearFocus();
        }
    }

    /**
     * Restarts polling with the last known interval and marks the next open to keep the typed
     * text.
     */
    public void resume(){
        Debug.log("resume");
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isResume = true;
                if(mUpdateTime > 0) {
                    scheduleUpdate(mUpdateTime);
                }
            }
        });
    }

    /**
     * Stops polling, closes the stamp panel and cancels pending requests, but keeps mUpdateTime so
     * resume can restart polling.
     */
    public void pause(){
        Debug.log("pause");
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearTimer();
                if(mStampController != null) {
                    mStampController.closeStampLayout();
                }
                if(mApiManager != null) {
                    mApiManager.cancelAllRequest();
                }
            }
        });
    }

    /**
     * Tears down in order on the UI thread: stop polling, dismiss any dialog, cancel requests,
     * empty the list, hide the keyboard, then detach the views. Init state and mUpdateTime are
     * kept so that open can reuse them.
     */
    public void close(){
        Debug.log("close");
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearTimer();
                if(isShowingDialog()){
                    mShowingDialog.dismiss();
                }
                if(mApiManager != null) {
                    mApiManager.cancelAllRequest();
                }
                if(mListView != null) {
                    MessageListViewAdapter adapter = getMessageListViewAdapter();
                    if(adapter != null && !adapter.isEmpty()) {
                        adapter.clear();
                    }
                }
                hideKeyboard();
                removeContentViews();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike close. It stops polling, ends the refresh state,
     * dismisses any dialog, detaches the views and clears the activity held in Config.
     */
    public void release(){
        Debug.log("release");
        clearTimer();
        isRefreshing = false;
        if(isShowingDialog()){
            mShowingDialog.dismiss();
        }
        removeContentViews();
        Config.setBaseActivity(null);
    }
}
