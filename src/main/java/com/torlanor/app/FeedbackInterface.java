package com.torlanor.app;

/**
 * Results of the rate-and-comment dialog: skipped, or the feedback was sent.
 */
public interface FeedbackInterface {
    void skip();
    void submit();
}
