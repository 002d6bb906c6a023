// Stand-in for BGAPhotoPicker's picker activity: lists the image files of the camera dir it is given, with check boxes, and returns the checked paths.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class BGAPhotoPickerActivity extends Activity {
    static final String EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR";
    static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    static final String EXTRA_PAUSE_ON_SCROLL = "EXTRA_PAUSE_ON_SCROLL";
    static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";

    protected final ArrayList<String> photos = new ArrayList<>();
    protected final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        ArrayList<String> paths = intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        return paths == null ? new ArrayList<String>() : paths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
        selected.addAll(getSelectedPhotos(intent));
        loadPhotos(intent);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(new Rows());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ok);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        list.setSelection(intent.getIntExtra(EXTRA_CURRENT_POSITION, 0));
    }

    /** Fills photos: the pre-selected paths, then the image files found in the camera dir. */
    protected void loadPhotos(Intent intent) {
        photos.addAll(selected);
        File dir = (File) intent.getSerializableExtra(EXTRA_CAMERA_FILE_DIR);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (path.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)") && !photos.contains(path)) photos.add(path);
        }
    }

    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final String path = photos.get(position);
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(path).into(image);
            CheckBox check = new CheckBox(context);
            check.setText(new File(path).getName());
            check.setChecked(selected.contains(path));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (!isChecked) selected.remove(path);
                    else if (selected.size() >= maxCount) button.setChecked(false);
                    else if (!selected.contains(path)) selected.add(path);
                }
            });
            LinearLayout row = new LinearLayout(context);
            row.addView(image, new LinearLayout.LayoutParams(size, size));
            row.addView(check);
            return row;
        }
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        public IntentBuilder cameraFileDir(File cameraFileDir) {
            intent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir);
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        /**
         * The activity in this stub never reads this extra, so image loading does not pause while
         * the list scrolls, unlike the library's picker, which uses this switch for that.
         */
        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            intent.putExtra(EXTRA_PAUSE_ON_SCROLL, pauseOnScroll);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
