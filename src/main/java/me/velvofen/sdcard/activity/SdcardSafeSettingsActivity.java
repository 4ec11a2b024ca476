/*
 * Shares one layout and three text fields among the security-setting editors. Subclasses set the
 * title, adjust the fields and supply the TextInputCallback that handles input. onCreate sets the
 * layout, calls setupToolbar, binds views (which calls setupViews), and then creates the
 * presenter. The confirm button passes the old, new and confirmation text, in that order, to
 * onTextInput.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.sdcard.connect.TextInputCallback;

public abstract class SdcardSafeSettingsActivity extends BaseActivity {
    private TextInputCallback presenter;

    @BindView(R.id.main_title) public TextView mainTitle;
    @BindView(R.id.old_password) public TextView oldPassword ;
    @BindView(R.id.new_password) public TextView newPassword;
    @BindView(R.id.confirm_new_password) public TextView confirmNewPassword ;

    private void initPresenter() {
        presenter = createPresenter();
    }

    private void bindViews() {
        ButterKnife.bind(this);
        setupViews();
    }

    private String getOldPassword(){return oldPassword.getText().toString();}
    private String getNewPassword() {return newPassword.getText().toString();}
    private String getConfirmPassword() {return confirmNewPassword.getText().toString();}

    protected abstract void setupToolbar();
    protected abstract void setupViews();

    @OnClick(R.id.left)
    public void clickLeft(){finish();}

    @OnClick(R.id.button_sure)
    public void confirmButton(){
        // The text of all three fields is sent, including fields a subclass has hidden.
        presenter.onTextInput(getOldPassword(), getNewPassword(), getConfirmPassword());
    }

    protected abstract TextInputCallback createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_safe_settings);
        // setupToolbar runs before ButterKnife.bind, so subclasses must find the title with
        // findViewById instead of a bound field.
        setupToolbar();
        bindViews();
        initPresenter();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
