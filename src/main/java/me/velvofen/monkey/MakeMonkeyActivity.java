/*
 * Plays a set of staggered animations on heart, monkey and cloud images once onCreate has inflated
 * the layout and bound the views. The start button opens MonkeyDialogFragment. The close button
 * and the back key both finish the activity with a zoom-out transition. ButterKnife.bind fills the
 * view fields, so both animation methods depend on that call having run first.
 */
package me.velvofen.monkey;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

public class MakeMonkeyActivity extends BaseActivity {
    @BindView(R.id.monkey_index_cloud)
    ImageView mMonkeyIndexCloud;
    @BindView(R.id.monkey_index_heart1)
    ImageView mMonkeyIndexHeart1;
    @BindView(R.id.monkey_index_heart2)
    ImageView mMonkeyIndexHeart2;
    @BindView(R.id.monkey_index_heart3)
    ImageView mMonkeyIndexHeart3;
    @BindView(R.id.monkey_index_monkey)
    ImageView mMonkeyIndexMonkey;

    private void startHeartAnimations() {
        // The same resource is loaded into three separate Animation objects, so each heart keeps
        // its own animation state while they start at different times.
        Animation heart1Animation = AnimationUtils.loadAnimation(this, R.anim.monkey_fade_index_heart);
        final Animation heart2Animation = AnimationUtils.loadAnimation(this, R.anim.monkey_fade_index_heart);
        final Animation heart3Animation = AnimationUtils.loadAnimation(this, R.anim.monkey_fade_index_heart);
        this.mMonkeyIndexHeart1.startAnimation(heart1Animation);
        // The hearts start at 0, 500 and 700 ms, each posted on its own view, so the runnables run
        // on the UI thread.
        this.mMonkeyIndexHeart2.postDelayed(new Runnable() {
            @Override
            public void run() {
                MakeMonkeyActivity.this.mMonkeyIndexHeart2.startAnimation(heart2Animation);
            }
        }, 500);
        this.mMonkeyIndexHeart3.postDelayed(new Runnable() {
            @Override
            public void run() {
                MakeMonkeyActivity.this.mMonkeyIndexHeart3.startAnimation(heart3Animation);
            }
        }, 700);
    }

    private void startMonkeyAnimations() {
        this.mMonkeyIndexMonkey.startAnimation(AnimationUtils.loadAnimation(this, R.anim.monkey_index_monkey));
        // The cloud starts 400 ms after the monkey, and its animation is loaded only when the
        // runnable runs.
        this.mMonkeyIndexCloud.postDelayed(new Runnable() {
            @Override
            public void run() {
                MakeMonkeyActivity.this.mMonkeyIndexCloud.startAnimation(AnimationUtils.loadAnimation(MakeMonkeyActivity.this, R.anim.monkey_index_cloud));
            }
        }, 400);
    }

    @Override
    public String getPageName() {
        return "MakeMonkeyActivity";
    }

    @OnClick({2131296905})
    protected void close() {
        // overridePendingTransition follows finish so it replaces the default exit animation with
        // slide_none and zoom_out.
        finish();
        overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through close so it leaves with the same transition instead of the
        // default one.
        close();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_make_monkey);
        // Must come before the animation calls, which dereference the bound ImageView fields.
        ButterKnife.bind(this);
        startHeartAnimations();
        startMonkeyAnimations();
    }

    @OnClick({2131296911})
    protected void showPickDialog() {
        // Uses the framework fragment manager and tags the dialog with its class name.
        new MonkeyDialogFragment().show(getFragmentManager(), "MonkeyDialogFragment");
    }
}
