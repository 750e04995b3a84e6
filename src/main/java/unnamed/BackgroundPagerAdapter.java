/*
 * Pages a ViewPager through the bundled wallpapers, one full-screen centre-cropped ImageView per
 * BackgroundItem, each decoded from the wallpaper assets at about the screen's size when the pager
 * asks for it and removed when the pager drops it.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/** Pages of full-screen bundled wallpapers. */
public class BackgroundPagerAdapter extends PagerAdapter {
	/**
	 * Public and read afresh by each getCount; changing it under a live pager needs
	 * notifyDataSetChanged, as PagerAdapter requires.
	 */
	public List<BackgroundItem> items;
	private final Context context;

	public BackgroundPagerAdapter(Context context, List<BackgroundItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Sampled by powers of two towards the screen size: a 4320 by 7680 asset on a 1080 by 1920
		// screen is decoded at a quarter; an unreadable asset gives null and a blank page.
		image.setImageBitmap(BitmapLoader.loadFromAsset(context,
				"wallpaper/" + items.get(position).getPath(), metrics.widthPixels, metrics.heightPixels));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity test is enough because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}
}
