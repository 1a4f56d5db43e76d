/*
 * Declares methods that fill a caller's byte array or return a byte, shorts, ints, longs, byte
 * arrays, a String decoded with a given Charset, or an f built from a byte count, and one that
 * exposes an InputStream. All but c(), g() and s() declare IOException, and a(long, f) answers a
 * boolean for an offset and an f.
 */
package b;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface e extends s {
    int a(byte[] sink, int offset, int byteCount) throws IOException;

    long a(byte value) throws IOException;

    String a(Charset charset) throws IOException;

    void a(long byteCount) throws IOException;

    void a(byte[] sink) throws IOException;

    boolean a(long offset, f bytes) throws IOException;

    void b(c sink, long byteCount) throws IOException;

    c c();

    f c(long byteCount) throws IOException;

    boolean f() throws IOException;

    byte[] f(long byteCount) throws IOException;

    InputStream g();

    void g(long byteCount) throws IOException;

    byte i() throws IOException;

    short j() throws IOException;

    int k() throws IOException;

    long l() throws IOException;

    short m() throws IOException;

    int n() throws IOException;

    long o() throws IOException;

    long p() throws IOException;

    String s();

    byte[] t() throws IOException;
}
