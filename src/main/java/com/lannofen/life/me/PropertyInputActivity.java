/*
 * Edits a single text value for another screen. The caller supplies the top-bar title in
 * "intent_title" and the starting text in "intent_value". Save returns the text under
 * "intent_value" with RESULT_OK and closes, but only when the field is not empty.
 */
package com.lannofen.life.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;

/**
 * 通用属性输入页面
 */
public class PropertyInputActivity extends BaseActivity implements View.OnClickListener {

	private EditText inputField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		
		TextView title = (TextView)findViewById(R.id.top_bar_title);
		View backView = findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new PropertyBackListener(this));
		
		TextView saveButton = (TextView)findViewById(R.id.next);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.save);
		saveButton.setOnClickListener(this);
		
		inputField = (EditText)findViewById(R.id.input);
		
		Intent intent = getIntent();
		String value = intent.getStringExtra("intent_value");
		String text = intent.getStringExtra("intent_title");
		// A null extra leaves the field empty rather than failing.
		inputField.setText(value);
		title.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {  // 下一步，提交
			String value = inputField.getText().toString();
			// Empty input keeps the screen open and sets no result, so this button never hands
			// back an empty string.
			if (!TextUtils.isEmpty(value)) {
				Intent intent = new Intent();
				intent.putExtra("intent_value", value);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
