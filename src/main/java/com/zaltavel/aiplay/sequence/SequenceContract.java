/*
 * Interfaces for the server's sequence operations: each processor request (delete, get one, list)
 * has a matching callback that receives its result.
 */
package com.zaltavel.aiplay.sequence;

import org.json.JSONObject;

public interface SequenceContract {
    interface SequenceCallback{
        void onDeleteReturn(boolean isSucc);
        void onGetInfoReturn(JSONObject jsonObject);
        void onGetSequencesReturn(JSONObject jsonObject);
    }

    interface SequenceProcessor {
        void deleteSequence(String userId, String sequence_id);
        void getSequenceInfo(String userId, String sequence_id);
        void getSequences(String userId);
    }
}
