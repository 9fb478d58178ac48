/*
 * Shows MyClassSummaryFragment for one course, given by the "id" extra. On first creation it
 * builds a minimal course JSON around that id, passes it as the fragment's "json" argument and
 * adds the fragment. onPostCreate then starts the fragment's pull-to-refresh list, which loads the
 * summaries. Both steps are skipped when state is restored, because the fragment manager brings
 * back the fragment itself. CourseImgEvent is a value object that pairs a course id with a new
 * image.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.MyClassSummaryFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情：显示课程总结（MyClassSummaryFragment），课程由 "id" 给出。
 */
public class MyClassDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        setTitleText("课程详情");
        showBackButton();
        // On recreation the restored fragment is re-attached automatically, so adding another here
        // would stack two copies in the container.
        if (savedInstanceState == null) {
            MyClassSummaryFragment fragment = new MyClassSummaryFragment();
            Bundle args = new Bundle();
            args.putString("json", courseJson(getIntent().getStringExtra("id")));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host_container, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This is done here rather than in onCreate because the fragment added with commit() only
        // gets its view once the transaction runs as the activity starts. Before that,
        // findViewById would find no list.
        if (savedInstanceState == null) {
            // The fragment's own refresh loads the course's summaries as the detail opens.
            ((PullToRefreshBase<?>) findViewById(R.id.my_class_details_summary_summaryListView)).setRefreshing(true);
        }
    }

    /** {"data":{"courseID":id,"summary":[]}}: the course as the fragment reads it, its summaries loaded by its refresh. */
    private static String courseJson(String courseId) {
        // For example, id "12" gives {"data":{"courseID":"12","summary":[]}}. A missing extra
        // makes courseId null, and org.json's put with a null value leaves the courseID key out.
        try {
            JSONObject data = new JSONObject().put("courseID", courseId).put("summary", new JSONArray());
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and neither can occur with
            // these literal keys, so the exception is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View getContentView() {
        return null;
    }

    /** 课程图片已更换。 */
    public static class CourseImgEvent {
        /**
         * Both fields are final and set only in the constructor, so an event cannot change after
         * it is posted.
         */
        private final String courseId;
        private final String img;

        public CourseImgEvent(String courseId, String img) {
            this.courseId = courseId;
            this.img = img;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getImg() {
            return img;
        }
    }
}
