package com.meiqia.core.c;

/** Stand-in for the renamed Meiqia init callback: a(String) on success, a(int, String) on failure. */
public interface l {
    void a(String clientId);

    void a(int code, String message);
}
