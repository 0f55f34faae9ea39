/*
 * Runs a swipeable guide of three full-screen images with a row of dot indicators, then asks for
 * privacy consent. The skip button records that the guide was shown and opens the privacy dialog.
 * The activity finishes with RESULT_OK after agreement, storing the consent flag, or with
 * RESULT_CANCELED after refusal. Page changes reported by the ViewPager move the highlighted dot.
 */
package cn.zendatec.zmn;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.zendatec.zmn.util.ShareRefrenceUtil;
import cn.zendatec.zmn.widget.PrivacyAlertDialog;
import cn.zendatec.zmn.widget.WelcomePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "Test " + WelcomeActivity.class.getSimpleName();
    private Button startButton;

    private ViewPager vp;

    private List<View> viewList;// 把每一个页面的view放到集合中

    private ViewGroup vg;// 小圆点的容器

    private ImageView[] ivPointArray;// 小圆点的数组

    private ImageView iv_point;// 小圆点

    private int[] imageIdArray;// 存放图片的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setContentView(R.layout.welcome_activity);
        startButton = findViewById(R.id.skip_button);
        startButton.setOnClickListener(view -> {
            // The welcome flag is saved before the privacy choice, so it stays set even if the
            // user later refuses.
            ShareRefrenceUtil.save(getApplicationContext(), "isShowWelcomeView", "1");
            showPrivacy();
        });
        // initViewPager must run first, because initPoint sizes the dot array from viewList, which
        // initViewPager creates.
        initViewPager();
        initPoint();
    }

    private void initPoint() {
        vg = (ViewGroup)findViewById(R.id.guide_ll_point);
        // There is one dot per page, three here. Each is a 15 by 15 pixel ImageView, dots after
        // the first get a 20 pixel left margin, and only the first starts selected to match page
        // 0.
        ivPointArray = new ImageView[viewList.size()];
        // 循环加入底部的小圆点
        for (int i = 0; i < viewList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            iv_point = new ImageView(this);
            ivPointArray[i] = iv_point;
            if (i == 0) {
                // 第一个页面需要设置为选中状态,
                iv_point.setBackgroundResource(R.drawable.dot_selected);
            } else {
                params.leftMargin = 20;
                // 未选中的小圆点
                iv_point.setBackgroundResource(R.drawable.dot_unselected);
            }
            // 给小圆点指定线性布局参数
            iv_point.setLayoutParams(params);
            // 加入小圆点指示，给布局增加内容
            vg.addView(ivPointArray[i]);
        }
    }

    private void initViewPager() {
        vp = (ViewPager)findViewById(R.id.viewpager);
        // 存放图片的id
        imageIdArray = new int[] {R.drawable.welcome_1,R.drawable.welcome_2,R.drawable.welcome_3};
        viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 加载图片布局
        for (int id : imageIdArray) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setBackgroundResource(id);
            viewList.add(iv);
        }
        // 数据适配器
        WelcomePageAdapter mAdapter = new WelcomePageAdapter(viewList);
        vp.setAdapter(mAdapter);
        vp.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Marks the dot at position as selected and every other dot as unselected; e.g. selecting page
     * 1 of 3 leaves dot 1 selected and dots 0 and 2 unselected. The loop bound uses imageIdArray,
     * which has one entry per dot.
     */
    @Override
    public void onPageSelected(int position) {
        // 循环要设置当前页面的标记图
        for (int i = 0; i < imageIdArray.length; i++) {
            ivPointArray[position].setBackgroundResource(R.drawable.dot_selected);
            if (position != i) {
                ivPointArray[i].setBackgroundResource(R.drawable.dot_unselected);
            }
        }
    }

    //用户隐私权提示
    private void showPrivacy(){
        // Agreeing stores isAgreeWithPrivacy as "1" and returns RESULT_OK, while refusing stores
        // nothing and returns RESULT_CANCELED. Either choice finishes the activity.
        PrivacyAlertDialog privacyAlertDialog = new PrivacyAlertDialog(this);
        privacyAlertDialog.builder()
                .setTitle("\u6e29\u99a8\u63d0\u793a")
                .setMsg("")
                .setPrivacy(true)
                .setPositiveButton("\u540c\u610f\u5e76\u7ee7\u7eed", view -> {
                    ShareRefrenceUtil.save(WelcomeActivity.this, "isAgreeWithPrivacy", "1");
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .setNegativeButtonTextColor(Color.parseColor("#1F2531"))
                .setNegativeButton("\u62d2\u7edd", view -> {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                });
        privacyAlertDialog.show();
    }
}
