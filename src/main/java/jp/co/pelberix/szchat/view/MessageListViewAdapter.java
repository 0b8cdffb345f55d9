/*
 * List adapter that turns Message objects into rows, choosing between an author layout and another
 * layout and binding each recycled MessageView. The message list passed in is shared with the
 * ArrayAdapter base and changed directly by the add and remove helpers, none of which notify the
 * list view, so callers must call notifyDataSetChanged afterwards. Rows are reported as disabled,
 * and binding the first position hides the manager's header message.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.pelberix.szchat.SZChatManager;
import jp.co.pelberix.szchat.model.Message;

public class MessageListViewAdapter extends ArrayAdapter<Message> {

    /**
     * Ordinals serve as the ListView view-type ids: AUTHOR is 0, OUTER is 1, NONE is 2.
     */
    private static enum ViewType {
        AUTHOR,                 // 投稿者であることを表す
        OUTER,                  // 投稿者ではないことを表す
        NONE;                   // 特定のレイアウト資源がないことを表す
        static ViewType getViewType(int type) {
            // Indexes values() directly, so an id outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return ViewType.values()[type];
        }
    }

    /**
     * Marks a layout resource as not provided.
     */
    public static final int NO_RES_ID = 0;

    private List<Message> mMessages;
    private LayoutInflater mLayoutInflater;
    private int mAuthorResId;
    private int mOuterResId;

    public MessageListViewAdapter(Context context,
                                    int authorResId,
                                    int outerResId,
                                    List<Message> messages){
        // The same list instance goes to ArrayAdapter and to mMessages, so getItem and getCount
        // read the same data.
        super(context, authorResId, messages);
        mLayoutInflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAuthorResId = authorResId;
        mOuterResId = outerResId;
        mMessages = messages;
    }


    public View getView(int position, View view, ViewGroup parent){
        MessageView mv = null;
        Message message = getItem(position);
        ViewType viewType;

        if (view == null) {
            // Only with both layouts set does the row type decide the layout; with only the author
            // layout every row uses it, and otherwise every row uses the outer layout.
            if (mAuthorResId != NO_RES_ID && mOuterResId != NO_RES_ID) {
                viewType =
                    ViewType.getViewType(getItemViewType(position));
                switch (viewType) {
                case AUTHOR:
                    mv = (MessageView) mLayoutInflater.inflate(mAuthorResId,
                                                                parent, false);
                    break;
                case OUTER:
                    mv = (MessageView) mLayoutInflater.inflate(mOuterResId,
                                                                parent, false);
                    break;
                default:
                    Log.e("MessageListViewAdapter", "unknown layout type.");
                    break;
                }
            } else if (mAuthorResId != NO_RES_ID) {     // Author以外は未対応
                mv = (MessageView) mLayoutInflater.inflate(mAuthorResId,
                                                             parent, false);
            } else {
                mv = (MessageView) mLayoutInflater.inflate(mOuterResId,
                                                             parent, false);
            }
        } else {
            // ListView only hands back a recycled view of the same type as this position, so it
            // can be rebound without checking which layout it came from.
            mv = (MessageView) view;
        }

        mv.bindView(message);

        // ヘッダーメッセージ非表示.
        SZChatManager manager = SZChatManager.getInstance();
        // Runs each time the first row is bound, including when it scrolls back into view.
        if (position == 0) {
            manager.setHeaderMessageVisibility(View.GONE);
        }

        return mv;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);

        // A null item is reported as NONE.
        if (message == null) {
            return ViewType.NONE.ordinal();
        }
        return message.isAuthor() ? ViewType.AUTHOR.ordinal() :
            ViewType.OUTER.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Always 3, one per ViewType constant, matching the ids from getItemViewType.
        return ViewType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so list items cannot be selected or clicked as a whole; buttons
        // inside a row still work.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    public List<Message> getItems() {
        return mMessages;
    }

    /**
     * Add message to the list at the specified location.
     *
     * @param message {@link Message} to add to the list.
     * @param location add message location.
     */
    public void addAt(final Message message, int location) {
        mMessages.add(location, message);
    }

    /**
     * Add message to the top of list.
     *
     * @param message {@link Message} to add to the top of list.
     */
    public void addFirst(final Message message) {
        mMessages.add(0, message);
    }

    /**
     * Add {@link List} of {@link Message} to the top of list.
     *
     * @param appendMessages contains messages to push onto top of list.
     */
    public void addFirstAll(final List<Message> appendMessages) {
        // Before HONEYCOMB this inserts one at a time from the last element to the first, keeping
        // order: adding [a, b] to [x] inserts b then a, giving [a, b, x], the same result as
        // addAll at index 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            for (int i = appendMessages.size() - 1; i >= 0; i--) {
                mMessages.add(0, appendMessages.get(i));
            }
        } else {
            mMessages.addAll(0, appendMessages);
        }
    }

    /**
     * Remove the item at the specified location.
     *
     * @param remove location of the item to remove.
     */
    public void removeAt(int remove) {
        // Removes by index; an index outside the list throws IndexOutOfBoundsException.
        mMessages.remove(remove);
    }

    /**
     * Remove the specified message from the list.
     *
     * @param remove message to remove.
     */
    public void removeFirst(Message remove) {
        // Removes only the first element equal to the argument and does nothing when none matches.
        mMessages.remove(remove);
    }
}
