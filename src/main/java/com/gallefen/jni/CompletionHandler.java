package com.gallefen.jni;

/**
 * Result callback handed in by the game.
 */
public interface CompletionHandler<T> {
    void complete(T result);
}
