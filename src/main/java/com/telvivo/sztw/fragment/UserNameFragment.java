/*
 * Screen for editing the user name. It fills a text field with the name given to getInstance. When
 * the confirm menu item is tapped, it returns the trimmed new name as the host activity's result
 * and closes that activity. The old name travels in the fragment arguments and is read back in
 * onCreate. An empty entry only shows a toast and keeps the screen open.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivo.sztw.R;

/**
 * 更改用户名: edits the name and hands it back as "newUserName"; the caller saves it.
 */
public class UserNameFragment extends BaseFragment {
    private static final String TAG = "UserNameFragment";
    private static final String KEY_OLD_USER_NAME = "oldUserName";

    private EditText mEditText;
    private String mOldUserName;

    /**
     * @param oldUserName the current name shown for editing; may be null
     */
    public static UserNameFragment getInstance(String oldUserName) {
        Bundle args = new Bundle();
        args.putString(KEY_OLD_USER_NAME, oldUserName);
        UserNameFragment fragment = new UserNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the confirm item
        // never appears.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            mOldUserName = args.getString(KEY_OLD_USER_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_name, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mEditText = (EditText) rootView.findViewById(R.id.et_user_name);
        if (mOldUserName != null) {
            mEditText.setText(mOldUserName);
            // Puts the cursor after the old name, so typing appends to it instead of starting at
            // the front.
            mEditText.setSelection(mOldUserName.length());
        }
    }

    /**
     * Nothing is requested here; MyPersonalProfilesFragment posts the new name.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sure, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sure:
                // Trimmed before the check, so "  Tom " is returned as "Tom" and a name of only
                // spaces counts as empty.
                String newUserName = mEditText.getText().toString().trim();
                if (newUserName.length() == 0) {
                    getBaseActivity().showTost("用户名不能为空", Toast.LENGTH_SHORT);
                    break;
                }
                Intent data = new Intent();
                data.putExtra("newUserName", newUserName);
                // The host activity, not this fragment, carries the result, which goes to whoever
                // started that activity for a result.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
        }
        // Reached for every item, including after finish(), so the base class still sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }
}
