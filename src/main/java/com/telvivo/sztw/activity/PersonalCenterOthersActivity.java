/*
 * Shows another user's personal center: a header with avatar, name, sex icon and signature, plus
 * four tabs that swap fragments in one container. onCreate reads the user id from the launching
 * intent, wires the toolbar and tabs, and checks the first tab so its fragment appears. It then
 * requests that user's profile. On success the parsed UserInfoVO is kept in bean and copied into
 * the header views, and tapping the avatar passes that same bean to
 * OthersPersonalProfilesActivity.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.fragment.BaseFragment;
import com.telvivo.sztw.fragment.CircleItemFragment;
import com.telvivo.sztw.fragment.EquipmentOthersFragment;
import com.telvivo.sztw.fragment.ParticipationOthersFragment;
import com.telvivo.sztw.fragment.SunOrderOthersFragment;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.FragmentSwitcher;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.widget.CenterRadioButton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 其他人的个人中心
 */
public class PersonalCenterOthersActivity extends BaseActivity3 implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "PersonalCenterOthersActivity";
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * Id of the user being shown; -1 when the launching intent lacks the extra, and 0 if there is
     * no intent at all since the field keeps its default. It is sent in the profile request and
     * passed to the circle tab.
     */
    public int mUserId;
    private ImageView civ_head_portrait;
    private TextView tv_nicName;
    private TextView tv_constellation;
    private TextView tv_autograph;
    private RadioGroup mTabGroup;
    private OthersFragmentSwitcher mOthersFragmentSwitcher;
    /**
     * Profile from the server; null until a successful response arrives, so an avatar tap before
     * then puts null into the userInfo extra.
     */
    private UserInfoVO bean;

    @Override
    protected Fragment getFragment() {
        return null;
    }

    /**
     * Maps tab positions to fragments for FragmentSwitcher, whose toggle receives the index of the
     * checked tab.
     */
    private class OthersFragmentSwitcher extends FragmentSwitcher {
        public OthersFragmentSwitcher(FragmentManager fm, int containerId) {
            super(fm, containerId);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            // Positions follow the order of the radio buttons in tabGroup: 0
            // ParticipationOthersFragment, 1 SunOrderOthersFragment, 2 CircleItemFragment for
            // mUserId, 3 EquipmentOthersFragment; any other index yields null.
            switch (position) {
                case 0:
                    fragment = new ParticipationOthersFragment();
                    break;
                case 1:
                    fragment = new SunOrderOthersFragment();
                    break;
                case 2:
                    fragment = CircleItemFragment.newInstance(CircleItemFragment.TYPE_OTHERS, -1, mUserId);
                    break;
                case 3:
                    fragment = new EquipmentOthersFragment();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            mUserId = intent.getIntExtra(EXTRA_USER_ID, -1);
        }
        setContentView(R.layout.activity_personal_center_others);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.fh);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.personal_center_title));
        // The switcher must exist before the first tab is toggled, because the checked-change
        // callback calls it.
        mOthersFragmentSwitcher = new OthersFragmentSwitcher(getSupportFragmentManager(),
                R.id.fragmentContainer);
        mTabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        // Every child of tabGroup is cast to CenterRadioButton, so the layout must hold only such
        // buttons. Listeners are attached before the first button is toggled, so that first check
        // reaches onCheckedChanged and shows position 0.
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            CenterRadioButton rb = (CenterRadioButton) mTabGroup.getChildAt(i);
            rb.setOnCheckedChangeListener(this);
        }
        ((RadioButton) mTabGroup.getChildAt(0)).toggle();
        civ_head_portrait = (ImageView) findViewById(R.id.civ_head_portrait);
        tv_nicName = (TextView) findViewById(R.id.tv_nicName);
        tv_constellation = (TextView) findViewById(R.id.tv_constellation);
        tv_autograph = (TextView) findViewById(R.id.tv_autograph);
        civ_head_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterOthersActivity.this,OthersPersonalProfilesActivity.class);
                intent.putExtra("userInfo", bean);
                startActivity(intent);
            }
        });
        // The request starts last, after all header views are found, so setViewData can fill them
        // whenever the callback runs.
        getOtherInfo();
    }

    private void getOtherInfo(){
        HashMap<String,Object> params = new HashMap<>();
        Communications.stringGetRequest(false, params, "https://server.example:8989/people/" + mUserId, TAG,
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // key 1 means success and key 0 shows a failure toast; any other value is
                        // ignored and the header stays empty.
                        int key = JSONUtil.getInt(response, "key");
                        switch (key) {
                            case 0:// 获取用户信息失败
                                showTost("获取用户信息失败", Toast.LENGTH_SHORT);
                                break;
                            case 1:// 获取用户信息成功

                                JSONObject data = JSONUtil.getJSONObject(response, "data");
                                // The data object is turned back into JSON text so
                                // JSONUtil.fromJson can map it onto UserInfoVO, and the header is
                                // filled from the result.
                                bean = JSONUtil.fromJson(data.toString(), UserInfoVO.class);
                                setViewData();
                                break;
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        // Network errors and not-logged-in replies only call inVisiableLoading; no
                        // message is shown and bean is left unchanged.
                        inVisiableLoading();
                    }

                    @Override
                    public void onUnLogin() {
                        inVisiableLoading();
                    }
                });
    }

    /**
     * Copies bean into the header and does nothing while bean is null.
     */
    private void setViewData(){
        if (bean != null){
            Communications.setNetImage(bean.getUser_pic(), civ_head_portrait, 1);
            tv_nicName.setText(bean.getUsername());

            // Sex 1 puts the boy icon after the name; every other value, such as 0 or 2, gets the
            // gerenzhongxin_xingbie icon.
            if (bean.getSex() == 1) {
                tv_nicName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
            } else {
                tv_nicName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gerenzhongxin_xingbie, 0);
            }
            // The constellation line always shows this fixed text rather than a value from bean.
            tv_constellation.setText("摩羯座");
            tv_autograph.setText(bean.getSignature());
        }
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mOthersFragmentSwitcher.toggle(mTabGroup.indexOfChild(buttonView));
        }
    }
}
