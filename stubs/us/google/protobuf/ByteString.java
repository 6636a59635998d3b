/*
 * Delegates every method to a wrapped protobuf-javalite ByteString; unlike protobuf's class, it
 * has a public constructor and unwrap().
 */
package us.google.protobuf;

// Stand-in for the SDK's shaded protobuf-lite ByteString (us.google.protobuf): wraps the served
// com.google.protobuf.ByteString (protobuf-javalite).
public final class ByteString {
    private final com.google.protobuf.ByteString bytes;
    public ByteString(com.google.protobuf.ByteString bytes) { this.bytes = bytes; }
    public static ByteString copyFrom(byte[] b) { return new ByteString(com.google.protobuf.ByteString.copyFrom(b)); }
    public static ByteString copyFromUtf8(String s) { return new ByteString(com.google.protobuf.ByteString.copyFromUtf8(s)); }
    public com.google.protobuf.ByteString unwrap() { return bytes; }
    public byte[] toByteArray() { return bytes.toByteArray(); }
    public String toStringUtf8() { return bytes.toStringUtf8(); }
    public int size() { return bytes.size(); }
    public boolean isEmpty() { return bytes.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof ByteString && bytes.equals(((ByteString) o).bytes); }
    @Override public int hashCode() { return bytes.hashCode(); }
    @Override public String toString() { return bytes.toString(); }
}
