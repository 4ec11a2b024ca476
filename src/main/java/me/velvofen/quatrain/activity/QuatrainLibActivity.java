/*
 * Shows the caption libraries as tabs, each holding a vertical list of captions; tapping a caption
 * returns its text and id with result code 4368 and closes the screen. Libraries come from
 * DataManager, and if they are not loaded yet the tabs are added once its listener reports them.
 * The activity listens to touches on every list and passes them to a gesture detector without
 * consuming them, so lists still scroll and take taps. A horizontal fling moves to the
 * neighbouring tab and scrolls the tab strip to bring it into view.
 */
package me.velvofen.quatrain.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solsator.sdk.model.QuatrainInfo;
import com.solsator.sdk.model.QuatrainLibData;

import java.util.List;

import me.velvofen.R;
import me.velvofen.quatrain.adapter.QuatrainLibraryAdapter;
import me.velvofen.quatrain.caption.DataManager;
import me.velvofen.quatrain.widget.AnimationTabHost;
import me.velvofen.analytics.Analytics;

public class QuatrainLibActivity extends Activity implements RecyclerView.OnItemTouchListener {

    private AnimationTabHost tabHost;
    /**
     * Null until DataManager supplies it; addTabs and createQuatrainList both iterate it.
     */
    private List<QuatrainLibData> libData;

    /**
     * Set once in onCreate and used to decide whether the tab strip needs scrolling.
     */
    private int screenWidthDp;
    private HorizontalScrollView scrollView;
    private GestureDetector gestureDetector;


    /**
     * Divides by density and rounds half up, e.g. 1080 px at density 3.0 gives 360.5, cut to 360
     * dp.
     */
    public static int pxToDp(Context context, float px) {
        final float densityDpi = context.getResources().getDisplayMetrics().density;
        return (int) (px / densityDpi + 0.5f);
    }

