/*
 * A screen for editing one piece of text that arrives in the "extra_text" extra along with an
 * integer "extra_text_type". The right toolbar button returns the edited text and the unchanged
 * type with RESULT_OK. The left button and back both return RESULT_CANCELED. Both paths hide the
 * soft keyboard before finishing.
 */
package me.velvofen.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

public class AddTextActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    private String text;
    private int textType;

    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        toolbar.findViewById(R.id.right).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getString(R.string.at_photostory_add_text_title));
        ((TextView) toolbar.findViewById(R.id.right)).setText(getString(R.string.done));
    }

    private void readIntent() {
        Intent intent = getIntent();
        this.text = intent.getStringExtra("extra_text");
        // Defaults to 0 when the caller sends no type. The value is never changed here, only
        // echoed back on done.
        this.textType = intent.getIntExtra("extra_text_type", 0);
    }

    private void initEditText() {
        this.editText = ((EditText) findViewById(R.id.edit));
        this.editText.setText(this.text);
        if (!TextUtils.isEmpty(this.text)) {
            // Puts the cursor after the existing text. The check skips null text, whose length()
            // would throw.
            this.editText.setSelection(this.text.length());
        }
    }

    private void hideKeyboardAndFinish() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Each check guards the next call: with no focused view or no window token there is no
        // keyboard to hide, and getWindowToken would fail on a null focus.
        if ((inputMethodManager.isActive()) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        finish();
    }

    private void cancelAndFinish() {
        // The caller gets no text back.
        setResult(RESULT_CANCELED);
        hideKeyboardAndFinish();
    }

    @Override
    public String getPageName() {
        return "AddTextActivity";
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks from views other than the two toolbar buttons are ignored.
            default:
                return;
            case R.id.right:
                Intent intent = new Intent();
                intent.putExtra("extra_text", this.editText.getText().toString());
                intent.putExtra("extra_text_type", this.textType);
                // The edited text, possibly empty, goes back with the type that came in.
                setResult(RESULT_OK, intent);
                hideKeyboardAndFinish();
                return;
            case R.id.left:
                cancelAndFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        initToolbar();
        // Must run before initEditText, which fills the field from the text read here.
        readIntent();
        initEditText();
    }
}
