// Stand-in for the learnncode media chooser screen (com.learnncode.mediachooser.activity.HomeFragmentActivity):
// lists the images and videos in the device's pictures folder, lets the user tick up to the count set in
// media.MediaChooserConfig, and on "完成" broadcasts the chosen paths ("lNc_imageSelectedAction" /
// "lNc_videoSelectedAction", String list extra "list").
package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import media.MediaChooserConfig;

public class HomeFragmentActivity extends Activity {

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_TYPES = {"mp4", "3gp", "mkv", "webm", "avi", "mov"};

    private final List<File> files = new ArrayList<File>();
    private int limit;
    private ListView listView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(MediaChooserConfig.isImagesOnly() ? "选择图片" : "选择图片/视频");
        limit = MediaChooserConfig.getRemainingCount();
        // The real chooser queries the device-wide MediaStore instead of walking one folder tree.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add((isVideo(file) ? "[视频] " : "") + file.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        countView = new TextView(this);
        root.addView(countView);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A plain text list with checkboxes stands in for the real chooser's tabbed thumbnail
        // grids.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(HomeFragmentActivity.this, "最多只能选择" + limit + "个", Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection();
            }
        });
        root.addView(doneButton);
        setContentView(root);
        showCount();
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        long maxVideoBytes = MediaChooserConfig.getVideoLimit() * 1024L * 1024L;
        for (File file : children) {
            if (file.isDirectory()) {
                collect(file);
            } else if (hasType(file, IMAGE_TYPES)
                    || (!MediaChooserConfig.isImagesOnly() && isVideo(file) && file.length() <= maxVideoBytes)) {
                files.add(file);
            }
        }
    }

    private static boolean isVideo(File file) {
        return hasType(file, VIDEO_TYPES);
    }

    private static boolean hasType(File file, String[] types) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (name.endsWith("." + type)) {
                return true;
            }
        }
        return false;
    }

    private void showCount() {
        countView.setText(files.isEmpty() ? "图片文件夹里没有图片或视频"
                : "已选 " + listView.getCheckedItemCount() + "/" + limit);
    }

    private void sendSelection() {
        ArrayList<String> images = new ArrayList<String>();
        ArrayList<String> videos = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                File file = files.get(i);
                (isVideo(file) ? videos : images).add(file.getAbsolutePath());
            }
        }
        if (!images.isEmpty()) {
            sendBroadcast(new Intent("lNc_imageSelectedAction").putStringArrayListExtra("list", images));
        }
        if (!videos.isEmpty()) {
            sendBroadcast(new Intent("lNc_videoSelectedAction").putStringArrayListExtra("list", videos));
        }
        finish();
    }
}
