/*
 * Lists the capture folder, orders its files by modification time and turns each into an
 * ImageInfo. The ImageInfo list goes to a PreviewRecycleAdapter laid out three to a row, with
 * image_empty registered as the list's empty view.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitvision.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The capture files, newest first, in a grid; an empty folder shows the empty view.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        TitleView titleView = findViewById(R.id.image_title);
        titleView.setTitle(getString(R.string.captures_title));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        File dir = FileManager.getCaptureDir();
        File[] files = dir.listFiles();
        // Compares b before a, so the larger lastModified comes first: a file modified at 2000 ms
        // sorts ahead of one at 1000 ms.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<ImageInfo> captures = new ArrayList<>();
        for (File file : files) {
            // A name ending in .mp4 gets play mode 1, which the adapter shows as the video icon.
            // Any other name gets 0 and is decoded as a picture.
            captures.add(new ImageInfo(dir.getPath(), file.getName(), file.getName().endsWith(".mp4") ? 1 : 0));
        }
        RecyclerViewForEmpty list = findViewById(R.id.image_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // No OnItemListener is set here, so swiping does nothing on this screen.
        PreviewRecycleAdapter adapter = new PreviewRecycleAdapter(this);
        adapter.setData(captures);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.image_empty));
    }
}