    /**
     * Uses the first non-null library whose tag matches; with no match it logs and returns a list
     * with no adapter. Each list registers this activity as a touch listener so flings over it
     * reach the gesture detector.
     */
    private RecyclerView createQuatrainList(String tag) {
        List<QuatrainInfo> stringList = null;

        for(QuatrainLibData data : libData) {
            if(data != null && tag.equals(data.getTagName())) {
                stringList = data.getCaptionListV3();
                break;
            }
        }

        final RecyclerView recyclerView = new RecyclerView(getApplicationContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(this);

        if(stringList == null)  {
            Log.e("QuatrainLibActivity", "createQuatrainList stringList is null!!!");
            return recyclerView;
        }

        QuatrainLibraryAdapter adapter = new QuatrainLibraryAdapter(stringList);
        adapter.setOnQuatrainClickListener(new QuatrainLibraryAdapter.OnQuatrainClickListener() {
            @Override
            public void onQuatrainClick(QuatrainInfo info) {
                // A tap that comes while the list is still moving is ignored, so stopping a scroll
                // does not pick a caption.
                if(recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                Analytics.onEvent("event_quatrain_lib_data_click");

                String quatrain = info.getCaption();
                Intent result = new Intent();
                result.putExtra("quatrain_lib_select_data_key", quatrain);
                result.putExtra("quatrain_lib_select_id_key", info.getCaptionId());
                // The result code is 4368, not RESULT_OK, so the caller must check for that value.
                setResult(4368, result);
                finish();
            }
        });

        recyclerView.setHasFixedSize(false);

        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    /**
     * Adds a tab only for a library with a non-empty tag and a non-empty caption list. The tag
     * doubles as the tab id that createQuatrainList looks up, so two libraries with the same tag
     * would both show the first one's captions.
     */
    private void addTabs() {
        for(QuatrainLibData data : libData) {
            if(data!=null && !TextUtils.isEmpty(data.getTagName()) && data.getCaptionListV3()!=null && !data.getCaptionListV3().isEmpty()) {
                View tabIndicator = LayoutInflater.from(this).inflate(R.layout.quatrain_tab_layout, null);

                TextView title = (TextView) tabIndicator.findViewById(R.id.tv_quatrain_tab_name);

                title.setText(data.getTagName());

                TabHost.TabSpec tabSpec = tabHost.newTabSpec(data.getTagName());

                tabSpec.setIndicator(tabIndicator);

                tabSpec.setContent(tabContentFactory);

                tabHost.addTab(tabSpec);

                // Restyles after each add so the first tab is highlighted as soon as it exists;
                // the listener set on each pass replaces the one before.
                updateTabStyles(tabHost);

                tabHost.setOnTabChangedListener(new TabChangeListener());
            } else {
                Log.d("QuatrainLibActivity", "quatrain load data,but data is dirty.");
            }
        }
    }

    private final TabHost.TabContentFactory tabContentFactory = new TabHost.TabContentFactory() {

        @Override
        public View createTabContent(String tag) {
            return createQuatrainList(tag);
        }

    };

    /**
     * Logs the change, selects the tab and recolours every tab to match.
     */
    private class TabChangeListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            Analytics.onEvent("event_quatrain_lib_tab_click");

            tabHost.setCurrentTabByTag(tabId);

            updateTabStyles(tabHost);
        }
    }

    /**
     * View.post from the new thread runs the selection on the UI thread later, after the current
     * touch event has been handled rather than inside it.
     */
    private void selectTab(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tabHost.post(new Runnable() {
                    @Override
                    public void run() {
                        tabHost.setCurrentTab(index);
                    }
                });
            }
        }).start();
    }

    /**
     * The current tab gets orange text and a visible check icon, while the others get grey text
     * and an invisible icon that still takes its space; every indicator must come from
     * quatrain_tab_layout so both views exist.
     */
    private void updateTabStyles(TabHost host) {
        for(int i = 0;i<host.getTabWidget().getChildCount();i++) {
            TextView tabName = (TextView)host.getTabWidget().getChildAt(i).findViewById(R.id.tv_quatrain_tab_name);
            ImageView tabIcon = (ImageView)host.getTabWidget().getChildAt(i).findViewById(R.id.iv_quatrain_tab_choose);
            if(host.getCurrentTab() == i) {
                tabName.setTextColor(0xFFFF6000);
                tabIcon.setVisibility(View.VISIBLE);
            } else {
                tabName.setTextColor(0xFF9B9B9B);
                tabIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scrolls only when the tabs, counted at 179 each, are wider than the screen in dp. The target
     * centres the tab, so with a screen 360 dp wide, tab 3 gives (int)(3.5 * 179) - 180 = 446 dp,
     * converted to pixels before scrolling.
     */
    private void scrollTabIntoView(boolean left, int index) {
        if(tabHost.getTabWidget().getChildCount()*179>screenWidthDp) {
            // Tab 0 gives 89 - 180 = -91 dp, and the scroll view clamps a negative target to its
            // left edge.
            int moveDp = (int)((index+0.5)*179) - screenWidthDp/2;
            scrollView.smoothScrollTo((int)(moveDp * getResources().getDisplayMetrics().density), 0);
        }
    }

    /**
     * Only onFling acts; every other callback returns false and leaves the event to the list.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void swipeToPrevious() {
            int curIndex = tabHost.getCurrentTab();

            // Stops at the first tab; swipeToNext stops at the last in the same way.
            if(curIndex>0) {
                curIndex--;

                selectTab(curIndex);

                scrollTabIntoView(true, curIndex);
            }
        }

        public void swipeToNext() {
            int curIndex = tabHost.getCurrentTab();

            if(curIndex<tabHost.getTabWidget().getChildCount()-1) {
                curIndex++;

                selectTab(curIndex);

                scrollTabIntoView(false, curIndex);
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // GestureDetector can report a fling without its start event, so such flings are
            // ignored.
            if(e1==null || e2==null) {
                return false;
            }

            // A swipe needs more than 100 px of horizontal travel and less than 100 px of vertical
            // travel, both in raw pixels. Moving the finger right goes to the previous tab; moving
            // from x 300 to 150 gives 150 > 100, which goes to the next tab.
            if (e1.getX()-e2.getX() < -100 && Math.abs(e1.getY() - e2.getY()) < 100) {

                swipeToPrevious();
                return true;
            } else if (e1.getX()-e2.getX() > 100 && Math.abs(e1.getY() - e2.getY()) < 100) {

                swipeToNext();
                return true;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    };

    /**
     * Returning false means the list never hands events to onTouchEvent, so scrolling and taps
     * keep working while the detector still sees every event.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quatrain_lib);

        tabHost = (AnimationTabHost)findViewById(R.id.tabhost);
        tabHost.setOpenAnimation(true);
        // A TabHost taken from a layout needs setup before addTab can be used.
        tabHost.setup();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthDp = pxToDp(this, dm.widthPixels);

        scrollView = (HorizontalScrollView)findViewById(R.id.hScroller_scan);

        gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);

        findViewById(R.id.tv_quatrain_lib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        libData = DataManager.getInstance().getLibs();
        // If the libraries are already loaded the tabs are built now; otherwise the listener
        // builds them later. A failed load only logs, and the screen stays without tabs.
        if(libData !=null) {
            addTabs();
        } else {
            DataManager.getInstance().setDataListener(new DataManager.DataListener() {
                @Override
                public void onLibsLoaded(List<QuatrainLibData> data) {
                    libData = data;

                    addTabs();
                }

                @Override
                public void onLoadFailed() {
                    Log.e("QuatrainLibActivity", "requestCaptionLibData onLoadFail !finish??");
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
