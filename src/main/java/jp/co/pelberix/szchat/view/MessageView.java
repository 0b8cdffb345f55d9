/*
 * Renders one chat timeline row from a Message. init looks up child view IDs and the two bubble
 * drawables by resource name; onFinishInflate resolves the child views and records the message
 * text's original vertical padding. bindView then loads the avatar through Volley, picks the
 * author or other-user bubble, and shows either a text message sized by calcViewSize or a stamp
 * image loaded by Picasso from local storage, falling back to the stamp's text when the file is
 * absent. The pending icon request lives in the view's tag, so a reused row cancels it before
 * rebinding; bindView needs inflation to have finished first.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

import jp.co.pelberix.szchat.ApiManager;
import jp.co.pelberix.szchat.SZChatManager;
import jp.co.pelberix.szchat.StampController;
import jp.co.pelberix.szchat.model.Message;
import jp.co.pelberix.szchat.util.Debug;
import jp.co.pelberix.szchat.util.Util;

/**
 * メッセージタイムライン用のカスタムビュー
 */
public class MessageView extends RelativeLayout {

  /**
   * Multiplier applied to the maximum bubble width when Util reports an extra-large screen, so 200
   * dp would become 300 dp.
   */
  protected static final double XLARGE_SCALE = 1.5;

  /**
   * Read once at class load; calcViewSize treats it as a dp value and multiplies it by display
   * density.
   */
  protected static final int MAX_MESSAGE_WIDTH = Util.getInteger("maxMessageWidth");
  protected static final String PARSE_AFTER_DATE_FORMAT = "MM/dd HH:mm";

  /**
   * Extra pixel added to the summed horizontal padding when measuring text width.
   */
  private static final int WIDTH_OFFSET = 1;
  /**
   * Extra pixels added to the computed bubble height on top of line heights and vertical padding.
   */
  private static final int HEIGHT_OFFSET = 5;

  private int mIconViewResId;
  private int mNameViewResId;
  private int mMessageViewResId;
  private int mStampViewResId;
  private int mMessageDateViewResId;
  private int mStampDateViewResId;
  private int mDeleteButtonResId;
  private int mButtonLayoutResId;
  private int mAuthorBubbleResId;
  private int mOuterBubbleResId;

  private ImageView mIconView;
  private TextView mNameView;
  private TextView mMessageView;
  private ImageView mStampView;
  private TextView mMessageDateView;
  private TextView mStampDateView;
  private LinearLayout mButtonLayout;
  private ImageButton mDeleteButton;

  private Drawable mAuthorBubble;
  private Drawable mOuterBubble;

  /**
   * Captured once after inflation, because calcViewSize rewrites the padding on every bind and
   * needs fixed values to reset to.
   */
  protected int mMessageViewOrigPaddingTop;
  protected int mMessageViewOrigPaddingBottom;

  protected Context mContext;

  public MessageView(Context context) {
    super(context);

    init(context);
  }

