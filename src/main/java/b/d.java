/*
 * Declares chainable calls: each method that takes bytes, a String, an f, an int or a long returns
 * d, while c() returns a c and a(s) returns a long.
 */
package b;

import java.io.IOException;

public interface d extends r {
    long a(s source) throws IOException;

    d b(f bytes);

    d b(String string);

    c c();

    d c(byte[] source);

    d c(byte[] source, int offset, int byteCount);

    d e();

    @Override
    void flush();

    d g(int value);

    d h(int value);

    d i(int value);

    d k(long value);

    d l(long value);

    d m(long value);

    d x();
}
