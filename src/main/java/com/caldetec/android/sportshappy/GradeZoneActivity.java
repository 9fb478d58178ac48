/*
 * Reads the class id and name from its Intent and shows GradeAlbumFragment in the grade_zone
 * container. setPostable toggles the post button. A successful post result is turned into cover
 * thumbnail urls and prepended to the album.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.GradeAlbumFragment;
import com.caldetec.android.sportshappy.utils.MediaPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级空间: shows the class album; when the class is postable, "发布" opens the video post screen
 * and what was posted is handed to the album.
 */
public class GradeZoneActivity extends BaseActivity {

    private static final int REQUEST_POST = 1;

    private View rootView;
    private GradeAlbumFragment albumFragment;
    private String gradeId;
    private String gradeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gradeId = getIntent().getStringExtra("gradeID");
        gradeName = getIntent().getStringExtra("gradeName");
        rootView = getLayoutInflater().inflate(R.layout.grade_zone, null);
        // rootView is set as content here and also returned by getContentView; BaseActivity does
        // not install it twice because content is already marked as set.
        setContentView(rootView);
        setTitleText(gradeName);
        showBackButton();
        albumFragment = new GradeAlbumFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.grade_zone_container, albumFragment).commit();
    }

    public String getGradeId() {
        return gradeId;
    }

    /** Offers posting when the class takes posts from this user. */
    public void setPostable(boolean postable) {
        // Hiding removes the button; showing it rebinds the click listener each time.
        if (!postable) {
            hideRightButton();
            return;
        }
        setRightButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GradeZoneActivity.this, SendVideoToZoneActivity.class);
                intent.putExtra("gradeID", gradeId);
                intent.putExtra("gradeName", gradeName);
                // Started for a result, so the post screen's output comes back to onActivityResult
                // under REQUEST_POST.
                startActivityForResult(intent, REQUEST_POST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful post result is applied; a cancel or another request leaves the album
        // unchanged.
        if (requestCode == REQUEST_POST && resultCode == RESULT_OK) {
            List<String> covers = new ArrayList<String>();
            // Each video path becomes a thumbnail url, in the same order, so covers[i] matches the
            // i-th video of the result.
            for (String video : data.getStringArrayListExtra("video")) {
                covers.add(MediaPathUtils.getVideoThumbnailUrl(video));
            }
            // The ids and the message come straight from the result extras; only the videos are
            // converted.
            albumFragment.prependUploadedPhotos(data.getStringArrayListExtra("id"), data.getStringExtra("message"), covers);
        }
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
