/*
 * Row view for a greeting-type chat message, showing icon, sender name, text, time and greeting
 * and delete buttons. init resolves the child view ids by name at runtime, inflateViews looks up
 * the children once they exist and records the message text padding, and bindView fills them from
 * a Message each time the row is reused. The icon load is tracked through the view's tag so a
 * recycled row cancels its previous request.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.pelberix.szchat.ApiManager;
import jp.co.pelberix.szchat.SZChatManager;
import jp.co.pelberix.szchat.model.Message;
import jp.co.pelberix.szchat.util.Util;

/**
 * 通知メッセージの表示.
 *
 */
public class GreetingMessageView extends MessageView {
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mMessageView;
    private TextView mMessageDateView;
    private ImageButton mGreetingButton;
    private ImageButton mDeleteButton;

    private int mIconViewResId;
    private int mNameViewResId;
    private int mMessageViewResId;
    private int mMessageDateViewResId;
    private int mGreetingButtonResId;
    private int mDeleteButtonResId;

    public GreetingMessageView(Context context) {
        super(context);
        init(context);
    }

    public GreetingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GreetingMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * Each id comes from getIdentifier by name in the app package; a missing name yields 0 and
     * findViewById then returns null.
     */
    private void init(Context context) {
        mContext = context;

        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        mIconViewResId =
                resources.getIdentifier("icon_view", "id", pkgName);
        mNameViewResId =
                resources.getIdentifier("name_view", "id", pkgName);
        mMessageViewResId =
                resources.getIdentifier("message_view", "id", pkgName);
        mMessageDateViewResId =
                resources.getIdentifier("message_date_view", "id", pkgName);
        mGreetingButtonResId =
                resources.getIdentifier("btn_greeting", "id", pkgName);
        mDeleteButtonResId =
                resources.getIdentifier("btn_delete", "id", pkgName);
    }

    /**
     * Must run after the child views are in place, since every lookup and the padding read depend
     * on them.
     */
    protected void inflateViews() {
        mIconView = (ImageView) this.findViewById(mIconViewResId);
        mNameView = (TextView) this.findViewById(mNameViewResId);
        mMessageView = (TextView) this.findViewById(mMessageViewResId);
        mMessageDateView = (TextView) this.findViewById(mMessageDateViewResId);
        mGreetingButton = (ImageButton) this.findViewById(mGreetingButtonResId);
        mDeleteButton = (ImageButton) this.findViewById(mDeleteButtonResId);

        // store default padding.
        mMessageViewOrigPaddingTop = mMessageView.getPaddingTop();
        mMessageViewOrigPaddingBottom = mMessageView.getPaddingBottom();
    }

    /**
     * Rebinds every part of the row, including both click listeners, so nothing from the
     * previously shown message remains.
     */
    public void bindView(final Message message) {
        // キャンセル処理
        ImageLoader.ImageContainer container =
            (ImageLoader.ImageContainer) this.getTag();

        // A recycled row may still have an icon request in flight for its old message; cancelling
        // it keeps a late response from putting the wrong icon in place.
        if (container != null) {
            container.cancelRequest();
        }

        final ApiManager manager = ApiManager.getInstance(mContext);
        ImageLoader loader = manager.getImageLoader();
        // Passing 0 for both resources means no placeholder and no error image are set.
        ImageLoader.ImageListener l =
                ImageLoader.getImageListener(mIconView, 0, 0);

        if (loader != null) {
            // The returned container is stored as the tag so the next bind can cancel it.
            this.setTag(loader.get(message.getIconUrl(), l));
        }

        // set name and message strings.
        mNameView.setText(Html.fromHtml(message.getUserName()).toString());
        // fromHtml followed by toString turns entities into characters and drops markup, leaving
        // plain text.
        mMessageView.setText(Html.fromHtml(message.getMessage()).toString());
        // Layout params are recomputed from the new text by calcViewSize each time, because the
        // same view is reused for messages of different lengths.
        mMessageView.setLayoutParams(calcViewSize(mMessageView));

        // set date string.
        String displayDateStr = Util.getDisplayFormatDateStr(message.getDatetime(),
                                                               PARSE_AFTER_DATE_FORMAT);
        mMessageDateView.setText(displayDateStr);   //メッセージ日時

        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete is ignored while a dialog is already showing or the ApiManager is still
                // loading, which keeps a second confirmation from being stacked.
                if (!SZChatManager.getInstance().isShowingDialog() &&
                                        !ApiManager.getInstance(mContext).isLoading()) {
                    SZChatManager.getInstance().showDeleteConfirmDialog(message);
                }
            }
        });

        mGreetingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Greeting checks only the dialog state, not the loading state.
                    if (!SZChatManager.getInstance().isShowingDialog()) {
                        SZChatManager.getInstance().greeting(message);
                    }
                }
        });
    }
}
