/*
 * Holds a shipment's carrier name and its list of ExpressTrack entries, each a tracking step with
 * ids, a time, a text and a number. Only getters and setters exist. The list is stored and
 * returned by reference, and ExpressInfo itself is not Serializable while ExpressTrack is.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class ExpressInfo {

    private String ExpressCorp;

    public String getExpressCorp() {
        return ExpressCorp;
    }

    public void setExpressCorp(String expressCorp) {
        ExpressCorp = expressCorp;
    }

    public List<ExpressTrack> getExpressTrack() {
        return ExpressTrack;
    }

    public void setExpressTrack(List<ExpressTrack> expressTrack) {
        ExpressTrack = expressTrack;
    }

    /**
     * The field shares its name with the nested class ExpressTrack; Java keeps type and variable
     * names apart, so List<ExpressTrack> still names the class while the bare name in the
     * accessors means this field.
     */
    private List<ExpressTrack> ExpressTrack;

    /**
     * A static nested class, so it is created and serialised without an enclosing ExpressInfo.
     * Every field is kept as the raw string.
     */
    public static class ExpressTrack implements Serializable {

        private String TrackListId;

        public String getTrackListId() {
            return TrackListId;
        }

        public void setTrackListId(String trackListId) {
            TrackListId = trackListId;
        }

        public String getTrackId() {
            return TrackId;
        }

        public void setTrackId(String trackId) {
            TrackId = trackId;
        }

        /**
         * Result_Time is a plain string; nothing here parses it or orders the track list by it.
         */
        public String getResult_Time() {
            return Result_Time;
        }

        public void setResult_Time(String result_Time) {
            Result_Time = result_Time;
        }

        public String getResult_context() {
            return Result_context;
        }

        public void setResult_context(String result_context) {
            Result_context = result_context;
        }

        public String getResult_Num() {
            return Result_Num;
        }

        public void setResult_Num(String result_Num) {
            Result_Num = result_Num;
        }

        private String TrackId;
        private String Result_Time;
        private String Result_context;
        private String Result_Num;
    }
}
