package cn.zendatec.zmn.imagepicker.activity;

import android.app.Activity;

/**
 * 图片/视频选择页面
 */
public class ImagePickerActivity extends Activity {
}
