/*
 * Screen for editing an announcement text. It fills the input from the intent_announce extra of
 * the launching intent. Its save button returns the edited text under the same key with RESULT_OK,
 * then finishes.
 */
package com.lannofen.life.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;

public class EditAnnounceActivity extends BaseActivity implements View.OnClickListener {

    private EditText input;

    @Override
    public void onClick(View v) {

        // Only the save button is registered with this listener, so any other id falls through
        // without action.
        switch (v.getId()) {
        case R.id.next:
            String announce = input.getText().toString();

            Intent result = new Intent();
            // This uses the same key as the incoming extra, so the caller reads the edited text
            // back where it sent the original.
            result.putExtra("intent_announce", announce);

            setResult(RESULT_OK, result);

            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_announce);

        View back = this.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new EditAnnounceBackListener(EditAnnounceActivity.this));

        ((TextView) this.findViewById(R.id.top_bar_title)).setText(R.string.profile_announce);

        TextView right = ((TextView) this.findViewById(R.id.next));
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.save);
        right.setOnClickListener(this);

        input = (EditText) this.findViewById(R.id.input);

        Intent intent = this.getIntent();

        if (intent != null) {
            // A missing extra gives null, which TextView shows as an empty field.
            input.setText(intent.getStringExtra("intent_announce"));
        }
    }

}
