/*
 * Provides a bottom editing panel for a caption and its signature line drawn on a frame, with
 * toolbar buttons for alignment, incline, font size, keyboard and font choice, plus history and
 * font lists. show() copies the current styles from StyleManager and the frame's font id, then
 * creates or re-shows a QuatrainView. That view calls back onEditLayout with the frame rectangles,
 * and the layout methods then build a container holding two EditTexts, a tip line and a clear
 * button, with sizes scaled from those rectangles. Toolbar actions change only the local TextStyle
 * copies and fontId. confirm() writes them to StyleManager, CaptionRenderer and FontManager, while
 * cancel() drops them. Both then close the editor, and QuatrainView's onEditCommit reports the
 * outcome to the EditLayoutListener from the shared state and changed fields.
 */
package me.velvofen.quatrain.widget.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.model.QuatrainFont;
import com.solsator.sdk.util.ImageHelper;
import com.solsator.sdk.util.PreferenceUtil;

import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.quatrain.adapter.HistoryAdapter;
import me.velvofen.quatrain.adapter.TypefaceAdapter;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.quatrain.caption.DataManager;
import me.velvofen.quatrain.caption.FontManager;
import me.velvofen.quatrain.caption.StyleManager;
import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.history.TextStyle;
import me.velvofen.quatrain.widget.ButtonAnole;
import me.velvofen.quatrain.widget.QuatrainView;

/**
 * Keyboard show, change and hide events come in through the AutoHeightLayout overrides near the
 * end, and they move the QuatrainView so the frame stays above the keyboard.
 */
public class EditLayout extends AutoHeightLayout {
    /**
     * Scales maxTextSize by value/base, so an editor 300 px wide over a 600 px frame side with a
     * 40 px font gets 20 px. A zero base gives an infinite or NaN float rather than an exception.
     */
    private float scaleTextSize(float value, float base, float maxTextSize) {
        float ratio = value / base;
        return maxTextSize * ratio;
    }

    /**
     * Maps an alignment to the background index of alignButton, in the order the align drawables
     * are registered in initViews: LEFT is 0 (also the default), CENTER is 1 and RIGHT is 2.
     */
    private int alignIndex(Paint.Align align) {
        switch (align) {
            case LEFT:
            default:
                return 0;

            case CENTER:
                return 1;

            case RIGHT:
                return 2;

        }
    }

