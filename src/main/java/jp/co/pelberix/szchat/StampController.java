/*
 * Builds and runs the stamp picker panel of the chat screen. The constructor inflates the panel,
 * finds its views by resource name, wires the chat's stamp button and attaches the panel to the
 * root view. parseStampData turns a JSON array of categories into tappable thumbnails, selects the
 * first one and fills the pager through getDisplayStamps, which also switches the empty-message
 * and pager visibility. Opening the panel shrinks the chat view so both fit. closeStampLayout sets
 * the chat view back to the chat frame's height. The static stamp folder path is set as a side
 * effect of parsing.
 */
package jp.co.pelberix.szchat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelberix.szchat.model.Stamp;
import jp.co.pelberix.szchat.model.StampCategory;
import jp.co.pelberix.szchat.model.StampCategoryGen;
import jp.co.pelberix.szchat.util.Config;
import jp.co.pelberix.szchat.util.Debug;
import jp.co.pelberix.szchat.util.Util;
import jp.co.pelberix.szchat.view.CustomHorizontalScrollView;
import jp.co.pelberix.szchat.view.StampViewPagerAdapter;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonArray;
import net.vvakame.util.jsonpullparser.util.JsonHash;

import org.json.JSONArray;

public class StampController {
	private LayoutInflater mInflater;
	private ViewGroup mChatView;
	private ViewGroup mStampLayout;
	private TextView mNoStampTextView;
	private CustomHorizontalScrollView mStampCategoriesScroll;
	private LinearLayout mStampCategoriesLayout;
	private ViewPager mStampViewPager;
	private CirclePageIndicator mStampPageIndicator;

	private Context mContext;
	/** スタンプやスタンプカテゴリ数の左右方向 */
	private enum DirectionType { LEFT(1), RIGHT(2);
		private final int value;
		private DirectionType(int value) { this.value = value; }
	};

	/**
	 * Static, so it is shared by every instance and read through getLocalStampDirPath. It stays
	 * null until a parse finds at least one left-direction stamp, and the latest such parse
	 * overwrites it.
	 */
	private static String sLocalStampDirPath;

