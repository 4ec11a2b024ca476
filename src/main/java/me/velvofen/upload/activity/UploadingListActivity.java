/*
 * Reads the pending upload rows once, when the screen is created, and shows each one's file name
 * in a plain one-line list; the list does not refresh while the screen stays open.
 */
package me.velvofen.upload.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.data.PhotoRepository;

/**
 * Lists the files still waiting for upload, in upload order.
 */
public class UploadingListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_list);
        setupToolbar(R.string.uploading_list_title);
        ArrayList<String> names = new ArrayList<>();
        // getData returns an untyped object; it is cast to a list and each row to
        // UpLoadFileListDO, so any other content throws ClassCastException.
        for (Object item : (ArrayList<?>) PhotoRepository.queryUploadList().getData()) {
            String cloudKey = ((UpLoadFileListDO) item).getCloudKey();
            // Keeps the text after the last slash: "a/b/c.jpg" gives "c.jpg"; with no slash
            // lastIndexOf returns -1, so +1 keeps the whole key.
            names.add(cloudKey.substring(cloudKey.lastIndexOf('/') + 1));
        }
        ListView listView = (ListView) findViewById(R.id.uploading_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
