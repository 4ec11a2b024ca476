/*
 * Shows the print sizes offered by the server as a list, with a localized example picture, as step
 * 2 of the print flow. onCreate builds the toolbar and views, then loadSpecs fetches the sizes
 * behind a cancellable loading dialog and appends them to specs for the adapter. Tapping an
 * in-stock row passes every extra this screen was started with, plus the chosen inch, on to
 * OrderDetailActivity and closes this screen. Back instead starts PrintActivity with those same
 * extras.
 */
package me.velvofen.print;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Spec;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.order.OrderDetailActivity;
import me.velvofen.util.ActivityNavigator;

public class InchSelectActivity extends BaseActivity {

    private ImageView inchImage;
    private ListView inchList;

    private SpecAdapter adapter;
    private ArrayList<Spec> specs = new ArrayList<>();

    /**
     * Copies the incoming extras first so values from earlier steps travel on, then adds
     * extra_selected_inch from the tapped row; finish() removes this screen, so back from the
     * order detail does not return here.
     */
    private void openOrderDetail(int i) {
        Intent intent = new Intent(this, OrderDetailActivity.class);

        if (this.getIntent().getExtras() != null) {
            intent.putExtras(this.getIntent().getExtras());
        }

        intent.putExtra("extra_selected_inch", specs.get(i).getInch());
        startActivity(intent);
        finish();

    }

    private void bindViews() {
        inchImage = (ImageView) findViewById(R.id.image);
        inchList = (ListView) findViewById(R.id.listview);
    }

    /**
     * Hides the plain title and the right action and marks step 2 in the step image and label. The
     * left icon goes through onBackPressed, so it also leads to PrintActivity.
     */
    private void setupToolbar() {
        View toolbarLayout = findViewById(R.id.toolbar);
        toolbarLayout.findViewById(R.id.title).setVisibility(View.GONE);

        ImageView leftView = (ImageView) toolbarLayout.findViewById(R.id.left);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarLayout.findViewById(R.id.right).setVisibility(View.GONE);

        toolbarLayout.findViewById(R.id.iv_title_print_step_image).setBackgroundResource(R.drawable.at_print_title_step2);

        TextView stepTxt2 = (TextView) toolbarLayout.findViewById(R.id.tv_title_print_step_2);
        stepTxt2.setTextColor(getResources().getColor(R.color.colorHighlight));
    }

    private void initViews() {
        updateExample();
        setupList();
    }

    /**
     * Picks the Chinese or the English example picture depending on
     * CoordinateValidator.isChinese().
     */
    private void updateExample() {
        if (CoordinateValidator.isChinese()) {
            inchImage.setImageResource(R.drawable.at_print_inch_example);
        } else {
            inchImage.setImageResource(R.drawable.at_print_inch_example_en);
        }
    }

    /**
     * The adapter is handed specs while it is still empty; rows appear only when the loadSpecs
     * callback appends to the list and notifies the adapter.
     */
    private void setupList() {
        adapter = new SpecAdapter(this);
        inchList.setAdapter(adapter);
        adapter.setSpecs(specs);
        adapter.notifyDataSetChanged();
        inchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps on out-of-stock sizes are ignored. The analytics event name ends with the
                // inch, so inch 4 gives event_action_inch_select_4.
                if (specs.get(i).isNoStock()) return;
                Analytics.onEvent("event_action_inch_select_" + specs.get(i).getInch());
                openOrderDetail(i);
            }
        });
    }

    private void loadSpecs() {
        // Cancelling the dialog leaves this screen with a slide-back transition instead of staying
        // on an empty list.
        CoordinateValidator.showLoadingDialog(InchSelectActivity.this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ActivityNavigator.finishWithSlideBack(InchSelectActivity.this);
            }
        });
        OrderApi orderApi = new OrderApi();
        orderApi.getSpecs(new BaseApi.BusinessCallback<ArrayList<Spec>>(){
            @Override
            public void onFailure(BusinessResponse failureResponse, ArrayList<Spec> data, String message) {
                // On failure the server's description is shown as a toast and the list stays
                // empty.
                Toast.makeText(InchSelectActivity.this, failureResponse.getDescription(), Toast.LENGTH_LONG).show();
                CoordinateValidator.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BusinessResponse successResponse, ArrayList<Spec> data, String message) {
                // Appends the reply to specs, the list handed to the adapter, then redraws the
                // list and closes the dialog.
                specs.addAll(data);
                adapter.notifyDataSetChanged();
                CoordinateValidator.dismissLoadingDialog();
            }
        });
    }

    /**
     * Returns to PrintActivity with the same extras this screen received and closes this screen
     * with a transition.
     */
    private void openPrint() {
        Intent goToPrint = new Intent(this, PrintActivity.class);

        if (this.getIntent().getExtras() != null) {
            goToPrint.putExtras(this.getIntent().getExtras());
        }

        startActivity(goToPrint);
        ActivityNavigator.finishWithTransition(InchSelectActivity.this, 1);
    }

    @Override
    public String getPageName() {
        return "InchSelectActivity";
    }

    /**
     * Back does not simply pop this screen; it starts PrintActivity again through openPrint.
     */
    @Override
    public void onBackPressed() {
        openPrint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupToolbar and bindViews, which look up views in the
        // layout. initViews needs the bound views, and loadSpecs needs the adapter created in
        // initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inch_select);
        setupToolbar();
        bindViews();
        initViews();
        loadSpecs();
    }
}
