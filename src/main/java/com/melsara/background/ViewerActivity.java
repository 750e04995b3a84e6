/*
 * Shows a swipeable pager of background images and, when the apply button is pressed, saves the
 * path of the image on screen into the MY_PREFS store and returns to MainActivity. The image list
 * comes from the static backgrounds field, which must be filled before this activity starts,
 * because onCreate hands it straight to the adapter. The starting page comes from the ITEM_POS
 * extra.
 */
package com.melsara.background;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;

import java.util.List;

import unnamed.BackgroundItem;
import unnamed.BackgroundPagerAdapter;

public class ViewerActivity extends Activity {

    ViewPager viewPager;
    /**
     * Read once, in onCreate, when the adapter is built; whatever list is here at that moment is
     * what the pager shows.
     */
    public static List<BackgroundItem> backgrounds;
    public BackgroundPagerAdapter adapter = null;
    Button applyButton;
    private SharedPreferences prefs;
    public static String PREFS_NAME = "MY_PREFS";
    int prefsMode = MODE_PRIVATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_background_viewer);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new BackgroundPagerAdapter(this, backgrounds);
        viewPager.setAdapter(adapter);
        // Without an ITEM_POS extra the pager opens at index 1, the second page, not the first.
        viewPager.setCurrentItem(getIntent().getIntExtra("ITEM_POS", 1));

        applyButton = (Button) findViewById(R.id.btn_viewer);
        applyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Looks up the adapter's own items list at the pager's current index, so the saved
                // path belongs to the page visible when the button is pressed.
                String path = adapter.items.get(viewPager.getCurrentItem()).getPath();

                prefs = getSharedPreferences(
                        PREFS_NAME, prefsMode);
                SharedPreferences.Editor mEditor = prefs.edit();
                mEditor.putString("imagebackground", path);
                mEditor.commit();

                // A second editor, committed on its own, overwrites the device-image key with an
                // empty string after the chosen path is stored.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("deviceimagebackground", ""); //Set empty
                editor.commit();

                Toast.makeText(getApplication(), getResources().getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ViewerActivity.this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task
                // instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity explicitly rather than relying on whatever lies below this
        // screen in the stack.
        startActivity(new Intent(this, MainActivity.class));
        finish(); // kết thúc activity hiện tại
        super.onBackPressed();
    }

}
