/*
 * Edits one line of text for a calling activity. start puts the title and the starting text in the
 * intent, and onCreate reads them back, placing the cursor after the text. Save sends the field's
 * text back with RESULT_OK, while back just finishes, so the caller gets RESULT_CANCELED with no
 * data.
 */
package com.cyveto.coplay.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.util.DisplayUtil;

/**
 * Edits one text. Save returns it to the caller as extra "result" (request 2010); back returns
 * nothing.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;

    /**
     * A null activity is ignored, and nothing starts.
     */
    public static void start(Activity activity, String title, String defaultText) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("default_text", defaultText);
            activity.startActivityForResult(intent, 2010);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.edit_title_bar));
        ((TextView) findViewById(R.id.edit_title)).setText(getIntent().getStringExtra("title"));
        contentEdit = (EditText) findViewById(R.id.edit_content);
        String text = getIntent().getStringExtra("default_text");
        // A null or empty default leaves the field empty. Otherwise setSelection puts the cursor
        // after the last character.
        if (!TextUtils.isEmpty(text)) {
            contentEdit.setText(text);
            contentEdit.setSelection(text.length());
        }
        findViewById(R.id.edit_back).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_back:
                finish();
                break;
            case R.id.edit_save:
                Intent data = new Intent();
                // An empty field still returns "" with RESULT_OK.
                data.putExtra("result", contentEdit.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
