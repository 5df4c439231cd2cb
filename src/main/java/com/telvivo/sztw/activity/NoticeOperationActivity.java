/*
 * Shows a title and content form and posts it as a circle notice when the save menu item is
 * tapped. onCreate reads the action, circle id and notice id from the intent and fills the form
 * when editing. saveNotice checks the fields, sends the request and ends the screen with a result
 * once the server accepts it. The request carries TAG, which onDestroy uses to cancel it.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.NoticeVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加或编辑圈子公告。"action_notion" 为 0 时添加，为 1 时编辑 "notice"。
 * 保存成功后以 RESULT_OK 返回保存后的 "notice" 和原来的 "action_notion"。
 */
public class NoticeOperationActivity extends BaseActivity2 {
    private static final String TAG = "NoticeOperationActivity";
    /**
     * Add and edit are the only two values; anything other than 1 is treated as add by the title
     * and the request.
     */
    private static final int ACTION_ADD = 0;
    private static final int ACTION_EDIT = 1;

    private int mAction;
    private int mCircleId;
    /**
     * The notice_id extra takes precedence; without it, the id comes from the notice object when
     * editing.
     */
    private int mNoticeId;
    private EditText et_title;
    private EditText et_content;

    /**
     * Null, the form is part of this activity's own layout.
     */
    @Override
    protected Fragment getFragment() {
        return null;
    }

    @Override
    protected String getToolbarTitle() {
        return mAction == ACTION_EDIT ? "编辑公告" : "添加公告";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before the base setup so getToolbarTitle, which depends on mAction, already sees
        // the right action.
        mAction = intent.getIntExtra("action_notion", ACTION_ADD);
        mCircleId = intent.getIntExtra("circleId", -1);
        mNoticeId = intent.getIntExtra("notice_id", -1);
        setContentView = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_operation);
        init();
        init2();

        et_title = (EditText) findViewById(R.id.et_notice_title);
        et_content = (EditText) findViewById(R.id.et_notice_content);
        NoticeVO notice = (NoticeVO) intent.getSerializableExtra("notice");
        // Prefilled only on first creation; after a recreation the EditTexts restore what the user
        // typed, and refilling would overwrite it.
        if (mAction == ACTION_EDIT && notice != null && savedInstanceState == null) {
            et_title.setText(notice.getTitle());
            et_content.setText(notice.getContent());
            if (mNoticeId == -1) {
                mNoticeId = notice.getId();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveNotice();
        }
        // The base handler still runs for every item, save included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refuses an empty title or content, otherwise posts the notice to the circle.
     */
    private void saveNotice() {
        // Trimmed first, so a field holding only spaces counts as empty and is refused.
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showTost("公告标题不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showTost("公告内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        String token = OtherUtil.getToken(this);
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        if (mAction == ACTION_EDIT) {
            // Only edits name the notice to change, e.g. id 7 is sent as the string "7"; adds send
            // title and content alone.
            params.put("announce_id", "" + mNoticeId);
        }
        // %1$d puts the circle id into the path.
        String url = String.format("https://api.example:8989/user/circles/%1$d/announce", mCircleId);
        // The progress shown here is dismissed in every one of the three callbacks below.
        showProgress(TAG);
        Communications.stringRequestData(true, false, token, params, url, Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + response.toString());
                dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                JSONObject data = JSONUtil.getJSONObject(response, "data");
                // Success needs key 1 and a data object. The result carries the notice parsed from
                // data along with the unchanged action, so the caller can tell an added notice
                // from an edited one.
                if (key == 1 && data != null) {
                    NoticeVO noticeVO = JSONUtil.fromJson(data.toString(), NoticeVO.class);
                    Intent result = new Intent();
                    result.putExtra("notice", noticeVO);
                    result.putExtra("action_notion", mAction);
                    setResult(RESULT_OK, result);
                    showTost("保存成功", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    // On failure the screen stays open with the form intact, so the user can save
                    // again.
                    showTost("公告保存失败，请重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + errorInfo);
                dismissProgerss();
                showTost("公告保存失败，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
                dismissProgerss();
                // A lost login gets the login prompt instead of a failure toast.
                showLoginSnackbar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels requests carrying TAG, the tag saveNotice sends with.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }
}
