/*
 * Counts how often each caption id has been used, together with a running total of all uses.
 * recordUse updates both, and the Externalizable methods store them as total, entry count, then
 * the entries.
 */
package me.velvofen.quatrain.history;

import com.solsator.sdk.model.QuatrainUseStatistic;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class UsageStatistics implements Externalizable {

    /**
     * Created lazily by getStatistics and recordUse, so neither returns or iterates a null list.
     */
    private List<QuatrainUseStatistic> statistics;
    private int totalCount;

    public List<QuatrainUseStatistic> getStatistics() {
        if (statistics == null) {
            statistics = new ArrayList<QuatrainUseStatistic>();
        }
        return statistics;
    }

    /**
     * Linear search by caption id: a hit has its count raised and a miss adds an entry with count
     * 1, and the total rises either way. E.g. ids 5, 5, 9 give counts 5:2 and 9:1 with a total of
     * 3.
     */
    public void recordUse(int captionId) {
        if (statistics == null) {
            statistics = new ArrayList<QuatrainUseStatistic>();
        }
        QuatrainUseStatistic statistic = null;
        for (QuatrainUseStatistic stat : statistics) {
            if (captionId == stat.getCaptionId()) {
                statistic = stat;
                break;
            }
        }
        if (statistic != null) {
            statistic.setCount(statistic.getCount() + 1);
        } else {
            QuatrainUseStatistic newStat = new QuatrainUseStatistic(captionId, 1);
            statistics.add(newStat);
        }
        totalCount ++;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Replaces any existing list; a count of zero or less leaves it empty. The read order must
     * match writeExternal.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        totalCount = input.readInt();
        int size = input.readInt();
        statistics = new ArrayList<QuatrainUseStatistic>();
        if (size > 0) {
            for (int i=0; i<size; i++) {
                statistics.add((QuatrainUseStatistic) input.readObject());
            }
        }
    }

    /**
     * A null list is written as count 0, so readExternal restores an empty list.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeInt(totalCount);
        if (statistics != null) {
            output.writeInt(statistics.size());
            for (QuatrainUseStatistic statistic : statistics) {
                output.writeObject(statistic);
            }
        } else {
            output.writeInt(0);
        }
    }
}