  public MessageView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    init(context);
  }

  public MessageView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);

    init(context);
  }

  private void init(Context context) {
    mContext = context;

    Resources res = context.getResources();
    String packageName = context.getPackageName();

    // getIdentifier returns 0 for a name the package lacks, which is how inflateViews detects an
    // optional child such as the name view.
    mIconViewResId = res.getIdentifier("icon_view", "id", packageName);
    mNameViewResId = res.getIdentifier("name_view", "id", packageName);
    mMessageViewResId = res.getIdentifier("message_view", "id", packageName);
    mStampViewResId = res.getIdentifier("stamp_view", "id", packageName);
    mMessageDateViewResId = res.getIdentifier("message_date_view", "id", packageName);
    mStampDateViewResId = res.getIdentifier("stamp_date_view", "id", packageName);
    mButtonLayoutResId = res.getIdentifier("button_layout", "id", packageName);
    mDeleteButtonResId = res.getIdentifier("btn_delete", "id", packageName);

    mAuthorBubbleResId = res.getIdentifier("balloon_board_my", "drawable", packageName);
    mOuterBubbleResId = res.getIdentifier("balloon_board_other", "drawable", packageName);
    // Both bubble drawables are loaded once per view and reused on every bind rather than reloaded
    // per message.
    mAuthorBubble = res.getDrawable(mAuthorBubbleResId);
    mOuterBubble = res.getDrawable(mOuterBubbleResId);

  }

  // 吹き出し画像を左右反転した9patchのDrawableを生成する
  protected Drawable createReverseBubble (Resources resources, int bubbleResId) {
    // Mirrors the bubble horizontally with a -1 x-scale while passing the original bitmap's
    // nine-patch chunk to the new NinePatchDrawable.
    Bitmap bubbleBmp = BitmapFactory.decodeResource(resources, bubbleResId);
    byte[] chunk = bubbleBmp.getNinePatchChunk();
    Matrix matrix = new Matrix();
    matrix.preScale(-1, 1);
    int width = bubbleBmp.getWidth();
    int height = bubbleBmp.getHeight();

    Bitmap createdBmp = Bitmap.createBitmap(bubbleBmp, 0, 0, width, height, matrix, false);
    NinePatchDrawable createdDrawable = new NinePatchDrawable(resources, createdBmp, chunk, new Rect(), null);

    // 元のBMPは解放する
    bubbleBmp.recycle();
    return createdDrawable;
  }

  @Override 
  protected void onFinishInflate() {
    super.onFinishInflate();

    inflateViews();
  }


  protected void inflateViews() {
    mIconView = (ImageView) findViewById(mIconViewResId);
    // A layout without a name_view yields ID 0, so the name view stays null and bindView skips
    // setting the user name.
    mNameView = mNameViewResId > 0 ? (TextView) findViewById(mNameViewResId) : null;
    mMessageView = (TextView) findViewById(mMessageViewResId);
    mStampView = (ImageView) findViewById(mStampViewResId);
    mMessageDateView = (TextView) findViewById(mMessageDateViewResId);
    mStampDateView = (TextView) findViewById(mStampDateViewResId);
    mButtonLayout = (LinearLayout) findViewById(mButtonLayoutResId);

    // The delete button is only searched inside the button layout; if that layout is absent,
    // mDeleteButton stays null and bindView skips delete setup.
    if (mButtonLayout != null) {
      mDeleteButton = (ImageButton) mButtonLayout.findViewById(mDeleteButtonResId);
    }


    // Must run after the message view is found, since a missing message_view would make this
    // dereference fail.
    mMessageViewOrigPaddingTop = mMessageView.getPaddingTop();
    mMessageViewOrigPaddingBottom = mMessageView.getPaddingBottom();
  }


  /**
   * メッセージのアイテムを表示する
   * 
   * @param message
   */
  public void bindView(final Message message) {
    // The tag holds the icon request from the previous bind; cancelling it stops an old avatar
    // from landing in a reused row.
    ImageLoader.ImageContainer imageContainer =  (ImageLoader.ImageContainer) getTag();

    if (imageContainer != null) {
      imageContainer.cancelRequest();
    }

    ImageLoader imageLoader = ApiManager.getInstance(mContext).getImageLoader();
    // Zero default and error image IDs mean the listener sets no placeholder, so the icon keeps
    // its previous bitmap until the new one arrives.
    ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mIconView, 0, 0);

    if (imageLoader != null) {
      // Storing the new container in the tag is what lets the next bind cancel it.
      setTag(imageLoader.get(message.getIconUrl(), imageListener));
    }

    // 作者のメッセージであるかどうか
    if (message.isAuthor()) {
      mMessageView.setBackgroundDrawable(mAuthorBubble);
    } else {
      mMessageView.setBackgroundDrawable(mOuterBubble);
    }

    if (mNameView != null) {
      // Html.fromHtml decodes entities and tags in the user name into plain text.
      mNameView.setText(Html.fromHtml(message.getUserName()).toString());
    }

    // deleteボタンやstamp表示の設定
    final SZChatManager szChatManager = SZChatManager.getInstance();
    int stampId = message.getStampId();

    // A stamp ID of 0 marks an ordinary text message; any other value is treated as a stamp.
    if (stampId == 0) {
      bindMessage(Html.fromHtml(message.getMessage()).toString(), message.getDatetime());
    } else {
      bindStamp(message);
    }


    /**
     * 削除ボタン表示の設定
     */
    if (mButtonLayout != null && mDeleteButton != null) {
      // The listener is reattached on every bind so it captures the message currently shown in
      // this reused row.
      if (szChatManager.canDelete()) {
        mButtonLayout.setVisibility(View.VISIBLE);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // Guards against stacking a second confirmation dialog when one is already open.
            if (!SZChatManager.getInstance().isShowingDialog()) {
              szChatManager.showDeleteConfirmDialog(message);
            }
          }
        });
      } else {
        mButtonLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Text must be set before calcViewSize, which measures the view's current text; the stamp image
   * and stamp date are hidden so only the text branch shows.
   */
  private void bindMessage(String message, long datetime) {
    mMessageView.setText(message);
    mMessageView.setLayoutParams(calcViewSize(mMessageView));

    mStampView.setVisibility(View.GONE);
    mMessageView.setVisibility(View.VISIBLE);

    mMessageDateView.setText(Util.getDisplayFormatDateStr(datetime, PARSE_AFTER_DATE_FORMAT));
    mStampDateView.setVisibility(View.GONE);
    mMessageDateView.setVisibility(View.VISIBLE);
  }

  private void bindStamp(Message message) {
    String stampName = message.getStampImage();
    // The stamp image is expected at the local stamp directory joined with the stamp's file name.
    File imageFile = new File(StampController.getLocalStampDirPath() + "/" + stampName);

    if (imageFile.exists()) {
      Picasso.with(mContext)
      .load(imageFile)
      .into(mStampView);

      mStampView.setVisibility(View.VISIBLE);
      mMessageView.setVisibility(View.GONE);

      mStampDateView.setText(Util.getDisplayFormatDateStr(message.getDatetime(), PARSE_AFTER_DATE_FORMAT));
      mMessageDateView.setVisibility(View.GONE);
      mStampDateView.setVisibility(View.VISIBLE);
    } else {
      Debug.logError("stamp file is not exists.");
      // Falls back to showing the stamp's text as an ordinary bubble, so the row is never left
      // empty.
      bindMessage(Html.fromHtml(message.getStampText()).toString(), message.getDatetime());
    }
  }

  /**
   * テキストの表示に必要なサイズを算出し、行数とpaddingを設定したLayoutParamsを返す
   * 
   * @param message
   */
  protected ViewGroup.LayoutParams calcViewSize(TextView message) {
    // Mutates and returns the view's own LayoutParams, fixing width, height and line count from
    // the measured text.
    ViewGroup.LayoutParams lp = message.getLayoutParams();
    int lineWidthPadding = 0;// テキストの左と右のpadding幅
    // Before the first layout pass getLayout is null, so compound padding is used instead of total
    // padding for both sides.
    if (message.getLayout() == null) {
      lineWidthPadding = message.getCompoundPaddingLeft();
    } else {
      lineWidthPadding = message.getTotalPaddingLeft();
    }

    // text composition領域の右側のスペースを算出する
    // ダメやったら、compoundPaddingを使う
    if (message.getLayout() == null) {
      lineWidthPadding += message.getCompoundPaddingRight();
    } else {
      lineWidthPadding += message.getTotalPaddingRight();
    }
    lineWidthPadding += WIDTH_OFFSET;

    // このViewが必要とするTextViewの幅を算出
    int textViewWidth = lineWidthPadding + 
        (int) Layout.getDesiredWidth(message.getText(), message.getPaint());

    // Converts the configured maximum width from dp to pixels.
    double maxWidthPx = MAX_MESSAGE_WIDTH * mContext.getResources().getDisplayMetrics().density;

    // スクリーンサイズによって、吹き出しの幅を制限する
    if (Util.isScreenXLarge()) {
      maxWidthPx *= XLARGE_SCALE;
    }
    if (Util.isSmallScale()) {
      maxWidthPx *= Util.getScale();
    }

    // First estimates lines from raw width, then recharges the padding once per estimated line;
    // with padding 41, width 790 and a 400 px max, 790/400 gives 2, then (82+790)/400 = 2.18 gives
    // 3 lines. Empty text still yields 1 line, since the width is at least the padding.
    int totalLines = (int) Math.ceil(textViewWidth / maxWidthPx);
    totalLines = (int) Math.ceil(((totalLines * lineWidthPadding) + textViewWidth) / maxWidthPx);

    // Short messages keep their natural width; only over-wide text is clamped to the maximum.
    if (textViewWidth > maxWidthPx) {
      textViewWidth = (int) maxWidthPx;
    }

    message.setLines(totalLines);

    // このViewが必要とするTextViewの高さを算出
    int textViewHeight = (message.getLineHeight() * totalLines) + mMessageViewOrigPaddingTop + mMessageViewOrigPaddingBottom + HEIGHT_OFFSET;

    lp.height = textViewHeight;
    lp.width = textViewWidth;

    // Restores the original vertical padding so earlier binds of this reused view cannot
    // accumulate changes.
    message.setPadding(message.getPaddingLeft(),
        mMessageViewOrigPaddingTop,
        message.getPaddingRight(),
        mMessageViewOrigPaddingBottom);
    return lp;
  }
}
