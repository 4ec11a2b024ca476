/*
 * Persists the user's sign list in PreferenceStore under "quatrain_sign_record" and tracks which
 * signs have not reached the server yet. mergeSigns folds in each server list, DataManager walks
 * getLocalSigns to submit the unsynced signs, and addSign and removeSign save the whole object
 * after every change.
 */
package me.velvofen.quatrain.history;

import com.solsator.sdk.model.QuatrainSign;
import com.solsator.sdk.util.PreferenceStore;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class SignHistory implements Externalizable {

    /**
     * The persisted list, capped at 20 by mergeSigns; writeExternal writes only this field.
     */
    private ArrayList<QuatrainSign> signs = new ArrayList<QuatrainSign>();

    /**
     * Never written out; after reading, the no-arg constructor's initializer leaves it empty until
     * the next merge.
     */
    private transient ArrayList<QuatrainSign> localSigns = new ArrayList<QuatrainSign>();

    public ArrayList<QuatrainSign> getLocalSigns() {
        return localSigns;
    }

    /**
     * Unlike the caption version, this replaces localSigns with a new list, so a list fetched
     * earlier from getLocalSigns keeps its old content. A stored sign with id -1 and no same-text
     * server sign is kept. The saved list is the kept locals plus server signs up to 20 in total,
     * while the returned list holds the locals plus all server signs. otherSigns must be non-null.
     */
    public ArrayList<QuatrainSign> mergeSigns(ArrayList<QuatrainSign> otherSigns) {
        localSigns = new ArrayList<QuatrainSign>();
        for (QuatrainSign localSign : signs) {
            boolean isSameSign = false;
            for (QuatrainSign otherSign : otherSigns) {
                //如果自己来源于本地，又存在于文本表中，就丢弃
                if (otherSign.getFooter().equals(localSign.getFooter())) {
                    isSameSign = true;
                    break;
                }
            }
            //如果本地的签名不在最新签名列表里
            if (!isSameSign) {
                //只保留尚未同步到服务器的本地签名
                if (localSign.getFooterId() == -1) {
                    localSigns.add(localSign);
                }
            }
        }

        ArrayList<QuatrainSign> resultSigns = new ArrayList<QuatrainSign>();
        signs.clear();
        signs.addAll(localSigns);

        //本地签名在前，其后补充服务器签名，最多20条
        for (QuatrainSign otherSign : otherSigns) {
            if (signs.size() >= 20){
                break;
            }
            signs.add(otherSign);
        }

        PreferenceStore.putExternalizable("quatrain_sign_record", this);

        resultSigns.addAll(localSigns);
        resultSigns.addAll(otherSigns);

        return resultSigns;
    }

    public void removeSign(QuatrainSign sign) {
        if (sign == null) {
            return;
        }

        QuatrainSign removeSign = null;
        for (QuatrainSign signInfo : signs) {
            if (sign.getFooter().equals(signInfo.getFooter())) {
                removeSign = signInfo;
                break;
            }
        }

        // ArrayList.remove matches through QuatrainSign.equals rather than by footer text.
        if (sign.getFooterId() == -1 && localSigns != null) {
            localSigns.remove(sign);
        }

        if (removeSign != null) {
            signs.remove(removeSign);
            PreferenceStore.putExternalizable("quatrain_sign_record", this);
        }
    }

    /**
     * Trims only above 20 before inserting, so the list levels off at 21 entries.
     */
    public void addSign(String sign) {
        if (signs.size() > 20) {
            signs.remove(signs.size() - 1);
        }

        QuatrainSign quatrainSign = new QuatrainSign();
        quatrainSign.setFooter(sign);
        quatrainSign.setFooterId(-1);

        signs.add(0, quatrainSign);

        PreferenceStore.putExternalizable("quatrain_sign_record", this);
    }

    public ArrayList<QuatrainSign> getSigns() {
        return signs;
    }

    /**
     * Reads a count and then that many signs, appending them; a negative count reads nothing.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        int size = input.readInt();
        if (signs == null) {
            signs = new ArrayList<QuatrainSign>();
        }
        if (size < 0) {
            size = 0;
        }
        for (int i = 0; i < size; i++) {
            signs.add((QuatrainSign) input.readObject());
        }
    }

    /**
     * A null list is written as count 0, which readExternal reads back as empty.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        if (signs != null) {
            output.writeInt(signs.size());
            for (int i = 0; i < signs.size(); i++) {
                output.writeObject(signs.get(i));
            }
        } else {
            output.writeInt(0);
        }
    }

}
