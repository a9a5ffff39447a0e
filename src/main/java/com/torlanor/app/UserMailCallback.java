/*
 * Single callback method that receives a MailData object.
 */
package com.torlanor.app;

import com.torlanor.app.pojo.MailData;

public interface UserMailCallback {
    void userMail(MailData mailData);
}