	/** 吹き出しチャットでスタンプボタンを押下したときのリスナ */
	private OnClickListener mOnStampButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The guard keeps repeated taps from shrinking the chat view again while the panel is
			// already visible.
			if (!isStampLayoutShown()) {
				SZChatManager szChatManager = SZChatManager.getInstance();
				szChatManager.hideKeyboard();

				Activity activity = Config.getBaseActivity();

				/** スタンプリストを最大で表示するためチャットエリアを縮める */
				int stampLayoutHeight = mStampLayout.getLayoutParams().height;
				// The chat view gets what is left of the screen after the panel, the chat frame's
				// top offset and the status bar. For example, a 1920 display, a 600 panel, a top
				// of 100 and a 75 status bar give 1145. This needs the stamp layout to declare a
				// fixed pixel height, because the WRAP_CONTENT and MATCH_PARENT constants are
				// negative.
				int targetHeight =
					Util.getDisplayHeight() -
					stampLayoutHeight -
					szChatManager.getChatFrame().getTop() -
					Util.getTopStatusBarHeight(activity);

				// The cast requires the chat view to sit inside a FrameLayout; any other parent
				// type throws ClassCastException here.
				FrameLayout.LayoutParams lp =
					(FrameLayout.LayoutParams)mChatView.getLayoutParams();
				lp.height = targetHeight;
				mChatView.setLayoutParams(lp);

				/* スタンプレイアウトの描写 */
				mStampLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param szChatRootView SZChatのルートビュー
	 * @param chatView SZChatのチャットビュー
	 * @param szChatLayout SZChatのインプット系のレイアウト
	 */
	public StampController(Context context, ViewGroup szChatRootView,
			ViewGroup chatView, ViewGroup szChatLayout) {
		// Every resource is looked up by name through getIdentifier, which returns 0 when the name
		// is absent. A missing id then makes findViewById return null, and the later calls on that
		// view fail.
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mChatView = chatView;
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		/* スタンプの基本レイアウト */
		int stampLayoutResId = resources.getIdentifier(
				"stamp_layout", "layout", packageName);
		// Inflating against the root without attaching gives the panel layout params of the root's
		// type. addStampLayout casts those params to FrameLayout.LayoutParams, so the root must be
		// a FrameLayout.
		mStampLayout = (LinearLayout) mInflater.inflate(
				stampLayoutResId, szChatRootView, false);

		/* スタンプが無い時に表示するview */
		int noStampTextViewResId = resources.getIdentifier(
				"no_stamps_message", "id", packageName);
		mNoStampTextView = (TextView) mStampLayout.findViewById(
				noStampTextViewResId);

		/* スタンプカテゴリが横スクロールするレイアウト */
		int stampCategoriesScrollResId = resources.getIdentifier(
				"stamp_categories_scroll", "id", packageName);
		mStampCategoriesScroll = (CustomHorizontalScrollView)
				mStampLayout.findViewById(stampCategoriesScrollResId);

		/* スタンプカテゴリを横並びするレイアウト */
		int stampCategoriesResId = resources.getIdentifier(
				"stamp_categories", "id", packageName);
		mStampCategoriesLayout = (LinearLayout) mStampLayout.findViewById(
				stampCategoriesResId);

		/* スタンプを表示するpager */
		int viewPagerResId =  resources.getIdentifier(
				"stamp_pager", "id", packageName);
		mStampViewPager = (ViewPager) mStampLayout.findViewById(viewPagerResId);

		/* スタンプのpager下にある丸丸ボタン */
		int pageIndicatorResId = resources.getIdentifier(
				"stamp_page_indicator", "id", packageName);
		mStampPageIndicator = (CirclePageIndicator) mStampLayout.findViewById(
				pageIndicatorResId);

		/* 吹き出しチャット画面のスタンプボタン */
		int stampButtonResId = resources.getIdentifier(
				"btn_stamp", "id", packageName);
		ImageButton stampButton =
			(ImageButton) szChatLayout.findViewById(stampButtonResId);
		stampButton.setOnClickListener(mOnStampButtonClickListener);

		// Attaching happens last, after every child view has been found inside the detached panel.
		addStampLayout(szChatRootView);
	}

	/**
	 * Thumbnails are appended to mStampCategoriesLayout without clearing it first, so call
	 * removeCategories before reloading. Otherwise child index i no longer matches
	 * stampCategoryList index i, and the click handler restores the wrong images.
	 */
	public void parseStampData(JSONArray stampCategoriesJson) {
		final ArrayList<StampCategory> stampCategoryList
			= new ArrayList<StampCategory>();
		try {
			// The org.json array is turned into text and parsed again with the JsonPullParser
			// utilities, so that each entry can be fed to StampCategoryGen.
			JsonArray stampCategories
				= JsonArray.fromString(String.valueOf(stampCategoriesJson));
			Resources resources = mContext.getResources();
			String packageName = mContext.getPackageName();

			/* スタンプカテゴリ用xmlレイアウト */
			final int stampCategoryLayoutResId = resources.getIdentifier(
					"stamp_category_layout", "layout", packageName);
			final int stampCategoryViewResId = resources.getIdentifier(
					"stamp_category_view", "id", packageName);

			/* 取得したスタンプカテゴリ群からレイアウト生成する */
			for (int i = 0; i < stampCategories.size(); i++) {
				// A non-object entry is skipped entirely, adding neither a view nor a list item,
				// so view and list indexes stay aligned.
				JsonHash hash = stampCategories.getJsonHashOrNull(i);
				if (hash != null) {
					JsonPullParser parser
						= JsonPullParser.newParser(hash.toString());
					final StampCategory openDataStampCategory
						= StampCategoryGen.get(parser);

					/* スタンプカテゴリを表す選択状態用レイアウト */
					final FrameLayout stampCategoryImageFrame
						= (FrameLayout) mInflater.inflate(
								stampCategoryLayoutResId, null);
					stampCategoryImageFrame.setSelected(false);

					/* スタンプカテゴリ画像 */
					final ImageView categoryImageView
						= (ImageView) stampCategoryImageFrame.findViewById(
								stampCategoryViewResId);

					File noActiveImageFile
						= new File(openDataStampCategory.getLocalNoActiveImage());
					final File activeImageFile
						= new File(openDataStampCategory.getLocalImage());
					// A missing image is only logged. createFromPath then gives no drawable, and
					// the thumbnail shows empty instead of failing.
					if (!noActiveImageFile.exists()
							|| !activeImageFile.exists()) {
						Debug.logError("stamp thum file is not exists. "
								+ "file: " + noActiveImageFile.getAbsolutePath()
								+ " " + activeImageFile.getAbsolutePath());
					}

					Drawable d = Drawable.createFromPath(
					        noActiveImageFile.getAbsolutePath());
					categoryImageView.setImageDrawable(d);

					/* 選択状態用レイアウトにカテゴリ画像のviewを追加する */
					mStampCategoriesLayout.addView(stampCategoryImageFrame);

					/* カテゴリがタップされた場合の選択状態切り替え処理
					 * およびスタンプカテゴリ群のスタンプやスタンプ画像に
					 * 切り替える処理を行う */
					categoryImageView.setOnClickListener(
							new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the category that is already selected does nothing, so the
							// pager keeps its current page.
							if (!stampCategoryImageFrame.isSelected()) {
								/* 他のカテゴリの選択状態とカテゴリ画像を
								 * 元の状態に戻す */
								int numCategories
									= mStampCategoriesLayout.getChildCount();
								// This runs at tap time, when the captured list is complete. Child
								// i pairs with stampCategoryList.get(i) because both were appended
								// in the same order for each accepted entry.
								for (int i = 0; i < numCategories; i++) {
									View stampCategoryLayout
										= mStampCategoriesLayout.getChildAt(i);
									if (stampCategoryLayout != null) {
										stampCategoryLayout.setSelected(false);
										// This assumes the category image is the frame's first
										// child in stamp_category_layout.
										ImageView categoryImageView
											= (ImageView)(((ViewGroup)
													stampCategoryLayout).getChildAt(0));
										StampCategory stampCategory
											= stampCategoryList.get(i);
										String noActiveFile = new File(
												stampCategory.getLocalNoActiveImage()).getAbsolutePath();
										Drawable d = Drawable.createFromPath(noActiveFile);
										categoryImageView.setImageDrawable(d);
									}
								}

								/* カテゴリ選択状態に変更し、カテゴリ画像も変更する */
								stampCategoryImageFrame.setSelected(true);
								Drawable d
									= Drawable.createFromPath(
											activeImageFile.getAbsolutePath());
								categoryImageView.setImageDrawable(d);

								/* スタンプpagerに別カテゴリのデータを適用する */
								StampViewPagerAdapter adapter
									= (StampViewPagerAdapter)
											mStampViewPager.getAdapter();
								adapter.setItems(getDisplayStamps(
										openDataStampCategory));
								adapter.notifyDataSetChanged();
								// The pager returns to page 0 because the new category may have
								// fewer pages than the old position.
								mStampViewPager.setCurrentItem(0);
							}
						}
					});

					/* 取得したスタンプカテゴリをリスト化 */
					stampCategoryList.add(openDataStampCategory);
				}
			}

			/* スタンプカテゴリ群が存在したらスタンプ種類を表示する設定を行う */
			if (stampCategoryList != null && stampCategoryList.size() > 0) {
				/* スタンプが無い場合に表示するテキストを非表示、スタンプを表示する
				 * pager、スタンプカテゴリ群のリストを表示する */
				mNoStampTextView.setVisibility(View.GONE);
				mStampCategoriesScroll.setVisibility(View.VISIBLE);
				mStampViewPager.setVisibility(View.VISIBLE);

				/* スタンプpager下の真ん丸ボタンを表示する */
				mStampPageIndicator.setVisibility(View.VISIBLE);

				// The first category starts selected, with its active image set, just as the click
				// handler would set it.
				StampCategory stampCategory
					= stampCategoryList.get(0);
				View stampCategoryLayout
					= mStampCategoriesLayout.getChildAt(0);
				if (stampCategoryLayout != null) {
					stampCategoryLayout.setSelected(true);
					ImageView categoryImageView
						= (ImageView)(((ViewGroup)
								stampCategoryLayout).getChildAt(0));

					String activeFile = new File(
							stampCategory.getLocalImage()).getAbsolutePath();
					Drawable d = Drawable.createFromPath(activeFile);
					categoryImageView.setImageDrawable(d);
				}

				/* スタンプpagerに表示するデータを設定する */
				List<Stamp> displayStamps = getDisplayStamps(stampCategory);
				// A fresh adapter is built on each parse, and later category taps swap its items
				// through setItems.
				StampViewPagerAdapter adapter = new StampViewPagerAdapter(
						mContext, displayStamps);
				mStampViewPager.setAdapter(adapter);
				mStampPageIndicator.setViewPager(mStampViewPager);
				mStampPageIndicator.setSnap(true);
				mStampPageIndicator.setFillColor(Color.WHITE);
				mStampPageIndicator.setPageColor(Color.DKGRAY);

				/* スタンプデータのローカルパス取得する処理 */
				if (displayStamps != null && displayStamps.size() > 0) {
					String localImagePath = Uri.decode(displayStamps.get(0).getLocalImage());
					// The path is decoded first, so the indexes fit the string they cut.
					// getLocalImage doubles the slash before the file name, so lastIndexOf("/") -
					// 1 is the end of the folder: "/data/x/ab//s.png" gives "/data/x/ab". A path
					// without "/data" makes indexOf return -1 and substring throw.
					sLocalStampDirPath = localImagePath.substring(
							localImagePath.indexOf("/data"),
							localImagePath.lastIndexOf("/") - 1);
				} else {
					Debug.logError("local image path is not found.");
				}
			} else {
				/* スタンプカテゴリ群が無い場合はスタンプが無い場合に表示する
				 * テキストを表示する。pagerや、カテゴリ群のリストを非表示にする */
				Debug.log("no stamps");
				mNoStampTextView.setVisibility(View.VISIBLE);
				mStampCategoriesScroll.setVisibility(View.GONE);
				mStampViewPager.setVisibility(View.GONE);

				/* スタンプpager下の真ん丸ボタンを非表示にする */
				mStampPageIndicator.setVisibility(View.GONE);
			}
		} catch (IOException e) {
			// A parse error is only logged. Thumbnails added before the failure stay, and the
			// visibility switch below the loop never runs.
			Debug.logError(e.getMessage());
		} catch (JsonFormatException e) {
			Debug.logError(e.getMessage());
		}
	}

	/**
	 * スタンプカテゴリに含まれていてスタンプviewに表示する対象の
	 * 吹き出しの向きが「左」のスタンプデータを抽出する。
	 * @param stampCategory 対象のスタンプカテゴリ
	 * @return 表示対象のスタンプデータ。スタンプが無い場合はnull
	 */
	private List<Stamp> getDisplayStamps(StampCategory stampCategory) {
		// This changes visibility as a side effect and returns a new list of the left-facing
		// stamps, keeping their order. For example, stamps with directions 1, 2, 1 give a list of
		// the two direction-1 stamps. A category whose stamps all face right yields an empty list,
		// yet the pager stays visible.
		List<Stamp> stamps = stampCategory.getStamps();
		if (stamps != null && stamps.size() > 0) {
			/* スタンプデータが存在すればスタンプが無い場合に表示する
			 * テキストを除去、スタンプを表示するpagerを表示、
			 * スタンプpager下の真ん丸ボタンを表示する */
			mNoStampTextView.setVisibility(View.GONE);
			mStampViewPager.setVisibility(View.VISIBLE);
			mStampPageIndicator.setVisibility(View.VISIBLE);

			List<Stamp> displayStamps = new ArrayList<Stamp>();
			for (Stamp stamp : stamps) {
				if (stamp.getDirectionType() == DirectionType.LEFT.value) {
					displayStamps.add(stamp);
				}
			}
			return displayStamps;
		}

		Debug.logError("stamps is not found.");
		/* スタンプデータが存在しなければスタンプが無い場合に表示する
		 * テキストを表示、スタンプを表示するpager、スタンプpager下の
		 * 真ん丸ボタンを非表示にする */
		mNoStampTextView.setVisibility(View.VISIBLE);
		mStampViewPager.setVisibility(View.GONE);
		mStampPageIndicator.setVisibility(View.GONE);
		return null;
	}

	/**
	 * スタンプレイアウトを閉じる
	 */
	public void closeStampLayout() {
		/* スタンプレイアウトの描写 */
		if (isStampLayoutShown()) {
			/* チャットエリアを縮めたのを元に戻す */
			FrameLayout.LayoutParams lp =
				(FrameLayout.LayoutParams)mChatView.getLayoutParams();
			// The chat view is restored to the chat frame's current height, not to a saved earlier
			// value.
			lp.height = SZChatManager.getInstance().getChatFrame().getHeight();
			mChatView.setLayoutParams(lp);

			/* スタンプレイアウトを非表示にする */
			mStampLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * スタンプデータが保存されているローカルパスを取得する
	 * @return スタンプデータのローカルパス
	 */
	public static String getLocalStampDirPath() {
		return sLocalStampDirPath;
	}

	/**
	 * スタンプレイアウトが表示対象か否かを取得する
	 * @return スタンプレイアウトの表示状態
	 */
	public boolean isStampLayoutShown() {
		// isShown is also false while the panel is detached or an ancestor is hidden, so a
		// detached panel counts as closed.
		return mStampLayout != null ? mStampLayout.isShown() : false;
	}

	/**
	 * 全カテゴリを取り除く
	 */
	public void removeCategories() {
		if (mStampCategoriesLayout != null) {
			mStampCategoriesLayout.removeAllViews();
		}
	}

	/**
	 * スタンプレイアウトを取り除く
	 */
	public void removeStampLayout() {
		// After this, addStampLayout can reattach the panel, but the categories must be rebuilt
		// with parseStampData.
		ViewGroup parent = (ViewGroup)mStampLayout.getParent();
		if (parent != null) {
			parent.removeView(mStampLayout);
		}
		removeCategories();
	}

	/**
	 * 吹き出しチャットにスタンプレイアウトを保持しているViewGroupを追加する。
	 * 既に追加済みの場合は一度取り除いてから追加する。
	 * @param szChatRootView SZChatのルートビュー
	 */
	public void addStampLayout(ViewGroup szChatRootView) {
		// Bottom gravity pins the panel to the bottom of the FrameLayout root. The cast relies on
		// the params created when the panel was inflated against a FrameLayout.
		FrameLayout.LayoutParams stampLayoutParams = 
			(FrameLayout.LayoutParams) mStampLayout.getLayoutParams();
		stampLayoutParams.gravity = Gravity.BOTTOM;

		// Detaching from whatever parent holds it makes repeated calls safe, with this group or
		// another; addView would throw if the panel already had a parent.
		ViewGroup parent = (ViewGroup)mStampLayout.getParent();
		if (parent != null) {
			parent.removeView(mStampLayout);
		}
		szChatRootView.addView(mStampLayout, stampLayoutParams);
	}
}
