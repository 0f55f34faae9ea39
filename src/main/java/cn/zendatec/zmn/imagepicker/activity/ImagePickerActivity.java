/*
 * Lets the user pick up to a maximum number of media files from a grid and returns their paths.
 * onCreate copies the options from the ImagePicker singleton and wires the back and confirm
 * buttons. It then scans the media store on a background thread once storage and camera
 * permissions are granted, and finishes if any permission is refused. The scan callback replaces
 * the grid contents on the UI thread. Taps toggle a path in the selection list, which both the
 * adapter and the confirm counter read. Confirm returns RESULT_OK with the current list, even when
 * it is empty. Back finishes without setting a result.
 */
package cn.zendatec.zmn.imagepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.zendatec.zmn.R;
import cn.zendatec.zmn.imagepicker.ImagePicker;
import cn.zendatec.zmn.imagepicker.data.MediaFile;
import cn.zendatec.zmn.imagepicker.data.MediaFolder;
import cn.zendatec.zmn.imagepicker.listener.MediaLoadCallback;
import cn.zendatec.zmn.imagepicker.task.ImageLoadTask;
import cn.zendatec.zmn.imagepicker.task.VideoLoadTask;
import cn.zendatec.zmn.imagepicker.utils.ImageLoader;
import cn.zendatec.zmn.imagepicker.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.LOG;

/**
 * 图片/视频选择页面：扫描媒体库，以网格展示"全部"文件夹，确定后以 "selectItems" 返回所选路径
 */
public class ImagePickerActivity extends Activity implements MediaLoadCallback {
    private static final String TAG = "Test ImagePickerActivity";
    /**
     * Matches the permission result to the request made in onCreate.
     */
    private static final int REQUEST_PERMISSION_CODE = 0x03;

    private TextView mTvCommit;
    private MediaAdapter mAdapter;
    private ImageLoader mImageLoader;
    private int mMaxCount;
    private boolean mShowImage;
    private boolean mShowVideo;
    /**
     * Files of the first folder from the last scan, in grid order, so a grid position indexes this
     * list directly.
     */
    private final ArrayList<MediaFile> mMediaFiles = new ArrayList<>();
    /**
     * Selected paths in the order they were picked. Seeded from the picker so that earlier
     * selections show as checked.
     */
    private ArrayList<String> mSelectPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        ImagePicker picker = ImagePicker.getInstance();
        mImageLoader = picker.getImageLoader();
        mMaxCount = picker.getMaxCount();
        mShowImage = picker.isShowImage();
        mShowVideo = picker.isShowVideo();
        // A copy, so toggles made here leave the picker's list untouched.
        mSelectPaths = new ArrayList<>(picker.getImagePaths());

        ((TextView) findViewById(R.id.tv_actionBar_title)).setText(picker.getTitle());
        findViewById(R.id.tv_actionBar_back).setOnClickListener(v -> finish());
        mTvCommit = (TextView) findViewById(R.id.tv_actionBar_commit);
        mTvCommit.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, mSelectPaths);
            setResult(RESULT_OK, intent);
            finish();
        });
        // Shows the starting count, for example 0 of 9 when nothing is preselected and maxCount is
        // 9.
        updateCommitButton();

        GridView gridView = (GridView) findViewById(R.id.gv_images);
        mAdapter = new MediaAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> toggleSelect(position));

        if (PermissionUtil.checkPermission(this)) {
            startScannerTask();
        } else {
            // 与 PermissionUtil 检查的权限一致
            String storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            // The answer arrives in onRequestPermissionsResult, which either starts the scan or
            // finishes the page.
            ActivityCompat.requestPermissions(this, new String[]{storage, Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_CODE) {
            return;
        }
        // Any refused permission closes the page. An empty result array skips this loop and goes
        // on to start the scan.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "未授予存储或相机权限，无法选择文件", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        startScannerTask();
    }

    /** 在后台线程扫描媒体库：showImage 扫描图片，否则在 showVideo 时扫描视频 */
    private void startScannerTask() {
        // When both flags are set, only images are scanned. When neither is set, no scan runs and
        // the grid stays empty.
        Runnable task = null;
        if (mShowImage) {
            task = new ImageLoadTask(this, this);
        } else if (mShowVideo) {
            task = new VideoLoadTask(this, this);
        }
        if (task != null) {
            // Runs the task on a new thread, so loadMediaSuccess is called on that thread.
            new Thread(task, "media-scanner").start();
        }
    }

    /** 扫描线程中回调，第一个文件夹为全部媒体 */
    @Override
    public void loadMediaSuccess(List<MediaFolder> mediaFolder) {
        // Switches to the UI thread before changing the list that the adapter reads.
        runOnUiThread(() -> {
            mMediaFiles.clear();
            if (mediaFolder != null && !mediaFolder.isEmpty()) {
                // Only the all-media folder is shown; the per-folder groups are not used.
                mMediaFiles.addAll(mediaFolder.get(0).getMediaFileList());
            }
            LOG.d(TAG, "media count is " + mMediaFiles.size());
            mAdapter.notifyDataSetChanged();
        });
    }

    private void toggleSelect(int position) {
        // position indexes mMediaFiles, which is the list the adapter binds in the same order.
        String path = mMediaFiles.get(position).getPath();
        if (mSelectPaths.contains(path)) {
            mSelectPaths.remove(path);
        } else if (mSelectPaths.size() >= mMaxCount) {
            Toast.makeText(this, String.format(Locale.CHINA, "最多只能选择%d个文件", mMaxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelectPaths.add(path);
        }
        // Rebinds every visible cell so the check marks and masks follow the new selection.
        mAdapter.notifyDataSetChanged();
        updateCommitButton();
    }

    private void updateCommitButton() {
        mTvCommit.setText(String.format(Locale.CHINA, "确定(%d/%d)", mSelectPaths.size(), mMaxCount));
    }

    /**
     * Binds mMediaFiles to grid cells and marks each cell whose path is in the selection.
     */
    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMediaFiles.size();
        }

        @Override
        public MediaFile getItem(int position) {
            return mMediaFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_picker, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_item_image);
                holder.mask = convertView.findViewById(R.id.v_item_mask);
                holder.check = (ImageView) convertView.findViewById(R.id.iv_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = getItem(position).getPath();
            // contains searches the selection list linearly, once for each bound cell.
            boolean selected = mSelectPaths.contains(path);
            holder.check.setSelected(selected);
            holder.mask.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Loads on every bind because a recycled cell still shows its previous image.
            // mImageLoader must be set on the picker before start, or this throws.
            mImageLoader.loadImage(holder.image, path);
            return convertView;
        }
    }

    /**
     * Caches each cell's child views in its tag, so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        ImageView image;
        View mask;
        ImageView check;
    }
}
