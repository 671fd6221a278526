/*
 * Holder for one listed sequence: its id, picture path, report URL, reference flag, music title,
 * play time and score. All values are set once in the constructor and afterward only read through
 * getters. SequenceAdapter uses the picture path, title, play time and score to fill a row.
 */
package com.zaltavel.aiplay.sequence;

public class SequenceInfo {
    private String sequenceId;
    private String picURL;
    private String reportURL;
    private boolean hasReference;
    private String musicTitle;
    private String playTime;
    /**
     * SequenceAdapter shows this with two decimals.
     */
    private float score;

    public SequenceInfo(String sequenceId, String picURL, String reportURL,
                        boolean hasReference, String musicTitle, String playTime, float score){
        this.sequenceId = sequenceId;
        this.picURL = picURL;
        this.reportURL = reportURL;
        this.hasReference = hasReference;
        this.musicTitle = musicTitle;
        this.playTime = playTime;
        this.score = score;
    }

    public String getPlayTime(){
        return playTime;
    }

    public String getSequenceId(){
        return sequenceId;
    }

    public boolean getHasReference(){
        return hasReference;
    }

    public String getMusicTitle(){ return musicTitle; }

    public String getReportURL(){
        return reportURL;
    }

    public String getPicURL(){
        return picURL;
    }

    public float getScore(){
        return score;
    }
}
