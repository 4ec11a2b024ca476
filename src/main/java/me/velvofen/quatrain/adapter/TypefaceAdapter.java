/*
 * Lists fonts with a selection mark, a name, and download controls. A local font's name is drawn
 * as text in that font; a remote font's name is an image chosen by locale. FontManager gives a
 * download state: -1 means not downloaded, 102 means finished, and any other value means in
 * progress. Clicking a finished font selects it and notifies the item listener. Downloading goes
 * FontManager.download, then progress events on the app event bus, then unzipping in an AsyncTask,
 * then markDownloaded with a 102 event, or -1 on failure. Handler messages 9 and 10 redraw the
 * whole list or one row.
 */
package me.velvofen.quatrain.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.QuatrainFont;

import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.FontDownloadEventModel;
import me.velvofen.quatrain.caption.FontManager;

public class TypefaceAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<QuatrainFont> fonts;
    private Typeface defaultTypeface;
    /**
     * Compared with each font's id to show the mark; null means no row is marked.
     */
    private String selectedId;
    private Handler handler;

    private AdapterView.OnItemClickListener itemClickListener;

    public TypefaceAdapter(Context context, List<QuatrainFont> fonts) {
        this.context = context;
        this.fonts = fonts;
        inflater = LayoutInflater.from(context);

        // A Handler made without a Looper uses the creating thread's looper, so the adapter must
        // be built on a thread that has one, normally the main thread. Message 9 redraws every
        // row; message 10 redraws the row in arg1.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 9) {
                    notifyDataSetChanged();
                }
                else if (msg.what == 10) {
                    final int position = msg.arg1;
                    notifyItemChanged(position);
                }
                return false;
            }
        });

        // Loaded once and used only for the HYPPJ.ttf row; bindFontName handles a null result.
        defaultTypeface = FontManager.getInstance().loadTypeface(context, "HYPPJ.ttf");
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TypefaceViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TypefaceViewHolder(inflater.inflate(R.layout.listview_typeface, parent, false));
    }

    public TypefaceAdapter setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TypefaceViewHolder) holder, position);
    }

    public void setSelectedId(String id) {
        selectedId = id;
    }

    public void bindHolder(final TypefaceViewHolder holder, final int position) {
       // The selection mark, name, download controls and click handler are all rebound each time,
       // because recycled holders keep the previous font's views and listeners.
       final QuatrainFont font = fonts.get(position);
        updateSelectedMark(holder, font);
        bindFontName(holder, font);
        updateState(position, holder, font);
        setItemClick(position, holder.itemView, holder, font);
    }


    private void setItemClick(final int position, View v, final TypefaceViewHolder holder, final QuatrainFont font) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 102 marks a finished download
                final int state = FontManager.getInstance().getDownloadState(font);
                // A font that is not downloaded opens the confirm dialog only while no download
                // of it is in progress (state -1).
                if (state != 102) {
                    // In-progress states, anything other than -1 and 102, ignore the click.
                    if (state == -1) {
                        showConfirmDialog(position, holder, font);
                    }
                }
                else {
                    setSelectedId(font.getId());
                    // No null check here, so setOnItemClickListener must have been called first.
                    // The AdapterView is passed as null and the id as 0.
                    itemClickListener.onItemClick(null, v, position, 0);
                    // A full redraw is needed so the previously selected row hides its mark.
                    handler.sendEmptyMessage(9);
                }
            }
        });
    }


    /**
     * 更新下载状态
     */
    private void updateState(int position, TypefaceViewHolder holder, QuatrainFont font) {

        if(font.isLocal()) { // 本地字体
            hideDownloadViews(holder);
        }
        else { // 网络字体
            int downloadState = FontManager.getInstance().getDownloadState(font);
            // Example: state -1 shows the download button, 102 shows the downloaded label, and 40
            // shows the progress bar filled from font.getDownloadProgress().
            if (downloadState != -1) {
                if (downloadState != 102) {
                    showProgress(holder, font.getDownloadProgress());
                }
                else {
                    showDownloadedState(holder);
                }
            }
            else {
                showDownloadButton(position, holder, font);
            }
        }
    }

    private void hideDownloadViews(TypefaceViewHolder holder) {
        holder.downloadedLabel.setVisibility(View.GONE);
        holder.operationLayout.setVisibility(View.GONE);
        holder.loadingImage.setVisibility(View.GONE);
    }

    private void updateSelectedMark(TypefaceViewHolder holder, QuatrainFont font) {
        holder.selectedMark.setVisibility(font.getId().equals(selectedId)
                ? View.VISIBLE : View.INVISIBLE);
    }

    private void showDownloadButton(final int position, final TypefaceViewHolder holder, final QuatrainFont font) {
        holder.downloadedLabel.setVisibility(View.GONE);
        holder.operationLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.buttonText.setVisibility(View.VISIBLE);
        holder.buttonText.setText(context.getString(R.string.free_download));
        holder.loadingImage.setVisibility(View.GONE);
        // Each bind replaces this listener; showProgress later swaps in a no-op one so a second
        // tap cannot start a second download.
        holder.operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Wi-Fi the download starts directly; otherwise the user first sees a dialog
                // showing the package size.
                if (NetworkUtils.isWifiConnected(context)) {
                    Analytics.onEvent("event_quatrain_typeface_download_click");
                    startDownload(position, holder, font);
                } else {
                    showConfirmDialog(position, holder, font);
                }
            }
        });
    }

    private void showConfirmDialog(final int position, final TypefaceViewHolder holder, final QuatrainFont font) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because the window content is set up when the dialog
        // is shown; a custom layout set earlier would be replaced.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_confirm_download_font);

        final ImageView nameImage = (ImageView)dialog.findViewById(R.id.iv_confirm_download_font_name);
        final TextView sizeText = (TextView)dialog.findViewById(R.id.tv_confirm_download_font_size);
        // Chinese locales choose the traditional or simplified name image; any other locale uses
        // the English one.
        final int id = CoordinateValidator.isChineseLocale()
                ? CoordinateValidator.isTraditionalChinese() ? font.getTCDrawable() : font.getSCDrawable()
                : font.getENDrawable();
        nameImage.setImageResource(id);
        sizeText.setText(font.getPackageSize() + "M");

        dialog.findViewById(R.id.click_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_quatrain_typeface_download_cancel_click");
                dialog.cancel();
            }
        });

        window.findViewById(R.id.click_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Analytics.onEvent("event_quatrain_typeface_download_confirm_click");
                startDownload(position, holder, font);
            }
        });
    }

    private void startDownload(final int position, final TypefaceViewHolder holder, final QuatrainFont font) {
        final String zipName = FontManager.getZipName(font);
        // The zip goes into the app font directory; the path ends with a slash for the unzip step.
        final String zipPath = StorageUtil.getFontDir().getPath() + "/";

        // The row switches to the progress state at 0 before the first callback arrives.
        showProgress(holder, 0);
        FontManager.getInstance().download(font, zipName, zipPath, new ResponseAdapter.ResponseCallback() {
            @Override
            public void onSuccess(String jsonData) {
                unzipFont(position, holder, font, zipName, zipPath);
            }

            @Override
            public void onProgress(long progress, long max) {
                // Progress is sent as a whole percent on the event bus, not written to the holder:
                // 512 of 1024 bytes gives 50.
                VelvofenApp.getInstance().getEventBus().post(
                        new FontDownloadEventModel((int) ((progress * 100d) / max), font.getId()));
            }

            @Override
            public void onError() {
                // Back to -1, so the row offers the download again. Posts message 10 for this row
                // before showing the failure toast.
                font.setDownloadProgress(-1);
                sendProgressMessage(position);
                Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void unzipFont(final int position, final TypefaceViewHolder holder, final QuatrainFont font, final String zipName, final String zipPath) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String[] params) {
                // params[0] is zipPath and params[1] is zipName, in the order passed to execute.
                return FileUtils2.unzipFile(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // onPostExecute runs on the main thread, so the toast and event posts happen
                // there.
                if (isSuccess) {
                    FontManager.getInstance().markDownloaded(font);
                    // 102 is posted as the final value, the same code FontManager reports for a
                    // finished download.
                    VelvofenApp.getInstance().getEventBus().post(new FontDownloadEventModel(102, font.getId()));
                }
                else {
                    font.setDownloadProgress(-1);
                    Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    VelvofenApp.getInstance().getEventBus().post(new FontDownloadEventModel(-1, font.getId()));
                }
            }
        }.execute(zipPath, zipName);
    }

    private void showDownloadedState(TypefaceViewHolder holder) {
        holder.downloadedLabel.setVisibility(View.VISIBLE);
        holder.operationLayout.setVisibility(View.GONE);
        holder.loadingImage.setVisibility(View.GONE);
    }

    private void showProgress(TypefaceViewHolder holder, int progress) {
        holder.downloadedLabel.setVisibility(View.GONE);
        holder.operationLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(progress);
        holder.buttonText.setVisibility(View.VISIBLE);
        holder.buttonText.setText(context.getString(R.string.downloading));
        holder.loadingImage.setVisibility(View.VISIBLE);
        holder.loadingImage.setBackgroundResource(R.drawable.loading);
        // The cast needs R.drawable.loading to be an AnimationDrawable; setting it as the
        // background first is what makes getBackground return it.
        AnimationDrawable animationDrawable = (AnimationDrawable)holder.loadingImage.getBackground();
        animationDrawable.start();
        holder.operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicks are ignored while downloading
            }
        });
    }

    private void bindFontName(TypefaceViewHolder holder, QuatrainFont font) {

        if (font.isLocal()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameImage.setVisibility(View.INVISIBLE);

            holder.nameText.setText(font.getName());
            if (font.getId().equals("HYPPJ.ttf")) {
                // The default font uses the typeface preloaded in the constructor, or the system
                // default if that load returned null.
                holder.nameText.setTypeface(defaultTypeface != null ? defaultTypeface : Typeface.DEFAULT);
            }
            else {
                try {
                    // Other local fonts are looked up by family name; any exception falls back to
                    // the system default.
                    holder.nameText.setTypeface(Typeface.create(font.getName(), Typeface.NORMAL));
                } catch (Exception e) {
                    holder.nameText.setTypeface(Typeface.DEFAULT);
                }
            }
        }
        else {
            // INVISIBLE keeps the text's space, so rows keep the same layout whether the name is
            // text or image.
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.nameImage.setVisibility(View.VISIBLE);
            final int id = CoordinateValidator.isChineseLocale()
                    ? CoordinateValidator.isTraditionalChinese() ? font.getTCDrawable() : font.getSCDrawable()
                    : font.getENDrawable();
            holder.nameImage.setBackgroundResource(id);
        }
    }

    public void sendProgressMessage(int position) {
        // Builds message 10 so notifyItemChanged runs on the handler's thread for this row.
        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }


    public final class TypefaceViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedMark;
        public TextView nameText;
        public ImageView nameImage;
        public TextView downloadedLabel;
        public RelativeLayout operationLayout;
        public ProgressBar progressBar;
        public ImageView loadingImage;
        public TextView buttonText;

        public TypefaceViewHolder(View v) {
            super(v);
            selectedMark = (ImageView)v.findViewById(R.id.iv_typeface_adapter_selected);
            nameText = (TextView)v.findViewById(R.id.tv_typeface_adapter_font_name);
            nameImage = (ImageView)v.findViewById(R.id.iv_typeface_adapter_font_name);
            downloadedLabel = (TextView)v.findViewById(R.id.tv_typeface_adapter_downloaded);
            operationLayout = (RelativeLayout)v.findViewById(R.id.rl_typeface_adapter_operation);
            progressBar = (ProgressBar)v.findViewById(R.id.pb_typeface_adapter_download);
            buttonText = (TextView)v.findViewById(R.id.tv_typeface_adapter_btn_text);
            loadingImage = (ImageView)v.findViewById(R.id.iv_typeface_adapter_loading);
        }
    }
}
