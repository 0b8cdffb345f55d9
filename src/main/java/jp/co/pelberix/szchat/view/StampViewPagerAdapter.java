/*
 * Supplies ViewPager pages of stamp thumbnails, eight per page in two rows of four. Each page
 * inflates a grid layout, appends item cells to the upper row and then the lower row, loads each
 * thumbnail from its local file with Picasso, and posts the tapped stamp through SZChatManager.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page, and
 * callers must invoke it themselves after addItem, setItems or clearItems.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelberix.szchat.SZChatManager;
import jp.co.pelberix.szchat.model.Stamp;
import jp.co.pelberix.szchat.util.Debug;

/**
 * スタンプを選択する際のPager管理クラス
 */
public class StampViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
  private int mStampGridLayoutResId;
  private int mStampGridOverLayoutResId;
  private int mStampGridUnderLayoutResId;
  private int mStampGridItemLayoutResId;
  private int mStampGridItemImageResId;

  private Context mContext;

  private LayoutInflater mLayoutInflater;
  private List<Stamp> mStamps;

  /**
   * COLUMN_NUM times ROW_NUM gives eight stamps per page.
   */
  private static final int COLUMN_NUM = 4;
  private static final int ROW_NUM = 2;

  public StampViewPagerAdapter(Context context) {
    mStamps = new ArrayList<Stamp>();
    init(context);
  }

  public StampViewPagerAdapter(Context context, List<Stamp> stamps) {
    // A non-null list is kept by reference, so later changes by the caller show through and
    // clearItems empties the caller's list.
    mStamps = stamps == null ? new ArrayList<Stamp>() : stamps;
    init(context);
  }

  private void init(Context context) {
    mContext = context;
    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    String packageName = context.getPackageName();

    mStampGridLayoutResId = context.getResources().getIdentifier("stamp_grid_layout", "layout", packageName);
    mStampGridOverLayoutResId = context.getResources().getIdentifier("stamp_over_layout", "id", packageName);
    mStampGridUnderLayoutResId = context.getResources().getIdentifier("stamp_under_layout", "id", packageName);
    mStampGridItemLayoutResId = context.getResources().getIdentifier("stamp_grid_item_layout", "layout", packageName);
    mStampGridItemImageResId = context.getResources().getIdentifier("stamp_grid_item_image", "id", packageName);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    int displayStampNum = COLUMN_NUM * ROW_NUM;
    // Half the page's eight slots, 4, go in the upper row.
    int firstLayerUpperBoundNum = displayStampNum / ROW_NUM;

    // For page 2 the slots are offsets 16 to 23 and this value is 20, so 16 to 19 fill the upper
    // row and 20 to 23 the lower.
    int underRowFirstIndex = position * displayStampNum + firstLayerUpperBoundNum;

    // Inflated without a parent; it is attached to the container only at the end of this method.
    LinearLayout stampViewLayout = (LinearLayout) mLayoutInflater.inflate(mStampGridLayoutResId, null);
    LinearLayout overStampViewLayout = (LinearLayout) stampViewLayout.findViewById(mStampGridOverLayoutResId);
    LinearLayout underStampViewLayout = (LinearLayout) stampViewLayout.findViewById(mStampGridUnderLayoutResId);

    int stampsSize = mStamps.size();

    // Loops over all eight slots even past the list's end, so the last page keeps its grid shape
    // with blank cells.
    for (int offset = position * displayStampNum; offset < (position + 1) * displayStampNum; offset++) {
      Stamp stamp = null;

      // スタンプの実データがstampsに存在しているか
      if (offset < stampsSize) {
        stamp = mStamps.get(offset);
      }

      FrameLayout stampGridItemLayout;
      if (offset < underRowFirstIndex) {
        // Inflating into a parent attaches the cell and returns the parent, so the new cell is
        // fetched as its last child.
        mLayoutInflater.inflate(mStampGridItemLayoutResId, overStampViewLayout);
        stampGridItemLayout = (FrameLayout) overStampViewLayout.getChildAt(overStampViewLayout.getChildCount() - 1);
      } else {
        mLayoutInflater.inflate(mStampGridItemLayoutResId, underStampViewLayout);
        stampGridItemLayout = (FrameLayout) underStampViewLayout.getChildAt(underStampViewLayout.getChildCount() - 1);
      }

      // Blank cells past the data get neither an image nor a click listener.
      if (stamp != null) {
        ImageView stampGridItemImageView = (ImageView) stampGridItemLayout.findViewById(mStampGridItemImageResId);
        String localImageThumPath = stamp.getLocalImageThum();
        File localImageThumFile = new File(localImageThumPath);

        // A missing thumbnail is only logged; the cell still gets the click listener below.
        if (localImageThumFile.exists()) {
          Picasso.with(mContext)
          .load(localImageThumFile)
          .into(stampGridItemImageView);
        } else {
          Debug.logError("stamp thum file is not found. file: " + localImageThumPath);
        }

        final Stamp finalStamp = stamp;
        stampGridItemImageView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            SZChatManager szChatManager = SZChatManager.getInstance();
            szChatManager.postMessage(finalStamp);
          }
        });
      }
    }

    container.addView(stampViewLayout);
    return stampViewLayout;
  }

  @Override
  public int getCount() {
    // Rounds up so a partial last page counts, for example 9 stamps give 2 pages and 0 stamps give
    // none.
    return (int) Math.ceil(mStamps.size() / (double) (COLUMN_NUM * ROW_NUM));
  }

  @Override
  public int getIconResId(int index) {
    // Returns 0 for every index, so no tab icon is supplied.
    return 0;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((LinearLayout) object);
  }

  @Override
  public int getItemPosition(Object object) {
    // Makes the pager treat every page as stale on notifyDataSetChanged, forcing all pages to be
    // rebuilt.
    return POSITION_NONE;
  }

  public void addItem(Stamp stamp) {
    // Only changes the list; pages stay as they are until notifyDataSetChanged is called.
    mStamps.add(stamp);
  }

  public void setItems(List<Stamp> stamps) {
    mStamps = stamps == null ? new ArrayList<Stamp>() : stamps;
  }

  public void clearItems() {
    mStamps.clear();
  }
}
