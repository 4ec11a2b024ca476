/*
 * Shows a tip built from the current user's phone number and offers a link to the forget-password
 * screen. ButterKnife fills the tip view and wires the link's click to gotoForgetPassword.
 */
package me.velvofen.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.SolsatorSdk;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.login.ForgetPasswordAndValidation;
import me.velvofen.util.ActivityNavigator;

public class VelvofenWebActivity extends BaseActivity {

    @BindView(R.id.tv_web_velvofen_tips)
    TextView mTipsTV;

    @Override
    public String getPageName() {
        return "VelvofenWebActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_velvofen_web);
        setupToolbar(R.string.discover_title_web);

        // Binding must follow setContentView so the views exist. The next line uses mTipsTV, which
        // stays null until this call.
        ButterKnife.bind(this);

        // Assumes SolsatorSdk.currentUser is set whenever this screen opens.
        mTipsTV.setText(Html.fromHtml(getString(R.string.at_web_velvofen_tip, SolsatorSdk.currentUser.getPhone())));
    }

    /**
     * Wired by VelvofenWebActivity_ViewBinding through a debouncing listener.
     */
    @OnClick(R.id.tv_web_velvofen_forget_password)
    public void gotoForgetPassword(){
        ActivityNavigator.startIntent(this, new Intent(this, ForgetPasswordAndValidation.class), 0, false);
    }

}
