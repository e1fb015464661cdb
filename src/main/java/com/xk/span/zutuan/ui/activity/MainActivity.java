/*
 * Runs the main screen: a four-tab bottom bar that swaps fragments inside frag_content, plus a
 * header with a search entry, a service button and a filter drawer. onCreate builds AppConfig,
 * then initView reads the "pidData" extra and parses its icon maps to label and image the tabs.
 * initView also commits the first UpdateFragment under the tag "update" and wires the drawer's
 * three tag flow layouts. Drawer taps write fl_index, mLeixing and mPaixu; confirm sends them as
 * an ordered "com.xk.filter" broadcast, then resetting() restores the defaults. A tab click calls
 * iconSetting to grey every tab, highlights the chosen one, then passes its id to changeFrag,
 * which hides or shows fragments found by tag.
 */
package com.xk.span.zutuan.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.common.AppDialogs;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.ui.fragment.SelectFragment;
import com.xk.span.zutuan.ui.fragment.TopFragment;
import com.xk.span.zutuan.ui.fragment.UpdateFragment;
import com.xk.span.zutuan.ui.fragment.UserFragment;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    protected FrameLayout mFragContent;
    protected ImageView mBottomImage1;
    protected TextView mBottomText1;
    protected ImageView mBottomImage2;
    protected TextView mBottomText2;
    protected AutoLinearLayout mBottomLinear2;
    protected ImageView mBottomImage3;
    protected TextView mBottomText3;
    protected ImageView mBottomImage4;
    protected TextView mBottomText4;
    protected AutoLinearLayout mBottomLinear;
    protected ImageView mImageService;
    protected LinearLayout mLinearActionbarCenter;
    protected ImageView mImageFenlei;
    protected DrawerLayout mDrawerLayoutView;
    protected AutoLinearLayout mDrawFilter;
    protected RadioButton mResetting;
    protected RadioButton mConfirm;
    protected RadioGroup mDrawGp;
    protected AutoLinearLayout mLayoutHeader;
    protected AutoLinearLayout mBottomLinear3;
    protected AutoLinearLayout mBottomLinear1;
    protected AutoLinearLayout mBottomLinear4;
    protected TagFlowLayout mFenleiFlowlayout;
    protected TagFlowLayout mLeixingFlowlayout;
    protected TagFlowLayout mOrderFlowlayout;
    /**
     * Category labels; only the tapped position is kept (fl_index), never the label text.
     */
    private String[] mStrings_fl = {"全部", "服装", "居家", "美食", "母婴", "化妆品", "鞋包配饰", "数码家电", "文体车品"};
    /**
     * Type labels; the tapped entry's text itself goes into mLeixing and is broadcast as
     * "leixing".
     */
    private String[] mStrings_lx = {"全部", "9.9包邮", "20元封顶", "天猫商品", "聚推荐"};
    /**
     * Sort labels; the tapped text goes into mPaixu. Index 0 equals mPaixu's default, so
     * resetting() keeps the selected tag and the value in step.
     */
    private String[] mStrings_px = {"默认排序", "销量从多到少", "价格从低到高", "价格从高到低"};
    private TagAdapter<String> flAdapter;
    private TagAdapter<String> lxAdapter;
    private TagAdapter<String> pxAdapter;
    private int fl_index = 0;
    private String mPaixu = "默认排序";
    private String mLeixing = "全部";
    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long exitTime;
    public AppConfig mGetPidData;
    /**
     * Handler for the creating thread; onDestroy clears its queue so the delayed update dialog
     * cannot run after the activity is gone.
     */
    public Handler mHandler = new Handler();
    private FragmentTransaction mUpdate;
    /**
     * Refilled by changeFrag from fragment-manager tag lookups on every tab switch.
     */
    Fragment fragment1;
    Fragment fragment2;
    Fragment fragment3;
    Fragment fragment4;
    /**
     * Per-tab image URLs from the icon maps: mCheckUrlN is loaded for the selected look, and mUrlN
     * for the unselected look in iconSetting. They stay null for a tab whose icon type never
     * appears.
     */
    public String mCheckUrl1;
    public String mUrl1;
    public String mCheckUrl2;
    public String mUrl2;
    public String mCheckUrl3;
    public String mUrl3;
    public String mCheckUrl4;
    public String mUrl4;
    public Pid.PidData pidData;
    public List<Pid.BaoInfo.IconMaps.IconMap> iconMapList;
    public Pid.BaoInfo.IconMaps mIconMaps;
    public int mIconTypeEnum;
    public int size;

    /**
     * Does not call super, so nothing, including fragment state, is put into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the layout, the config or initView is caught here, for example a
        // missing pidData extra throwing at pidData.getBaoInfo(). The app's own launch intent is
        // then started with CLEAR_TOP and this instance finishes.
        try {
            super.setContentView(R.layout.activity_main);
            mGetPidData = new AppConfig(this);
            initView();
            StatService.setAppKey(mGetPidData.statAppKey);
            StatService.setAppChannel(this, "我的下载", true);
            PushManager.startWork(MainApplication.getContext(), 0, mGetPidData.pushApiKey);
        } catch (Exception e) {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two-press exit: a back press more than 3000 ms after the last toast only shows the toast
        // again and returns false. A press within 3000 ms finishes the activity and falls through
        // to the default handling. Example: presses at t=10000 and t=12000 (gap 2000) exit, while
        // presses at t=10000 and t=14000 (gap 4000) just show the toast twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Binds every view and click listener, then derives the tab content from the intent's pidData.
     * It must run after setContentView, and resetting() near its end needs the three adapters
     * assigned earlier in this method.
     */
    private void initView() {
        mBottomImage1 = (ImageView) findViewById(R.id.bottom_image1);
        mBottomText1 = (TextView) findViewById(R.id.bottom_text1);
        mBottomLinear1 = (AutoLinearLayout) findViewById(R.id.bottom_linear1);
        mBottomLinear1.setOnClickListener(this);
        mBottomImage2 = (ImageView) findViewById(R.id.bottom_image2);
        mBottomText2 = (TextView) findViewById(R.id.bottom_text2);
        mBottomLinear2 = (AutoLinearLayout) findViewById(R.id.bottom_linear2);
        mBottomLinear2.setOnClickListener(this);
        mBottomImage3 = (ImageView) findViewById(R.id.bottom_image3);
        mBottomText3 = (TextView) findViewById(R.id.bottom_text3);
        mBottomLinear3 = (AutoLinearLayout) findViewById(R.id.bottom_linear3);
        mBottomLinear3.setOnClickListener(this);
        mBottomImage4 = (ImageView) findViewById(R.id.bottom_image4);
        mBottomText4 = (TextView) findViewById(R.id.bottom_text4);
        mBottomLinear4 = (AutoLinearLayout) findViewById(R.id.bottom_linear4);
        mBottomLinear4.setOnClickListener(this);
        mBottomLinear = (AutoLinearLayout) findViewById(R.id.bottom_linear);

        mImageService = (ImageView) findViewById(R.id.image_service);
        mImageService.setOnClickListener(this);
        mLinearActionbarCenter = (LinearLayout) findViewById(R.id.linear_actionbar_center);
        mLinearActionbarCenter.setOnClickListener(this);
        mImageFenlei = (ImageView) findViewById(R.id.image_filter);
        mImageFenlei.setOnClickListener(this);
        mFragContent = (FrameLayout) findViewById(R.id.frag_content);
        mDrawerLayoutView = (DrawerLayout) findViewById(R.id.drawerLayoutView);
        mDrawFilter = (AutoLinearLayout) findViewById(R.id.draw_filter);
        mResetting = (RadioButton) findViewById(R.id.resetting);
        mResetting.setOnClickListener(this);
        mConfirm = (RadioButton) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mDrawGp = (RadioGroup) findViewById(R.id.draw_gp);
        mFenleiFlowlayout = (TagFlowLayout) findViewById(R.id.fenlei_flowlayout);
        mLeixingFlowlayout = (TagFlowLayout) findViewById(R.id.leixing_flowlayout);
        mOrderFlowlayout = (TagFlowLayout) findViewById(R.id.order_flowlayout);
        mLayoutHeader = (AutoLinearLayout) findViewById(R.id.layout_header);
        //更新
        pidData = (Pid.PidData) getIntent().getSerializableExtra("pidData");
        // The icon maps arrive as a nested protobuf ByteString inside BaoInfo and are parsed on
        // their own.
        ByteString baoInfoStringValue = pidData.getBaoInfo().getIconMaps();

        try {
            mIconMaps = Pid.BaoInfo.IconMaps.parseFrom(baoInfoStringValue);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        iconMapList = mIconMaps.getIconMapList();
        // Icon maps of types 5, 6, 7 and 8 fill tabs 1 to 4; other types are ignored, and a
        // repeated type overwrites the earlier one. Tab 1 starts selected, so it gets the
        // highlight colour and its check image, while tabs 2 to 4 load their normal url.
        for (Pid.BaoInfo.IconMaps.IconMap iconMap : iconMapList) {
            mIconTypeEnum = iconMap.getIconTypeEnum();
            switch (mIconTypeEnum) {
                case 5:
                    if (iconMap.getAlias() != null) {
                        mBottomText1.setText(iconMap.getAlias());
                    }
                    mBottomText1.setTextColor(Color.parseColor("#cc0244"));
                    mCheckUrl1 = iconMap.getCheckUrl();
                    mUrl1 = iconMap.getUrl();
                    Glide.with(MainActivity.this).load(mCheckUrl1).placeholder(R.drawable.update).into(mBottomImage1);
                    break;
                case 6:
                    if (iconMap.getAlias() != null) {
                        mBottomText2.setText(iconMap.getAlias());
                    }
                    mCheckUrl2 = iconMap.getCheckUrl();
                    mUrl2 = iconMap.getUrl();
                    Glide.with(MainActivity.this).load(iconMap.getUrl()).placeholder(R.drawable.jingxuan2).into(mBottomImage2);
                    break;
                case 7:
                    if (iconMap.getAlias() != null) {
                        mBottomText3.setText(iconMap.getAlias());
                    }
                    mCheckUrl3 = iconMap.getCheckUrl();
                    mUrl3 = iconMap.getUrl();
                    mBottomText3.setText(iconMap.getAlias());
                    Glide.with(MainActivity.this).load(iconMap.getUrl()).placeholder(R.drawable.bangdan2).into(mBottomImage3);
                    break;
                case 8:
                    if (iconMap.getAlias() != null) {
                        mBottomText4.setText(iconMap.getAlias());
                    }
                    mCheckUrl4 = iconMap.getCheckUrl();
                    mUrl4 = iconMap.getUrl();
                    Glide.with(MainActivity.this).load(iconMap.getUrl()).placeholder(R.drawable.user01).into(mBottomImage4);
                    break;
            }
        }
        // With no type-5 entry, tab 1 still looks selected, using the bundled image.
        if (mCheckUrl1 == null) {
            mBottomText1.setTextColor(Color.parseColor("#cc0244"));
            mBottomImage1.setImageResource(R.drawable.update);
        }
        FragmentManager fm = getSupportFragmentManager();
        UpdateFragment updateFragment = UpdateFragment.newInstance(pidData);
        // Tagged "update" so changeFrag can find this instance later; the other tabs' fragments
        // are only created on their first click there.
        mUpdate = fm.beginTransaction().replace(R.id.frag_content, updateFragment, "update");
        mUpdate.commit();
        final LayoutInflater mInflater = LayoutInflater.from(this);
        //分类
        mFenleiFlowlayout.setAdapter(flAdapter = new TagAdapter<String>(mStrings_fl) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_filter_flow,
                        mFenleiFlowlayout, false);
                tv.setText(s);
                return tv;
            }
        });
        // Selection changes are not acted on; the tag click listener below records the choice.
        mFenleiFlowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
        mFenleiFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Category keeps only the index, whereas type and sort store the label text.
                fl_index = position;
                return true;
            }
        });

        //类型
        mLeixingFlowlayout.setAdapter(lxAdapter = new TagAdapter<String>(mStrings_lx) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_filter_flow,
                        mLeixingFlowlayout, false);
                tv.setText(s);
                return tv;
            }
        });
        mLeixingFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mLeixing = mStrings_lx[position];
                return true;
            }
        });
        // Sort tags use their own item layout, item_filter_order, instead of item_filter_flow.
        mOrderFlowlayout.setAdapter(pxAdapter = new TagAdapter<String>(mStrings_px) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_filter_order,
                        mOrderFlowlayout, false);
                tv.setText(s);
                return tv;
            }
        });
        mOrderFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mPaixu = mStrings_px[position];
                return true;
            }
        });
        // Selects index 0 in each group and sets the matching default values.
        resetting();
        // Marks confirm as the checked button of the drawer's radio group.
        mDrawGp.check(R.id.confirm);

        // The update dialog is scheduled 3000 ms after start only when an update URL is set and at
        // least 1800000 ms (30 minutes) have passed since the stored cancelTime. Example:
        // cancelTime 1000000 and now 2000000 give 1000000, under the limit, so no dialog.
        PrefsHelper prefsHelper = new PrefsHelper(this, "interval");
        long cancel = prefsHelper.getLong("cancelTime");//获取取消更新的时间戳
        long init_time = System.currentTimeMillis();//获取当前时间戳
        if (!TextUtils.isEmpty(mGetPidData.updateUrl) && (init_time - cancel) >= 1800000) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AppDialogs(MainActivity.this).showUpdateDialog();
                }
            }, 3000);
        }
        //显示客服按钮
        if (mGetPidData.serviceDetail.equals("") && mGetPidData.serviceContact.equals("")) {
            mImageService.setVisibility(View.GONE);
        } else {
            mImageService.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes every registered click by view id: search, drawer toggle, reset, confirm, service
     * dialog and the four bottom tabs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_actionbar_center) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("pidData", pidData);
            startActivity(intent);
        } else if (v.getId() == R.id.image_filter) {
            if (mDrawerLayoutView.isDrawerOpen(mDrawFilter)) {
                mDrawerLayoutView.closeDrawer(mDrawFilter);
            } else {
                mDrawerLayoutView.openDrawer(mDrawFilter);
            }
        } else if (v.getId() == R.id.resetting) {
            resetting();
        } else if (v.getId() == R.id.confirm) {
            // Sends the current choices as an ordered broadcast, so receivers for "com.xk.filter"
            // get them one at a time by priority. It then resets, so the drawer next opens on the
            // defaults.
            mDrawerLayoutView.closeDrawer(mDrawFilter);
            Intent intent = new Intent();
            intent.setAction("com.xk.filter");
            intent.putExtra("fl_index", fl_index);
            intent.putExtra("leixing", mLeixing);
            intent.putExtra("paixu", mPaixu);
            sendOrderedBroadcast(intent, null);
            resetting();

        } else if (v.getId() == R.id.image_service) {
            AppDialogs.showServiceDialog(this, mGetPidData.serviceContact, mGetPidData.serviceDetail);

        } else if (v.getId() == R.id.bottom_linear1) {
            // iconSetting greys all four tabs first, then only this tab gets the highlight colour
            // and its check image; the other three tab branches follow the same order.
            iconSetting();
            mBottomText1.setTextColor(Color.parseColor("#cc0244"));
            Glide.with(MainActivity.this).load(mCheckUrl1).placeholder(R.drawable.update).into(mBottomImage1);
            changeFrag(R.id.bottom_linear1);
        } else if (v.getId() == R.id.bottom_linear2) {
            iconSetting();
            mBottomText2.setTextColor(Color.parseColor("#cc0244"));
            Glide.with(MainActivity.this).load(mCheckUrl2).placeholder(R.drawable.jingxuan).into(mBottomImage2);
            changeFrag(R.id.bottom_linear2);
        } else if (v.getId() == R.id.bottom_linear3) {
            iconSetting();
            mBottomText3.setTextColor(Color.parseColor("#cc0244"));
            Glide.with(MainActivity.this).load(mCheckUrl3).placeholder(R.drawable.bangdan).into(mBottomImage3);
            changeFrag(R.id.bottom_linear3);
        } else if (v.getId() == R.id.bottom_linear4) {
            iconSetting();
            mBottomText4.setTextColor(Color.parseColor("#cc0244"));
            Glide.with(MainActivity.this).load(mCheckUrl4).placeholder(R.drawable.user02).into(mBottomImage4);
            changeFrag(R.id.bottom_linear4);
        }
    }

    /**
     * Keeps the drawer's visible selection and the three stored filter values in step; index 0 of
     * each label array equals the default strings set here.
     */
    private void resetting() {
        flAdapter.setSelectedList(0);
        lxAdapter.setSelectedList(0);
        pxAdapter.setSelectedList(0);
        mPaixu = "默认排序";
        mLeixing = "全部";
        fl_index = 0;
    }

    /**
     * Puts all four tabs into the unselected look: grey text, plus the mUrlN image with a bundled
     * placeholder. Callers then restyle the chosen tab.
     */
    private void iconSetting() {
        mBottomText1.setTextColor(Color.parseColor("#333333"));
        mBottomText2.setTextColor(Color.parseColor("#333333"));
        mBottomText3.setTextColor(Color.parseColor("#333333"));
        mBottomText4.setTextColor(Color.parseColor("#333333"));
        Glide.with(MainActivity.this).load(mUrl1).placeholder(R.drawable.update2).into(mBottomImage1);
        Glide.with(MainActivity.this).load(mUrl2).placeholder(R.drawable.jingxuan2).into(mBottomImage2);
        Glide.with(MainActivity.this).load(mUrl3).placeholder(R.drawable.bangdan2).into(mBottomImage3);
        Glide.with(MainActivity.this).load(mUrl4).placeholder(R.drawable.user01).into(mBottomImage4);
    }

    /**
     * Shows one tab's fragment without destroying the others. All four tags are looked up and
     * every fragment found is hidden. The one for id is then shown, or created and added under its
     * tag on first use, all in one transaction. The header is hidden only for the fourth tab.
     */
    private void changeFrag(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragment1 = fm.findFragmentByTag("update");
        fragment2 = fm.findFragmentByTag("select");
        fragment3 = fm.findFragmentByTag("top");
        fragment4 = fm.findFragmentByTag("user");
        //如果fragment1不为空，就将它隐藏起来
        if (fragment1 != null) {
            transaction.hide(fragment1);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }
        if (fragment4 != null) {
            transaction.hide(fragment4);
        }
        switch (id) {
            case R.id.bottom_linear1:
                mLayoutHeader.setVisibility(View.VISIBLE);
                if (fragment1 == null) {
                    fragment1 = new UpdateFragment();
                    //如果fragment1为空，则创建一个并添加到界面上
                    transaction.add(R.id.frag_content, fragment1, "update");
                } else {
                    //如果fragment1不为空，则直接将它显示出来
                    transaction.show(fragment1);
                }
                break;
            case R.id.bottom_linear2:
                mLayoutHeader.setVisibility(View.VISIBLE);
                if (fragment2 == null) {
                    fragment2 = new SelectFragment();
                    transaction.add(R.id.frag_content, fragment2, "select");
                } else {
                    transaction.show(fragment2);
                }
                break;
            case R.id.bottom_linear3:
                mLayoutHeader.setVisibility(View.VISIBLE);
                if (fragment3 == null) {
                    fragment3 = new TopFragment();
                    transaction.add(R.id.frag_content, fragment3, "top");
                } else {
                    transaction.show(fragment3);
                }
                break;
            case R.id.bottom_linear4:
                mLayoutHeader.setVisibility(View.GONE);
                if (fragment4 == null) {
                    fragment4 = new UserFragment();
                    transaction.add(R.id.frag_content, fragment4, "user");
                } else {
                    transaction.show(fragment4);
                }
                break;

        }
        // The hides, the show or add, and any new fragment all take effect together when this
        // transaction executes.
        transaction.commit();
    }
}