    /**
     * Builds the white container once and reuses it on later layouts, only updating its height. It
     * is pinned to the bottom of editContentLayout, so show() must have set editContentLayout
     * before the first layout.
     */
    private void setupContainer(float height) {
        RelativeLayout.LayoutParams params;
        if (containerLayout == null) {
            containerLayout = new RelativeLayout(getContext());
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)height);
        } else {
            params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            params.height = (int)height;
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayout.setBackgroundColor(Color.WHITE);
        // After removeViews the container has no parent, so the next layout adds it again instead
        // of only updating its params.
        if (containerLayout.getParent() != null) {
            containerLayout.setLayoutParams(params);
        } else {
            editContentLayout.addView(containerLayout, params);
        }
    }

    /**
     * The offset passed on is containerHeight minus the toolbar height minus translationY: 1800 -
     * 120 - 700 gives 980. isFixed picks applyEditOffset over updateEditOffset.
     */
    private void offsetQuatrainView(float translationY, boolean isFixed) {
        float toolsBarHeight = getContext().getResources().getDimension(R.dimen.quatrain_edit_tool_bar_height);
        if (isFixed) {
            quatrainView.applyEditOffset(containerHeight - toolsBarHeight - translationY);
        } else {
            quatrainView.updateEditOffset(containerHeight - toolsBarHeight - translationY);
        }
    }

    private void setEditBackgrounds(int quatrainColor, int signColor) {
        if (quatrainEditText != null) {
            quatrainEditText.setBackgroundColor(quatrainColor);
        }
        if (signEditText != null) {
            signEditText.setBackgroundColor(signColor);
        }
    }

    /**
     * Inflates the panel into this view and wires every button. The drawable id arrays given to
     * each ButtonAnole are the ids clickListener later switches on, so the two must be kept in
     * step.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quatrain_edit_layout, this);

        styleLayout = (LinearLayout) findViewById(R.id.ll_quatrain_edit_style);

        contentRecyclerView = (RecyclerView) findViewById(R.id.rv_quatrain_edit_content);
        layoutManager = new LinearLayoutManager(getContext());
        contentRecyclerView.setLayoutManager(layoutManager);

        setAutoHeightLayoutView((LinearLayout) findViewById(R.id.ll_auto_area));
        titleTextView = (TextView) findViewById(R.id.tv_quatrain_edit_title);
        alignButton = (ButtonAnole) findViewById(R.id.bt_quatrain_edit_align);
        // updateStyleButtons sets this button's index with alignIndex, so this left, center, right
        // order must match the indices that alignIndex returns.
        alignButton.setBackground(new int[] {
                R.drawable.at_quatrain_edit_btn_align_left,
                R.drawable.at_quatrain_edit_btn_align_center,
                R.drawable.at_quatrain_edit_btn_align_right
        });
        alignButton.setOnAneleButtonClickListener(clickListener);

        inclineButton = (ButtonAnole) findViewById(R.id.bt_quatrain_edit_incline);
        // The index set from getIncline().value in updateStyleButtons selects from this array, so
        // this order pairs each Incline value with its drawable.
        inclineButton.setBackground(new int[] {
                R.drawable.at_quatrain_edit_btn_incline_left,
                R.drawable.at_quatrain_edit_btn_incline_none,
                R.drawable.at_quatrain_edit_btn_incline_right
        });
        inclineButton.setOnAneleButtonClickListener(clickListener);

        fontSizeButton = (ButtonAnole) findViewById(R.id.bt_quatrain_edit_font_size);
        // The index comes from the value of the font size chosen by StyleManager.getTextSizeOf,
        // which selects small, medium or large from this order.
        fontSizeButton.setBackground(new int[] {
                R.drawable.at_quatrain_edit_btn_font_s,
                R.drawable.at_quatrain_edit_btn_font_m,
                R.drawable.at_quatrain_edit_btn_font_l
        });
        fontSizeButton.setOnAneleButtonClickListener(clickListener);

        // Two states only: the keyboard drawable asks to type, and the font drawable asks to open
        // the font list. onKeyboardHide and show() switch between them directly.
        keyButton = (ButtonAnole) findViewById(R.id.bt_quatrain_edit_key);
        keyButton.setBackground(new int[] {
                R.drawable.at_quatrain_edit_btn_keyboard,
                R.drawable.at_quatrain_edit_btn_font
        });
        keyButton.setOnAneleButtonClickListener(clickListener);

        findViewById(R.id.bt_quatrain_edit_cancel).setOnClickListener(btnClickListener);
        findViewById(R.id.bt_quatrain_edit_done).setOnClickListener(btnClickListener);
        findViewById(R.id.bt_quatrain_edit_history).setOnClickListener(btnClickListener);

        reset();

        // The handler is created here so that showClearButton, which runs on every layout, can
        // post the delayed fade of the clear button.
        mHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FADE_OUT_CLEAR:
                        fadeOutClear();
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Does nothing until both editors and both styles exist. Classic horizontal frames ignore
     * alignment entirely.
     */
    private void setAlign(Paint.Align align, int gravity) {
        if (quatrainStyle == null || signStyle == null || frame == null || quatrainEditText == null || signEditText == null) {
            return;
        }
        if (frame.isClassicHorizontal()){
            return;
        }
        if (editTarget == EditTarget.QUATRAIN) {
            quatrainStyle.setAlign(align);
            quatrainEditText.setGravity(gravity);
        } else {
            signStyle.setAlign(align);
            signEditText.setGravity(gravity);
        }
        // Marks the frame as having a custom alignment. On cancel, onEditCommit restores the flag
        // that show() saved.
        frame.setCustomAlign(true);
    }

    /**
     * Creates the signature editor once with a generated id, because the caption editor is
     * positioned ABOVE that id. It then sizes and places the editor from signRect on each layout.
     */
    private void layoutSignEdit(RectF signRect, int topMargin, float frameTextSize) {
        RelativeLayout.LayoutParams params;
        if (signEditText == null) {
            signEditText = new EditText(getContext());
            signEditTextId = KeyboardHeightUtil.generateViewId();
            signEditText.setId(signEditTextId);
            signEditText.addTextChangedListener(textWatcher);
            signEditText.setOnTouchListener(touchListener);
            signEditText.setSingleLine();
            params = new RelativeLayout.LayoutParams((int) signRect.width(), (int) signRect.height());
        } else {
            params = (RelativeLayout.LayoutParams) signEditText.getLayoutParams();
            params.width = (int) signRect.width();
            params.height = (int) signRect.height();
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The container is bottom-aligned, so this bottom margin puts the signature editor
        // topMargin pixels above the container's bottom edge.
        params.bottomMargin = topMargin;
        params.leftMargin = (int) signRect.left;
        signEditText.setGravity(Gravity.CENTER);
        // The sign font size for the frame width is scaled by the editor width over frameTextSize.
        // For example, width 200 over a 100 px frame side with a 30 px sign font gives 60 px.
        float signSize = scaleTextSize(signRect.width(), frameTextSize, StyleManager.getInstance().getSignFontSize((int) frame.getSizeRect().width()));
        signEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, signSize);
        signEditText.setText(CaptionRenderer.getInstance().getSignText());

        // Replaces the CENTER gravity set above with the style's alignment. Each of the three
        // cases overwrites the whole gravity.
        switch (signStyle.getAlign()) {
            case LEFT:
                signEditText.setGravity(Gravity.LEFT);
                break;

            case CENTER:
                signEditText.setGravity(Gravity.CENTER_HORIZONTAL);
                break;

            case RIGHT:
                signEditText.setGravity(Gravity.RIGHT);
                break;
        }
        // Incline is shown by rotating the whole editor by the angle StyleManager derives from the
        // style.
        signEditText.setRotation(StyleManager.getHorizontalOffset(signStyle));
        signEditText.setPadding(0, 0, 0, 0);
        if (signEditText.getParent() != null) {
            signEditText.setLayoutParams(params);
        } else {
            containerLayout.addView(signEditText, params);
        }
    }

    /**
     * Must run after layoutSignEdit, because the ABOVE rule reads signEditText's id and the bottom
     * margin is the gap between the two rectangles.
     */
    private void layoutQuatrainEdit(RectF quatrainRect, RectF signRect, float wordsFrameSize) {
        RelativeLayout.LayoutParams params;
        if (quatrainEditText == null) {
            quatrainEditText = new EditText(getContext());
            quatrainEditTextId = KeyboardHeightUtil.generateViewId();
            quatrainEditText.setId(quatrainEditTextId);
            quatrainEditText.addTextChangedListener(textWatcher);
            quatrainEditText.setTextColor(Color.BLACK);
            quatrainEditText.setOnTouchListener(touchListener);
            params = new RelativeLayout.LayoutParams((int) quatrainRect.width(), (int) quatrainRect.height());
        } else {
            params = (RelativeLayout.LayoutParams) quatrainEditText.getLayoutParams();
            params.width = (int) quatrainRect.width();
            params.height = (int) quatrainRect.height();
        }
        params.addRule(RelativeLayout.ABOVE, signEditText.getId());
        // For example, a signature top of 900 and a caption bottom of 890 leave a 10 px gap below
        // the caption editor.
        params.bottomMargin = (int) (signRect.top - quatrainRect.bottom);
        params.leftMargin = (int) quatrainRect.left;
        // The caption lines are joined into one string for the editor. saveContent later splits
        // the edited text back into lines.
        String quatrainString = DataManager.joinLines(CaptionRenderer.getInstance().getCaptionLines());
        quatrainEditText.setText(quatrainString);
        // Updates lineTotalCount using the editor paint as it stands at this moment, which is
        // before the text size below is applied.
        countLines(quatrainString);
        // Same scaling as the signature: the frame's font size times the editor width over the
        // words frame side, so the editor previews the text at the scale of its rectangle.
        float flatFontSize = StyleManager.getInstance().getFontSizeForFrame((int) frame.getSizeRect().width(), frame);
        float quatrainSize = scaleTextSize(quatrainRect.width(), wordsFrameSize, flatFontSize);
        quatrainEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, quatrainSize);
        switch (StyleManager.getAlignOf(frame, quatrainStyle)) {
            case LEFT:
                quatrainEditText.setGravity(Gravity.LEFT);
                break;

            case CENTER:
                quatrainEditText.setGravity(Gravity.CENTER_HORIZONTAL);
                break;

            case RIGHT:
                quatrainEditText.setGravity(Gravity.RIGHT);
                break;
        }
        quatrainEditText.setRotation(StyleManager.getHorizontalOffset(quatrainStyle));
        quatrainEditText.setPadding(0, 0, 0, 0);
        if (quatrainEditText.getParent() != null) {
            quatrainEditText.setLayoutParams(params);
        } else {
            containerLayout.addView(quatrainEditText, params);
        }
    }

    /**
     * Used for classic horizontal frames, where the words and sign rectangles are laid sideways.
     * Each editor is the view width minus 20 px wide, and its height comes from the rectangle's
     * other side scaled to that width.
     */
    private void layoutForHorizontal(RectF clipRect, RectF wordsRect, RectF signRect) {
        int tipHeight = (int) getContext().getResources().getDimension(R.dimen.quatrain_edit_tip_height);
        float rightWid = getWidth() - 20;
        // With a 1080 px view, rightWid is 1060. A 40 x 200 sign rectangle gives a height of 40 *
        // 1060 / 200 = 212.
        float signHeight = signRect.width() * (rightWid / signRect.height());
        float space = 10;
        float right = space + rightWid;
        RectF signMargin = new RectF(space, clipRect.bottom - space - signHeight, right, clipRect.bottom - space);

        float quatrainHeight = wordsRect.width() * (rightWid / wordsRect.height());
        // The caption box sits 10 px above the signature box and is built the same way from
        // wordsRect.
        RectF quatrainMargin = new RectF(space, signMargin.top - space - quatrainHeight, right, signMargin.top - space);

        int handleSpace = 10;
        // The container height covers both editors, three 10 px gaps and the tip line.
        float effectHeight = signMargin.height() + quatrainMargin.height() + handleSpace * 3 + tipHeight;
        // lineWidth and lineHeight must be set before the editors are laid out, because countLines
        // and updateLineLimit wrap text at these sizes.
        lineWidth = (int) quatrainMargin.width();
        lineHeight = (int) quatrainMargin.height();
        setupContainer(effectHeight);
        // The frame sign and words heights are passed as the scaling base because the rectangles
        // are rotated here. The vertical layout passes widths instead.
        layoutSignEdit(signMargin, 10, frame.getSignFrameRect().height());
        layoutQuatrainEdit(quatrainMargin, signMargin, frame.getWordsFrameRect().height());

        showTipView(10, tipHeight);
        showClearButton();

        // Only the horizontal layout fades the container in.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        containerLayout.startAnimation(animation);
    }

    /**
     * The editor is made focusable in touch mode before requesting focus, so that the focus
     * request can take effect.
     */
    private void focusEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Only counts while the caption is the target. The text is wrapped with StaticLayout at
     * lineWidth, and the count of visual lines is stored for updateCountTip and the allowed line
     * limit.
     */
    private void countLines(String text) {
        if (editTarget != EditTarget.QUATRAIN || quatrainEditText == null || text == null) {
            return;
        }
        StaticLayout staticLayout = new StaticLayout(text, quatrainEditText.getPaint(), lineWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        lineTotalCount = staticLayout.getLineCount();
    }

    /**
     * onEditLayout passes the same fontId for both, because one font id serves the caption and the
     * signature.
     */
    private void applyFonts(String quatrainFontId, String singFontId) {
        setQuatrainTypeface(quatrainFontId);
        setSignTypeface(singFontId);
    }

    /**
     * Stores the chosen size in the target's style and resizes that editor. It then recounts lines
     * and recomputes the allowed line count, because a new size changes both, and refreshes the
     * tip.
     */
    private void setFontSize(TextStyle.FontSize largeSize) {
        if (quatrainStyle == null || signStyle == null || frame == null || quatrainEditText == null || signEditText == null) {
            return;
        }
        frame.setCustomFontSize(true);
        if (editTarget == EditTarget.QUATRAIN) {
            quatrainStyle.setFont(largeSize);
            updateQuatrainTextSize();
        } else {
            signStyle.setFont(largeSize);
            float realFontSize;
            // The scaling base is the sign frame width on vertical frames and its height on
            // classic horizontal ones, matching the sides used in the two layout methods.
            if (!frame.isClassicHorizontal()) {
                realFontSize = scaleTextSize(signEditText.getWidth(), frame.getSignFrameRect().width(), StyleManager.getFontSize(signStyle.getFont(), (int)frame.getSizeRect().width()));
            } else {
                realFontSize = scaleTextSize(signEditText.getWidth(), frame.getSignFrameRect().height(), StyleManager.getFontSize(signStyle.getFont(), (int)frame.getSizeRect().width()));
            }
            signEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realFontSize);
        }
        countLines(quatrainEditText.getText().toString());
        updateLineLimit();
        updateSignCount();
    }

    /**
     * Classic horizontal frames ignore incline. Otherwise the target editor is rotated at once to
     * preview the new incline.
     */
    private void setIncline(TextStyle.Incline incline) {
        if (quatrainStyle == null || signStyle == null || frame == null || quatrainEditText == null || signEditText == null) {
            return;
        }
        if (frame.isClassicHorizontal()){
            return;
        }
        if (editTarget == EditTarget.QUATRAIN) {
            quatrainStyle.setIncline(incline);
            quatrainEditText.setRotation(StyleManager.getHorizontalOffset(quatrainStyle));
        } else {
            signStyle.setIncline(incline);
            signEditText.setRotation(StyleManager.getHorizontalOffset(signStyle));
        }
    }

    /**
     * Brings the three style buttons in line with the given style after the target changes or the
     * editor opens.
     */
    private void updateStyleButtons(TextStyle style) {
        //设置字号按钮
        fontSizeButton.setCurrentBackgroundIndex(StyleManager.getTextSizeOf(frame, style).value);
        //设置倾斜按钮
        inclineButton.setCurrentBackgroundIndex(style.getIncline().value);
        //设置对齐按钮
        alignButton.setCurrentBackgroundIndex(alignIndex(StyleManager.getAlignOf(frame, style)));
    }

    /**
     * Shifts the QuatrainView by the stored keyboardHeight after it passes through
     * ImageHelper.measure. isNeedAnim reaches offsetQuatrainView as isFixed, and show() passes
     * false.
     */
    private void showToolbar(boolean isNeedAnim) {
        float toolbarHeight = ImageHelper.measure(getContext(), keyboardHeight);
        offsetQuatrainView(toolbarHeight, isNeedAnim);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Creates the tip line once and places it above the caption editor, so the caption editor must
     * already exist. The text set here is shown only until updateCountTip replaces it.
     */
    private void showTipView(int topMargin, int tipHeight) {
        RelativeLayout.LayoutParams params;
        if (tipView == null) {
            tipView = new TextView(getContext());
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tipHeight);
        } else {
            params = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        }
        params.addRule(RelativeLayout.ABOVE, quatrainEditText.getId());
        params.bottomMargin = topMargin;
        tipView.setBackgroundColor(0xE1FFFEF8);
        tipView.setText("this is edit tip.");
        tipView.setTextColor(0xFFFF5000);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(10);
        if (tipView.getParent() != null) {
            tipView.setLayoutParams(params);
        } else {
            containerLayout.addView(tipView, params);
        }
    }

    /**
     * Used for frames that are not classic horizontal. Each editor width is the smaller of the
     * view width minus 20 and the rectangle width, its height keeps the rectangle's ratio, and
     * both are centred across clipRect.
     */
    private void layoutForVertical(RectF clipRect, RectF wordsRect, RectF signRect) {
        int tipHeight = (int) getContext().getResources().getDimension(R.dimen.quatrain_edit_tip_height);

        float signRightWid = getWidth() - 20;
        // Example: with a 1080 px view and a 400 x 80 sign rectangle, the width stays 400 and the
        // height stays 80.
        if (signRightWid > signRect.width()) {
            signRightWid = signRect.width();
        }

        float signHeight = signRect.height() * (signRightWid / signRect.width());
        RectF signMargin = new RectF((clipRect.width() - signRightWid) / 2, clipRect.bottom - 10 - signHeight, (clipRect.width() + signRightWid) / 2, clipRect.bottom - 10);

        float quatrainRightWid = getWidth() - 20;
        if (quatrainRightWid > wordsRect.width()) {
            quatrainRightWid = wordsRect.width();
        }
        float quatrainHeight = wordsRect.height() * (quatrainRightWid / wordsRect.width());
        lineHeight = (int) quatrainHeight;
        // The caption box is given a fixed 200 px height above the signature. lineHeight keeps the
        // proportionally scaled height instead, and updateLineLimit reads that value.
        RectF quatrainMargin = new RectF((clipRect.width() - quatrainRightWid) / 2, signMargin.top - 10 - 200, (clipRect.width() + quatrainRightWid) / 2, signMargin.top - 10);

        int handleSpace = 10;
        float effectHeight = signMargin.height() + quatrainMargin.height() + 3 * handleSpace + tipHeight;
        lineWidth = (int) quatrainMargin.width();
        setupContainer(effectHeight);

        layoutSignEdit(signMargin, handleSpace, frame.getSignFrameRect().width());
        layoutQuatrainEdit(quatrainMargin, signMargin, frame.getWordsFrameRect().width());

        showTipView(handleSpace, tipHeight);
        showClearButton();
    }

    /**
     * The typeface is loaded even if the editor does not exist yet, and it is applied only when
     * the editor does.
     */
    private void setQuatrainTypeface(String typefaceId) {
        Typeface typeface = FontManager.getInstance().loadTypeface(getContext(), typefaceId);
        if (quatrainEditText != null) {
            quatrainEditText.setTypeface(typeface);
        }
    }

    private void setSignTypeface(String fontId) {
        Typeface typeface = FontManager.getInstance().loadTypeface(getContext(), fontId);
        if (signEditText != null) {
            signEditText.setTypeface(typeface);
        }
    }

    /**
     * For the caption, the remaining count is mAllowLineCount - lineTotalCount, so 4 allowed and 6
     * used shows the beyond message with 2. For the signature it is 30 - nameWords, so 25
     * characters leaves 5. nameWords matters only for the signature.
     */
    private void updateCountTip(int nameWords) {
        if (tipView == null) {
            return;
        }
        switch (editTarget) {
            case QUATRAIN:
                int leaveCount = mAllowLineCount - lineTotalCount;
                if (leaveCount >= 0) {
                    tipView.setText(String.format(getContext().getResources().getString(R.string.quatrain_edit_lines_leaving), leaveCount));
                } else {
                    tipView.setText(String.format(getContext().getResources().getString(R.string.quatrain_edit_always_beyond), Math.abs(leaveCount)));
                }
                break;

            case SIGN:
                leaveCount = MAX_SIGN_COUNT - nameWords;
                if (leaveCount >= 0) {
                    tipView.setText(String.format(getContext().getResources().getString(R.string.quatrain_edit_words_leaving), leaveCount));
                } else {
                    tipView.setText(String.format(getContext().getResources().getString(R.string.quatrain_edit_words_beyond), Math.abs(leaveCount)));
                }
                break;
        }
    }

    /**
     * The editor being edited gets the tinted background and the other one gets white.
     */
    private void refreshBackgrounds() {
        switch (editTarget) {
            case SIGN:
                setEditBackgrounds(Color.WHITE, 0xFFFFFFED);
                break;

            case QUATRAIN:
                setEditBackgrounds(0xFFFFFFED, Color.WHITE);
                break;
        }
    }

    /**
     * Both editors must already exist. The other editor loses focus first, so that only the target
     * editor holds focus and receives the keyboard input.
     */
    private void focusCurrentEdit() {
        switch (editTarget) {
            case SIGN:
                quatrainEditText.clearFocus();
                focusEditText(signEditText);
                setEditBackgrounds(Color.WHITE, 0xFFFFFFED);
                break;

            case QUATRAIN:
                signEditText.clearFocus();
                focusEditText(quatrainEditText);
                setEditBackgrounds(0xFFFFFFED, Color.WHITE);
                break;
        }
    }

    /**
     * 保存样式修改
     * @return 样式是否有变化
     */
    private boolean saveStyleChanges() {
        // Each local style copy is compared with the StyleManager style and written back only when
        // it differs. The StyleManager styles stay untouched until this point.
        boolean modified = false;

        if (quatrainStyle != null && !StyleManager.getInstance().getQuatrainStyle().isSameAs(quatrainStyle)) {
            StyleManager.getInstance().setQuatrainStyle(quatrainStyle.getFont(), quatrainStyle.getIncline(), quatrainStyle.getAlign());
            modified = true;
        }

        if (signStyle != null && !StyleManager.getInstance().getSignStyle().isSameAs(signStyle)) {
            StyleManager.getInstance().setSignStyle(signStyle.getFont(), signStyle.getIncline(), signStyle.getAlign());
            modified = true;
        }

        return modified;
    }

    /**
     * A null or empty signature becomes "". A 35-character signature is cut to its first 30
     * characters, the same count MAX_SIGN_COUNT uses for the tip.
     */
    private String getNameEdited() {
        String newSignText = "";
        if (signEditText != null) {
            Editable signEdit = signEditText.getText();
            if (signEdit != null) {
                newSignText = signEdit.toString();
            }
        }
        if (TextUtils.isEmpty(newSignText)) {
            return "";
        }
        if (newSignText.length() > 30) {
            newSignText = newSignText.substring(0, 30);
        }
        return newSignText;
    }

    /**
     * Rebuilds the caption so that each line wrapped at lineWidth becomes an explicit line break,
     * so the saved lines match what the editor showed. With "abcdef" wrapping after "abc", the
     * result is "abc\ndef".
     */
    private String getWordsEdited() {
        String newWords = "";
        if (quatrainEditText != null) {
            Editable quatrainEdit = quatrainEditText.getText();
            if (quatrainEdit != null) {
                String quatrainTmp = quatrainEdit.toString();
                StringBuilder builder = new StringBuilder();
                StaticLayout staticLayout = new StaticLayout(quatrainTmp, quatrainEditText.getPaint(), lineWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                lineTotalCount = staticLayout.getLineCount();
                for (int i = 0; i < lineTotalCount; i++) {
                    int s = staticLayout.getLineStart(i);
                    int e = staticLayout.getLineEnd(i);
                    String lineString = quatrainTmp.substring(s, e);
                    builder.append(lineString);
                    // A line that already ends in a typed newline gets no second one, and no
                    // newline is added after the last line.
                    if (!lineString.endsWith("\n") && i != lineTotalCount - 1) {
                        builder.append("\n");
                    }
                }
                // As a side effect, lineTotalCount now holds the wrapped line count of the saved
                // text.
                newWords = builder.toString();
            }
        }
        return newWords;
    }

    /**
     * The signature is saved when it differs from the renderer's text. The caption lines are
     * replaced, through DataManager.splitLines, when the joined old lines differ from the rebuilt
     * text or fontChanged is set.
     */
    private boolean saveContent() {
        boolean modified = false;

        String newName = getNameEdited();
        if (!CaptionRenderer.getInstance().getSignText().equals(newName)) {
            modified = true;
            CaptionRenderer.getInstance().setSignText(newName);
        }

        String newWords = getWordsEdited();
        if (!DataManager.joinLines(CaptionRenderer.getInstance().getCaptionLines()).equals(newWords)
                || fontChanged) {
            modified = true;
            CaptionRenderer.getInstance().setCaptionLines(DataManager.splitLines(newWords));
        }

        return modified;
    }

    /**
     * Style is saved first, then content, then the font. A font counts as changed only when fontId
     * is non-empty and differs from the id the frame resolves to now.
     */
    private boolean commitChanges() {
        fontChanged = false;
        boolean styleChanged = saveStyleChanges();
        boolean contentChanged = saveContent();
        if (!TextUtils.isEmpty(fontId) && !FontManager.resolveFontId(frame).equals(fontId)) {
            Analytics.onEvent("event_quatrain_font_change");
            fontChanged = true;
            FontManager.saveQuatrainTypeface(fontId);
        }
        // styleOnlyChanged is true only when font or style changed and the text itself did not.
        // The return value is true if any of the three changed.
        styleOnlyChanged = (fontChanged || styleChanged) && !contentChanged;
        return fontChanged || styleChanged || contentChanged;
    }

    /**
     * Creates the clear button once and pins it to the bottom-right corner of the caption editor
     * through quatrainEditTextId. Each layout makes it visible again and posts a fade-out 5000 ms
     * later.
     */
    private void showClearButton() {
        RelativeLayout.LayoutParams params;
        if (clearView == null) {
            clearView = new TextView(getContext());
            clearViewId = KeyboardHeightUtil.generateViewId();
            clearView.setId(clearViewId);
            clearView.setBackgroundResource(R.drawable.at_quatrain_edit_clear_shader_bg);
            clearView.setTextSize(9);
            clearView.setTextColor(Color.WHITE);
            clearView.setText(R.string.quatrain_edit_clear);
            clearView.setOnClickListener(btnClickListener);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.quatrain_edit_clear_height));
        } else {
            params = (RelativeLayout.LayoutParams) clearView.getLayoutParams();
        }

        clearView.setVisibility(VISIBLE);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, quatrainEditTextId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, quatrainEditTextId);

        int clearMargin = getResources().getDimensionPixelSize(R.dimen.quatrain_edit_clear_margin);
        params.setMargins(0, 0, clearMargin, clearMargin);

        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.quatrain_edit_clear_padding_horizontal);
        clearView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        clearView.setGravity(Gravity.CENTER);
        if (clearView.getParent() != null) {
            clearView.setLayoutParams(params);
        } else {
            containerLayout.addView(clearView, params);
        }
        mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT_CLEAR, 5000);
    }

    /**
     * The size is computed from the font size for the target's size step and the selected fontId,
     * scaled by the editor width over the frame side. This depends on the editor already having a
     * measured width.
     */
    private void updateQuatrainTextSize() {
        if (frame == null || quatrainEditText == null) {
            return;
        }
        float quatrainSize;
        if (!frame.isClassicHorizontal()) {
            quatrainSize = scaleTextSize(quatrainEditText.getWidth(), frame.getWordsFrameRect().width(), StyleManager.getFontSizeByFont(StyleManager.getTextSizeOf(frame, quatrainStyle), fontId, (int)frame.getSizeRect().width()));
        } else {
            quatrainSize = scaleTextSize(quatrainEditText.getWidth(), frame.getWordsFrameRect().height(), StyleManager.getFontSizeByFont(StyleManager.getTextSizeOf(frame, quatrainStyle), fontId, (int)frame.getSizeRect().width()));
        }
        quatrainEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, quatrainSize);
    }

    /**
     * The allowed line count depends on the frame, the caption style, the current paint, the box
     * set by the last layout and the font. Any change to one of these needs this to run again
     * before the tip is refreshed.
     */
    private void updateLineLimit() {
        if (quatrainEditText == null) {
            return;
        }
        mAllowLineCount = CaptionRenderer.getLineForVertical2(frame, quatrainStyle, quatrainEditText.getPaint(), lineWidth, lineHeight, fontId);
    }

    /**
     * Counts the characters of the signature editor. updateCountTip uses that count only when the
     * signature is the target.
     */
    private void updateSignCount() {
        int wordsCount = 0;
        if (signEditText != null) {
            Editable signEdit = signEditText.getText();
            if (signEdit != null) {
                wordsCount = signEdit.length();
            }
        }
        updateCountTip(wordsCount);
    }

    /**
     * confirm and cancel set state, and confirm also sets changed, before calling this.
     * onEditCommit reads both values to decide which listener method to call.
     */
    private void closeEditor() {
        hideKeyboard();
        removeViews();
        styleLayout.setVisibility(INVISIBLE);
        if (quatrainListener.isLayoutReady()) {
            quatrainView.scheduleEditMode();
        }
    }

    /**
     * The child views stay in their fields, so the next layout adds the same instances back
     * through the getParent() == null branches.
     */
    private void removeViews() {
        if (containerLayout != null) {
            containerLayout.removeView(quatrainEditText);
            containerLayout.removeView(signEditText);
            containerLayout.removeView(tipView);
            containerLayout.removeView(clearView);
            if (editContentLayout != null) {
                editContentLayout.removeView(containerLayout);
            }
        }
        if (autoHeightLayoutView != null) {
            autoHeightLayoutView.setVisibility(GONE);
        }
    }

    /**
     * The call toggles rather than sets the keyboard, so showKeyboard and hideKeyboard check
     * keyboardShown to keep it from flipping the wrong way.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reuses one animator. A running fade is cancelled and its old listeners removed first, so
     * repeated clear taps do not stack listeners. The fade runs from the current alpha down to 0.
     */
    private void fadeOutClear() {
        if (mFadeAnim == null) {
            mFadeAnim = ValueAnimator.ofFloat(clearView.getAlpha(), 0F);
        } else {
            if (mFadeAnim.isRunning()) {
                mFadeAnim.cancel();
            }
            mFadeAnim.removeAllUpdateListeners();
            mFadeAnim.removeAllListeners();
            mFadeAnim.setFloatValues(clearView.getAlpha(), 0F);
        }
        mFadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                clearView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the button is hidden and its alpha reset to 1, so the next
                // showClearButton shows it fully opaque.
                clearView.setVisibility(GONE);
                clearView.setAlpha(1F);
            }
        });
        mFadeAnim.start();
    }

    private void showKeyboard() {
        if (!keyboardShown) {
            keyboardShown = true;
            toggleKeyboard();
        }
    }

    private void hideKeyboard() {
        if (keyboardShown) {
            keyboardShown = false;
            toggleKeyboard();
        }
    }

    /*-----------------------------------------------------------------*/
    /*---------------------------- Private  ---------------------------*/
    /*-----------------------------------------------------------------*/

    private static final int MSG_FADE_OUT_CLEAR = 1;
    /**
     * Signature length shown as the limit in the tip. getNameEdited cuts at the same count with
     * its own literal.
     */
    private static final int MAX_SIGN_COUNT = 30;

    private WeakHandler mHandler;
    private ValueAnimator mFadeAnim;

    private LinearLayout styleLayout;
    private RecyclerView contentRecyclerView;
    private LinearLayoutManager layoutManager;
    private TextView titleTextView;
    private ButtonAnole alignButton;
    private ButtonAnole inclineButton;
    private ButtonAnole fontSizeButton;
    private ButtonAnole keyButton;
    /**
     * Holds one of the STATE_ constants. The touch listener, the swipe callback, onKeyboardHide
     * and QuatrainView through getEditState all act on it.
     */
    private int state = STATE_NONE;
    HistoryAdapter historyAdapter;
    private TypefaceAdapter fontAdapter;

    private TextStyle quatrainStyle;
    private TextStyle signStyle;

    private QuatrainView quatrainView;
    private RelativeLayout editContentLayout;
    private RelativeLayout containerLayout;
    private TextView tipView;

    private int quatrainEditTextId = 0;
    private EditText quatrainEditText;
    private int signEditTextId = 0;
    private EditText signEditText;

    private TextView clearView;
    private int clearViewId = 0;

    /**
     * These stay -1 until a layout method sets them from the caption box. countLines and
     * updateLineLimit wrap at these values.
     */
    private int lineWidth = -1;
    private int lineHeight = -1;
    /**
     * Starts at 4 until updateLineLimit computes it from the frame.
     */
    private int mAllowLineCount = 4;
    private int lineTotalCount = 0;
    /**
     * Mirrors whether the soft keyboard is up, and is kept in step by both the toggle helpers and
     * the keyboard callbacks.
     */
    private boolean keyboardShown = false;

    /**
     * Holds the result of the last confirm(). Together with STATE_FINISH it selects onEditFinished
     * over onEditClosed.
     */
    private boolean changed = false;

    /**
     * Set on the first show(). Later calls only make the existing QuatrainView visible again.
     */
    private boolean viewCreated = false;

    private static final int STATE_NONE = 0;
    private static final int STATE_CAPTION_EDIT = 1;
    private static final int STATE_MOVE_CAPTION = 3;
    private static final int STATE_HISTORY_SIGN = 4;
    private static final int STATE_HISTORY_CAPTION = 5;
    private static final int STATE_INPUT = 6;
    private static final int STATE_FINISH = 7;
    private static final int STATE_CANCEL = 8;
    private EditTarget editTarget;
    private List<QuatrainFont> fonts;
    /**
     * The single font id used for both editors. It is taken from the frame in show() and replaced
     * when a font is picked.
     */
    private String fontId;
    private FrameLayout2 frame;

    private EditLayoutListener mEditListener;

    /**
     * Puts the chosen history entry into the editor for that target, and the text watcher then
     * updates the counts.
     */
    private HistoryAdapter.OnHistoryClickListener mHistoryListener = new HistoryAdapter.OnHistoryClickListener() {
        @Override
        public void onHistoryClicked(EditTarget target, String history) {
            EditText editView = target == EditTarget.QUATRAIN ? quatrainEditText : signEditText;
            editView.setText(history);
        }
    };

    /**
     * Up and down drags are allowed, but onMove returns false, so items are never reordered. Only
     * a right swipe takes effect.
     */
    private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            int position = viewHolder.getAdapterPosition();
            // A swipe removes the history entry only while the history list is on screen.
            if (state == STATE_HISTORY_CAPTION || state == STATE_HISTORY_SIGN) {
                historyAdapter.removeItem(position);
            }
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fades the row as it slides: a 270 px swipe on a 1080 px row gives alpha 0.75.
                float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }
    };

    /**
     * Attached to the list only while history is shown. showFontList detaches it so fonts cannot
     * be swiped away.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);

    /**
     * Shared by both editors. Each edit recounts the caption lines and passes the changed text's
     * length to the tip.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            countLines(s.toString());
            updateCountTip(s.length());
        }
    };

    private QuatrainView.EditListener quatrainListener = new QuatrainView.EditListener() {

        @Override
        public void onEditCommit() {
            // Hides the QuatrainView when editing ends, whether the edit was confirmed or
            // cancelled.
            quatrainView.setVisibility(GONE);
            if (mEditListener != null) {
                // Only a confirm with real changes is reported as finished. Otherwise the frame's
                // custom alignment and font size flags are put back to the values saved in show().
                if(state == STATE_FINISH && changed) {
                    mEditListener.onEditFinished(styleOnlyChanged, fontChanged);
                } else {
                    frame.setCustomAlign(savedCustomAlign);
                    frame.setCustomFontSize(savedCustomFontSize);
                    mEditListener.onEditClosed();
                }
            }
        }

        @Override
        public void onEditLayout(RectF clipRect, RectF imageRect, RectF wordsRect, RectF signRect) {
            if (frame.isClassicHorizontal()) {
                layoutForHorizontal(clipRect, wordsRect, signRect);
            } else {
                layoutForVertical(clipRect, wordsRect, signRect);
            }
            updateLineLimit();
            applyFonts(fontId, fontId);
            focusCurrentEdit();
            refreshBackgrounds();
            updateSignCount();
            if (withFont) {
                state = STATE_MOVE_CAPTION;
            } else {
                state = STATE_INPUT;
            }
            // The cursor is moved to the end of the target editor's text.
            EditText editText = null;
            switch (editTarget) {
                case QUATRAIN:
                    editText = quatrainEditText;
                    editText.setSelection(quatrainEditText.getText().length());
                    break;
                case SIGN:
                    editText = signEditText;
                    editText.setSelection(signEditText.getText().length());
                    break;
            }
        }

        @Override
        public int getEditState() {
            return state;
        }

        // Ready only once the container height has been measured and the stored preference flag is
        // set. show() and closeEditor check this before touching the QuatrainView.
        @Override
        public boolean isLayoutReady() {
            return containerHeight != 0 && PreferenceUtil.getBoolean("quatrain_edit_layout_over");
        }
    };

    /**
     * Set by commitChanges and handed unchanged to onEditFinished.
     */
    private boolean styleOnlyChanged = false;
    private boolean fontChanged = false;

    /**
     * Receives the drawable id that the button reports, matched against the ids registered in
     * initViews. Each style action applies only to the current target.
     */
    private ButtonAnole.OnAnoleClickListener clickListener = new ButtonAnole.OnAnoleClickListener() {
        @Override
        public void onClick(int drawableResourceId) {
            switch (drawableResourceId) {
                case R.drawable.at_quatrain_edit_btn_align_left:
                    setAlign(Paint.Align.LEFT, Gravity.LEFT);
                    break;

                case R.drawable.at_quatrain_edit_btn_align_center:
                    setAlign(Paint.Align.CENTER, Gravity.CENTER_HORIZONTAL);
                    break;

                case R.drawable.at_quatrain_edit_btn_align_right:
                    setAlign(Paint.Align.RIGHT, Gravity.RIGHT);
                    break;

                case R.drawable.at_quatrain_edit_btn_incline_none:
                    setIncline(TextStyle.Incline.NONE);
                    break;

                case R.drawable.at_quatrain_edit_btn_incline_left:
                    setIncline(TextStyle.Incline.LEFT);
                    break;

                case R.drawable.at_quatrain_edit_btn_incline_right:
                    setIncline(TextStyle.Incline.RIGHT);
                    break;

                case R.drawable.at_quatrain_edit_btn_font_s:
                    setFontSize(TextStyle.FontSize.SMALL);
                    break;

                case R.drawable.at_quatrain_edit_btn_font_m:
                    setFontSize(TextStyle.FontSize.MIDDLE);
                    break;

                case R.drawable.at_quatrain_edit_btn_font_l:
                    setFontSize(TextStyle.FontSize.LARGE);
                    break;

                // Returns from the font list to typing: the target editor is focused and
                // highlighted, and the keyboard is raised.
                case R.drawable.at_quatrain_edit_btn_keyboard:
                    refreshBackgrounds();
                    focusCurrentEdit();
                    showKeyboard();
                    state = STATE_INPUT;
                    break;

                // The font list is shown before the keyboard is hidden. onKeyboardHide then finds
                // the state already changed and does not open the list a second time.
                case R.drawable.at_quatrain_edit_btn_font:
                    showFontList();
                    hideKeyboard();
                    break;
            }
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_quatrain_edit_cancel:
                    Analytics.onEvent("event_quatrain_edit_cancel_click");
                    cancel();
                    break;

                case R.id.bt_quatrain_edit_done:
                    Analytics.onEvent("event_quatrain_edit_done_click");
                    confirm();
                    break;

                case R.id.bt_quatrain_edit_history:
                    // A second tap on history while it is already open is ignored.
                    if (state == STATE_HISTORY_SIGN || state == STATE_HISTORY_CAPTION) {
                        return;
                    }
                    signEditText.clearFocus();
                    quatrainEditText.clearFocus();
                    showHistory();
                    hideKeyboard();
                    break;

                default:
                    // The clear button has a generated id, so it is matched here rather than by a
                    // case. Taps are ignored while it is hidden after its fade.
                    if (v.getId() == clearViewId && clearView.getVisibility() == VISIBLE) {
                        if (quatrainEditText == null || mHandler == null) {
                            return;
                        }
                        quatrainEditText.setText("");
                        // The count is reset by hand, and the 5 s fade timer is restarted so the
                        // button stays up after each use.
                        lineTotalCount = 0;
                        mHandler.removeMessages(MSG_FADE_OUT_CLEAR);
                        mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT_CLEAR, 5000);
                    }
                    break;
            }
        }
    };


    /**
     * Acts only on ACTION_UP. Other actions return false, so the EditText handles them normally.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            boolean isConsume = false;
            if (action == MotionEvent.ACTION_UP) {
                boolean targetChanged = false;
                // Touching the editor that is not the target makes it the target and brings the
                // style buttons in line with its style.
                if (v.getId() == signEditTextId && (editTarget == EditTarget.QUATRAIN)) {
                    editTarget = EditTarget.SIGN;
                    updateStyleForTarget();
                    targetChanged = true;
                } else if (v.getId() == quatrainEditTextId && (editTarget == EditTarget.SIGN)) {
                    editTarget = EditTarget.QUATRAIN;
                    updateStyleForTarget();
                    targetChanged = true;
                }

                switch (state) {
                    case STATE_MOVE_CAPTION:
                        state = STATE_INPUT;
                        keyButton.setCurrentBackground(R.drawable.at_quatrain_edit_btn_keyboard);
                        focusCurrentEdit();
                        // The touch is passed on to the editor by hand, so it still places the
                        // cursor after the mode switch.
                        isConsume = v.onTouchEvent(event);
                        break;

                    case STATE_HISTORY_CAPTION:
                    case STATE_HISTORY_SIGN:
                        // In history mode, touching the other editor only switches the list to
                        // that target's history and consumes the touch. Touching the same editor
                        // leaves history and returns to typing.
                        if (targetChanged) {
                            setTitleForTarget();
                            historyAdapter.setMode(editTarget);
                            isConsume = true;
                        } else {
                            state = STATE_INPUT;
                            focusCurrentEdit();
                            isConsume = v.onTouchEvent(event);
                        }
                        break;

                    case STATE_INPUT:
                        focusCurrentEdit();
                        isConsume = v.onTouchEvent(event);
                        break;
                }
                refreshBackgrounds();
                updateSignCount();
            }
            return isConsume;
        }
    };

    /**
     * Refreshes the history list when DataManager reports new data, once the adapter exists.
     */
    private DataManager.UpdateListener dataUpdateListener = new DataManager.UpdateListener() {
        @Override
        public void onUpdate() {
            if(historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
    };

    private boolean withFont = false;
    /**
     * These hold the frame's custom alignment and font size flags as they were when show() ran,
     * and are restored when the edit closes without saved changes.
     */
    private boolean savedCustomAlign = false;
    private boolean savedCustomFontSize = false;
    /**
     * Used as the anchor of the QuatrainView's ABOVE rule, with a value of -1.
     */
    private int quatrainRuleId = -1;


    /**
     * Starts a session: it clears the change flags, saves the frame's custom flags, and copies
     * both styles so that edits stay local until confirm. It then shows the QuatrainView and opens
     * either the font list or the keyboard.
     */
    public void show(ViewGroup editContentLayout, FrameLayout2 quatrainFrame, EditTarget editTarget, int topMargin, boolean isEventFont, int blurHeight) {
        frame = quatrainFrame;
        changed = false;
        styleOnlyChanged = false;
        fontChanged = false;
        savedCustomAlign = frame.hasCustomAlign();
        savedCustomFontSize = frame.hasCustomFontSize();
        DataManager.getInstance().setUpdateListener(dataUpdateListener);
        styleLayout.setVisibility(VISIBLE);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // 初始化数据
        quatrainStyle = new TextStyle(StyleManager.getInstance().getQuatrainStyle());
        signStyle = new TextStyle(StyleManager.getInstance().getSignStyle());
        this.editTarget = editTarget;
        state = STATE_CAPTION_EDIT;
        fontId = FontManager.resolveFontId(frame);
        if (autoHeightLayoutView.getVisibility() != VISIBLE) {
            autoHeightLayoutView.setVisibility(VISIBLE);
        }
        updateStyleForTarget();//根据当前编辑内容来设置字号、倾斜，对齐这些样式
        if (!viewCreated) {
            viewCreated = true;
            this.editContentLayout = (RelativeLayout) editContentLayout.findViewById(R.id.rl_edit_content);
            quatrainView = new QuatrainView(getContext(), quatrainFrame);
            RelativeLayout.LayoutParams quatrainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            quatrainParams.setMargins(0, topMargin, 0, 0);
            quatrainParams.addRule(RelativeLayout.ABOVE, quatrainRuleId);
            quatrainView.setEditMode(0);
            quatrainView.setViewHeightWithNoneStatusBar(blurHeight);
            this.editContentLayout.addView(quatrainView, quatrainParams);
        } else {
            quatrainView.setVisibility(VISIBLE);
        }
        quatrainView.setOnEditListener(quatrainListener);
        quatrainView.setEditParam(quatrainFrame);
        if (isEventFont) {
            withFont = true;
            keyButton.setCurrentBackground(R.drawable.at_quatrain_edit_btn_font);
            showFontList();
            showAutoView();
        } else {
            withFont = false;
            keyButton.setCurrentBackground(R.drawable.at_quatrain_edit_btn_keyboard);
            showKeyboard();
        }
        // When the layout is already known, the QuatrainView is offset at once instead of waiting
        // for a keyboard event.
        if (quatrainListener.isLayoutReady()) {
            showToolbar(false);
        }
    }

    /**
     * Throttles list refreshes for a font download. A stored 40 followed by 44 is skipped, 46 is
     * applied, and any value of 95 or more is always applied. Only the first font with a matching
     * id is checked.
     */
    public void updateFontProgress(String fontId, int progress) {
        if (fonts == null) {
            return;
        }
        for (int i = 0; i < fonts.size(); i++) {
            QuatrainFont font = fonts.get(i);
            if (!TextUtils.equals(fontId, font.getId())) {
                continue;
            }
            if (progress - font.getDownloadProgress() > 5 || progress >= 95) {
                font.setDownloadProgress(progress);
                fontAdapter.sendProgressMessage(i);
            }
            break;
        }
    }

    @Override
    public void onKeyboardShow(int height) {
        super.onKeyboardShow(height);
        keyboardShown = true;
        // The offset on first show applies only when the QuatrainView reports mode 0x3.
        // onKeyboardChange always applies it.
        if (quatrainView.getMode() == 0x3) {
            offsetQuatrainView(height, false);
        }
    }

    @Override
    public void onKeyboardChange(int height) {
        super.onKeyboardChange(height);
        offsetQuatrainView(height, true);
    }

    @Override
    public void onKeyboardHide(int height) {
        super.onKeyboardHide(height);
        keyboardShown = false;
        // Hiding the keyboard while typing switches the panel to the font list, and showFontList
        // moves the state to STATE_MOVE_CAPTION.
        if (state == STATE_INPUT) {
            showFontList();
            keyButton.setCurrentBackground(R.drawable.at_quatrain_edit_btn_font);
        }
    }

    public void confirm() {
        // The state is set before committing, so onEditCommit can tell a confirm from a cancel.
        state = STATE_FINISH;
        changed = commitChanges();
        if (changed) {
            // The renderer is marked dirty only when something was actually written.
            CaptionRenderer.getInstance().markDirty();
        }
        closeEditor();
    }

    /**
     * Nothing is written back, and the local style copies and font id are dropped at the next
     * show().
     */
    public void cancel() {
        state = STATE_CANCEL;
        closeEditor();
    }

    /**
     * onEditFinished receives the flags from the last commit, and onEditClosed is called for a
     * cancel or a confirm without changes.
     */
    public interface EditLayoutListener {
        void onEditClosed();
        void onEditFinished(boolean styleOnlyChanged, boolean fontChanged);
    }

    public enum EditTarget {
        QUATRAIN,
        SIGN;
    }

    public void setOnEditListener(EditLayoutListener listener) {
        mEditListener = listener;
    }

    /**
     * Builds the history adapter once and then only switches its mode to the current target.
     * setTitleForTarget also moves the state into the matching history state.
     */
    private void showHistory() {
        titleTextView.setVisibility(VISIBLE);
        setTitleForTarget();//根据当前编辑状态更改当前标题
        if(historyAdapter == null) {
            historyAdapter = new HistoryAdapter(getContext(), mHistoryListener, editTarget);
        } else {
            historyAdapter.setMode(editTarget);
        }
        contentRecyclerView.setAdapter(historyAdapter);
        itemTouchHelper.attachToRecyclerView(contentRecyclerView);
    }

    /**
     * Besides the title, this sets state to the history state for the target, which the touch
     * listener and the swipe callback check.
     */
    private void setTitleForTarget() {
        if (editTarget == EditTarget.QUATRAIN) {
            state = STATE_HISTORY_CAPTION;
            titleTextView.setText(R.string.caption_used);
        } else {
            state = STATE_HISTORY_SIGN;
            titleTextView.setText(R.string.signature_used);
        }
    }

    /**
     * The same fontId is selected for either target, since one font id serves both editors.
     */
    private void selectCurrentFont() {
        String selectedId;
        if (editTarget == EditTarget.QUATRAIN) {
            selectedId = fontId;
        } else {
            selectedId = fontId;
        }
        fontAdapter.setSelectedId(selectedId);
    }

    private void updateStyleForTarget() {
        TextStyle style;
        if (editTarget == EditTarget.QUATRAIN) {
            style = quatrainStyle;
        } else {
            style = signStyle;
        }
        updateStyleButtons(style);
    }

    /**
     * The font list is read again on each call, but the adapter is created once. Showing it
     * detaches the swipe helper and moves the state to STATE_MOVE_CAPTION.
     */
    private void showFontList() {
        titleTextView.setVisibility(GONE);

        fonts = FontManager.getInstance().getAvailableFonts();
        if (fontAdapter == null) {
            fontAdapter = new TypefaceAdapter(getContext(), fonts);
            fontAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A pick replaces fontId for both editors. The line limit is recomputed after
                    // the caption typeface is set, so it measures with the new font, and the
                    // caption size is then recomputed for that font.
                    QuatrainFont item = fonts.get(position);
                    fontId = item.getId();
                    setQuatrainTypeface(fontId);
                    updateLineLimit();
                    updateSignCount();
                    setSignTypeface(fontId);
                    updateQuatrainTextSize();
                }
            });
        }
        selectCurrentFont();
        contentRecyclerView.setAdapter(fontAdapter);
        itemTouchHelper.attachToRecyclerView(null);
        state = STATE_MOVE_CAPTION;
    }

}
