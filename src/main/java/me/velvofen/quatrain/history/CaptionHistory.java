/*
 * Persists the user's caption list in PreferenceStore under "quatrain_caption_record" and tracks
 * which entries have not reached the server yet. DataManager calls mergeCaptions with each server
 * list and then walks getLocalCaptions to submit those entries. addCaption and removeCaption keep
 * the stored list in step with user edits, and every change saves the whole object again.
 */
package me.velvofen.quatrain.history;

import com.solsator.sdk.model.CaptionInfo;
import com.solsator.sdk.util.PreferenceStore;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class CaptionHistory implements Externalizable {

    /**
     * The persisted list; writeExternal writes only this field.
     */
    private ArrayList<CaptionInfo> captions = new ArrayList<CaptionInfo>();

    /**
     * Filled by mergeCaptions and never written out. A freshly read object starts with it empty,
     * because Externalizable reading goes through the no-arg constructor, which runs the field
     * initializers.
     */
    private transient ArrayList<CaptionInfo> localCaptions = new ArrayList<CaptionInfo>();

    public ArrayList<CaptionInfo> getCaptions() {
        return captions;
    }

    /**
     * Keeps stored captions that have id -1 and no server entry with the same text; e.g. stored
     * [A(-1), B(7)] with server [B, C] keeps only A. The saved list becomes A, B, C, capped at 50.
     * The returned list holds the kept locals and then every server entry, uncapped. otherCaptions
     * must be non-null.
     */
    public ArrayList<CaptionInfo> mergeCaptions(List<CaptionInfo> otherCaptions) {
        localCaptions.clear();
        for (CaptionInfo localCaption : captions) {
            boolean isSameCaption = false;
            for (CaptionInfo otherCaption : otherCaptions) {
                //如果自己来源于本地，又存在于文本表中，就丢弃
                if (otherCaption.getCaption().equals(localCaption.getCaption())) {
                    isSameCaption = true;
                    break;
                }
            }
            //如果本地的标签不在最新标签列表里
            if (!isSameCaption) {
                //只保留尚未同步到服务器的本地标签
                if (localCaption.getCaptionId() == -1) {
                    localCaptions.add(localCaption);
                }
            }
        }

        ArrayList<CaptionInfo> resultCaptions = new ArrayList<CaptionInfo>();
        captions.clear();
        captions.addAll(localCaptions);

        //本地标签在前，其后补充服务器标签，最多50条
        for (CaptionInfo otherCaption : otherCaptions) {
            if (captions.size() >= 50) {
                break;
            }
            captions.add(otherCaption);
        }

        PreferenceStore.putExternalizable("quatrain_caption_record", this);

        resultCaptions.addAll(localCaptions);
        resultCaptions.addAll(otherCaptions);

        return resultCaptions;
    }

    public void removeCaption(CaptionInfo caption) {
        if (caption == null) {
            return;
        }

        CaptionInfo removeCaption = null;
        for (CaptionInfo captionInfo : captions) {
            if (captionInfo.getCaption().equals(caption.getCaption())) {
                removeCaption = captionInfo;
                break;
            }
        }

        // ArrayList.remove matches through CaptionInfo.equals, not by caption text as the loop
        // above does.
        if (caption.getCaptionId() == -1 && localCaptions != null) {
            localCaptions.remove(caption);
        }

        if (removeCaption != null) {
            captions.remove(removeCaption);
            PreferenceStore.putExternalizable("quatrain_caption_record", this);
        }
    }

    /**
     * The cap is checked before inserting and only above 50, so the list levels off at 51: at 50
     * nothing is dropped and the add makes 51, while at 51 the last entry is dropped first.
     */
    public void addCaption(String caption) {
        if (captions.size() > 50) {
            captions.remove(captions.size() - 1);
        }

        CaptionInfo captionInfo = new CaptionInfo();
        captionInfo.setCaption(caption);
        captionInfo.setCaptionId(-1);

        captions.add(0, captionInfo);

        PreferenceStore.putExternalizable("quatrain_caption_record", this);
    }

    public ArrayList<CaptionInfo> getLocalCaptions() {
        return localCaptions;
    }

    /**
     * Reads a count and then that many objects, appending to captions; a negative count reads
     * nothing.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        int size = input.readInt();
        if (captions == null) {
            captions = new ArrayList<CaptionInfo>();
        }
        if (size < 0) {
            size = 0;
        }
        for (int i = 0; i < size; i++) {
            captions.add((CaptionInfo) input.readObject());
        }
    }

    /**
     * Writes the count and then each entry in order, or only 0 when captions is null, matching
     * what readExternal expects.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        if (captions != null) {
            output.writeInt(captions.size());
            for (int i = 0; i < captions.size(); i++) {
                output.writeObject(captions.get(i));
            }
        } else {
            output.writeInt(0);
        }
    }

}
