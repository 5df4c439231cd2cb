/*
 * Shows another user's profile (avatar, name, sex, signature and level label) from a UserInfoVO
 * passed in the hosting activity's intent under "userInfo". getIntentData must fill bean before
 * initView runs, because initView fills the views only when bean is non-null. loadData does
 * nothing, so no network request is made.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.UserInfoVO;

/**
 * 他人个人主页界面
 */
public class OthersPersonalProfileFragment extends BaseFragment {
    private final static String TAG = "OthersPersonalProfileFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private UserInfoVO bean;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_personal_profiles_others, container, false);
    }

    @Override
    protected void getIntentData() {
        // If the extra is absent, bean stays null and initView leaves every view in its layout
        // default.
        bean=(UserInfoVO)getActivity().getIntent().getSerializableExtra("userInfo");
    }

    @Override
    protected void initView(View rootView) {
        if (bean!=null){
            ImageView head = (ImageView) rootView.findViewById(R.id.head);

            TextView user_name = (TextView) rootView.findViewById(R.id.username);
            TextView sex = (TextView) rootView.findViewById(R.id.sex);
            TextView sign = (TextView) rootView.findViewById(R.id.sign);
            TextView level = (TextView) rootView.findViewById(R.id.level);
            Communications.setNetImage(bean.getUser_pic(),head,1);
            user_name.setText(bean.getUsername());
            // A sex value of 1 shows "男" (male); every other value, including 0 or an unset field,
            // shows "女" (female).
            if (bean.getSex()==1){
                sex.setText("男");
            }else {
                sex.setText("女");
            }
            sign.setText(bean.getSignature());
            String[] levels=getResources().getStringArray(R.array.level);
            // Levels are 1-based: level 1 reads index 0 of R.array.level, and level 3 reads index
            // 2. A level below 1 or above the array length throws.
            level.setText(levels[bean.getLevel()-1]);

        }
    }

    @Override
    protected void loadData() {

    }


}
