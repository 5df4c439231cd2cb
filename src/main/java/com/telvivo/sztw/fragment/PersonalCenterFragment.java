/*
 * Shows a profile header and rows that lead into account screens, and fades the toolbar as the
 * page scrolls. On every resume it checks the stored token and the cached MyApplication.userInfo
 * to choose between the filled header and a login prompt. The login prompt, the avatar and the
 * rows share one onClick. Apart from the login prompt, these views do nothing but show a login
 * snackbar when no token is stored, while the settings button and menu item open settings without
 * that check. The scroll view reports an alpha that is applied to the toolbar, and the scroll
 * view's own alpha is saved and restored with the instance state.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CircleCreatedMyActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.MessageActivity;
import com.telvivo.sztw.activity.MyAddressActivity;
import com.telvivo.sztw.activity.MyCollectionActivity;
import com.telvivo.sztw.activity.MyEquipmentActivity;
import com.telvivo.sztw.activity.MyOrderActivity;
import com.telvivo.sztw.activity.MyPersonalProfilesActivity;
import com.telvivo.sztw.activity.ParticipationRecordActivity;
import com.telvivo.sztw.activity.SettingsActivity;
import com.telvivo.sztw.activity.ShareActivity;
import com.telvivo.sztw.activity.SignActivity;
import com.telvivo.sztw.activity.SunOrderRecordActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.MyScrollView;

public class PersonalCenterFragment extends BaseFragment implements MyScrollView.OnScrollChangeListener{
    private static final String TAG = "PersonalCenterFragment";
    /**
     * Bundle key for the alpha saved in onSaveInstanceState and read back in onViewStateRestored.
     */
    private static final String KEY_TOOLBAR_ALPHA = "toolbar_alpha";

    private Toolbar mToolbar;
    private ImageButton mSettings;
    private ImageView  civ_head_portrait, iv_gender, iv_constellation;//头像  性别  等级
    private TextView tv_autograph, tv_constellation;//qianming  dengji
    private TextView tv_nicName;//昵称
    private MyScrollView mScrollView;

    private ViewGroup mMyOrder, mParticipation_record, mSun_record, mMyGroup;
    private TextView unlogin_layout;
    private RelativeLayout  login_layout;


    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initView(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_pc);
        mScrollView = (MyScrollView) rootView.findViewById(R.id.myScrollView);
        // Makes onScrollChanged receive each scroll change together with the alpha the scroll view
        // computes.
        mScrollView.setScrollChangeListener(this);
        mSettings = (ImageButton) rootView.findViewById(R.id.imgBtn_settings);
        // The settings button has its own listener, so it opens settings whether or not a token is
        // stored.
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        civ_head_portrait = (ImageView) rootView.findViewById(R.id.civ_head_portrait);
        // Passing this works because the base class supplies View.OnClickListener; the onClick
        // override below sorts clicks by view id.
        civ_head_portrait.setOnClickListener(this);
        tv_nicName = (TextView) rootView.findViewById(R.id.tv_nicName);
        iv_gender = (ImageView) rootView.findViewById(R.id.iv_gender);
        iv_constellation = (ImageView) rootView.findViewById(R.id.iv_constellation);
        tv_constellation = (TextView) rootView.findViewById(R.id.tv_constellation);
        tv_autograph = (TextView) rootView.findViewById(R.id.tv_autograph);
        TextView tv_sign = (TextView) rootView.findViewById(R.id.tv_sign);
        tv_sign.setOnClickListener(this);
        mMyOrder = (ViewGroup) rootView.findViewById(R.id.my_order);
        mMyOrder.setOnClickListener(this);
        mParticipation_record = (ViewGroup) rootView.findViewById(R.id.participation_record);
        mParticipation_record.setOnClickListener(this);
        mSun_record = (ViewGroup) rootView.findViewById(R.id.sun_record);
        mSun_record.setOnClickListener(this);
        mMyGroup = (ViewGroup) rootView.findViewById(R.id.my_group);
        mMyGroup.setOnClickListener(this);
        ViewGroup my_dynamics = (ViewGroup) rootView.findViewById(R.id.my_dynamics);
        my_dynamics.setOnClickListener(this);
        ViewGroup my_equipment = (ViewGroup) rootView.findViewById(R.id.my_equipment);
        my_equipment.setOnClickListener(this);
        // Rows that need no field are wired straight away; they still go through the same token
        // check in onClick.
        rootView.findViewById(R.id.my_collection).setOnClickListener(this);
        rootView.findViewById(R.id.receiving_address).setOnClickListener(this);
        ViewGroup invite_friends = (ViewGroup) rootView.findViewById(R.id.invite_friends);
        invite_friends.setOnClickListener(this);
        login_layout = (RelativeLayout) rootView.findViewById(R.id.login_layout);
        unlogin_layout = (TextView) rootView.findViewById(R.id.unlogin_layout);
        unlogin_layout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the host to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_personal_center, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }
    /**
     * Picks one of three states: no token shows the default avatar, an empty signature and the
     * login prompt; a token with no cached user also shows the prompt but leaves the header views
     * as they were; a token with a cached user fills the header and shows it.
     */
    private void initLoginLayout(){
        // Logs only whether a token is stored, never its value.
        LogUtil.LogE(TAG, "TOKEN------------->" + (Utils.isEmpty(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN)) ? "empty" : "set"));
        if (!Utils.isEmpty(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN))){
            if (MyApplication.userInfo == null){
                login_layout.setVisibility(View.GONE);
                unlogin_layout.setVisibility(View.VISIBLE);
            } else {
                setViewData();
                login_layout.setVisibility(View.VISIBLE);
                unlogin_layout.setVisibility(View.GONE);
            }

        } else {
            // Resets the avatar and signature so that after logout the previous user's header does
            // not stay in the views.
            civ_head_portrait.setImageResource(R.drawable.img_head_def);
            tv_autograph.setText("");
            login_layout.setVisibility(View.GONE);
            unlogin_layout.setVisibility(View.VISIBLE);

        }
    }
    private void setViewData(){
        Communications.setNetImage(MyApplication.userInfo.getUser_pic(), civ_head_portrait,1);
        tv_nicName.setText(MyApplication.userInfo.getUsername());
        // A sex value of 1 selects the boy drawable; every other value, including 0, selects the
        // other drawable.
        if (MyApplication.userInfo.getSex() ==1){
            iv_gender.setImageResource(R.drawable.boy);
        }else {
            iv_gender.setImageResource(R.drawable.gerenzhongxin_xingbie);
        }
        iv_constellation.setImageResource(R.drawable.gerenzhongxin_dengji);
        String[] levels = getResources().getStringArray(R.array.level);
        // Levels are 1-based, so level 3 shows levels[2]; the level must lie between 1 and the
        // array's length.
        tv_constellation.setText(levels[MyApplication.userInfo.getLevel() - 1]);
        tv_autograph.setText(MyApplication.userInfo.getSignature());

    }

    @Override
    public void onResume() {
        // Runs before super.onResume, on every resume, so the header reflects a login or profile
        // change made on another screen.
        initLoginLayout();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mScrollView) {
            Log.e(TAG, "*************************onSaveInstanceState--->" + mScrollView.getAlpha());
            // Stores the scroll view's current alpha; this is skipped if the scroll view was never
            // set up.
            outState.putFloat(KEY_TOOLBAR_ALPHA, mScrollView.getAlpha());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mScrollView != null) {
            Log.e(TAG, "*************************onViewStateRestored--->" + mScrollView.getAlpha());
           if (savedInstanceState != null ){
               // Bundle.getFloat returns 0 when the key is absent, which would leave the scroll
               // view fully transparent.
               mScrollView.setAlpha(savedInstanceState.getFloat(KEY_TOOLBAR_ALPHA));
           }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.personal_center, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            default:
                break;

        }
        // Settings is opened here, but the result still comes from the base class, so other
        // handlers also see the item.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        // The base class handling runs before the id checks below.
        super.onClick(v);

        // The login prompt must open the login screen without the token check that guards every
        // other view.
        if(v.getId() == R.id.unlogin_layout){
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }else {
            // An empty token shows the base activity's login snackbar and opens nothing.
            if (Utils.isEmpty(PreferencesUtils.getString(getActivity().getApplicationContext(),PreferencesUtils.KEY_TOKEN ) ) ){
                getBaseActivity().showLoginSnackbar();
            }else{

                switch (v.getId()) {
                    case R.id.civ_head_portrait:
                        startActivity(new Intent(getActivity(), MyPersonalProfilesActivity.class));
                        break;
                    case R.id.participation_record:
                        startActivity(new Intent(getActivity(), ParticipationRecordActivity.class));
                        break;
                    case R.id.sun_record:

                        startActivity(new Intent(getActivity(), SunOrderRecordActivity.class));
                        break;
                    case R.id.tv_sign:
                        startActivity(new Intent(getActivity(), SignActivity.class));
                        break;
                    case R.id.my_order:
                        startActivity(new Intent(getActivity(), MyOrderActivity.class));
                        break;
                    case R.id.my_group:
                        startActivity(new Intent(getActivity(), CircleCreatedMyActivity.class));
                        break;
                    case R.id.my_dynamics:
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                        break;

                    case R.id.my_collection:
                        startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                        break;
                    case R.id.my_equipment:
                        startActivity(new Intent(getActivity(), MyEquipmentActivity.class));
                        break;
                    case R.id.receiving_address:
                        startActivity(new Intent(getActivity(), MyAddressActivity.class));
                        break;
                    case R.id.invite_friends:
                        startActivity(new Intent(getActivity(), ShareActivity.class));
                        break;

                    default:
                        break;
                }
            }

        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, float alphaPercent) {
        // The alpha is computed by MyScrollView from the scroll position and copied to the toolbar
        // unchanged.
        mToolbar.setAlpha(alphaPercent);
    }
}
