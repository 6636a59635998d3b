/*
 * Unlike generated protobuf code, these fields can be null, and the getters then return null
 * instead of an empty string.
 */
package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's chat protobuf messages (IMProtos): the two messages the chat helpers read.
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import us.google.protobuf.GeneratedMessageLite;

public final class IMProtos {
    private IMProtos() { }

    public static final class GiphyMsgInfo extends GeneratedMessageLite<GiphyMsgInfo, Void> {
        private final String id, bigPicPath, localPath;
        public GiphyMsgInfo(String id, String bigPicPath, String localPath) { this.id = id; this.bigPicPath = bigPicPath; this.localPath = localPath; }
        public String getId() { return id; }
        public String getBigPicPath() { return bigPicPath; }
        public String getLocalPath() { return localPath; }
        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            if (id != null) out.writeString(1, id);
            if (bigPicPath != null) out.writeString(2, bigPicPath);
            if (localPath != null) out.writeString(3, localPath);
        }
    }

    public static final class zGroupProperty extends GeneratedMessageLite<zGroupProperty, Void> {
        private final List<String> announcers = new ArrayList<>();
        public zGroupProperty(List<String> announcers) { if (announcers != null) this.announcers.addAll(announcers); }
        public List<String> getAnnouncersList() { return announcers; }
        @Override
        public void writeTo(CodedOutputStream out) throws IOException { for (String a : announcers) out.writeString(1, a); }
    }
}
