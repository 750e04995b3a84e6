/*
 * Lists the file names in the wallpaper assets folder each time the view is made and shows them as
 * a three-column grid of thumbnails loaded by Universal Image Loader. A tap hands the list to
 * ViewerActivity through its static field and the tapped index through the intent.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melsara.background.ViewerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the bundled wallpapers (assets/wallpaper/), shown through Universal Image Loader.
 * Choosing one opens ViewerActivity at that wallpaper.
 */
public class GalleryFragment extends BaseFragment {
	private final List<BackgroundItem> items = new ArrayList<BackgroundItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared first so that a view made again after returning from the back stack does not
		// list each wallpaper twice.
		items.clear();
		try {
			// An IOException here leaves the list empty and the grid blank.
			for (String name : getActivity().getAssets().list("wallpaper"))
				items.add(new BackgroundItem(name));
		} catch (IOException e) {
		}
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(getActivity());
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Only a freshly made cell gets its scale type and size; a recycled
					// convertView keeps them. Rows are half the screen width tall, e.g. 540 pixels
					// on a 1080-pixel-wide screen.
					image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
							getResources().getDisplayMetrics().widthPixels / 2));
				}
				// Called for every bind, recycled or not, so a reused cell is switched to the
				// image of its new position.
				ImageLoader.getInstance().displayImage(
						"assets://wallpaper/" + items.get(position).getPath(), image);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ViewerActivity gets this very list, not a copy, and has it before the activity
				// starts.
				ViewerActivity.backgrounds = items;
				Intent intent = new Intent(getActivity(), ViewerActivity.class);
				intent.putExtra("ITEM_POS", position);
				startActivity(intent);
			}
		});
		return grid;
	}
}
