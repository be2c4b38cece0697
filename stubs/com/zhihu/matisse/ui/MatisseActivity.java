// Replaces Matisse's picker screen (com.zhihu.matisse, the media picker library): a grid of the device's files of the chosen types, each with a thumbnail and a tick box.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Lists, by extension, the files found under the external storage and the app's external files
 * folder; "确定" returns the ticked paths as RESULT_OK, back returns RESULT_CANCELED.
 */
public class MatisseActivity extends Activity {
    private final TreeSet<String> files = new TreeSet<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private SelectionCreator spec;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = SelectionCreator.current;
        // Files are found by walking these folders and matching extensions, where Matisse queries
        // the MediaStore and groups them by album.
        collect(Environment.getExternalStorageDirectory());
        collect(getExternalFilesDir(null));
        paths.addAll(files);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, spec.spanCount));
        list.setAdapter(new FileAdapter());

        apply = new Button(this);
        apply.setText("确定");
        apply.setEnabled(false);
        apply.setOnClickListener(v -> {
            // Only the path list is returned, while Matisse also returns the selected Uris under
            // EXTRA_RESULT_SELECTION.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, selected));
            finish();
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(apply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void collect(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                collect(file);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            for (MimeType type : spec.mimeTypes) {
                if (type.extensions.contains(extension)) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
    }

    private class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final CheckBox box;

            Holder(LinearLayout cell) {
                super(cell);
                thumbnail = (ImageView) cell.getChildAt(0);
                box = (CheckBox) cell.getChildAt(1);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            int size = getResources().getDisplayMetrics().widthPixels / spec.spanCount;
            LinearLayout cell = new LinearLayout(MatisseActivity.this);
            cell.setOrientation(LinearLayout.VERTICAL);
            ImageView thumbnail = new ImageView(MatisseActivity.this);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.addView(new CheckBox(MatisseActivity.this));
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(cell);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            String path = paths.get(position);
            String name = new File(path).getName();
            spec.imageEngine.loadThumbnail(MatisseActivity.this, holder.thumbnail.getLayoutParams().height, holder.thumbnail, Uri.fromFile(new File(path)));
            boolean checked = selected.contains(path);
            holder.box.setChecked(checked);
            // In countable mode the order number goes into the label text, where Matisse shows it
            // inside the cell's CheckView.
            holder.box.setText(spec.countable && checked ? (selected.indexOf(path) + 1) + ". " + name : name);
            holder.box.setOnClickListener(v -> {
                if (holder.box.isChecked() && selected.size() >= spec.maxSelectable) {
                    holder.box.setChecked(false);
                    Toast.makeText(MatisseActivity.this, "最多只能选择" + spec.maxSelectable + "个文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (holder.box.isChecked()) {
                    selected.add(path);
                } else {
                    selected.remove(path);
                }
                apply.setEnabled(!selected.isEmpty());
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
