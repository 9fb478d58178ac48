/*
 * Displays a swipeable set of images passed as a String array under "gallery", starting at the
 * index under "page". Each page is a PhotoView created on demand: strings starting with "http" are
 * loaded through ImageLoader2, and any other string is treated as a local file path. A counter
 * shows the 1-based current page out of the total. The close button finishes the activity.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.ImageLoader2;

import java.io.File;

public class GalleryActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    XViewPager viewpager;

    @BindView(R.id.currentView)
    TextView currentView;

    @BindView(R.id.totalView)
    TextView totalView;

    @BindView(R.id.closeBtn)
    Button closeBtn;

    private static final String TAG = "GalleryActivity";
    private String[] urls;
    private int position = 0;

    public static void start(Activity a, String[] gallerys, int page) {
        Intent intent = new Intent(a, GalleryActivity.class);
        // Both extras are read back in onCreate under the same keys.
        intent.putExtra("gallery", gallerys);
        intent.putExtra("page", page);
        a.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        ButterKnife.bind(this);

        urls = getIntent().getStringArrayExtra("gallery");
        position = getIntent().getIntExtra("page", 0);
        // An out-of-range start index falls back to the first image. For example, page 5 with 3
        // URLs becomes 0.
        if (position < 0 || position > urls.length - 1) position = 0;

        // The counter is 1-based, so index 0 is shown as "1".
        currentView.setText((position + 1) + "");
        totalView.setText("" + urls.length);

        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView image = new PhotoView(GalleryActivity.this);
                // The prefix test also matches "https" URLs.
                if (urls[position].startsWith("http")) {
                    ImageLoader2.loadImage(GalleryActivity.this, image, urls[position]);
                } else {
                    image.setImageURI(Uri.fromFile(new File(urls[position])));
                }
                // The PhotoView itself serves as the page key: isViewFromObject compares by
                // identity, and destroyItem removes that same view.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swiping, again shown 1-based.
                currentView.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Jumps to the start page after the adapter is set. The counter text was already set for
        // this index above.
        viewpager.setCurrentItem(position);
    }

    @Override
    public View getContentView() {
        return null;
    }
}
