package us.google.protobuf;

// Stand-in for the SDK's shaded protobuf-lite message base (us.google.protobuf): a message writes its fields with the
// served protobuf-javalite CodedOutputStream, and toByteString() gives the wire bytes.
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

public abstract class GeneratedMessageLite<M extends GeneratedMessageLite<M, B>, B> {
    public abstract void writeTo(CodedOutputStream out) throws IOException;

    public ByteString toByteString() {
        com.google.protobuf.ByteString.Output out = com.google.protobuf.ByteString.newOutput();
        try {
            CodedOutputStream cos = CodedOutputStream.newInstance(out);
            writeTo(cos);
            cos.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new ByteString(out.toByteString());
    }
}
